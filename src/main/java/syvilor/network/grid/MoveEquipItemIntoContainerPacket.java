package syvilor.network.grid;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Puts the item worn in an equipment slot into a container item. targetZone names the grid holding
 * the target container (STASH, RIG, BACKPACK, POUCH, CONTAINER, CORPSE_RIG_HOST,
 * CORPSE_BACKPACK_HOST) and containerX/containerY its cell; the item goes to the first spot inside
 * it that fits. targetCorpseEntityId and targetContainerPos address corpse and world-container
 * targets (-1 and BlockPos.ZERO otherwise).
 */
public record MoveEquipItemIntoContainerPacket(
        EquipmentSlotType slot,
        String targetZone,
        int containerX,
        int containerY,
        boolean rotated,
        int targetCorpseEntityId,
        BlockPos targetContainerPos
) implements CustomPacketPayload {

    public static final Type<MoveEquipItemIntoContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_item_into_container"));

    public static final StreamCodec<FriendlyByteBuf, MoveEquipItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(MoveEquipItemIntoContainerPacket::encode,
                            MoveEquipItemIntoContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveEquipItemIntoContainerPacket packet) {
        buf.writeEnum(packet.slot);
        buf.writeUtf(packet.targetZone);
        buf.writeInt(packet.containerX);
        buf.writeInt(packet.containerY);
        buf.writeBoolean(packet.rotated);
        buf.writeInt(packet.targetCorpseEntityId);
        buf.writeBlockPos(packet.targetContainerPos);
    }

    private static MoveEquipItemIntoContainerPacket decode(FriendlyByteBuf buf) {
        EquipmentSlotType slot = buf.readEnum(EquipmentSlotType.class);
        String targetZone = buf.readUtf();
        int containerX = buf.readInt();
        int containerY = buf.readInt();
        boolean rotated = buf.readBoolean();
        int targetCorpseEntityId = buf.readInt();
        BlockPos targetContainerPos = buf.readBlockPos();
        return new MoveEquipItemIntoContainerPacket(slot, targetZone, containerX, containerY,
                rotated, targetCorpseEntityId, targetContainerPos);
    }
}
