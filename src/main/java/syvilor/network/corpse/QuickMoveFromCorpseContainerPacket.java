/*
 * Carries a quick-move request for one item inside a container that itself sits in a corpse's rig
 * or backpack. The host coordinates name the container's cell, and the item coordinates name the
 * cell inside that container. encode writes the entity id as a VarInt, then the host zone and the
 * four ints, and decode reads them back in the same order.
 */
package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Quick-moves the item at itemX/itemY of the container lying at hostX/hostY of a corpse's rig or
 * backpack (hostZone RIG or BACKPACK) into the sender's own gear.
 */
public record QuickMoveFromCorpseContainerPacket(
        int entityId,
        String hostZone,
        int hostX,
        int hostY,
        int itemX,
        int itemY
) implements CustomPacketPayload {

    public static final Type<QuickMoveFromCorpseContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "quick_move_from_corpse_container"));

    /**
     * Both method references are needed: encode writes the fields and decode rebuilds the record
     * from them.
     */
    public static final StreamCodec<FriendlyByteBuf, QuickMoveFromCorpseContainerPacket> STREAM_CODEC =
            StreamCodec.of(QuickMoveFromCorpseContainerPacket::encode,
                            QuickMoveFromCorpseContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, QuickMoveFromCorpseContainerPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.hostZone);
        buf.writeInt(packet.hostX);
        buf.writeInt(packet.hostY);
        buf.writeInt(packet.itemX);
        buf.writeInt(packet.itemY);
    }

    private static QuickMoveFromCorpseContainerPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String hostZone = buf.readUtf();
        int hostX = buf.readInt();
        int hostY = buf.readInt();
        int itemX = buf.readInt();
        int itemY = buf.readInt();
        // The argument order must match the order encode writes the fields in.
        return new QuickMoveFromCorpseContainerPacket(entityId, hostZone, hostX, hostY, itemX,
                itemY);
    }
}
