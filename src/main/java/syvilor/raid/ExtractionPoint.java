/*
 * Lists the fixed extraction points as enum constants, each with a display name, a block position,
 * an ExtractionRequirement, a time in seconds to stay in the zone and a spawn chance. Because enum
 * constants are singletons, the mutable active flag and use counter are shared by every piece of
 * code that refers to a constant and last for as long as the enum is loaded.
 */
package syvilor.raid;

import net.minecraft.core.BlockPos;

/**
 * Definition of an exit point on the map.
 * A point can be toggled active/inactive at runtime and may have limited uses.
 */
public enum ExtractionPoint {
    /**
     * Constants built with four arguments get a spawn chance of 1.0 from the delegating
     * constructor.
     */
    STEEL_BRIDGE("Steel Bridge",  new BlockPos(-360, 34, -689),
            ExtractionRequirement.NONE, 7),
    Rail_Tunnel_Cnaba("Rail Tunnel Cnaba Tpyay ",  new BlockPos(-280, 24, -1055),
            ExtractionRequirement.NONE, 7),
    East_Tunnel("East Tunnel",  new BlockPos(-58, 24, -1015), ExtractionRequirement.NONE,  7),
    Main_Road("Main Road",  new BlockPos(-89, 34, -689),
            ExtractionRequirement.NONE, 7),

    CUSTOMS_CROSSROADS("Crossroads",  new BlockPos(-490, 70,   72),
            ExtractionRequirement.NONE, 7),
    /**
     * The fifth argument sets the spawn chance, here 0.5.
     */
    CUSTOMS_OLD_GAS("Old Gas Station",      new BlockPos( 151, 66,  169),
            ExtractionRequirement.GREEN_FLARES, 7, 0.5f),

    CUSTOMS_TRAILER_PARK("Trailer Park",      new BlockPos(-478, 70,  231),
            ExtractionRequirement.NONE, 7),
    CUSTOMS_ZB013("ZB-013",               new BlockPos(  35, 66,  118),
            ExtractionRequirement.NONE, 10),
    CUSTOMS_ZB1011("ZB-1011",              new BlockPos( 453, 64,  115),
            ExtractionRequirement.NONE, 10),
    CUSTOMS_ZB1012("ZB-1012",              new BlockPos( 317, 64,   71),
            ExtractionRequirement.CODE, 10),
    CUSTOMS_RUAF_ROADBLOCK("RUAF Roadblock",       new BlockPos(-168, 70,  166),
            ExtractionRequirement.NONE, 7),
    CUSTOMS_SMUGGLERS_BOAT("Smugglers' Boat",      new BlockPos(-201, 64, -128),
            ExtractionRequirement.CODE, 7, 0.5f),
    /**
     * Has the longest extraction time, 60 seconds, and a spawn chance of 0.8.
     */
    CUSTOMS_DORMS_VEX("Dorms V-Ex",            new BlockPos( -28, 70, -246),
            ExtractionRequirement.MONEY_5000, 60, 0.8f);

    private final String displayName;
    private final BlockPos position;
    private final ExtractionRequirement requirement;
    /** Whether this point is active and accepting extractions. */
    private boolean active = true;
    private final float extractTime;  // seconds to stay in zone
    /** Spawn chance (0.0–1.0). 1.0 = always spawns. */
    private final float spawnChance;
    /**
     * Integer.MAX_VALUE marks unlimited uses, and consumeUse never decrements it; a finite value
     * can be set through setRemainingUses.
     */
    private int remainingUses = Integer.MAX_VALUE; // MAX_VALUE = unlimited

    /**
     * Fills in 1.0 as the spawn chance.
     */
    ExtractionPoint(String displayName, BlockPos position,
                    ExtractionRequirement requirement, float extractTime) {
        this(displayName, position, requirement, extractTime, 1.0f);
    }

    ExtractionPoint(String displayName, BlockPos position,
                    ExtractionRequirement requirement, float extractTime, float spawnChance) {
        this.displayName  = displayName;
        this.position     = position;
        this.requirement  = requirement;
        this.extractTime  = extractTime;
        this.spawnChance  = spawnChance;
    }

    public float getSpawnChance()                { return spawnChance; }

    public String getDisplayName()               { return displayName; }
    public ExtractionRequirement getRequirement(){ return requirement; }
    public BlockPos getPosition()                { return position; }
    public float getExtractTime()                { return extractTime; }
    public boolean isActive()                    { return active; }
    public void setActive(boolean active)        { this.active = active; }
    public int getRemainingUses()                { return remainingUses; }
    /**
     * Passing Integer.MAX_VALUE makes the point unlimited again.
     */
    public void setRemainingUses(int uses)       { remainingUses = uses; }
    public void consumeUse()                     {
        // Unlimited points return here without changing their count.
        if (remainingUses == Integer.MAX_VALUE) return;
        // Stops at zero. For example, a count of 1 drops to 0, and a count already at 0 or below
        // stays as it is.
        if (remainingUses > 0) remainingUses--;
    }

}
