package syvilor.items.firearm;

/** Fire modes a firearm can offer; the selected one is stored as an index into its list. */
public enum FiringMode {
    SINGLE,
    BURST,
    AUTO
}
