package syvilor.items.ammo;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An ammunition item with ballistic properties.
 *
 * Each round has a displayName, a caliber, a weight, damage, penetration, and optional
 * recoil/accuracy/bleed/armor/ricochet/fragmentation modifiers.
 */
public class AmmoItem extends Item {

    /** Range multiplier for subsonic rounds. */
    public static final double SUBSONIC_RANGE_MULT = 0.5;

    private final String displayName;
    private final String caliber;
    private final float weight;
    private final float damage;
    private final float penetration;
    private final float recoil;
    private final float accuracyModifier;
    private final float bleedChanceModifier;
    private final float heavyBleedChanceModifier;
    private final float armorDamageModifier;
    /**
     * Shots per round. The convenience constructors that take no count pass 1. No constructor
     * checks it is positive.
     */
    private final int projectileCount;
    /** Ricochet-chance modifier. */
    private final float ricochetModifier;
    /** Chance (0–1) that a hit fragments. */
    private final float fragmentChance;
    /** Fraction of the parent round's damage a fragment deals. */
    private final float fragmentDamageMultiplier;
    private final boolean tracer;
    private final boolean subsonic;

    // === Ballistic data (filled via {@link #ballistics}). ==================
    // The three values shown on the Tarkov-style ammo stats line.
    // {@link #wearMultiplier}/{@link #heatMultiplier} derive durability wear/heat
    // factors from the burn and heat percentages.
    private float projectileSpeed = 0f;       // m/s
    /**
     * 0 means "not set". It keeps wearMultiplier at 1 and hides the tooltip line.
     */
    private float durabilityBurnPercent = 0f; // signed %, e.g. -20
    private float heatPercent = 0f;           // signed %, e.g. +18

    /** Sets the three ammo stat values shown in the ballistic preview. */
    public AmmoItem ballistics(float projectileSpeed, float durabilityBurnPercent, float heatPercent) {
        // These are the only non-final fields. They can be set after construction, and the call
        // returns this so it can chain onto the constructor.
        this.projectileSpeed = projectileSpeed;
        this.durabilityBurnPercent = durabilityBurnPercent;
        this.heatPercent = heatPercent;
        return this;
    }

    /** The shown projectile speed (m/s). */
    public float getProjectileSpeed() { return projectileSpeed; }
    /** The shown durability-burn %. */
    public float getDurabilityBurnPercent() { return durabilityBurnPercent; }
    /** The shown heat %. */
    public float getHeatPercent() { return heatPercent; }

    /** Durability-wear factor for firing the loaded round: 1 + burn%. 1 for non-ammo items. */
    public static float wearMultiplier(Item ammo) {
        // Burn -20 gives 1 + -20/100 = 0.8. A round with no ballistics() call keeps 0 and gives
        // exactly 1.
        return ammo instanceof AmmoItem a ? 1f + a.durabilityBurnPercent / 100f : 1f;
    }

    /** Barrel-heat factor for firing the loaded round: 1 + heat%. 1 for non-ammo items. */
    public static float heatMultiplier(Item ammo) {
        // Heat +18 gives 1 + 18/100 = 1.18. A non-AmmoItem or null item falls through to 1.
        return ammo instanceof AmmoItem a ? 1f + a.heatPercent / 100f : 1f;
    }

