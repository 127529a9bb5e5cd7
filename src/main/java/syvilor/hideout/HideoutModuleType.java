/*
 * Defines every hideout module as an enum constant carrying its display name, maximum level,
 * packed icon color, short description, prerequisite module levels and an optional minimum total
 * hideout level. A static map is built once after the constants and holds lines of function text
 * for each level, which getFunctions reads with empty defaults. isPrerequisiteMet compares a
 * module's requirements against a HideoutData instance. getSerializedName and byName convert
 * between constants and their lowercase names.
 */
package syvilor.hideout;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Each Prerequisite names a constant declared above the one that uses it, such as SECURITY above
 * GENERATOR. Naming a later constant by its simple name inside these arguments is an illegal
 * forward reference, so any reordering of constants must keep every prerequisite earlier in the
 * list.
 */
public enum HideoutModuleType {
    /**
     * The third argument is a packed color whose top byte is 0xFF, so read as ARGB every icon here
     * has full alpha.
     */
    SECURITY("Security", 3, 0xFFC0392B, "Provides base security for hideout"),
    GENERATOR("Generator", 3, 0xFFDAA520, "Provides power to modules; +2 fuel slots per level",
            new Prerequisite(SECURITY, 1)),
    WORKBENCH("Workbench", 3, 0xFF4A90D9, "Craft weapons & attachments; unlocks modding & weapon repair"),
    MED_STATION("Med Station", 3, 0xFFE74C3C, "Craft medical supplies; health regen +27.4 HP/hr per level"),
    KITCHEN("Nutrition Unit", 3, 0xFF2ECC71, "Craft food & drinks; energy regen +6 EP/hr per level",
            new Prerequisite(GENERATOR, 1)),
    LAVATORY("Lavatory", 3, 0xFF8E44AD, "Craft barter items; reduces armor repair cost"),
    STASH("Stash", 4, 0xFFE67E22, "Expands stash by 11x14 rows per level"),
    VENTS("Vents", 3, 0xFFAED6F1, "Improves air quality & recovery"),
    AIR_FILTERING("Air Filtering Unit", 1, 0xFF3498DB, "Requires FP-100 filter absorber; boosts Physical skill leveling by 40%",
            new Prerequisite(GENERATOR, 3), new Prerequisite(VENTS, 3)),
    INTELLIGENCE_CENTER("Intelligence Center", 3, 0xFF5DADE2, "Crafts intel items; Scav cooldown -15% & quest money +5% at Lv.1, +15% from Lv.2",
            new Prerequisite(SECURITY, 2), new Prerequisite(VENTS, 1), new Prerequisite(GENERATOR, 1), new Prerequisite(WORKBENCH, 1)),
    BITCOIN_FARM("Bitcoin Farm", 3, 0xFFF1C40F, "Requires Graphics card; farms Physical Bitcoin",
            new Prerequisite(INTELLIGENCE_CENTER, 2)),
    WATER_COLLECTOR("Water Collector", 3, 0xFF5DADE2, "Passive water generation; hydration regen +6 WP/hr per level",
            new Prerequisite(SECURITY, 1)),
    REST_SPACE("Rest Space", 3, 0xFF00BFA5, "Passive energy & health recovery; negative effects removal -10% per level",
            new Prerequisite(VENTS, 1)),
    ILLUMINATION("Illumination", 3, 0xFFF9E79F, "Adds illumination options: candles, bulbs, gas lamps"),
    SHOOTING_RANGE("Shooting Range", 3, 0xFFD35400, "Test firearms & practice; improves weapon skills",
            new Prerequisite(ILLUMINATION, 1)),
    BOOZE_GENERATOR("Booze Generator", 1, 0xFFF39C12, "Craft Bottle of Fierce Hatchling moonshine",
            new Prerequisite(WATER_COLLECTOR, 3), new Prerequisite(KITCHEN, 3)),
    CULTIST_CIRCLE("Cultist Circle", 3, 0xFF9B59B6, "Mystical rituals & prophecies",
            new Prerequisite(SECURITY, 1)),
    /**
     * DEFECTIVE_WALL is the only constant with six levels. GEAR_RACK and GYM demand its level 6,
     * so they unlock only once it is fully built.
     */
    DEFECTIVE_WALL("Defective Wall", 6, 0xFFA0522D, "Repair wall penalties; final level boosts fuel, recovery, raid EXP, and Physical skill leveling",
            new Prerequisite(MED_STATION, 1),
            new Prerequisite(WATER_COLLECTOR, 1)),
    GEAR_RACK("Gear Rack", 3, 0xFF808080, "Displays equipment on a mannequin; +1 mannequin per level",
            new Prerequisite(DEFECTIVE_WALL, 6), new Prerequisite(ILLUMINATION, 2)),
    HALL_OF_FAME("Hall of Fame", 3, 0xFFFFD700, "Stores dogtags & trophies; Combat skill leveling boost"),
    HEATING("Heating", 3, 0xFFE74C3C, "Energy regen +2.4 EP/hr per level"),
    GYM("Gym", 1, 0xFFE91E63, "Unlocks training to level up Strength & Endurance skills",
            new Prerequisite(DEFECTIVE_WALL, 6), new Prerequisite(ILLUMINATION, 2), new Prerequisite(VENTS, 2)),
    /**
     * The bare 5 selects the second constructor and becomes minTotalLevel, not a prerequisite.
     * LIBRARY is the only constant that sets it, so besides REST_SPACE at level 3 it also needs a
     * hideout total level of at least 5.
     */
    LIBRARY("Library", 1, 0xFF6C3483, "Additional raid EXP +15%; Practical skill leveling +30%", 5,
            new Prerequisite(REST_SPACE, 3)),
    SCAV_CASE("Scav Case", 1, 0xFF95A5A6, "Send scavs to find random loot; tiered costs with varying returns",
            new Prerequisite(INTELLIGENCE_CENTER, 2)),
    SOLAR_POWER("Solar Power", 1, 0xFFF1C40F, "Fuel consumption -50%", new Prerequisite(GENERATOR, 3), new Prerequisite(WORKBENCH, 3)),
    WEAPON_RACK("Weapon Rack", 3, 0xFF566573, "Additional weapon storage; up to 3 favorite weapons on profile",
            new Prerequisite(ILLUMINATION, 3), new Prerequisite(STASH, 2)),
    CHRISTMAS_TREE("Christmas Tree", 1, 0xFF27AE60, "Adds the Christmas lights illumination option",
            new Prerequisite(GENERATOR, 1));

