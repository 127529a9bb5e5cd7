package syvilor.gui.stash;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ConfirmPopupState;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.context.WeaponModInstallTarget;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.drag.StashEquipmentHandler;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.weaponmod.ModInstallTarget;
import syvilor.network.context.DiscardItemPacket;
import syvilor.network.context.DropItemPacket;
import syvilor.network.context.UseItemPacket;
import syvilor.network.equipment.backpack.MoveBackpackToEquipPacket;
import syvilor.network.equipment.backpack.MoveToBackpackPacket;
import syvilor.network.equipment.pocket.MovePocketToEquipPacket;
import syvilor.network.equipment.pouch.MovePouchToEquipPacket;
import syvilor.network.equipment.pouch.MoveToPouchPacket;
import syvilor.network.equipment.rig.MoveRigToEquipPacket;
import syvilor.network.equipment.rig.MoveToRigPacket;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.LoadMagPacket;
import syvilor.network.firearm.ReloadPacket;
import syvilor.network.firearm.UnloadMagPacket;
import syvilor.network.repair.RepairItemPacket;
import syvilor.repair.RepairSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;

public class StashScreen extends AbstractContainerScreen<StashMenu>
        implements PreviewDragProvider, PreviewStashDropProvider {

    // ── Right panel scroll ───────────────────────────────────────
    private static int rightPanelScroll = 0;

    private final StashEquipmentHandler equipmentHandler = new StashEquipmentHandler();
    private final StashSplitState split = new StashSplitState();
    private final WaterUseState waterUse = new WaterUseState();
    private final ContextMenuState contextMenu = new ContextMenuState();
    private final AmmoPickerState ammoPicker = new AmmoPickerState();
    private final ConfirmPopupState confirmPopup = new ConfirmPopupState();

/**
 * Runs the chosen action on the item and location recorded in contextMenu when the menu was
 * opened.
 */
private void executeContextAction(ContextAction action) {
        ContextItemSource ci;
        ci = contextMenu.getSource();
        switch (action) {
            case OPEN -> {
                if (ci.source() == DragSource.NESTED_CONTAINER && ci.nestedHostZone() != null) {
                    openPopupForContainer(ci.nestedHostZone(), ci.nestedHostX(), ci.nestedHostY(), contextMenu.getStack());
                } else if (canOpenContainerFromContext(contextMenu.getStack(), ci.source())) {
                    // Pocket items have no grid position, so the pocket slot index serves as host
                    // X and host Y is 0.
                    int hostX = ci.source() == DragSource.POCKET ? ci.pocketSlot() : ci.gridX();
                    int hostY = ci.source() == DragSource.POCKET ? 0 : ci.gridY();
                    openPopupForContainer(ci.source(), hostX, hostY, contextMenu.getStack());
                }
            }

            case INSTALL -> WeaponModInstallTarget.install(contextMenu.getStack(), ci);

            case DISCARD -> {
                String itemName = ItemDiscoveryScreenHandler.displayNameString(contextMenu.getStack()).toUpperCase();
                // Nothing is sent until the popup is confirmed. The captured ci still points at
                // the item the menu was opened on.
                confirmPopup.open("DISCARD " + itemName + "?", () ->
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new DiscardItemPacket(ci.source(),
                                        ci.gridX(),
                                        ci.gridY(),
                                        ci.pocketSlot(),
                                        ci.equipmentSlot(),
                                        ci.hostZoneName(),
                                        ci.nestedHostX(),
                                        ci.nestedHostY())));
            }

            case SPLIT -> {
                PlacedItem item = contextMenu.getItem();
                // Splitting needs at least 2 available. The split starts at half the maximum,
                // never below 1, so a maximum of 5 starts at 2. Source and destination begin as
                // the same place. Pockets use the pocket slot index in place of grid X.
                int max = split.getMaxAmountFor(item);
                if (max > 1) {
                    StashSplitState.SplitTarget tgt = toSplitTarget(ci.source());
                    split.begin(item, tgt, tgt,
                            (ci.source() == DragSource.POCKET ? ci.pocketSlot() : ci.gridX()), ci.gridY(),
                            (ci.source() == DragSource.POCKET ? ci.pocketSlot() : ci.gridX()), ci.gridY(), ci.pocketSlot(),
                            Math.max(1, max / 2));
                }
            }

            case EQUIP -> {
                PlacedItem item = contextMenu.getItem();
                if (item.getItem().getStack().getItem() instanceof syvilor.items.equipment.EquipmentItem eq) {
                    // Takes the first valid slot that the character has empty. If every valid slot
                    // is occupied, it falls back to the item's own slot type. Slots for which
                    // getSlot returns null are never chosen by the filter.
                    EquipmentSlotType targetSlot = eq.getValidSlots().stream()
                            .filter(s -> {
                                var d = syvilor.character.data.ClientPlayerData.getCharacter().getSlot(s);
                                return d != null && d.isEmpty();
                            })
                            .findFirst()
                            .orElseGet(eq::getSlotType);
                    // Only these five sources can equip. Any other source, such as equipment or a
                    // nested container, does nothing. Stash items are equipped locally through
                    // equipmentHandler, and only when CHARACTER_SLOTS has an entry of the target
                    // type.
                    switch (ci.source()) {
                        case STASH -> {
                            CharacterSlot matchedSlot = CHARACTER_SLOTS.stream()
                                    .filter(s -> s.type() == targetSlot)
                                    .findFirst()
                                    .orElse(null);
                            if (matchedSlot != null) equipmentHandler.equip(matchedSlot, item);
                        }
                        case RIG -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new MoveRigToEquipPacket(ci.gridX(), ci.gridY(), targetSlot));
                        case BACKPACK -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new MoveBackpackToEquipPacket(ci.gridX(), ci.gridY(), targetSlot));
                        case POUCH -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new MovePouchToEquipPacket(ci.gridX(), ci.gridY(), targetSlot));
                        case POCKET -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new MovePocketToEquipPacket(ci.pocketSlot(), targetSlot));
                    }
                }
            }

            case USE -> {
                int useAmount = getFoodUseAmountForContext(true);
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new UseItemPacket(ci.source(), ci.gridX(), ci.gridY(),
                                ci.pocketSlot(), ci.equipmentSlot(), true, useAmount));
                PlacedItem useItem = contextMenu.getItem();
                boolean isConsumable = useItem != null && syvilor.event.EatingHandler.isConsumable(useItem.getItem().getStack());
                // Consumables keep the stash open after use, and any other item closes the screen.
                if (!isConsumable) minecraft.setScreen(null);
            }

            // Food consumes one use. The listed medical items are sent with useAll set and an
            // amount of 99. Everything else is handed to waterUse rather than sent directly.
            case USE_SINGLE -> {
                PlacedItem useSingleItem = contextMenu.getItem();
                if (useSingleItem != null) {
                    if (syvilor.event.EatingHandler.isFoodConsumable(useSingleItem.getItem().getStack())) {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new UseItemPacket(ci.source(), ci.gridX(), ci.gridY(),
                                        ci.pocketSlot(), ci.equipmentSlot(), false, 1));
                    } else if (useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.SalewaMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.CarFirstAidKitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.Ai2MedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.IfakMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.AfakMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.GrizzlyMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.CmsMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.Surv12Item
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.ANALGIN.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.AUGMENTIN.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.IBUPROFEN.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.VASELINE_BALM.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.GOLDENSTAR_BALM.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.SPLINT.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.ALUMINUM_SPLINT.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.TIGZRESQ_SPLINT.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.BANDAGE.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.ARMY_BANDAGE.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.TOURNIQUET.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.HEMOSTAT.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.CALOK_B.get())) {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new UseItemPacket(ci.source(), ci.gridX(), ci.gridY(),
                                        ci.pocketSlot(), ci.equipmentSlot(), true, 99));
                    } else {
                        waterUse.begin(useSingleItem, ci.source(), ci.gridX(), ci.gridY(),
                                ci.pocketSlot(), ci.equipmentSlot());
                    }
                }
            }

            case DROP -> {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new DropItemPacket(ci.source(), ci.gridX(), ci.gridY(),
                                ci.pocketSlot(), ci.equipmentSlot(), ci.containerPos()));
            }

            case RELOAD -> {
                // The reload counts as the active weapon only when it comes from the equipment
                // slot that is currently the active weapon slot. The server packet is sent only if
                // the client handler accepts the reload.
                boolean isActiveWeapon = ci.source() == DragSource.EQUIPMENT
                        && ci.equipmentSlot() == syvilor.character.data.ClientPlayerData.getCharacter().getActiveWeaponSlot();
                if (ClientFirearmHandler.triggerReloadFromInventory(contextMenu.getStack(), isActiveWeapon)) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new ReloadPacket(ci.source(), ci.gridX(), ci.gridY(),
                                    ci.pocketSlot(), ci.equipmentSlot()));
                }
            }

            case DETACH_MAG -> {
                // The client-side detach runs first, and the packet is then sent regardless of its
                // result.
                ClientFirearmHandler.triggerDetachFromInventory(ci.equipmentSlot());
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new DetachMagPacket(ci.source(), ci.gridX(), ci.gridY(),
                                ci.pocketSlot(), ci.equipmentSlot()));
            }

            case LOAD_MAG -> openAmmoPicker(ci);

            case UNLOAD -> {
                // The source is sent as its ordinal rather than the enum, so reordering DragSource
                // constants changes what the server reads.
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new UnloadMagPacket(ci.source().ordinal(), ci.gridX(), ci.gridY(), ci.pocketSlot(), ci.equipmentSlot()));
            }

            case REPAIR -> {
                ItemStack repairStack = contextMenu.getStack();
                int cost = RepairSystem.repairCost(repairStack);
                // The post-repair ceiling is shown as a whole percent, so 0.874 is displayed as
                // 87.
                int newMaxPct = Math.round(RepairSystem.ceilingAfterRepair(repairStack) * 100.0F);
                confirmPopup.open("REPAIR FOR " + cost + " RUB? (MAX -> " + newMaxPct + "%)", () ->
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new RepairItemPacket(ci.source(), ci.gridX(), ci.gridY(), ci.pocketSlot(), ci.equipmentSlot())));
            }

            case SELL -> {
                // Stash items open the flea sell popup. Items in a container that sits in the
                // stash go through sellFromNestedContainer. All other sources use sellFromGear,
                // and only when an item is present.
                if (ci.source() == DragSource.STASH) {
                    minecraft.setScreen(new syvilor.client.screen.flea.FleaSellPopupScreen(
                            dialogParent(), ci.gridX(), ci.gridY()));
                } else if (ci.source() == DragSource.NESTED_CONTAINER && ci.nestedHostZone() == DragSource.STASH
                        && contextMenu.getItem() != null) {
                    sellFromNestedContainer(ci, contextMenu.getItem());
                } else if (contextMenu.getItem() != null) {
                    sellFromGear(ci, contextMenu.getItem());
                }
            }

            case INSPECT -> PreviewManager.open(contextMenu.getStack(), ci);
        }
    }

    /**
     * Returns 99 when there is no item or the item is not food, the same amount the medical branch
     * of USE_SINGLE sends. For food it returns all remaining uses when useAll is set, at least 1,
     * and otherwise a single use.
     */
    private int getFoodUseAmountForContext(boolean useAll) {
        PlacedItem item = contextMenu.getItem();
        if (item == null) return 99;
        ItemStack stack = item.getItem().getStack();
        if (!syvilor.event.EatingHandler.isFoodConsumable(stack)) return 99;
        return useAll ? Math.max(1, syvilor.event.EatingHandler.getConsumableUses(stack)) : 1;
    }

    // ── Mod install ────────────────────────────────────────────────

    private static boolean canInstallModOn(ItemStack weaponStack, ItemStack modStack) {
        return ModInstallTarget.resolve(weaponStack, modStack) != null;
    }

    /**
     * Only the M9A3Mag17Item magazine class and AmmoItem count here.
     */
    private static boolean isMagOrLooseRound(ItemStack stack) {
        return stack.getItem() instanceof syvilor.items.firearm.M9A3Mag17Item
                || stack.getItem() instanceof syvilor.items.ammo.AmmoItem;
    }

    /**
     * Non-firearms never accept a reload. Magazines are checked with isCompatibleMagazine and
     * anything else with acceptsLooseRound.
     */
    private static boolean canReloadWith(ItemStack weapon, ItemStack dragged) {
        if (!(weapon.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return false;
        if (dragged.getItem() instanceof syvilor.items.firearm.M9A3Mag17Item)
            return gun.isCompatibleMagazine(dragged);
        return gun.acceptsLooseRound(dragged);
    }

    /**
     * No picker opens when the magazine stack is empty or no compatible ammo is found. The picker
     * is anchored 5 px right of the context menu.
     */
    private void openAmmoPicker(ContextItemSource magSrc) {
        ItemStack magStack = contextMenu.getStack();
        if (magStack == null || magStack.isEmpty()) return;
        java.util.List<AmmoPickerState.AmmoOption> options = scanAvailableAmmos(magStack);
        if (options.isEmpty()) return;
        ammoPicker.open(magSrc, options, contextMenu.getAnchorX() + 5, contextMenu.getAnchorY());
    }

    private java.util.List<AmmoPickerState.AmmoOption> scanAvailableAmmos(ItemStack magStack) {
        // Keyed by item type, so one ammo type found in several places becomes a single option.
        // Its count is the sum over all stacks, but its location stays that of the first stack
        // found. Scan order is stash, rig, backpack, pockets, so a stash stack's location wins.
        // Options keep first-discovery order.
        java.util.LinkedHashMap<net.minecraft.world.item.Item, AmmoPickerState.AmmoOption> map = new java.util.LinkedHashMap<>();
        // coords holds {source id, grid X, grid Y, pocket slot}. Grid sources pass -1 as the
        // pocket slot, and pockets pass 0, 0 as the grid position. The source ids 0, 2, 3 and 4 go
        // to LoadMagPacket as they are, so they must match what its receiver decodes.
        java.util.function.BiConsumer<ItemStack, int[]> add = (stack, coords) -> {
            if (!syvilor.items.firearm.M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack, stack)) return;
            net.minecraft.world.item.Item key = stack.getItem();
            if (map.containsKey(key)) {
                AmmoPickerState.AmmoOption old = map.get(key);
                map.put(key, new AmmoPickerState.AmmoOption(old.ammoItem(), old.srcId(), old.gridX(), old.gridY(), old.pocketSlot(), old.count() + stack.getCount()));
            } else {
                map.put(key, new AmmoPickerState.AmmoOption(key, coords[0], coords[1], coords[2], coords[3], stack.getCount()));
            }
        };

        syvilor.inventory.grid.GridInventory stash = syvilor.character.data.ClientPlayerData.getStash().getStash();
        for (syvilor.inventory.grid.PlacedItem pi : stash.getItems())
            add.accept(pi.getItem().getStack(), new int[]{0, pi.getGridX(), pi.getGridY(), -1});

        syvilor.inventory.equipment.EquipmentSlotData rigData = syvilor.character.data.ClientPlayerData.getCharacter().getSlot(syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG);
        if (rigData != null && !rigData.isEmpty() && rigData.getItem().getItem().getStack().getItem() instanceof syvilor.items.equipment.rigs.RigItem rig) {
            syvilor.inventory.grid.GridInventory rigInv = syvilor.items.equipment.rigs.RigUtils.getInventory(rigData.getItem().getItem().getStack(), rig.getGridWidth(), rig.getGridHeight(), minecraft.level.registryAccess());
            for (syvilor.inventory.grid.PlacedItem pi : rigInv.getItems())
                add.accept(pi.getItem().getStack(), new int[]{2, pi.getGridX(), pi.getGridY(), -1});
        }

        syvilor.inventory.equipment.EquipmentSlotData bpData = syvilor.character.data.ClientPlayerData.getCharacter().getSlot(syvilor.inventory.equipment.EquipmentSlotType.BACKPACK);
        if (bpData != null && !bpData.isEmpty() && bpData.getItem().getItem().getStack().getItem() instanceof syvilor.items.equipment.backpack.BackpackItem bp) {
            syvilor.inventory.grid.GridInventory bpInv = syvilor.items.equipment.backpack.BackpackUtils.getInventory(bpData.getItem().getItem().getStack(), bp.getGridWidth(), bp.getGridHeight(), minecraft.level.registryAccess());
            for (syvilor.inventory.grid.PlacedItem pi : bpInv.getItems())
                add.accept(pi.getItem().getStack(), new int[]{3, pi.getGridX(), pi.getGridY(), -1});
        }

        // All 7 pocket slots are checked, and empty ones are skipped.
        for (int i = 0; i < 7; i++) {
            syvilor.inventory.grid.PlacedItem pi = syvilor.character.data.ClientPlayerData.getCharacter().getPocketInventory().getItem(i);
            if (pi != null) add.accept(pi.getItem().getStack(), new int[]{4, 0, 0, i});
        }

        return new java.util.ArrayList<>(map.values());
    }

    /**
     * The magazine source is also sent as a DragSource ordinal, while the ammo source uses the
     * numeric ids from scanAvailableAmmos.
     */
    private void sendLoadSpecificAmmo(AmmoPickerState.AmmoOption opt, ContextItemSource magSrc) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new LoadMagPacket(opt.srcId(), opt.gridX(), opt.gridY(), opt.pocketSlot(),
                        magSrc.source().ordinal(), magSrc.gridX(), magSrc.gridY(), magSrc.pocketSlot()));
    }

    /**
     * Sources without a split target of their own, such as equipment and nested containers, fall
     * back to STASH.
     */
    private static StashSplitState.SplitTarget toSplitTarget(DragSource source) {
        return switch (source) {
            case STASH -> StashSplitState.SplitTarget.STASH;
            case RIG -> StashSplitState.SplitTarget.RIG;
            case BACKPACK -> StashSplitState.SplitTarget.BACKPACK;
            case POUCH -> StashSplitState.SplitTarget.POUCH;
            case POCKET -> StashSplitState.SplitTarget.POCKET;
            default -> StashSplitState.SplitTarget.STASH;
        };
    }

    /**
     * Returns true only when a move packet was sent, which requires the matching container to be
     * worn. The item's rotation is carried along, and -1, -1 is passed instead of a target cell.
     * Slot types other than rig, backpack and pouch always return false.
     */
    private boolean autoPlaceInContainerIcon(EquipmentSlotType slotType, int stashX, int stashY, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        if (slotType == EquipmentSlotType.TACTICAL_RIG) {
            EquipmentSlotData rigSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot != null && !rigSlot.isEmpty()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new MoveToRigPacket(stashX, stashY, -1, -1, rotated));
                return true;
            }
            return false;
        }
        if (slotType == EquipmentSlotType.BACKPACK) {
            EquipmentSlotData bpSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
            if (bpSlot != null && !bpSlot.isEmpty()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new MoveToBackpackPacket(stashX, stashY, -1, -1, rotated));
                return true;
            }
            return false;
        }
        if (slotType == EquipmentSlotType.POUCH) {
            EquipmentSlotData pouchSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.POUCH);
            if (pouchSlot != null && !pouchSlot.isEmpty()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new MoveToPouchPacket(stashX, stashY, -1, -1, rotated));
                return true;
            }
            return false;
        }
        return false;
    }

    // ── Scrollbar ─────────────────────────────────────────────────
    private void renderRightPanelScrollbar(GuiGraphics g) {
        // Clamping first keeps the thumb inside the track if the content shrank since the last
        // scroll.
        clampRightPanelScroll();
        int barX = 574;
        int barY = 70;
        int barHeight = getRightPanelViewportHeight();
        g.fill(barX, barY, barX + 6, barY + barHeight, 0xFF202020);
        int maxScroll = getMaxRightPanelScroll();
        // The track is always drawn, but the thumb only appears when there is something to scroll.
        if (maxScroll <= 0) return;
        // Content is measured from y 70, the top of the track, and is never shorter than the
        // viewport, so the thumb never outgrows the track.
        int contentHeight = Math.max(getRightPanelViewportHeight(),
                getRightPanelContentBottom() - 70);
        // The thumb is proportional to the visible share, with a minimum of 40 px. A 300 px
        // viewport over 600 px of content gives a 150 px thumb.
        int thumbHeight = Math.max(40, getRightPanelViewportHeight() * barHeight / contentHeight);
        // At maximum scroll the thumb's bottom meets the track's bottom. With a 300 px track and a
        // 150 px thumb, thumbY is 70 + 150 = 220.
        int thumbY = barY + rightPanelScroll * (barHeight - thumbHeight) / Math.max(1, maxScroll);
        g.fill(barX, thumbY, barX + 6, thumbY + thumbHeight, 0xFFFFAA00);
    }

    /**
     * A null slot is never a valid swap.
     */
    private boolean isValidEquipSwap(CharacterSlot slot, PlacedItem item) {
        return slot != null && syvilor.gui.equipment.EquipmentCompatibility
                .canEquip(ClientPlayerData.getCharacter(), slot.type(), item);
    }

    /**
     * A slot that getSlot does not return counts as not worn.
     */
    private boolean isWorn(EquipmentSlotType type) {
        EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(type);
        return d != null && !d.isEmpty();
    }

}
