package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to detach the magazine from a firearm located at the given
 * source: an equipment slot, a rig, backpack or pouch cell, a stash cell, a
 * pocket, or a cell of a loot container at {@code containerPos}.
 *
 * <p>The loaded rounds move with the ejected magazine item.
 */
public record DetachMagPacket(
    DragSource source,
    int gridX,
    int gridY,
    int pocketSlot,
    EquipmentSlotType equipmentSlot,
    BlockPos containerPos
) implements CustomPacketPayload {
    /** Constructor for sources other than a loot container; uses {@link BlockPos#ZERO}. */
    public DetachMagPacket(DragSource source, int gridX, int gridY, int pocketSlot, EquipmentSlotType equipmentSlot) {
        this(source, gridX, gridY, pocketSlot, equipmentSlot, BlockPos.ZERO);
    }

    public static final Type<DetachMagPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "detach_mag")
    );

    public static final StreamCodec<FriendlyByteBuf, DetachMagPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> encode(buf, p),
        buf -> decode(buf)
    );

    /**
     * Targets the weapon in the active slot when the packet is handled. The handler replaces a
     * null equipment slot with the active weapon slot for EQUIPMENT sources. Grid 0,0 and pocket
     * -1 are not read on that path.
     */
    public static DetachMagPacket activeWeapon() {
        return new DetachMagPacket(DragSource.EQUIPMENT, 0, 0, -1, null);
    }

    /**
     * The field order must match decode exactly. The optional slot is sent as a presence flag,
     * followed by the enum only when the flag is true.
     */
    private static void encode(FriendlyByteBuf buf, DetachMagPacket p) {
        buf.writeEnum(p.source);
        buf.writeInt(p.gridX);
        buf.writeInt(p.gridY);
        buf.writeInt(p.pocketSlot);
        buf.writeBoolean(p.equipmentSlot != null);
        if (p.equipmentSlot != null) buf.writeEnum(p.equipmentSlot);
        // A null position is sent as BlockPos.ZERO, so a decoded packet never has a null
        // containerPos.
        buf.writeBlockPos(p.containerPos == null ? BlockPos.ZERO : p.containerPos);
    }

    private static DetachMagPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        BlockPos pos = buf.readBlockPos();
        return new DetachMagPacket(source, gridX, gridY, pocketSlot, slot, pos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
