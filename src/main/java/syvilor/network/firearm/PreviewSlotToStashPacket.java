/*
 * Carries a request to drag a part off a weapon in the inspect screen onto a stash cell. The
 * payload locates the weapon in one of several ways: a DragSource, a grid cell, a pocket slot, a
 * container position, or an equipment slot. It also gives the target stash cell. encode and decode
 * must read and write fields in exactly the same order. Nullable fields are normalised or flagged
 * on the wire: a null slotId becomes "", a null position becomes BlockPos.ZERO, and the equipment
 * slot is preceded by a presence boolean.
 */
package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Drags a part (a mod slot, or "magazine") off a weapon shown in the inspect screen onto a stash
 * cell. The weapon is found by where it sits; the part lands at targetGridX, targetGridY.
 */
public record PreviewSlotToStashPacket(
    String slotId,
    DragSource weaponSource,
    int weaponGridX,
    int weaponGridY,
    int weaponPocketSlot,
    BlockPos weaponContainerPos,
    EquipmentSlotType weaponEquipmentSlot,
    int targetGridX,
    int targetGridY
) implements CustomPacketPayload {

    /**
     * The receiver looks up the codec and handler by this id.
     */
    public static final Type<PreviewSlotToStashPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "preview_slot_to_stash")
    );

    /**
     * Hand-written encode and decode are used because of the conditional equipment-slot field,
     * which a fixed composite codec cannot express.
     */
    public static final StreamCodec<FriendlyByteBuf, PreviewSlotToStashPacket> STREAM_CODEC =
        StreamCodec.of(PreviewSlotToStashPacket::encode, PreviewSlotToStashPacket::decode);

    /**
     * Field order here must match decode exactly.
     */
    private static void encode(FriendlyByteBuf buf, PreviewSlotToStashPacket p) {
        // A null id is sent as "", so after decoding, a null id and an empty id cannot be told
        // apart.
        buf.writeUtf(p.slotId == null ? "" : p.slotId);
        // writeEnum sends the constant's ordinal, so both sides need the same order of DragSource
        // constants.
        buf.writeEnum(p.weaponSource);
        buf.writeInt(p.weaponGridX);
        buf.writeInt(p.weaponGridY);
        buf.writeInt(p.weaponPocketSlot);
        // A null position arrives as BlockPos.ZERO, so the receiver sees a position even when none
        // was meant.
        buf.writeBlockPos(p.weaponContainerPos == null ? BlockPos.ZERO : p.weaponContainerPos);
        // This presence flag lets the field be null. With no slot, only a false byte is written
        // and no enum follows, and decode skips the read in the same way.
        buf.writeBoolean(p.weaponEquipmentSlot != null);
        if (p.weaponEquipmentSlot != null) buf.writeEnum(p.weaponEquipmentSlot);
        // The target cell comes last. It is read last, by the two trailing reads in decode.
        buf.writeInt(p.targetGridX);
        buf.writeInt(p.targetGridY);
    }

    /**
     * Reads in encode's order. The equipment slot is read only when the flag before it is true,
     * and otherwise stays null.
     */
    private static PreviewSlotToStashPacket decode(FriendlyByteBuf buf) {
        String slotId = buf.readUtf();
        DragSource weaponSrc = buf.readEnum(DragSource.class);
        int weaponGx = buf.readInt();
        int weaponGy = buf.readInt();
        int weaponPocket = buf.readInt();
        BlockPos weaponPos = buf.readBlockPos();
        EquipmentSlotType slot = buf.readBoolean() ? buf.readEnum(EquipmentSlotType.class) : null;
        // Arguments are evaluated left to right, so the two trailing readInt calls fill
        // targetGridX and then targetGridY.
        return new PreviewSlotToStashPacket(slotId, weaponSrc, weaponGx, weaponGy, weaponPocket, weaponPos, slot,
            buf.readInt(), buf.readInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
