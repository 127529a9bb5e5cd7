/*
 * Carries a client's request for a new stance as a single StanceType, written by its ordinal
 * through an inline codec.
 */
package syvilor.network.stance;

import syvilor.stance.StanceType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to change the player's stance (standing, crouching, prone).
 */
public record ChangeStancePacket(StanceType stance) implements CustomPacketPayload {

    public static final Type<ChangeStancePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "change_stance"));

    public static final StreamCodec<FriendlyByteBuf, ChangeStancePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Only the ordinal goes on the wire, so client and server need the same StanceType
                // constants in the same order for readEnum to map it back.
                buf.writeEnum(p.stance);
            },
            buf -> new ChangeStancePacket(buf.readEnum(StanceType.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
