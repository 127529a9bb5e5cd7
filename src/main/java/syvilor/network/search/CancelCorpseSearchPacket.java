/*
 * Carries a single corpse entity id as a var-int. The private encode and decode mirror each other
 * and STREAM_CODEC pairs them, so a change to one needs the same change in the other.
 */
package syvilor.network.search;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to stop the sender's running search of the given corpse.
 */
public record CancelCorpseSearchPacket(int entityId) implements CustomPacketPayload {

    public static final Type<CancelCorpseSearchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "cancel_corpse_search"));

    public static final StreamCodec<FriendlyByteBuf, CancelCorpseSearchPacket> STREAM_CODEC =
            StreamCodec.of(CancelCorpseSearchPacket::encode, CancelCorpseSearchPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, CancelCorpseSearchPacket packet) {
        // Var-ints keep small ids short: an id under 128 takes one byte, and one under 16384 takes
        // two.
        buf.writeVarInt(packet.entityId);
    }

    private static CancelCorpseSearchPacket decode(FriendlyByteBuf buf) {
        return new CancelCorpseSearchPacket(buf.readVarInt());
    }
}
