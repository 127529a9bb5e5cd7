package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Puts the item at backpackX/backpackY of the worn backpack into a container item. targetZone
 * names the grid holding the target container (STASH, RIG, BACKPACK, POUCH, CONTAINER,
 * CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST) and containerX/containerY its cell; the item goes to the
 * first spot inside it that fits. targetCorpseEntityId and targetContainerPos address corpse and
 * world-container targets (-1 and BlockPos.ZERO otherwise).
 */
public record MoveBackpackItemIntoContainerPacket(
        int backpackX,
        int backpackY,
        String targetZone,
        int containerX,
        int containerY,
        boolean rotated,
        int targetCorpseEntityId,
        BlockPos targetContainerPos
) implements CustomPacketPayload {

    public static final Type<MoveBackpackItemIntoContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_item_into_container"));

    public static final StreamCodec<FriendlyByteBuf, MoveBackpackItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(MoveBackpackItemIntoContainerPacket::encode,
                            MoveBackpackItemIntoContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveBackpackItemIntoContainerPacket packet) {
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        buf.writeUtf(packet.targetZone);
        buf.writeInt(packet.containerX);
        buf.writeInt(packet.containerY);
        buf.writeBoolean(packet.rotated);
        buf.writeInt(packet.targetCorpseEntityId);
        buf.writeBlockPos(packet.targetContainerPos);
    }

    private static MoveBackpackItemIntoContainerPacket decode(FriendlyByteBuf buf) {
        int backpackX = buf.readInt();
        int backpackY = buf.readInt();
        String targetZone = buf.readUtf();
        int containerX = buf.readInt();
        int containerY = buf.readInt();
        boolean rotated = buf.readBoolean();
        int targetCorpseEntityId = buf.readInt();
        BlockPos targetContainerPos = buf.readBlockPos();
        return new MoveBackpackItemIntoContainerPacket(backpackX, backpackY, targetZone, containerX,
                containerY, rotated, targetCorpseEntityId, targetContainerPos);
    }
}
