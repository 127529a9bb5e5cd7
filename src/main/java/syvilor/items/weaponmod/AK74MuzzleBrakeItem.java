/*
 * Decides whether an AK muzzle brake is on a weapon and which model to draw for it. Two sets,
 * looked up by registry id, say whether a weapon can take the brake and whether it ships with one.
 * isFitted combines those with the installed muzzle mod and a removed flag on the stack.
 * wearsBrakeModel and geoPath give renderers a per-weapon model path built from the suffix map.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.AK74MuzzleBrakeRenderer;
import syvilor.component.ModDataComponents;
import syvilor.items.firearm.FirearmItem;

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

public class AK74MuzzleBrakeItem extends WeaponModItem {

    /**
     * Used both as this item's slot and as the key for reading the installed muzzle mod in
     * isFitted.
     */
    public static final String SLOT = "muzzle";

    public static final float ERGONOMICS = -0.5f;

    public static final float RECOIL_PERCENT = -5.0f;

    /** Weapons that accept this muzzle brake. */
    public static final Set<String> MUZZLE_BRAKE_WEAPONS = Set.of(
            "syvilor:ak74",
            "syvilor:ak74m",
            "syvilor:ak105",
            "syvilor:aks_74u"
    );

    /** Weapons that come with the brake fitted unless it has been removed. */
    public static final Set<String> SHIPS_WITH_BRAKE = Set.of(
            "syvilor:ak74",
            "syvilor:ak74m"
    );

    /** Per-weapon suffix of the brake geo model. */
    private static final Map<String, String> BRAKE_GEO_SUFFIX = Map.of(
            "syvilor:ak74", "",
            "syvilor:ak74m", "",
            "syvilor:ak105", "_ak105",
            "syvilor:aks_74u", "_aks74u"
    );

    public static boolean takesMuzzleBrake(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // Null-guarded lookup; the id is compared in its namespace:path string form, the same form
        // as the set entries.
        return id != null && MUZZLE_BRAKE_WEAPONS.contains(id.toString());
    }

    public static boolean shipsWithBrake(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id != null && SHIPS_WITH_BRAKE.contains(id.toString());
    }

    /**
     * An installed muzzle mod decides by its type; with an empty muzzle slot,
     * weapons that ship with the brake have it unless it was marked removed.
     */
    public static boolean isFitted(ItemStack weaponStack) {
        // A null stack or any non-firearm returns false before any lookup.
        if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem gun)) return false;
        if (!takesMuzzleBrake(gun)) return false;
        ItemStack installed = gun.getInstalledModStack(weaponStack, SLOT);
        // An occupied slot decides alone: another muzzle mod there means no brake, whatever the
        // weapon ships with.
        if (!installed.isEmpty()) return installed.getItem() instanceof AK74MuzzleBrakeItem;
        // A missing flag reads as null, which Boolean.TRUE.equals treats as not removed. Example:
        // ak74 with an empty slot and no flag gives true; ak105 with an empty slot gives false
        // because it does not ship with the brake.
        return shipsWithBrake(gun)
                && !Boolean.TRUE.equals(weaponStack.get(ModDataComponents.MUZZLE_BRAKE_REMOVED.get()));
    }

    /** True when the brake is fitted and a brake model exists for this weapon. */
    public static boolean wearsBrakeModel(ItemStack weaponStack) {
        // Every id in MUZZLE_BRAKE_WEAPONS has a suffix entry, so this currently matches isFitted;
        // the suffix check matters only if a weapon is added to the set but not to the map.
        return isFitted(weaponStack) && geoSuffix(weaponStack) != null;
    }

    /** Renderer helper: the per-weapon brake geo model path. */
    public static String geoPath(ItemStack weaponStack, String dir) {
        String suffix = geoSuffix(weaponStack);
        // Example: aks_74u with dir d gives geo/d/muzzle/ak74_muzzle_aks74u.geo.json; an id
        // missing from the map falls back to geo/d/muzzle/ak74_muzzle.geo.json.
        return "geo/" + dir + "/muzzle/ak74_muzzle" + (suffix == null ? "" : suffix) + ".geo.json";
    }

    private static String geoSuffix(ItemStack weaponStack) {
        if (weaponStack == null) return null;
        ResourceLocation id = BuiltInRegistries.ITEM
                .getKey(weaponStack.getItem());
        // Null only for ids missing from the map; ak74 and ak74m map to an empty string, which
        // still counts as having a model.
        return id == null ? null : BRAKE_GEO_SUFFIX.get(id.toString());
    }

    public AK74MuzzleBrakeItem(Properties properties) {
        super(properties, "AK-74M 5.45x39 muzzle brake", SLOT,
                0.100f, ERGONOMICS, MUZZLE_BRAKE_WEAPONS.toArray(new String[0]));
    }

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        // Passes the raw -5.0 float as the translation argument.
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent",
                getRecoilModifier()));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AK74MuzzleBrakeRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on the first request and reused.
                if (renderer == null) renderer = new AK74MuzzleBrakeRenderer();
                return renderer;
            }
        });
    }
}
