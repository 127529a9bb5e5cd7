package syvilor.loot;

import java.util.Random;

/**
 * The kinds of airdrop that can spawn, each with its container type and
 * spawn weight.
 */
public enum AirDropVariant {
    /**
     * The weights sum to 100, so each reads as a percent chance (COMMON 40%). Changing one shifts
     * the others' share.
     */
    COMMON("Common supply", LootContainerType.AIR_DROP, 40),
    MEDICAL("Medical", LootContainerType.AIR_DROP_MEDICAL, 20),
    SUPPLY("Supply", LootContainerType.AIR_DROP_SUPPLY, 15),
    WEAPON("Weapon", LootContainerType.AIR_DROP_WEAPON, 25);

    private final String label;
    private final LootContainerType containerType;
    private final int weight;

    AirDropVariant(String label, LootContainerType containerType, int weight) {
        this.label = label;
        this.containerType = containerType;
        this.weight = weight;
    }

    public String label() {
        return label;
    }

    public LootContainerType containerType() {
        return containerType;
    }

    /**
     * Ids are declaration positions, so reordering the constants changes what a stored id means.
     * Out-of-range ids fall back to COMMON.
     */
    public static AirDropVariant byId(int id) {
        AirDropVariant[] values = values();
        return id >= 0 && id < values.length ? values[id] : COMMON;
    }

    /** True for any of the four drop container types. */
    public static boolean isAirDrop(LootContainerType type) {
        for (AirDropVariant variant : values()) {
            if (variant.containerType == type) return true;
        }
        return false;
    }

    /** Rolls a variant weighted by spawn chance. */
    public static AirDropVariant roll(Random random) {
        int total = 0;
        for (AirDropVariant variant : values()) total += variant.weight;
        // pick falls in [0, total). Subtracting weights in declaration order finds its band. For
        // example, pick 65: 65-40=25, 25-20=5, 5-15=-10, which gives SUPPLY. total must be
        // positive or nextInt throws.
        int pick = random.nextInt(total);
        for (AirDropVariant variant : values()) {
            pick -= variant.weight;
            if (pick < 0) return variant;
        }
        return COMMON;
    }
}