    private final String displayName;
    private final int maxLevel;
    private final int iconColor;
    private final String description;
    /**
     * Never null for the constants above, because a varargs call with no Prerequisite arguments
     * passes an empty array, which hasPrerequisite reports as false.
     */
    private final Prerequisite[] prerequisites;
    /**
     * Zero means there is no total-level requirement; both hasMinTotalLevel and isPrerequisiteMet
     * skip the check unless the value is positive.
     */
    private final int minTotalLevel;

    /**
     * Satisfied when the named module's current level is at least level, so a higher level also
     * counts.
     */
    public record Prerequisite(HideoutModuleType module, int level) {}

    /**
     * Delegates with minTotalLevel 0, so every constant built through this constructor has no
     * total-level requirement.
     */
    HideoutModuleType(String displayName, int maxLevel, int iconColor, String description,
                      Prerequisite... prerequisites) {
        this(displayName, maxLevel, iconColor, description, 0, prerequisites);
    }

    HideoutModuleType(String displayName, int maxLevel, int iconColor, String description,
                      int minTotalLevel, Prerequisite... prerequisites) {
        this.displayName = displayName;
        this.maxLevel = maxLevel;
        this.iconColor = iconColor;
        this.description = description;
        this.prerequisites = prerequisites;
        this.minTotalLevel = minTotalLevel;
    }

    public String getDisplayName() { return displayName; }
    public int getMaxLevel() { return maxLevel; }
    public int getIconColor() { return iconColor; }
    public String getDescription() { return description; }

    /**
     * Defective Wall levels 2 through 5 share this list unchanged. It must be declared above
     * FUNCTIONS because static fields initialize in order, and otherwise buildFunctions would read
     * null here, which Map.of rejects with an exception.
     */
    private static final List<String> DEFECTIVE_WALL_PENALTIES = List.of(
            "Fuel consumption +5%",
            "Energy regeneration rate -3 EP/hr",
            "Health regeneration rate -22.8 HP/hr",
            "Additional Raid EXP -3%",
            "Group of skills leveling boost: Physical -3%");

    /**
     * Built in the static initializer after all enum constants exist, since constants are created
     * before later static fields. The outer keys are modules and the inner keys are levels.
     */
    private static final Map<HideoutModuleType, Map<Integer, List<String>>> FUNCTIONS = buildFunctions();

    /**
     * Does two lookups with empty fallbacks. A module with no entry, such as SECURITY, and a level
     * with no lines, such as DEFECTIVE_WALL at 1 or any level outside the map's range, both yield
     * an empty list rather than null.
     */
    public List<String> getFunctions(int level) {
        return FUNCTIONS.getOrDefault(this, Map.of()).getOrDefault(level, List.of());
    }

