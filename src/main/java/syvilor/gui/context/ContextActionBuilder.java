package syvilor.gui.context;

import syvilor.client.ExtractionClientData;
import syvilor.event.EatingHandler;
import syvilor.event.RaidGameplayEvents;
import syvilor.flea.FleaMarketRules;
import syvilor.gui.stash.drag.DragSource;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.food.WaterBottleItem;
import syvilor.items.tool.StashContainerItem;
import syvilor.items.weaponmod.WeaponModItem;
import syvilor.repair.RepairSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Builds the right-click context menu action list based on what the item is and where it lives.
 *
 * <h3>Eligibility helpers</h3>
 * <ul>
 *   <li>{@link #isInRaidContext()} — player is currently inside a raid dimension.</li>
 *   <li>{@link #meetsFleaLevel()} — player's level is at or above 15.</li>
 *   <li>{@link #canActInsideNested(DragSource)} — player can use/read/place items inside a nested
 *       container that sits in the given host zone.</li>
 * </ul>
 */
public class ContextActionBuilder {

    /**
     * Returns an ordered list of context menu actions for {@code stack} at {@code source}.
     *
     * @param stack           The item stack to inspect
     * @param source          Where the item lives
     * @param allowDrop       Whether dropping is permitted
     * @param allowDiscard    Whether discarding is permitted
     */
    public static List<ContextAction> build(ItemStack stack, DragSource source,
                                            boolean allowDrop, boolean allowDiscard) {
        // Actions are appended in display order, so the order of the blocks below is the menu
        // order.
        List<ContextAction> actions = new ArrayList<>();

        boolean isEquipment = stack.getItem() instanceof EquipmentItem;

        // Open (stash-only): StashContainerItem cards open the nested grid panel only when in the stash.
        if (stack.getItem() instanceof StashContainerItem && source == DragSource.STASH) {
            actions.add(ContextAction.OPEN);
        }

        // Loading block (top)
        if (stack.getItem() instanceof FirearmItem gun) {
            // Reload only when it can help: magazine not full OR no round chambered.
            if (!gun.isMagazineFull(stack) || !gun.hasChamberRound(stack)) {
                actions.add(ContextAction.RELOAD);
            }

            // Detach magazine if one is seated
            if (gun.hasMagazineLoaded(stack)) {
                actions.add(ContextAction.DETACH_MAG);
            }

            // Unload: show when there is ammo in the internal mag OR a round in the chamber
            if ((gun.usesInternalMagazine() && gun.getMagazineAmmo(stack) > 0) || gun.hasChamberRound(stack)) {
                actions.add(ContextAction.UNLOAD);
            }
        }

        // A partly filled magazine gets both LOAD_MAG and UNLOAD; a full one gets only UNLOAD; an
        // empty one gets only LOAD_MAG.
        if (stack.getItem() instanceof M9A3Mag17Item stackMagItem) {
            if (M9A3Mag17Item.getAmmo(stack) < stackMagItem.getCapacity()) {
                actions.add(ContextAction.LOAD_MAG);
            }
            if (M9A3Mag17Item.getAmmo(stack) > 0) {
                actions.add(ContextAction.UNLOAD);
            }
        }

        // Item interaction: water bottles and multi-use foods get both single and full use;
        // single-use foods and medical items get single use; other consumables get "Use"
        int consumableUses = EatingHandler.getConsumableUses(stack);
        boolean multiUseFood = EatingHandler.isFoodConsumable(stack) && consumableUses > 1;
        // This chain is ordered. Water bottles and foods are matched before the medical list, so a
        // food item never reaches it. The generic consumable check runs last.
        if (stack.getItem() instanceof WaterBottleItem) {
            actions.add(ContextAction.USE_SINGLE);
            actions.add(ContextAction.USE);
        } else if (multiUseFood) {
            actions.add(ContextAction.USE_SINGLE);
            actions.add(ContextAction.USE);
        } else if (EatingHandler.isFoodConsumable(stack)) {
            actions.add(ContextAction.USE_SINGLE);
        } else if (stack.is(ModItems.SALEWA.get())
                || stack.is(ModItems.IFAK.get())
                || stack.is(ModItems.AFAK.get())
                || stack.is(ModItems.GRIZZLY.get())
                || stack.is(ModItems.CAR_FIRST_AID_KIT.get())
                || stack.is(ModItems.AI2.get())
                || stack.is(ModItems.CMS.get())
                || stack.is(ModItems.SURV12.get())
                || stack.is(ModItems.ANALGIN.get())
                || stack.is(ModItems.AUGMENTIN.get())
                || stack.is(ModItems.IBUPROFEN.get())
                || stack.is(ModItems.VASELINE_BALM.get())
                || stack.is(ModItems.GOLDENSTAR_BALM.get())
                || stack.is(ModItems.SPLINT.get())
                || stack.is(ModItems.ALUMINUM_SPLINT.get())
                || stack.is(ModItems.TIGZRESQ_SPLINT.get())
                || stack.is(ModItems.BANDAGE.get())
                || stack.is(ModItems.ARMY_BANDAGE.get())
                || stack.is(ModItems.TOURNIQUET.get())
                || stack.is(ModItems.HEMOSTAT.get())
                || stack.is(ModItems.CALOK_B.get())) {
            // Medical items show a single Use action.
            actions.add(ContextAction.USE_SINGLE);
        } else if (EatingHandler.isConsumable(stack)) {
            actions.add(ContextAction.USE);
        }

        // Equip when not already in an equipment slot
        if (isEquipment && source != DragSource.EQUIPMENT) {
            actions.add(ContextAction.EQUIP);
        }

        // Weapon modding: only shown when a weapon to install this mod on is found.
        // Mods can be sourced from stash, pockets, rig, backpack or pouches.
        if (stack.getItem() instanceof WeaponModItem
                && canSourceMod(source)
                && WeaponModInstallTarget.find(stack) != null) {
            actions.add(ContextAction.INSTALL);
        }

        // Repair: only for repairable items, and not during a raid.
        if (RepairSystem.canRepair(stack) && !isInRaidContext()) {
            actions.add(ContextAction.REPAIR);
        }

        // Sell on the flea market: from the stash, or from carried gear when discarding is allowed.
        // Gated by the Level 15 requirement, being outside a raid, and the flea-market sell rules.
        if ((source == DragSource.STASH || (allowDiscard && canSellFromGear(source)))
                && canListOnFlea(stack)) {
            actions.add(ContextAction.SELL);
        }

        // Info block
        actions.add(ContextAction.INSPECT);

        // Stackable items get SPLIT unless M9A3Mag17Item accepts them as ammo.
        if (stack.getMaxStackSize() > 1 && !M9A3Mag17Item.isCompatibleAmmo(stack)) {
            actions.add(ContextAction.SPLIT);
        }

        // DROP needs both the caller's permission and a raid; outside a raid there is no drop
        // entry.
        if (allowDrop && isInRaidContext()) {
            actions.add(ContextAction.DROP);
        }

        if (allowDiscard) {
            actions.add(ContextAction.DISCARD);
        }

        return actions;
    }

    /**
     * Returns {@code true} if the given drag source is a valid location to pick up a weapon mod from:
     * stash, pockets, rig, backpack or pouches.
     */
    private static boolean canSourceMod(DragSource source) {
        // Equipment, container and nested-container sources cannot supply a mod.
        return source == DragSource.STASH
            || source == DragSource.POCKET
            || source == DragSource.RIG
            || source == DragSource.BACKPACK
            || source == DragSource.POUCH;
    }

    /**
     * True when the local player meets the Level 15 requirement for fleamarket actions.
     */
    private static boolean meetsFleaLevel() {
        // Reads the level cached on the client, not a server value; 15 is the inclusive minimum.
        return ExtractionClientData.playerLevel >= 15;
    }

    /** Whether {@code source} is gear the player can list for sale without stashing it first. */
    private static boolean canSellFromGear(DragSource source) {
        return source == DragSource.RIG
            || source == DragSource.BACKPACK
            || source == DragSource.POUCH
            || source == DragSource.POCKET;
    }

    /** True when an item can be listed on the flea market right now - outside a raid, Level 15+, and
     *  allowed by {@link FleaMarketRules#canSell}. */
    public static boolean canListOnFlea(net.minecraft.world.item.ItemStack stack) {
        // Short-circuits, so the registry-based sell check runs only outside a raid and at level
        // 15 or above.
        return !isInRaidContext() && meetsFleaLevel() && canSellOnFlea(stack);
    }

    /** True when the local player exists and {@link FleaMarketRules#canSell} accepts {@code stack}. */
    private static boolean canSellOnFlea(net.minecraft.world.item.ItemStack stack) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player, the item cannot be sold.
        return player != null && FleaMarketRules.canSell(stack, player.registryAccess());
    }

    /**
     * Returns {@code true} if the player can open, read, or place items inside a nested container
     * whose host card is located in {@code hostZone}.
     *
     * @param hostZone The {@link DragSource} of the host zone containing the nested card.
     */
    public static boolean canActInsideNested(DragSource hostZone) {
        // Allowed in the stash, rig, backpack, pouches and pockets.
        return hostZone == DragSource.STASH
            || hostZone == DragSource.RIG
            || hostZone == DragSource.BACKPACK
            || hostZone == DragSource.POUCH
            || hostZone == DragSource.POCKET;
    }

    /**
     * Returns {@code true} if the local player is currently inside a raid dimension.
     */
    public static boolean isInRaidContext() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no local player, this counts as outside a raid, so the raid gates on repair and
        // selling pass on this check alone.
        return player != null && RaidGameplayEvents.isRaidDimension(player.level());
    }
}
