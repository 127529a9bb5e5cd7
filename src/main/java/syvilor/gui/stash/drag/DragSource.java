package syvilor.gui.stash.drag;

/**
 * Where a dragged or selected item sits. Packets carry it with writeEnum, and the magazine
 * loading codes of LoadMagPacketHandler (stash 0, rig 2, backpack 3, pocket 4, pouch 5,
 * container 6) are these ordinals, so the order of the first seven must not change.
 */
public enum DragSource {
    STASH,
    EQUIPMENT,
    RIG,
    BACKPACK,
    POCKET,
    POUCH,
    /** A cell of an open loot container. */
    CONTAINER,
    /** An item inside a container item, addressed through its host zone and cell. */
    NESTED_CONTAINER,
    CORPSE_EQUIP,
    CORPSE_POCKET,
    CORPSE_STORAGE_CELL,
    CORPSE_RIG_HOST,
    CORPSE_BACKPACK_HOST
}
