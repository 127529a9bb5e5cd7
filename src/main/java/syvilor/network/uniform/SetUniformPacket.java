/*
 * Network message a client sends to ask for a new upper and lower clothing pair; it carries only
 * the two choices, and the server decides whether the pair is allowed.
 */
package syvilor.network.uniform;

import syvilor.uniform.LowerClothing;
import syvilor.uniform.UpperClothing;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Запрос на смену формы. Допустимость пары проверяется на сервере.
 */
public record SetUniformPacket(UpperClothing upper, LowerClothing lower) implements CustomPacketPayload {
    /**
     * Registration key syvilor:set_uniform; both sides must register the same id for the payload
     * to be routed to its handler.
     */
    public static final Type<SetUniformPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "set_uniform"));

    /**
     * Each enum goes on the wire as its ordinal, upper first and then lower, and the reader must
     * use the same order. Client and server therefore need identical constant orders in both
     * clothing enums.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetUniformPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeEnum(p.upper());
                        buf.writeEnum(p.lower());
                    },
                    buf -> new SetUniformPacket(buf.readEnum(UpperClothing.class), buf.readEnum(LowerClothing.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
