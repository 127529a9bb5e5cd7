package syvilor.items.category;

import syvilor.items.food.FoodItem;
import syvilor.items.food.MREItem;
import syvilor.items.food.WaterBottleItem;
import syvilor.items.medical.AluminumSplintItem;
import syvilor.items.medical.ArmyBandageItem;
import syvilor.items.medical.AsepticBandageItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.HemostatItem;
import syvilor.items.medical.ItemPills;
import syvilor.items.medical.MedkitItem;
import syvilor.items.medical.SplintItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.medical.TigzresqSplintItem;
import syvilor.items.medical.TourniquetItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/**
 * Sorts every registered consumable into its category by item class.
 */
public class ItemCategories {

    private ItemCategories() {}

    public static void register() {
        for (Item item : BuiltInRegistries.ITEM) {
            ItemCategory category = categoryOf(item);
            if (category != null) {
                ItemCategoryRegistry.register(item, category);
            }
        }
    }

    /**
     * Drinks are FoodItems flagged as drinks, plus the water bottle. Medkits and pills have their
     * own base classes; surgical kits, splints, bandages and hemostatics count as injury
     * treatment. Anything else has no category.
     */
    private static ItemCategory categoryOf(Item item) {
        if (item instanceof FoodItem food) return food.isDrink() ? ItemCategory.DRINK : ItemCategory.FOOD;
        if (item instanceof MREItem) return ItemCategory.FOOD;
        if (item instanceof WaterBottleItem) return ItemCategory.DRINK;
        if (item instanceof MedkitItem) return ItemCategory.Medkit;
        if (item instanceof ItemPills) return ItemCategory.Pills;
        if (item instanceof CmsMedkitItem || item instanceof Surv12Item
                || item instanceof SplintItem || item instanceof AluminumSplintItem || item instanceof TigzresqSplintItem
                || item instanceof AsepticBandageItem || item instanceof ArmyBandageItem
                || item instanceof TourniquetItem || item instanceof HemostatItem) {
            return ItemCategory.Injury_treatment;
        }
        return null;
    }
}
