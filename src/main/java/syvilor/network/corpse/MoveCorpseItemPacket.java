/*
 * Carries a request to move an item between two places on one corpse, with a rotation flag for
 * grid targets. The codec writes the entity id as a VarInt, then the source zone and cell, then
 * the destination zone and cell, and the flag last. decode reads them back in exactly that order,
 * so a field added to one side must be added at the same point on the other.
 */
package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from one place on a corpse to another place on the same corpse. Zones and
 * coordinates are read as in PutCorpseItemPacket, for both sides.
 */
public record MoveCorpseItemPacket(
        int entityId,
        String srcZone,
        int srcX,
        int srcY,
        String dstZone,
        int dstX,
        int dstY,
        boolean rotated
) implements CustomPacketPayload {

    /**
     * Payload id under the syvilor namespace; packets are routed to this record by it.
     */
    public static final Type<MoveCorpseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_corpse_item"));

    public static final StreamCodec<FriendlyByteBuf, MoveCorpseItemPacket> STREAM_CODEC =
            StreamCodec.of(MoveCorpseItemPacket::encode, MoveCorpseItemPacket::decode);

    /**
     * Shorter form for moves whose target is a slot with no grid cell.
     */
    public MoveCorpseItemPacket(int entityId, String srcZone, int srcX, int srcY, String dstZone,
                                int dstX, int dstY) {
        // Targets without a grid cell (equipment and pocket slots) carry no rotation.
        this(entityId, srcZone, srcX, srcY, dstZone, dstX, dstY, false);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveCorpseItemPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.srcZone);
        buf.writeInt(packet.srcX);
        buf.writeInt(packet.srcY);
        buf.writeUtf(packet.dstZone);
        buf.writeInt(packet.dstX);
        buf.writeInt(packet.dstY);
        // Written after all coordinates, so decode must read it last.
        buf.writeBoolean(packet.rotated);
    }

    private static MoveCorpseItemPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String srcZone = buf.readUtf();
        int srcX = buf.readInt();
        int srcY = buf.readInt();
        String dstZone = buf.readUtf();
        int dstX = buf.readInt();
        int dstY = buf.readInt();
        boolean rotated = buf.readBoolean();
        // Rebuilt through the canonical constructor, so rotated keeps the value that was sent
        // instead of the false default.
        return new MoveCorpseItemPacket(entityId, srcZone, srcX, srcY, dstZone, dstX, dstY,
                rotated);
    }
}
