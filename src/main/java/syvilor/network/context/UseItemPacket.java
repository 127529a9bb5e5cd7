package syvilor.network.context;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to use (eat, drink, apply, throw) one item, found by where it sits. useAll asks for every
 * remaining use where the item allows it; amount is the number of uses, or for medical items the
 * index of the targeted body part. containerPos is used for CONTAINER sources only.
 */
public record UseItemPacket(
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        EquipmentSlotType equipmentSlot,
        boolean useAll,
        int amount,
        BlockPos containerPos
) implements CustomPacketPayload {

    public static final Type<UseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "use_item"));

    public static final StreamCodec<FriendlyByteBuf, UseItemPacket> STREAM_CODEC =
            StreamCodec.of(UseItemPacket::encode, UseItemPacket::decode);

    public UseItemPacket(DragSource source, int gridX, int gridY, int pocketSlot,
                         EquipmentSlotType equipmentSlot, boolean useAll, int amount) {
        // Sources other than a loot container carry BlockPos.ZERO.
        this(source, gridX, gridY, pocketSlot, equipmentSlot, useAll, amount, BlockPos.ZERO);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, UseItemPacket packet) {
        buf.writeEnum(packet.source);
        buf.writeInt(packet.gridX);
        buf.writeInt(packet.gridY);
        buf.writeInt(packet.pocketSlot);
        // A presence flag comes before the optional slot.
        buf.writeBoolean(packet.equipmentSlot != null);
        if (packet.equipmentSlot != null) buf.writeEnum(packet.equipmentSlot);
        buf.writeBoolean(packet.useAll);
        buf.writeInt(packet.amount);
        buf.writeBlockPos(packet.containerPos);
    }

    private static UseItemPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        EquipmentSlotType equipmentSlot = buf.readBoolean() ? buf.readEnum(EquipmentSlotType.class) : null;
        boolean useAll = buf.readBoolean();
        int amount = buf.readInt();
        BlockPos containerPos = buf.readBlockPos();
        return new UseItemPacket(source, gridX, gridY, pocketSlot, equipmentSlot, useAll, amount,
                containerPos);
    }
}
