package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Takes an item from a corpse into the sender's own gear. The source is srcZone with srcIndex
 * (EQUIP slot ordinal or POCKET slot) or srcGridX/srcGridY (RIG, BACKPACK cell). The target is
 * targetZone (EQUIP with targetX the slot ordinal, POCKET with targetX the slot, or a RIG,
 * BACKPACK or POUCH cell); an empty targetZone lets the server find a place.
 */
public record TakeCorpseItemPacket(
        int entityId,
        String srcZone,
        int srcIndex,
        int srcGridX,
        int srcGridY,
        String targetZone,
        int targetX,
        int targetY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<TakeCorpseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "take_corpse_item"));

    public static final StreamCodec<FriendlyByteBuf, TakeCorpseItemPacket> STREAM_CODEC =
            StreamCodec.of(TakeCorpseItemPacket::encode, TakeCorpseItemPacket::decode);

    public TakeCorpseItemPacket(int entityId, String srcZone, int srcIndex, int srcGridX,
                                int srcGridY, String targetZone, int targetX, int targetY) {
        // Targets without a grid cell (equipment and pocket slots) carry no rotation.
        this(entityId, srcZone, srcIndex, srcGridX, srcGridY, targetZone, targetX, targetY, false);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, TakeCorpseItemPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.srcZone);
        buf.writeInt(packet.srcIndex);
        buf.writeInt(packet.srcGridX);
        buf.writeInt(packet.srcGridY);
        buf.writeUtf(packet.targetZone);
        buf.writeInt(packet.targetX);
        buf.writeInt(packet.targetY);
        buf.writeBoolean(packet.rotated);
    }

    private static TakeCorpseItemPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String srcZone = buf.readUtf();
        int srcIndex = buf.readInt();
        int srcGridX = buf.readInt();
        int srcGridY = buf.readInt();
        String targetZone = buf.readUtf();
        int targetX = buf.readInt();
        int targetY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new TakeCorpseItemPacket(entityId, srcZone, srcIndex, srcGridX, srcGridY, targetZone,
                targetX, targetY, rotated);
    }
}