    /** Convenience constructor with no recoil. */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration) {
        // Leaves every modifier at 0, ricochet and fragmentation at 0, a single projectile, and
        // tracer and subsonic false.
        this(properties, displayName, caliber, weight, damage, penetration,
                0f, 0f, 0f, 0f, 0f, 1);
    }

    /**
     * Same as the no-recoil constructor, but with an explicit projectile count.
     */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
                0f, 0f, 0f, 0f, 0f, projectileCount);
    }

    /** Convenience constructor with recoil only. */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil, int projectileCount) {
        // Overloads are picked by argument count. An int literal passed for a float parameter
        // widens without error, so a value shifted by one position still compiles.
        this(properties, displayName, caliber, weight, damage, penetration,
                recoil, 0f, 0f, 0f, 0f, projectileCount);
    }

    /** Convenience constructor with recoil and accuracy modifier. */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil,
                    float accuracyModifier, int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
                recoil, accuracyModifier, 0f, 0f, 0f, projectileCount);
    }

    /** Creates an ammo item with bleed chance modifier. */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil,
                    float accuracyModifier, float bleedChanceModifier, int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
                recoil, accuracyModifier, bleedChanceModifier, 0f, 0f, projectileCount);
    }

    /** Creates an ammo item with light and heavy bleed modifiers. */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil,
                    float accuracyModifier, float bleedChanceModifier, float heavyBleedChanceModifier,
                    int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
                recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier, 0f, projectileCount);
    }

    /** Creates an ammo item with armor damage modifier. */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil,
                    float accuracyModifier, float bleedChanceModifier, float heavyBleedChanceModifier,
                    float armorDamageModifier, int projectileCount) {
        // Ricochet, fragment chance and fragment damage multiplier are all fixed at 0, so this
        // round never fragments.
        this(properties, displayName, caliber, weight, damage, penetration,
                recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier,
                armorDamageModifier, 0f, 0f, 0f, projectileCount);
    }

    /** Creates an ammo item with armor damage modifier and a tracer flag. */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil,
                    float accuracyModifier, float bleedChanceModifier, float heavyBleedChanceModifier,
                    float armorDamageModifier, int projectileCount, boolean tracer) {
        this(properties, displayName, caliber, weight, damage, penetration,
                recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier,
                armorDamageModifier, 0f, 0f, 0f, projectileCount, tracer);
    }

    /**
     * Armor-damage profile with both flags, without ricochet or fragmentation values.
     */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil,
                    float accuracyModifier, float bleedChanceModifier, float heavyBleedChanceModifier,
                    float armorDamageModifier, int projectileCount, boolean tracer, boolean subsonic) {
        this(properties, displayName, caliber, weight, damage, penetration,
                recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier,
                armorDamageModifier, 0f, 0f, 0f, projectileCount, tracer, subsonic);
    }

    /** Creates an ammo item with the full ballistic profile (ricochet + fragmentation). */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil,
                    float accuracyModifier, float bleedChanceModifier, float heavyBleedChanceModifier,
                    float armorDamageModifier, float ricochetModifier, float fragmentChance,
                    float fragmentDamageMultiplier, int projectileCount) {
        // The tracer flag defaults to false here.
        this(properties, displayName, caliber, weight, damage, penetration,
                recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier,
                armorDamageModifier, ricochetModifier, fragmentChance, fragmentDamageMultiplier,
                projectileCount, false);
    }

    /** Creates an ammo item with the full ballistic profile, including a tracer flag. */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil,
                    float accuracyModifier, float bleedChanceModifier, float heavyBleedChanceModifier,
                    float armorDamageModifier, float ricochetModifier, float fragmentChance,
                    float fragmentDamageMultiplier, int projectileCount, boolean tracer) {
        this(properties, displayName, caliber, weight, damage, penetration,
                recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier,
                armorDamageModifier, ricochetModifier, fragmentChance, fragmentDamageMultiplier,
                projectileCount, tracer, false);
    }

    /** Creates an ammo item with the full ballistic profile, tracer flag, and subsonic flag. */
    public AmmoItem(Properties properties, String displayName, String caliber,
                    float weight, float damage, float penetration, float recoil,
                    float accuracyModifier, float bleedChanceModifier, float heavyBleedChanceModifier,
                    float armorDamageModifier, float ricochetModifier, float fragmentChance,
                    float fragmentDamageMultiplier, int projectileCount, boolean tracer, boolean subsonic) {
        // Every other constructor ends here. Values are stored as given, with no range checks.
        super(properties);
        this.displayName = displayName;
        this.caliber = caliber;
        this.weight = weight;
        this.damage = damage;
        this.penetration = penetration;
        this.recoil = recoil;
        this.accuracyModifier = accuracyModifier;
        this.bleedChanceModifier = bleedChanceModifier;
        this.heavyBleedChanceModifier = heavyBleedChanceModifier;
        this.armorDamageModifier = armorDamageModifier;
        this.ricochetModifier = ricochetModifier;
        this.fragmentChance = fragmentChance;
        this.fragmentDamageMultiplier = fragmentDamageMultiplier;
        this.projectileCount = projectileCount;
        this.tracer = tracer;
        this.subsonic = subsonic;
    }

    /** Returns this round's damage. */
    public float getDamage() {
        return damage;
    }

    /** Returns this round's armor penetration. */
    public float getPenetration() {
        return penetration;
    }

    /** Returns this round's recoil contribution. */
    public float getRecoil() {
        return recoil;
    }

    /** Returns this round's accuracy modifier. */
    public float getAccuracyModifier() {
        return accuracyModifier;
    }

    /** Returns this round's light bleed chance modifier. */
    public float getBleedChanceModifier() {
        return bleedChanceModifier;
    }

    /** Returns this round's heavy bleed chance modifier. */
    public float getHeavyBleedChanceModifier() {
        return heavyBleedChanceModifier;
    }

    /** Returns this round's armor damage modifier. */
    public float getArmorDamageModifier() {
        return armorDamageModifier;
    }

    /** Returns this round's ricochet-chance modifier. */
    public float getRicochetModifier() {
        return ricochetModifier;
    }

    /** Returns the chance (0–1) that a hit fragments. */
    public float getFragmentChance() {
        return fragmentChance;
    }

    /** Returns the fraction of this round's damage a fragment deals. */
    public float getFragmentDamageMultiplier() {
        return fragmentDamageMultiplier;
    }

    /** Returns the caliber ID. */
    public String getCaliber() {
        return caliber;
    }

    /** Returns how many pellets/projectiles this round fires per shot. */
    public int getProjectileCount() {
        return projectileCount;
    }

    /** Returns true if this round is a tracer. */
    public boolean isTracer() {
        return tracer;
    }

    /** Returns true if this round is subsonic. */
    public boolean isSubsonic() {
        return subsonic;
    }

    /**
     * Only positive values get a "+". Zero and negatives print as they are. An Integer 5 gives
     * "+5". A Float 18 gives "+18.0" and -20 gives "-20.0".
     */
    private static String signed(Number value) {
        return value.doubleValue() > 0 ? "+" + value : String.valueOf(value);
    }

    /**
     * Lines appear in the order they are added. Caliber, damage and penetration always come first,
     * and weight is always last.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {

        tooltip.add(Component.translatable(
                "tooltip.syvilor.ammo.caliber", caliber));

        tooltip.add(Component.translatable(
                "tooltip.syvilor.ammo.damage", damage));

        // The cast truncates, so penetration 33.9 shows as 33.
        tooltip.add(Component.translatable(
                "tooltip.syvilor.ammo.penetration", (int) penetration));

        // The test uses the raw float, but the line shows the value truncated toward zero. So 0.4
        // still adds a line that reads "0", and -2.7 shows as -2.
        if (recoil != 0) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.recoil", signed((int) recoil)));
        }

        if (accuracyModifier != 0) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.accuracy", signed((int) accuracyModifier)));
        }

        if (bleedChanceModifier != 0) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.light_bleed", signed((int) bleedChanceModifier)));
        }

        if (heavyBleedChanceModifier != 0) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.heavy_bleed", signed((int) heavyBleedChanceModifier)));
        }

        if (armorDamageModifier != 0) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.armor_damage", signed((int) armorDamageModifier)));
        }

        if (ricochetModifier != 0) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.ricochet", signed((int) ricochetModifier)));
        }

        // Stored as a 0–1 fraction and shown as a rounded percent: 0.255 shows as 26.
        if (fragmentChance != 0) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.fragment_chance", Math.round(fragmentChance * 100f)));
        }

        // Single-projectile rounds show no count line. Counts of 0 or below are hidden too.
        if (projectileCount > 1) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.projectiles", projectileCount));
        }

        if (tracer) {
            tooltip.add(Component.translatable("tooltip.syvilor.ammo.special_tracer"));
        }

        if (subsonic) {
            tooltip.add(Component.translatable("tooltip.syvilor.ammo.special_subsonic"));
        }

        // Tarkov-style ammo stats line — shown only once the data is filled in.
        if (projectileSpeed > 0) {
            // Shown only when positive, truncated to whole m/s.
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.projectile_speed", (int) projectileSpeed));
        }
        // Passed as a float, so the line keeps the decimal, e.g. "-20.0".
        if (durabilityBurnPercent != 0) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.durability_burn", signed(durabilityBurnPercent)));
        }
        if (heatPercent != 0) {
            tooltip.add(Component.translatable(
                    "tooltip.syvilor.ammo.heat", signed(heatPercent)));
        }

        tooltip.add(Component.translatable(
                "tooltip.syvilor.ammo.weight", weight));
    }
}
