package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Uses (eats, applies) an item straight from a corpse. zone is EQUIP, POCKET, RIG or BACKPACK; for
 * EQUIP x is the slot ordinal and for POCKET the pocket slot, with y 0, and for RIG and BACKPACK
 * x/y is the cell. useAll asks for every remaining use; uses is the number of uses asked for, -1
 * for items that are not food.
 */
public record UseCorpseItemPacket(int entityId, String zone, int x, int y, boolean useAll, int uses)
        implements CustomPacketPayload {

    public static final Type<UseCorpseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "use_corpse_item"));

    public static final StreamCodec<FriendlyByteBuf, UseCorpseItemPacket> STREAM_CODEC =
            StreamCodec.of(UseCorpseItemPacket::encode, UseCorpseItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, UseCorpseItemPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.zone);
        buf.writeInt(packet.x);
        buf.writeInt(packet.y);
        buf.writeBoolean(packet.useAll);
        buf.writeInt(packet.uses);
    }

    private static UseCorpseItemPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String zone = buf.readUtf();
        int x = buf.readInt();
        int y = buf.readInt();
        boolean useAll = buf.readBoolean();
        int uses = buf.readInt();
        return new UseCorpseItemPacket(entityId, zone, x, y, useAll, uses);
    }
}
