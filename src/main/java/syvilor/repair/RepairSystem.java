package syvilor.repair;

import syvilor.component.ModDataComponents;
import syvilor.gui.trade.TraderData;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.firearm.FirearmItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Repairs of firearms and armoured gear for roubles. A repair restores an item to its repair
 * ceiling, and every repair lowers that ceiling by a share of the damage it fixed, so worn items
 * can never be brought back to full. The price is a share of what traders sell the item for,
 * scaled by the damage repaired.
 */
public final class RepairSystem {

    private static final String CEILING_KEY = "repair_ceiling";
    /** Share of the repaired damage that is lost from the ceiling for good. */
    private static final float CEILING_LOSS_PER_REPAIR = 0.15f;
    /** A repair costs this share of the item's trader price per 100% of condition restored. */
    private static final float COST_SHARE = 0.3f;
    /** Price per percent of condition for items no trader sells. */
    private static final int FALLBACK_COST_PER_PERCENT = 100;
    private static final float EPSILON = 0.005f;

    private static Map<Item, Integer> traderPrices;

    private RepairSystem() {}

    /** Firearms, and gear that has durability. */
    private static boolean hasDurability(ItemStack stack) {
        return stack.getItem() instanceof FirearmItem
                || (stack.getItem() instanceof EquipmentBaseItem equipment && equipment.getMaxDurability() > 0);
    }

    /** Current condition as a fraction of new: 1.0 for items without durability. */
    public static float condition(ItemStack stack) {
        if (stack.getItem() instanceof FirearmItem gun) return gun.getWeaponDurability(stack);
        if (stack.getItem() instanceof EquipmentBaseItem equipment && equipment.getMaxDurability() > 0) {
            return (float) equipment.getCurrentDurability(stack) / equipment.getMaxDurability();
        }
        return 1.0f;
    }

    /** The highest condition a repair can restore, as a fraction of new; 1.0 until first repaired. */
    public static float ceiling(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(CEILING_KEY) ? tag.getFloat(CEILING_KEY) : 1.0f;
    }

    /** The item's maximum durability after past repairs. */
    public static int effectiveMaxDurability(ItemStack stack) {
        if (!(stack.getItem() instanceof EquipmentBaseItem equipment)) return 0;
        return Math.max(1, Math.round(equipment.getMaxDurability() * ceiling(stack)));
    }

    public static boolean canRepair(ItemStack stack) {
        return !stack.isEmpty() && hasDurability(stack) && condition(stack) < ceiling(stack) - EPSILON;
    }

    /** The ceiling this item will have after one more repair. */
    public static float ceilingAfterRepair(ItemStack stack) {
        float ceiling = ceiling(stack);
        float repaired = Math.max(0.0f, ceiling - condition(stack));
        return Math.max(0.0f, ceiling - repaired * CEILING_LOSS_PER_REPAIR);
    }

    /** Roubles for repairing the item up to its new ceiling; at least 1. */
    public static int repairCost(ItemStack stack) {
        float repaired = Math.max(0.0f, ceilingAfterRepair(stack) - condition(stack));
        Integer price = priceOf(stack.getItem());
        float cost = price != null && price > 0
                ? price * repaired * COST_SHARE
                : repaired * 100.0f * FALLBACK_COST_PER_PERCENT;
        return Math.max(1, Math.round(cost));
    }

    /** Brings the item to its new ceiling and stores that ceiling on the stack. */
    public static void repair(ItemStack stack) {
        if (!canRepair(stack)) return;
        float newCeiling = ceilingAfterRepair(stack);
        if (stack.getItem() instanceof FirearmItem) {
            stack.set(ModDataComponents.WEAPON_DURABILITY.get(), newCeiling);
        } else if (stack.getItem() instanceof EquipmentBaseItem equipment) {
            equipment.setCurrentDurability(stack, Math.round(equipment.getMaxDurability() * newCeiling));
        }
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putFloat(CEILING_KEY, newCeiling);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** The highest rouble price any trader sells the item for, or null. */
    private static synchronized Integer priceOf(Item item) {
        if (traderPrices == null) {
            Map<Item, Integer> prices = new HashMap<>();
            for (TraderData.Trader trader : TraderData.getAll()) {
                for (TraderData.Offer offer : trader.sells()) {
                    if (offer.currency() == TraderData.Currency.RUB) {
                        prices.merge(offer.item().get(), offer.priceRubles(), Math::max);
                    }
                }
            }
            traderPrices = prices;
        }
        return traderPrices.get(item);
    }

    /** Drops the trader price table; it is rebuilt on the next price lookup. */
    public static synchronized void invalidatePriceCache() {
        traderPrices = null;
    }
}
