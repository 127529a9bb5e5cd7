/*
 * Keeps a table of per-item weights in grams and works out a stack's total weight by adding what
 * the stack carries. getWeight(ItemStack) starts from the item's base weight times the count. It
 * then adds the rounds stored in a magazine, a firearm's loaded magazine with its rounds and
 * chambered round, and each installed weapon mod. Ammo is stored as registry-key strings and
 * looked up in the game's item registry before it is weighed. The table is a static map filled by
 * register calls, so an item read before it is registered weighs 0.
 */
package syvilor.inventory.grid;

import syvilor.items.ModItems;
import syvilor.items.firearm.AK101Item;
import syvilor.items.firearm.AK102Item;
import syvilor.items.firearm.AK103Item;
import syvilor.items.firearm.AK104Item;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.Glock17Item;
import syvilor.items.firearm.M9A3Item;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP5Item;
import syvilor.items.firearm.Saiga12KItem;
import syvilor.items.firearm.VPO101Item;
import syvilor.items.weaponmod.ModHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemWeightRegistry {
    /**
     * A plain static HashMap keyed by Item, with no locking, shared by every caller.
     */
    private static final Map<Item, Integer> WEIGHTS = new HashMap<>();

    /**
     * A second call for the same item replaces the earlier weight.
     */
    public static void register(Item item, int weightGrams) {
        WEIGHTS.put(item, weightGrams);
    }

    public static int getWeight(Item item) {
        // Items never registered weigh 0 rather than failing.
        return WEIGHTS.getOrDefault(item, 0);
    }

    public static int getWeight(ItemStack stack) {
        // Only the base weight is multiplied by the count; the magazine, round and mod weights
        // below are added once per stack. For a base weight of 30 and a count of 4, base starts at
        // 120.
        int base = getWeight(stack.getItem()) * stack.getCount();

        // Add weight of rounds loaded in M9A3 magazines
        if (stack.getItem() instanceof M9A3Mag17Item) {
            List<String> rounds = M9A3Mag17Item.getRounds(stack);
            base += getRoundsWeight(rounds);
        }

        // Add weight of the loaded magazine and its rounds
        if (stack.getItem() instanceof FirearmItem gun) {
            if (gun.hasMagazineLoaded(stack)) {
                // The magazine weight comes from the gun's type, not from the magazine actually
                // inserted.
                base += getMagazineItemWeight(stack.getItem());
                List<String> rounds = gun.getMagazineRounds(stack);
                base += getRoundsWeight(rounds);
            }

            // Add chambered round weight
            String chambered = gun.getChamberedRound(stack);
            if (chambered != null) {
                base += getWeight(resolveAmmoItem(chambered));
            }
        }

        // Add weight of installed weapon mods
        ModHost host = ModHost.of(stack);
        if (host != null) {
            // Each mod stack goes back through this method, so a mod's own magazine, rounds or
            // mods are weighed the same way.
            for (ItemStack mod : host.getInstalledModStacks(stack).values()) {
                base += getWeight(mod);
            }
        }

        return base;
    }

    private static int getRoundsWeight(List<String> rounds) {
        int total = 0;
        for (String ammoKey : rounds) {
            total += getWeight(resolveAmmoItem(ammoKey));
        }
        return total;
    }

    private static Item resolveAmmoItem(String ammoKey) {
        // ResourceLocation.parse throws on a malformed key.
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(ammoKey));
    }

    /**
     * Maps a firearm to the empty weight of a magazine item; checks run top to bottom and the
     * first instanceof match wins, so for related gun classes the order decides which magazine is
     * used.
     */
    private static int getMagazineItemWeight(Item firearmItem) {
        // Return empty magazine weight
        if (firearmItem instanceof Glock17Item) return getWeight(ModItems.GLOCK17_MAG_17.get());
        if (firearmItem instanceof M9A3Item) return getWeight(ModItems.M9A3_MAG_17.get());
        if (firearmItem instanceof MP5Item) return getWeight(ModItems.MP5_MAG_30.get());
        if (firearmItem instanceof Saiga12KItem) return getWeight(ModItems.SAIGA12_MAG_5.get());
        if (firearmItem instanceof VPO101Item) return getWeight(ModItems.VPO101_MAG_5.get());
        if (firearmItem instanceof AKMItem) return getWeight(ModItems.AKM_MAG_30.get());
        if (firearmItem instanceof AK104Item) return getWeight(ModItems.AK103_MAG_30.get());
        if (firearmItem instanceof AK102Item) return getWeight(ModItems.AK101_MAG_30.get());
        if (firearmItem instanceof AK101Item) return getWeight(ModItems.AK101_MAG_30.get());
        if (firearmItem instanceof AK103Item) return getWeight(ModItems.AK103_MAG_30.get());
        if (firearmItem instanceof AK74MItem) return getWeight(ModItems.AK74_6L23_MAG_30.get());
        if (firearmItem instanceof AK74Item) return getWeight(ModItems.AK74_MAG_30.get());
        // Guns not listed above add no magazine weight even when one is loaded.
        return 0;
    }

    public static String getWeightFormatted(Item item) {
        int g = getWeight(item);
        // Unweighted items give an empty string rather than 0.000 kg.
        if (g == 0) return "";
        // Converts grams to kilograms with three decimals, so 1250 becomes 1.250 kg; String.format
        // uses the default locale, so the decimal separator can differ.
        return String.format("%.3f kg", g / 1000.0);
    }
}
