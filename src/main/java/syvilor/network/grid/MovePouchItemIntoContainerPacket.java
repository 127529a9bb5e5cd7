package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Puts the item at pouchX/pouchY of the worn pouch into a container item. targetZone names the
 * grid holding the target container (STASH, RIG, BACKPACK, POUCH, CONTAINER, CORPSE_RIG_HOST,
 * CORPSE_BACKPACK_HOST) and containerX/containerY its cell; the item goes to the first spot inside
 * it that fits. targetCorpseEntityId and targetContainerPos address corpse and world-container
 * targets (-1 and BlockPos.ZERO otherwise).
 */
public record MovePouchItemIntoContainerPacket(
        int pouchX,
        int pouchY,
        String targetZone,
        int containerX,
        int containerY,
        boolean rotated,
        int targetCorpseEntityId,
        BlockPos targetContainerPos
) implements CustomPacketPayload {

    public static final Type<MovePouchItemIntoContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_item_into_container"));

    public static final StreamCodec<FriendlyByteBuf, MovePouchItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(MovePouchItemIntoContainerPacket::encode,
                            MovePouchItemIntoContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MovePouchItemIntoContainerPacket packet) {
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeUtf(packet.targetZone);
        buf.writeInt(packet.containerX);
        buf.writeInt(packet.containerY);
        buf.writeBoolean(packet.rotated);
        buf.writeInt(packet.targetCorpseEntityId);
        buf.writeBlockPos(packet.targetContainerPos);
    }

    private static MovePouchItemIntoContainerPacket decode(FriendlyByteBuf buf) {
        int pouchX = buf.readInt();
        int pouchY = buf.readInt();
        String targetZone = buf.readUtf();
        int containerX = buf.readInt();
        int containerY = buf.readInt();
        boolean rotated = buf.readBoolean();
        int targetCorpseEntityId = buf.readInt();
        BlockPos targetContainerPos = buf.readBlockPos();
        return new MovePouchItemIntoContainerPacket(pouchX, pouchY, targetZone, containerX,
                containerY, rotated, targetCorpseEntityId, targetContainerPos);
    }
}
