package syvilor.items.equipment;

/** Armor material types. */
public enum ArmorMaterial {

    /**
     * Declaration order fixes each constant's ordinal().
     */
    STEEL,

    CERAMIC,

    UHMWPE,

    COMBINED,

    /** Aramid textile panel. */
    ARAMID,

    TITANIUM,

    ALUMINIUM,

    /** Bulletproof glass. */
    GLASS
}
