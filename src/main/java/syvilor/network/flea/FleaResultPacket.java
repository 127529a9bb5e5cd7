/*
 * Carries the result of a flea-market action. The codec writes the success flag and then the
 * message as a UTF string, and reads them back in that same order; TYPE is the id the payload is
 * registered and matched under.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Outcome of a flea-market action, as a success flag plus a message for the panel.
 */
public record FleaResultPacket(boolean success, String message) implements CustomPacketPayload {

    public static final Type<FleaResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "flea_result"));

    public static final StreamCodec<FriendlyByteBuf, FleaResultPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.success);
                // A null message is written as an empty string, so the decoded record never holds
                // a null message.
                buf.writeUtf(p.message == null ? "" : p.message);
            },
            buf -> new FleaResultPacket(buf.readBoolean(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
