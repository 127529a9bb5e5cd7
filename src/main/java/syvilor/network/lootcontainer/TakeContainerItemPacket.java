package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Takes the item at srcX/srcY of an open loot container into one of the sender's zones: a cell of
 * RIG, BACKPACK or POUCH, or the pocket slot targetX for POCKET. A stack of the same kind at the
 * target is merged into.
 */
public record TakeContainerItemPacket(
        BlockPos containerPos,
        int srcX,
        int srcY,
        String targetZone,
        int targetX,
        int targetY
) implements CustomPacketPayload {

    public static final Type<TakeContainerItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "take_container_item"));

    public static final StreamCodec<FriendlyByteBuf, TakeContainerItemPacket> STREAM_CODEC =
            StreamCodec.of(TakeContainerItemPacket::encode, TakeContainerItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, TakeContainerItemPacket packet) {
        buf.writeBlockPos(packet.containerPos);
        buf.writeInt(packet.srcX);
        buf.writeInt(packet.srcY);
        buf.writeUtf(packet.targetZone);
        buf.writeInt(packet.targetX);
        buf.writeInt(packet.targetY);
    }

    private static TakeContainerItemPacket decode(FriendlyByteBuf buf) {
        BlockPos containerPos = buf.readBlockPos();
        int srcX = buf.readInt();
        int srcY = buf.readInt();
        String targetZone = buf.readUtf();
        int targetX = buf.readInt();
        int targetY = buf.readInt();
        return new TakeContainerItemPacket(containerPos, srcX, srcY, targetZone, targetX, targetY);
    }
}
