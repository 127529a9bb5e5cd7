/*
 * Describes a client request to drop one item out of the player's inventories. Like the discard
 * request, it names the item by source, grid cell, pocket index and optional equipment slot. It
 * also carries a container block position and, for nested items, a host zone with host cell
 * coordinates. encode and decode mirror each other field for field, so a change to one needs the
 * same change in the other.
 */
package syvilor.network.context;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DropItemPacket(DragSource source, int gridX, int gridY, int pocketSlot,
                              EquipmentSlotType equipmentSlot, BlockPos containerPos,
                              String hostZone, int hostX, int hostY)
        implements CustomPacketPayload {

    /**
     * This is the same 32-character zone cap as in the discard packet, applied by both writeUtf
     * and readUtf.
     */
    private static final int MAX_ZONE_LENGTH = 32;

    public DropItemPacket(DragSource source, int gridX, int gridY, int pocketSlot,
                           EquipmentSlotType equipmentSlot) {
        // Requests with no container use BlockPos.ZERO as the position.
        this(source, gridX, gridY, pocketSlot, equipmentSlot, BlockPos.ZERO);
    }

    public DropItemPacket(DragSource source, int gridX, int gridY, int pocketSlot,
                           EquipmentSlotType equipmentSlot, BlockPos containerPos) {
        // Requests that don't target a nested item get an empty zone and -1 host coordinates.
        this(source, gridX, gridY, pocketSlot, equipmentSlot, containerPos, "", -1, -1);
    }

    public static final CustomPacketPayload.Type<DropItemPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "drop_item"));

    public static final StreamCodec<FriendlyByteBuf, DropItemPacket> STREAM_CODEC =
            StreamCodec.of(DropItemPacket::encode, DropItemPacket::decode);

    private static void encode(FriendlyByteBuf buf, DropItemPacket packet) {
        // The source enum is written by ordinal, so the constant order must match on both sides.
        buf.writeEnum(packet.source);
        buf.writeInt(packet.gridX);
        buf.writeInt(packet.gridY);
        buf.writeInt(packet.pocketSlot);
        // The flag is written first, so decode knows whether a slot enum follows; a null slot
        // arrives back as null.
        buf.writeBoolean(packet.equipmentSlot != null);
        if (packet.equipmentSlot != null) {
            buf.writeEnum(packet.equipmentSlot);
        }
        // The position is written every time, with no presence flag; the shorter constructors fill
        // it with BlockPos.ZERO.
        buf.writeBlockPos(packet.containerPos);
        // A null zone is written as empty, so a decoded packet always has a non-null zone string.
        buf.writeUtf(packet.hostZone == null ? "" : packet.hostZone, MAX_ZONE_LENGTH);
        buf.writeInt(packet.hostX);
        buf.writeInt(packet.hostY);
    }

    private static DropItemPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        BlockPos containerPos = buf.readBlockPos();
        String hostZone = buf.readUtf(MAX_ZONE_LENGTH);
        int hostX = buf.readInt();
        int hostY = buf.readInt();
        return new DropItemPacket(source, gridX, gridY, pocketSlot, slot, containerPos, hostZone, hostX, hostY);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
