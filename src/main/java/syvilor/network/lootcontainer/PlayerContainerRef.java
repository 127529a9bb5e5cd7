package syvilor.network.lootcontainer;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;

/**
 * Address of a container worn by a player (rig, backpack, pouch), riding on a {@link BlockPos}
 * like {@link AirDropContainerRef}:
 *
 * <pre>
 *   PlayerContainerRef.of(playerId, slotType) -> BlockPos(playerId, -2038, slotType.ordinal())
 *   PlayerContainerRef.isPlayerRef(pos)        -> pos.getY() == -2038
 * </pre>
 */
public final class PlayerContainerRef {

    /** Reserved sentinel y, far below any buildable height. */
    private static final int MARKER_Y = -2038;

    private PlayerContainerRef() {}

    public static BlockPos of(int playerEntityId, EquipmentSlotType slotType) {
        return new BlockPos(playerEntityId, MARKER_Y, slotType.ordinal());
    }

    public static boolean isPlayerRef(BlockPos pos) {
        return pos != null && pos.getY() == MARKER_Y;
    }

    /** Call only after isPlayerRef returned true. */
    public static int playerEntityId(BlockPos pos) {
        return pos.getX();
    }

    /** The slot from the z ordinal; null when it names no slot. */
    public static EquipmentSlotType slotType(BlockPos pos) {
        EquipmentSlotType[] types = EquipmentSlotType.values();
        int ordinal = pos.getZ();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : null;
    }
}
