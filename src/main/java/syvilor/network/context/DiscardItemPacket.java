/*
 * Describes a client request to remove one item from the player's inventories. It names the item's
 * location by a DragSource, a grid cell, a pocket index, an optional equipment slot and, for items
 * held inside another item, a host zone name with host cell coordinates. encode and decode must
 * read and write the fields in the same order.
 */
package syvilor.network.context;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DiscardItemPacket(DragSource source, int gridX, int gridY, int pocketSlot,
                                EquipmentSlotType equipmentSlot,
                                String hostZone, int hostX, int hostY)
        implements CustomPacketPayload {

    /**
     * Cap on the host zone string, applied both when writing and when reading, so an oversized
     * name fails the codec.
     */
    private static final int MAX_ZONE_LENGTH = 32;

    public DiscardItemPacket(DragSource source, int gridX, int gridY, int pocketSlot,
                             EquipmentSlotType equipmentSlot) {
        // Requests that don't target a nested item get an empty zone and -1 host coordinates.
        this(source, gridX, gridY, pocketSlot, equipmentSlot, "", -1, -1);
    }

    public static final CustomPacketPayload.Type<DiscardItemPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "discard_item"));

    public static final StreamCodec<FriendlyByteBuf, DiscardItemPacket> STREAM_CODEC =
            StreamCodec.of(DiscardItemPacket::encode, DiscardItemPacket::decode);

    private static void encode(FriendlyByteBuf buf, DiscardItemPacket packet) {
        // Enums are sent by ordinal, so client and server need the same DragSource and
        // EquipmentSlotType constant order.
        buf.writeEnum(packet.source);
        buf.writeInt(packet.gridX);
        buf.writeInt(packet.gridY);
        buf.writeInt(packet.pocketSlot);
        // The presence flag lets a null slot cross the wire; decode reads it to decide whether a
        // slot enum follows.
        buf.writeBoolean(packet.equipmentSlot != null);
        if (packet.equipmentSlot != null) {
            buf.writeEnum(packet.equipmentSlot);
        }
        // A null zone is written as empty, so decode always yields a non-null string.
        buf.writeUtf(packet.hostZone == null ? "" : packet.hostZone, MAX_ZONE_LENGTH);
        buf.writeInt(packet.hostX);
        buf.writeInt(packet.hostY);
    }

    private static DiscardItemPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        String hostZone = buf.readUtf(MAX_ZONE_LENGTH);
        int hostX = buf.readInt();
        int hostY = buf.readInt();
        return new DiscardItemPacket(source, gridX, gridY, pocketSlot, slot, hostZone, hostX, hostY);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