    private static Map<HideoutModuleType, Map<Integer, List<String>>> buildFunctions() {
        // Each module is put once, and the inner Map.of calls throw on a repeated level key, so
        // every level appears at most once per module.
        Map<HideoutModuleType, Map<Integer, List<String>>> map = new EnumMap<>(HideoutModuleType.class);

        map.put(GENERATOR, Map.of(
                1, List.of("Additional fuel slots +2"),
                2, List.of("Additional fuel slots +2 (4 in total)"),
                3, List.of("Additional fuel slots +2 (6 in total)")));

        map.put(WORKBENCH, Map.of(
                1, List.of("Unlocks weapon repair via repair kits"),
                2, List.of("Reduces weapon repair cost using repair kits -3%"),
                3, List.of("Reduces weapon repair cost using repair kits -6% (-9% in total)")));

        map.put(MED_STATION, Map.of(
                1, List.of("Health regeneration rate +27.4 HP/hr"),
                2, List.of("Health regeneration rate +54.8 HP/hr (82.2 HP/hr in total)"),
                3, List.of("Health regeneration rate +91.4 HP/hr (173.5 HP/hr in total)")));

        map.put(KITCHEN, Map.of(
                1, List.of("Energy regeneration rate +6 EP/hr"),
                2, List.of("Energy regeneration rate +12 EP/hr (18 EP/hr in total)", "Health regeneration rate +32 HP/hr"),
                3, List.of("Energy regeneration rate +18 EP/hr (36 EP/hr in total)", "Hydration regeneration rate +12 WP/hr")));

        map.put(LAVATORY, Map.of(
                1, List.of("Unlocks armor repair via repair kits"),
                2, List.of("Reduces armor repair cost using repair kits -3%"),
                3, List.of("Reduces armor repair cost using repair kits -6% (-9% in total)")));

        map.put(STASH, Map.of(
                1, List.of("Stash size 10x30"),
                2, List.of("Stash size 10x40"),
                3, List.of("Stash size 10x50"),
                4, List.of("Stash size 10x68")));

        map.put(WATER_COLLECTOR, Map.of(
                1, List.of("Hydration regeneration rate +6 WP/hr"),
                2, List.of("Hydration regeneration rate +12 WP/hr (+18 WP/hr in total)"),
                3, List.of("Additional Water filter slots +1", "Hydration regeneration rate +18 WP/hr (+36 WP/hr in total)")));

        map.put(REST_SPACE, Map.of(
                1, List.of("Negative effects removal rate -10%"),
                2, List.of("Energy regeneration rate +3 EP/hr", "Health regeneration rate +22.8 HP/hr"),
                3, List.of("Health regeneration rate +45.7 HP/hr (68.5 HP/hr in total)", "Maximum energy reserve +10 points")));

        map.put(HEATING, Map.of(
                1, List.of("Energy regeneration rate +2.4 EP/hr"),
                2, List.of("Energy regeneration rate +4.8 EP/hr (7.2 in total)"),
                3, List.of("Energy regeneration rate +7.2 EP/hr (14.4 in total)", "Negative effects removal rate -50%")));

        map.put(ILLUMINATION, Map.of(
                1, List.of("Adds the candles illumination option"),
                2, List.of("Adds the light bulbs illumination option"),
                3, List.of("Adds the gas lamps illumination option")));

        map.put(SHOOTING_RANGE, Map.of(
                1, List.of("The ability to test out your firearms", "Metal targets and paper targets"),
                2, List.of("Ceiling targets with 3 speed levels"),
                3, List.of("Group of skills leveling boost: Combat +10%", "Popper targets and training program activated from laptop")));

        map.put(GEAR_RACK, Map.of(
                1, List.of("Ability to display equipment on a mannequin"),
                2, List.of("Additional mannequin +1"),
                3, List.of("Additional mannequin +1")));

        map.put(WEAPON_RACK, Map.of(
                1, List.of("Ability to stash functional weapons on a new inventory space",
                        "Stash size 9x6 x2",
                        "Ability to display up to 3 favorite weapons on player profile"),
                2, List.of("Stash size 11x6 x2"),
                3, List.of("Stash size 13x7 x2")));

        map.put(HALL_OF_FAME, Map.of(
                1, List.of("Ability to store 3 Dogtags and 6 small + 6 large trophies",
                        "Group of skills leveling boost: Combat",
                        "Ability to display up to 7 favorite items on player profile"),
                2, List.of("Ability to store 6 Dogtags and 12 small + 12 large trophies"),
                3, List.of("Ability to store 10 Dogtags and 24 small + 24 large trophies")));
        map.put(LIBRARY, Map.of(1, List.of(
                "Additional raid experience +15%",
                "Group of skills leveling boost: Practical +30%")));
        map.put(GYM, Map.of(1, List.of("Unlocks training area to level up Strength and Endurance skills")));
        map.put(SOLAR_POWER, Map.of(1, List.of("Fuel consumption -50%")));
        map.put(SCAV_CASE, Map.of(1, List.of(
                "Send scavs to find items; each case returns roughly what was paid in",
                "Everything returned carries found-in-raid status",
                "Turnaround time is affected by your Fence reputation")));
        map.put(CHRISTMAS_TREE, Map.of(1, List.of("Adds the Christmas lights illumination option")));
        map.put(CULTIST_CIRCLE, Map.of(1, List.of(
                "Sacrifice up to 5 items in a 9x6 grid to receive gifts",
                "Additional Sacred Amulet sacrifice slots +1")));

        // There is no level-1 entry, so getFunctions(1) is empty. Levels 2 to 5 share the penalty
        // list, and only level 6 lists bonuses.
        map.put(DEFECTIVE_WALL, Map.of(
                2, DEFECTIVE_WALL_PENALTIES,
                3, DEFECTIVE_WALL_PENALTIES,
                4, DEFECTIVE_WALL_PENALTIES,
                5, DEFECTIVE_WALL_PENALTIES,
                6, List.of("Fuel consumption -20%",
                        "Energy regeneration rate +12 EP/hr",
                        "Health regeneration rate +91.4 HP/hr",
                        "Additional Raid EXP +12%",
                        "Group of skills leveling boost: Physical +12%")));
        map.put(BITCOIN_FARM, Map.of(
                1, List.of("Farm Physical Bitcoin", "Additional Graphics card slots +10"),
                2, List.of("Additional Graphics card slots +15 (25 in total)"),
                3, List.of("Additional Graphics card slots +25 (50 in total)")));
        map.put(BOOZE_GENERATOR, Map.of(1, List.of("Craft Bottle of Fierce Hatchling moonshine")));
        map.put(AIR_FILTERING, Map.of(1, List.of("Group of skills leveling boost: Physical +40%")));
        map.put(INTELLIGENCE_CENTER, Map.of(
                1, List.of("Scav cooldown timer -15%",
                        "Quest money reward boost +5%",
                        "Unlocks Scav Tasks from Fence"),
                2, List.of("Quest money reward boost +10% (+15% in total)",
                        "Insurance return time -20%"),
                3, List.of("Scav cooldown timer -20% (-35% in total)",
                        "Flea market commission -30%")));

        // Map.copyOf returns an unmodifiable map, so callers of getFunctions cannot alter the
        // table. The inner maps and lists come from Map.of and List.of and are unmodifiable too.
        return Map.copyOf(map);
    }

