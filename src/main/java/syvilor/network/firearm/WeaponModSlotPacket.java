package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Installs a mod into, or removes it from, a slot of a weapon. The weapon and (for INSTALL) the
 * mod item are found by where they sit. hostModSlot is the path of the installed part that holds
 * the slot, "" for a slot on the weapon itself.
 */
public record WeaponModSlotPacket(
    Action action,
    String modSlot,
    DragSource weaponSource,
    int weaponGridX,
    int weaponGridY,
    int weaponPocketSlot,
    BlockPos weaponContainerPos,
    EquipmentSlotType weaponEquipmentSlot,
    DragSource itemSource,
    int itemGridX,
    int itemGridY,
    int itemPocketSlot,
    BlockPos itemContainerPos,
    String hostModSlot
) implements CustomPacketPayload {

    /**
     * Sent as an ordinal, so new constants go at the end.
     */
    public enum Action { INSTALL, REMOVE }

    public static final Type<WeaponModSlotPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "weapon_mod_slot")
    );

    public static final StreamCodec<FriendlyByteBuf, WeaponModSlotPacket> STREAM_CODEC =
        StreamCodec.of(WeaponModSlotPacket::encode, WeaponModSlotPacket::decode);

    /**
     * Field order here must match decode exactly. Null strings are sent as "", null positions as
     * BlockPos.ZERO, and the optional slot as a presence flag followed by the enum.
     */
    private static void encode(FriendlyByteBuf buf, WeaponModSlotPacket p) {
        buf.writeEnum(p.action);
        buf.writeUtf(p.modSlot == null ? "" : p.modSlot);
        buf.writeEnum(p.weaponSource);
        buf.writeInt(p.weaponGridX);
        buf.writeInt(p.weaponGridY);
        buf.writeInt(p.weaponPocketSlot);
        buf.writeBlockPos(p.weaponContainerPos == null ? BlockPos.ZERO : p.weaponContainerPos);
        buf.writeBoolean(p.weaponEquipmentSlot != null);
        if (p.weaponEquipmentSlot != null) buf.writeEnum(p.weaponEquipmentSlot);
        buf.writeEnum(p.itemSource);
        buf.writeInt(p.itemGridX);
        buf.writeInt(p.itemGridY);
        buf.writeInt(p.itemPocketSlot);
        buf.writeBlockPos(p.itemContainerPos == null ? BlockPos.ZERO : p.itemContainerPos);
        buf.writeUtf(p.hostModSlot == null ? "" : p.hostModSlot);
    }

    private static WeaponModSlotPacket decode(FriendlyByteBuf buf) {
        Action action = buf.readEnum(Action.class);
        String modSlot = buf.readUtf();
        DragSource weaponSrc = buf.readEnum(DragSource.class);
        int weaponGx = buf.readInt();
        int weaponGy = buf.readInt();
        int weaponPocket = buf.readInt();
        BlockPos weaponPos = buf.readBlockPos();
        EquipmentSlotType slot = buf.readBoolean() ? buf.readEnum(EquipmentSlotType.class) : null;
        DragSource itemSrc = buf.readEnum(DragSource.class);
        int itemGx = buf.readInt();
        int itemGy = buf.readInt();
        int itemPocket = buf.readInt();
        BlockPos itemPos = buf.readBlockPos();
        String hostModSlot = buf.readUtf();
        return new WeaponModSlotPacket(action, modSlot, weaponSrc, weaponGx, weaponGy, weaponPocket, weaponPos, slot,
            itemSrc, itemGx, itemGy, itemPocket, itemPos, hostModSlot);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
