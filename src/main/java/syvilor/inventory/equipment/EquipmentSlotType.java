package syvilor.inventory.equipment;

/**
 * The character's equipment slots. Slots are saved by name and sent over the network by ordinal,
 * so renaming or reordering the constants changes what older saves and open clients read.
 */
public enum EquipmentSlotType {
    EARPIECE(Category.GEAR),
    HEADWEAR(Category.GEAR),
    FACE_COVER(Category.GEAR),
    ARMBAND(Category.GEAR),
    DOGTAG(Category.GEAR),
    BODY_ARMOR(Category.GEAR),
    EYEWEAR(Category.GEAR),
    ON_SLING(Category.WEAPON),
    ON_BACK(Category.WEAPON),
    HOLSTER(Category.WEAPON),
    SCABBARD(Category.WEAPON),
    TACTICAL_RIG(Category.CONTAINER),
    BACKPACK(Category.CONTAINER),
    POUCH(Category.CONTAINER);

    /**
     * WEAPON slots are the ones that can be the active weapon slot. CONTAINER slots hold items
     * with their own grid.
     */
    public enum Category {
        GEAR,
        WEAPON,
        CONTAINER
    }

    private final Category category;

    EquipmentSlotType(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
