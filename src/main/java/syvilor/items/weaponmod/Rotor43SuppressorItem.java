/*
 * Defines the Rotor 43 suppressor for the muzzle slot of three weapon ids, with fixed
 * percent-of-stock stat modifiers. isFitted normally reads the weapon's own muzzle slot. On the
 * M4A1 it instead reads the muzzle slot of the fitted barrel through AR15Barrel145Item. geoPath
 * chooses a per-weapon model, but a fitted Molot Arms 16 inch barrel overrides that choice.
 * PBS1SuppressorItem calls isFitted to count this suppressor as suppressing and to pick the AR-15
 * sounds.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.Rotor43SuppressorRenderer;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M4A1Item;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Rotor 43 5.56x45 suppressor. On the M4A1 it is installed on the barrel's muzzle slot (see {@link #isFitted}).
 */
public class Rotor43SuppressorItem extends WeaponModItem {

    /**
     * Same key as the PBS-1. On the M4A1 it names the slot on the barrel rather than on the gun.
     */
    public static final String SLOT = "muzzle";
    public static final float ERGONOMICS = -14f;

    // % of stock
    private static final float RECOIL_PERCENT = -6f;
    private static final float DURABILITY_BURN_PERCENT = 71f;
    private static final float HEAT_PERCENT = 14f;
    private static final float COOLING_PERCENT = 3f;
    private static final float MUZZLE_VELOCITY_PERCENT = 0.7f;

    /**
     * Like the getters that follow, this returns its constant unchanged, with no scaling.
     */
    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    @Override
    public float getDurabilityBurnModifier() {
        return DURABILITY_BURN_PERCENT;
    }

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    @Override
    public float getMuzzleVelocityModifier() {
        return MUZZLE_VELOCITY_PERCENT;
    }

    /**
     * Widens the weapon's grid footprint by one.
     */
    @Override public int getGridWidthGrowth() { return 1; }

    public Rotor43SuppressorItem(Item.Properties properties) {
        // Only these three registry ids are passed as compatible weapons.
        super(properties, "Rotor 43 5.56x45 sound suppressor", SLOT, 0.57f, ERGONOMICS,
                "syvilor:m4a1",
                "syvilor:ak101",
                "syvilor:ak102");
    }

    /** Geo file suffix per weapon. */
    private static final Map<String, String> GEO_SUFFIX = Map.of(
            "syvilor:m4a1", "",
            "syvilor:ak101", "_ak101",
            "syvilor:ak102", "_ak102");

    /** Path of the suppressor geo for the given weapon, under the given directory. */
    public static String geoPath(ItemStack weaponStack, String renderHandler) {
        // The suffix starts as the per-weapon entry, which is null for a null stack or an unlisted
        // weapon.
        String suffix = weaponStack == null
                ? null
                : GEO_SUFFIX.get(String.valueOf(BuiltInRegistries.ITEM.getKey(weaponStack.getItem())));
        // The 16 inch barrel uses its own suppressor geo.
        if (AR15Barrel145Item.fittedStack(weaponStack).getItem() instanceof MolotArms16BarrelItem) {
            // The barrel check runs after the lookup and replaces its result. So an M4A1 with the
            // 16 inch barrel gives geo/<handler>/suppressor/r43_556_16.geo.json.
            suffix = "_16";
        }
        // A null suffix yields the base r43_556 model.
        return "geo/" + renderHandler + "/suppressor/r43_556" + (suffix == null ? "" : suffix) + ".geo.json";
    }

    /**
     * True if a Rotor 43 is fitted; on the M4A1 it must sit on the fitted barrel's muzzle slot.
     */
    public static boolean isFitted(ItemStack weaponStack) {
        // The double negation admits only a non-null stack holding a FirearmItem, bound as gun;
        // everything else returns false.
        if (!(weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem gun))) {
            // The M4A1 branch returns before the generic lookup, so a Rotor 43 in the M4A1's own
            // muzzle slot is not counted.
            if (weaponStack.getItem() instanceof M4A1Item) {
                // A barrel is required first. With no barrel fitted, the answer is false without
                // any look for a suppressor.
                return !AR15Barrel145Item.fittedStack(weaponStack).isEmpty()
                        && AR15Barrel145Item.installedOnBarrel(weaponStack, SLOT).getItem() instanceof Rotor43SuppressorItem;
            }
            // Every other firearm, for example the AK-101, is checked directly on its own muzzle
            // slot.
            return gun.getInstalledModStack(weaponStack, SLOT).getItem() instanceof Rotor43SuppressorItem;
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Recoil uses the raw constant, heat and cooling are formatted by signed, and the literal
        // lines add the + sign by hand.
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent",
                RECOIL_PERCENT));
        // The int cast truncates 71.0 to 71, while muzzle velocity below is printed uncast as 0.7.
        tooltip.add(Component.literal("Durability burn: +" + (int) DURABILITY_BURN_PERCENT + "%"));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
        tooltip.add(Component.literal("Muzzle velocity: +" + MUZZLE_VELOCITY_PERCENT + "%"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Rotor43SuppressorRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on first request and kept for later calls.
                if (renderer == null) renderer = new Rotor43SuppressorRenderer();
                return renderer;
            }
        });
    }
}