    /**
     * Wraps the English display name as a literal component, so the text is shown as-is without a
     * translation key.
     */
    public Component getDisplayComponent() {
        return Component.literal(displayName);
    }

    /**
     * Returns the stored array itself, so any write to its elements would be seen by every later
     * caller and by isPrerequisiteMet.
     */
    public Prerequisite[] getPrerequisites() { return prerequisites; }
    public int getMinTotalLevel() { return minTotalLevel; }
    public boolean hasMinTotalLevel() { return minTotalLevel > 0; }

    public boolean hasPrerequisite() { return prerequisites.length > 0; }

    /**
     * Checks module prerequisites in declaration order and stops at the first unmet one, then
     * applies the total-level rule. For example, AIR_FILTERING with GENERATOR at 3 and VENTS at 2
     * fails on VENTS, and LIBRARY with REST_SPACE at 3 but a total level of 4 fails because 4 < 5.
     * A module with no prerequisites and minTotalLevel 0 always passes.
     */
    public boolean isPrerequisiteMet(HideoutData data) {
        for (Prerequisite prereq : prerequisites) {
            if (data.getModuleLevel(prereq.module()) < prereq.level()) return false;
        }
        if (minTotalLevel > 0 && data.getTotalLevel() < minTotalLevel) return false;
        return true;
    }

    /**
     * Lowercases the constant name, so MED_STATION becomes med_station; byName reverses this.
     */
    public String getSerializedName() {
        return name().toLowerCase();
    }

    /**
     * Scans the constants comparing exact, case-sensitive strings, so "med_station" finds
     * MED_STATION. "MED_STATION" or any unknown name returns null, and a null argument also
     * returns null because equals(null) is false, so callers must check the result for null.
     */
    public static HideoutModuleType byName(String name) {
        for (HideoutModuleType type : values()) {
            if (type.getSerializedName().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
