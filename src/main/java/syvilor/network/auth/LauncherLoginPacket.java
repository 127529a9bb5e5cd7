/*
 * Carries the launcher's game token as one length-prefixed UTF-8 string read back into a new
 * record; type() returns TYPE so it is routed under syvilor:launcher_login.
 */
package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One-time game token handed over by the launcher. It replaces the password prompt.
 */
public record LauncherLoginPacket(String gameToken) implements CustomPacketPayload {

    public static final Type<LauncherLoginPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "launcher_login"));

    /**
     * writeUtf and readUtf keep their default cap of 32767 characters, so a longer token fails to
     * encode or decode.
     */
    public static final StreamCodec<FriendlyByteBuf, LauncherLoginPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> buf.writeUtf(packet.gameToken),
                    buf -> new LauncherLoginPacket(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
