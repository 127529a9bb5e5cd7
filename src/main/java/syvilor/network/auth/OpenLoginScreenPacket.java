package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client to log in: through a launcher token if it has one, otherwise on the login
 * screen, which offers registration when showRegisterButton is set.
 */
public record OpenLoginScreenPacket(boolean showRegisterButton) implements CustomPacketPayload {

    public static final Type<OpenLoginScreenPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_login_screen"));

    public static final StreamCodec<FriendlyByteBuf, OpenLoginScreenPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> buf.writeBoolean(packet.showRegisterButton),
                    buf -> new OpenLoginScreenPacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
