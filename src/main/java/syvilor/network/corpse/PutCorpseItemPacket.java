package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Puts an item from the sender's own gear (srcZone EQUIP, POCKET, RIG, BACKPACK or POUCH at
 * srcX/srcY) onto a corpse: dstZone EQUIP with dstX the slot ordinal, POCKET with dstX the slot,
 * or a RIG or BACKPACK cell.
 */
public record PutCorpseItemPacket(
        int entityId,
        String srcZone,
        int srcX,
        int srcY,
        String dstZone,
        int dstX,
        int dstY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<PutCorpseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "put_corpse_item"));

    public static final StreamCodec<FriendlyByteBuf, PutCorpseItemPacket> STREAM_CODEC =
            StreamCodec.of(PutCorpseItemPacket::encode, PutCorpseItemPacket::decode);

    public PutCorpseItemPacket(int entityId, String srcZone, int srcX, int srcY, String dstZone,
                               int dstX, int dstY) {
        // Targets without a grid cell (equipment and pocket slots) carry no rotation.
        this(entityId, srcZone, srcX, srcY, dstZone, dstX, dstY, false);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, PutCorpseItemPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.srcZone);
        buf.writeInt(packet.srcX);
        buf.writeInt(packet.srcY);
        buf.writeUtf(packet.dstZone);
        buf.writeInt(packet.dstX);
        buf.writeInt(packet.dstY);
        buf.writeBoolean(packet.rotated);
    }

    private static PutCorpseItemPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String srcZone = buf.readUtf();
        int srcX = buf.readInt();
        int srcY = buf.readInt();
        String dstZone = buf.readUtf();
        int dstX = buf.readInt();
        int dstY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new PutCorpseItemPacket(entityId, srcZone, srcX, srcY, dstZone, dstX, dstY, rotated);
    }
}
