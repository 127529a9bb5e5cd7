package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to reload a firearm located at the given source: an equipment slot, a rig,
 * backpack or pouch cell, a stash cell, or a pocket.
 */
public record ReloadPacket(
    DragSource source,
    int gridX,
    int gridY,
    int pocketSlot,
    EquipmentSlotType equipmentSlot
) implements CustomPacketPayload {

    public static final Type<ReloadPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "reload")
    );

    public static final StreamCodec<FriendlyByteBuf, ReloadPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> encode(buf, p),
        buf -> decode(buf)
    );

    /**
     * Targets the weapon in the active slot when the packet is handled. The handler replaces a
     * null equipment slot with the active weapon slot for EQUIPMENT sources.
     */
    public static ReloadPacket activeWeapon() {
        return new ReloadPacket(DragSource.EQUIPMENT, 0, 0, -1, null);
    }

    /**
     * The field order must match decode exactly. The optional slot is sent as a presence flag,
     * followed by the enum only when the flag is true.
     */
    private static void encode(FriendlyByteBuf buf, ReloadPacket p) {
        buf.writeEnum(p.source);
        buf.writeInt(p.gridX);
        buf.writeInt(p.gridY);
        buf.writeInt(p.pocketSlot);
        buf.writeBoolean(p.equipmentSlot != null);
        if (p.equipmentSlot != null) buf.writeEnum(p.equipmentSlot);
    }

    private static ReloadPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        return new ReloadPacket(source, gridX, gridY, pocketSlot, slot);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
