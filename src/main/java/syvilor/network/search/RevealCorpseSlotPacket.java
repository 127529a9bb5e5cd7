/*
 * Names a corpse slot to reveal by entity id, zone and x, y, plus an all flag. These are
 * serialized in that five-field order.
 */
package syvilor.network.search;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RevealCorpseSlotPacket(int entityId, String zone, int x, int y, boolean all)
        implements CustomPacketPayload {

    public static final Type<RevealCorpseSlotPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "reveal_corpse_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RevealCorpseSlotPacket> STREAM_CODEC =
            StreamCodec.of(RevealCorpseSlotPacket::encode, RevealCorpseSlotPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static RevealCorpseSlotPacket decode(RegistryFriendlyByteBuf buf) {
        // This one-line constructor call still reads in encode's order, because Java evaluates
        // arguments left to right.
        return new RevealCorpseSlotPacket(buf.readVarInt(), buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
    }

    private static void encode(RegistryFriendlyByteBuf buf, RevealCorpseSlotPacket payload) {
        buf.writeVarInt(payload.entityId);
        buf.writeUtf(payload.zone);
        buf.writeVarInt(payload.x);
        buf.writeVarInt(payload.y);
        // The all flag is a single boolean written last. Zone and coordinates are still sent when
        // it is set, because the layout never changes.
        buf.writeBoolean(payload.all);
    }
}
