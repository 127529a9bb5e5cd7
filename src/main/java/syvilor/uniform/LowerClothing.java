package syvilor.uniform;

/**
 * The lower-body part of a selectable clothing set.
 */
public enum LowerClothing {
    /**
     * Outside creative mode only DEFAULT and SCAV_TAC can be chosen.
     */
    DEFAULT,
    SCAV_TAC,
    URBAN,
    SRVV,
    BOREAS
}
