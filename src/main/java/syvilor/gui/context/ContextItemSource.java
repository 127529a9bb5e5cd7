package syvilor.gui.context;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;

/**
 * Identifies the origin of an item being right-clicked in a context menu.
 *
 * <p>Addressing:
 * <ul>
 *   <li>{@link #source} picks the inventory (STASH, RIG, BACKPACK, POUCH, POCKET, EQUIPMENT, ...).</li>
 *   <li>{@link #gridX}, {@link #gridY} (when relevant) are top-left coordinates of the item in that grid.</li>
 *   <li>{@link #pocketSlot} (when source == POCKET) is the pocket slot index.</li>
 *   <li>{@link #equipmentSlot} (when source == EQUIPMENT) identifies which equipment slot.</li>
 * </ul>
 *
 * <p>Nested addressing:
 * <ul>
 *   <li>{@link #nestedHostZone} + {@link #nestedHostX} + {@link #nestedHostY} identify the
 *       host card that contains the inner item. Null zone when the item is in a top-level zone.</li>
 * </ul>
 *
 * @param source         The drag source identifying the origin inventory.
 * @param gridX          Grid column of the item top-left corner.
 * @param gridY          Grid row of the item top-left corner.
 * @param pocketSlot     Pocket slot index (-1 when not a pocket).
 * @param equipmentSlot  Equipment slot type (null when not an equipment slot).
 * @param containerPos   Container block position.
 * @param nestedHostZone Zone of the nested host card (null = top-level item, no nesting).
 * @param nestedHostX    Host card grid X (-1 when not nested).
 * @param nestedHostY    Host card grid Y (-1 when not nested).
 */
public record ContextItemSource(
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        EquipmentSlotType equipmentSlot,
        BlockPos containerPos,
        DragSource nestedHostZone,
        int nestedHostX,
        int nestedHostY
) {
    /** 6-arg convenience constructor for non-nested callers. */
    public ContextItemSource(DragSource source, int gridX, int gridY,
                             int pocketSlot, EquipmentSlotType equipmentSlot, BlockPos containerPos) {
        // Nested fields get null and -1, which is what marks a top-level item throughout this
        // record.
        this(source, gridX, gridY, pocketSlot, equipmentSlot, containerPos, null, -1, -1);
    }

    /** Name of the host zone for nested items, or empty string when not nested. */
    public String hostZoneName() {
        // A top-level item yields "", the same as an empty name, so test nestedHostZone directly
        // to tell nesting apart.
        return nestedHostZone == null ? "" : nestedHostZone.name();
    }

    /** Compact factory for grid items at top-level (stash, rig, backpack, pouch). */
    public static ContextItemSource fromGrid(DragSource source, int gridX, int gridY) {
        // Non-container sources use BlockPos.ZERO. Only fromContainer and the six-argument nested
        // factory take a position from the caller.
        return new ContextItemSource(source, gridX, gridY, -1, null, BlockPos.ZERO);
    }

    /** Compact factory for pocket items. */
    public static ContextItemSource fromPocket(int pocketSlot) {
        // Pockets are addressed by pocketSlot; gridX and gridY are fixed at 0.
        return new ContextItemSource(DragSource.POCKET, 0, 0, pocketSlot, null, BlockPos.ZERO);
    }

    /** Compact factory for equipment items. */
    public static ContextItemSource fromEquipment(EquipmentSlotType slot) {
        // Equipment is addressed by the slot; grid coordinates are 0 and pocketSlot is -1.
        return new ContextItemSource(DragSource.EQUIPMENT, 0, 0, -1, slot, BlockPos.ZERO);
    }

    /** Compact factory for container items. */
    public static ContextItemSource fromContainer(BlockPos containerPos, int gridX, int gridY) {
        return new ContextItemSource(DragSource.CONTAINER, gridX, gridY, -1, null, containerPos);
    }

    /**
     * Compact factory for items inside a nested container, using {@link BlockPos#ZERO} as the
     * host position.
     */
    public static ContextItemSource fromNestedContainer(DragSource hostZone, int hostX, int hostY,
                                                        int gridX, int gridY) {
        // Delegates with BlockPos.ZERO. Record equality compares every field, so this differs from
        // a nested source with any other position.
        return fromNestedContainer(hostZone, hostX, hostY, gridX, gridY, BlockPos.ZERO);
    }


    /**
     * Compact factory for items inside a nested container, carrying the host card's
     * {@link BlockPos}.
     */
    public static ContextItemSource fromNestedContainer(DragSource hostZone, int hostX, int hostY,
                                                        int gridX, int gridY,
                                                        BlockPos hostContainerPos) {
        // source is always NESTED_CONTAINER. gridX and gridY address the inner grid, and the host
        // card's coordinates go in nestedHostX and nestedHostY.
        return new ContextItemSource(DragSource.NESTED_CONTAINER, gridX, gridY, -1, null,
                hostContainerPos, hostZone, hostX, hostY);
    }
}
