package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Drops an item of a corpse on the ground. zone is EQUIP, POCKET, RIG or BACKPACK; for EQUIP x is
 * the slot ordinal and for POCKET the pocket slot, with y 0, and for RIG and BACKPACK x/y is the
 * cell.
 */
public record DropCorpseItemPacket(int entityId, String zone, int x, int y)
        implements CustomPacketPayload {

    public static final Type<DropCorpseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "drop_corpse_item"));

    public static final StreamCodec<FriendlyByteBuf, DropCorpseItemPacket> STREAM_CODEC =
            StreamCodec.of(DropCorpseItemPacket::encode, DropCorpseItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, DropCorpseItemPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.zone);
        buf.writeInt(packet.x);
        buf.writeInt(packet.y);
    }

    private static DropCorpseItemPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String zone = buf.readUtf();
        int x = buf.readInt();
        int y = buf.readInt();
        return new DropCorpseItemPacket(entityId, zone, x, y);
    }
}
