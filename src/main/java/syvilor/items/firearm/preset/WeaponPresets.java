package syvilor.items.firearm.preset;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModPath;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The weapon presets. A stack built from one carries the preset id, which gives it the preset's
 * display name.
 */
public final class WeaponPresets {

    private static final List<WeaponPreset> PRESETS = List.of(
            new WeaponPreset("mosin_sniper", "Mosin sniper", "syvilor:mosin", mods(
                    "mount", ModItems.PU_SCOPE_RING_MOUNT,
                    "mount>scope", ModItems.PU_SCOPE_3_5X)));

    private WeaponPresets() {}

    private static Map<String, Supplier<Item>> mods(String path1, Supplier<Item> item1, String path2, Supplier<Item> item2) {
        Map<String, Supplier<Item>> mods = new LinkedHashMap<>();
        mods.put(path1, item1);
        mods.put(path2, item2);
        return mods;
    }

    public static List<WeaponPreset> all() {
        return PRESETS;
    }

    /** The preset with this id, or null. */
    public static WeaponPreset byId(String id) {
        for (WeaponPreset preset : PRESETS) {
            if (preset.id().equals(id)) return preset;
        }
        return null;
    }

    /**
     * Installs the preset's parts on a stack of its base weapon and marks the stack with the
     * preset. Returns false for a null preset, another weapon, or a part that could not be placed.
     */
    public static boolean apply(ItemStack stack, WeaponPreset preset) {
        if (preset == null || stack.isEmpty()
                || !BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(preset.baseItemId())) {
            return false;
        }
        for (Map.Entry<String, Supplier<Item>> mod : preset.mods().entrySet()) {
            List<String> path = ModPath.split(mod.getKey());
            String slot = path.get(path.size() - 1);
            ItemStack part = new ItemStack(mod.getValue().get());
            boolean[] placed = {false};
            ModPath.mutate(stack, path.subList(0, path.size() - 1), host -> {
                ModHost h = ModHost.of(host);
                if (h != null && h.canInstallMod(host, slot, part)) {
                    h.installMod(host, slot, part);
                    placed[0] = true;
                }
            });
            if (!placed[0]) return false;
        }
        stack.set(ModDataComponents.WEAPON_PRESET.get(), preset.id());
        return true;
    }

    /** The display name of the stack's preset, or "" when it has none. */
    public static String nameOf(ItemStack stack) {
        WeaponPreset preset = byId(stack.get(ModDataComponents.WEAPON_PRESET.get()));
        return preset == null ? "" : preset.displayName();
    }
}
