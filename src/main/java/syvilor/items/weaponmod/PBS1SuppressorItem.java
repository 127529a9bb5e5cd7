/*
 * Defines the PBS-1 muzzle suppressor and the static checks that the rest of the firearm code can
 * use to decide whether a weapon is suppressed. isFitted matches the weapon's registry id against
 * SUPPRESSOR_WEAPONS and looks for a PBS-1 in its muzzle slot. isSuppressed also accepts a fitted
 * Rotor 43, and the icon scale, smoke, muzzle flash and sound helpers all branch on that combined
 * check. geoPath picks a per-weapon model suffix, and the tooltip lists the stat percentages after
 * the parent's lines.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.PBS1SuppressorRenderer;
import syvilor.items.firearm.FirearmItem;
import syvilor.sounds.GunshotSoundHandler;
import syvilor.sounds.ModSounds;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * AKM PBS-1 muzzle suppressor.
 */
public class PBS1SuppressorItem extends WeaponModItem {

    /**
     * Both fitting checks read the installed stack under this key, and the constructor registers
     * the mod for it.
     */
    public static final String SLOT = "muzzle";
    public static final float ERGONOMICS = -13f;

    // % of stock
    public static final float RECOIL_PERCENT = -5f;
    public static final float ACCURACY_PERCENT = -3f;
    public static final float DURABILITY_BURN_PERCENT = 80f;
    public static final float HEAT_PERCENT = 14f;
    public static final float COOLING_PERCENT = 5f;
    public static final float MUZZLE_VELOCITY_PERCENT = 0.4f;

    /** Weapons the PBS-1 fits. */
    public static final Set<String> SUPPRESSOR_WEAPONS = Set.of(
            "syvilor:akm",
            "syvilor:akms",
            "syvilor:vpo_136",
            "syvilor:vpo_209",
            "syvilor:ak103",
            "syvilor:ak104");

    /** Geo file suffix per weapon. */
    private static final Map<String, String> GEO_SUFFIX = Map.of(
            "syvilor:akm", "",
            "syvilor:akms", "",
            "syvilor:vpo_136", "",
            "syvilor:vpo_209", "",
            "syvilor:ak103", "_ak103",
            "syvilor:ak104", "_ak104");

    public static final double AUDIBLE_RANGE = 48.0;
    public static final float ICON_SCALE = 0.85f;
    /**
     * Used by smokeMultiplier and thinSmoke; for example, 10 smoke particles become
     * Math.round(3.5) = 4.
     */
    public static final float SMOKE_MULTIPLIER = 0.35f;

    public PBS1SuppressorItem(Item.Properties properties) {
        // Passes the same set that takesSuppressor checks, so the constructor's compatible list
        // and the static check agree.
        super(properties, "AKM PBS-1 7.62x39 sound suppressor", SLOT, 0.435f, ERGONOMICS,
                SUPPRESSOR_WEAPONS.toArray(new String[0]));
    }

    /** Whether this item is a weapon the PBS-1 fits. */
    public static boolean takesSuppressor(Item weapon) {
        // Matches the item's registry id in its namespace:path string form, such as syvilor:akm,
        // against the set.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(weapon);
        return id != null && SUPPRESSOR_WEAPONS.contains(id.toString());
    }

