package syvilor.uniform;

/**
 * The upper-body (arms, torso) part of a selectable clothing set.
 */
public enum UpperClothing {
    /**
     * Outside creative mode only DEFAULT and SCAV_TAC can be chosen.
     */
    DEFAULT,
    SCAV_TAC,
    COMMANDO,
    PREDATOR,
    GORKA
}
