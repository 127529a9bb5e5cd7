// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Longs in 1 to 10 bytes, 7 bits a byte, low bits first. */
public final class VarLong {
    private VarLong() {
    }

    public static long read(ByteBuf buf) {
        long value = 0L;
        for (int i = 0; i < 10; i++) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0) return value;
        }
        throw new RuntimeException("VarLong too big");
    }

    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0L) {
            buf.writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }
}