    /** True if this gun has a PBS-1 fitted. */
    public static boolean isFitted(ItemStack weaponStack) {
        // The double negation admits only a non-null stack whose item is a FirearmItem and binds
        // it as gun; every other stack falls through to false.
        if (!(weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem gun))) {
            // A weapon outside the compatible set reports false even if a PBS-1 somehow sits in
            // its muzzle slot.
            if (!takesSuppressor(gun)) return false;
            // Only a PBS1SuppressorItem in that slot counts; any other item gives false.
            return gun.getInstalledModStack(weaponStack, SLOT).getItem() instanceof PBS1SuppressorItem;
        }
        return false;
    }

    /** True if either a PBS-1 or a Rotor 43 is fitted. */
    public static boolean isSuppressed(ItemStack weaponStack) {
        // Shared test behind every suppression effect below. A weapon counts as suppressed when
        // either suppressor's own check passes.
        return isFitted(weaponStack) || Rotor43SuppressorItem.isFitted(weaponStack);
    }

    /** Path of the suppressor geo for the given weapon, under the given directory. */
    public static String geoPath(ItemStack weaponStack, String renderHandler) {
        // A null stack, or a weapon missing from GEO_SUFFIX, leaves the suffix null, which becomes
        // an empty suffix. For example, syvilor:ak103 with the handler item gives
        // geo/item/suppressor/pbs_1_ak103.geo.json.
        String suffix = weaponStack == null
                ? null
                : GEO_SUFFIX.get(String.valueOf(BuiltInRegistries.ITEM.getKey(weaponStack.getItem())));
        return "geo/" + renderHandler + "/suppressor/pbs_1" + (suffix == null ? "" : suffix) + ".geo.json";
    }

    /** Suppressed fire sounds without a weapon to check. */
    public static GunshotSoundHandler.GunSounds suppressedSounds() {
        // An empty stack's item is not a FirearmItem, so the Rotor 43 check fails and this
        // overload always returns the AK suppressed sounds.
        return suppressedSounds(ItemStack.EMPTY);
    }

    public static GunshotSoundHandler.GunSounds suppressedSounds(ItemStack weaponStack) {
        // The Rotor 43 uses the AR-15 suppressed sounds.
        if (Rotor43SuppressorItem.isFitted(weaponStack)) {
            // Only the close and mid sounds are given; the two remaining arguments are null.
            return GunshotSoundHandler.GunSounds.of(
                    ModSounds.AR15_SUPPRESSOR_FIRE_CLOSE.get(),
                    ModSounds.AR15_SUPPRESSOR_FIRE_MID.get(),
                    null,
                    null);
        }
        // Any weapon without a Rotor 43, including one with no suppressor at all, falls through to
        // the AK set.
        return GunshotSoundHandler.GunSounds.of(
                ModSounds.AK_SUPPRESSOR_FIRE_CLOSE.get(),
                ModSounds.AK_SUPPRESSOR_FIRE_MID.get(),
                null,
                null);
    }

    @Override public float getRecoilModifier() { return RECOIL_PERCENT; }
    @Override public float getHeatModifier() { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }
    @Override public float getDurabilityBurnModifier() { return DURABILITY_BURN_PERCENT; }

    /** Grid icon scale while suppressed. */
    public static float iconScale(ItemStack weaponStack) {
        // Gives 0.85 for any suppressed weapon and 1 otherwise, with the same factor whichever
        // suppressor is fitted.
        return isSuppressed(weaponStack) ? ICON_SCALE : 1f;
    }

    /** Smoke multiplier while suppressed. */
    public static float smokeMultiplier(ItemStack weaponStack) {
        return isSuppressed(weaponStack) ? SMOKE_MULTIPLIER : 1f;
    }

    /** Suppressed weapons show no muzzle flash. */
    public static boolean hidesMuzzleFlash(ItemStack weaponStack) {
        return isSuppressed(weaponStack);
    }

    /** Scales a smoke particle count while suppressed, keeping at least one. */
    public static int thinSmoke(ItemStack weaponStack, int count) {
        // Unsuppressed weapons and counts of zero or less pass through unchanged.
        if (!isSuppressed(weaponStack) || count <= 0) return count;
        // Rounds the scaled count and floors it at one, so a single particle gives
        // Math.round(0.35) = 0, which is raised back to 1.
        return Math.max(1, Math.round(count * SMOKE_MULTIPLIER));
    }

    /**
     * Adds one to the weapon's grid width while fitted, the same growth the Rotor 43 reports.
     */
    @Override public int getGridWidthGrowth() { return 1; }

    @Override public float getAccuracyModifier() { return ACCURACY_PERCENT; }
    @Override public float getMuzzleVelocityModifier() { return MUZZLE_VELOCITY_PERCENT; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Recoil goes through a translation key with the raw float, while the remaining lines are
        // literal English.
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent",
                getRecoilModifier()));
        // The int cast truncates toward zero, so -3 shows as -3% and any fractional part would be
        // dropped.
        tooltip.add(Component.literal("Accuracy: " + (int) getAccuracyModifier() + "%"));
        tooltip.add(Component.literal("Durability burn: +" + (int) getDurabilityBurnModifier() + "%"));
        tooltip.add(Component.literal("Heat: +" + (int) getHeatModifier() + "%"));
        tooltip.add(Component.literal("Cooling: +" + (int) getCoolingModifier() + "%"));
        // Printed without a cast, so 0.4 appears as +0.4%. Like the lines above, it prepends the +
        // sign by hand.
        tooltip.add(Component.literal("Muzzle velocity: +" + getMuzzleVelocityModifier() + "%"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private PBS1SuppressorRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built lazily on first request and reused afterwards.
                if (renderer == null) renderer = new PBS1SuppressorRenderer();
                return renderer;
            }
        });
    }
}
