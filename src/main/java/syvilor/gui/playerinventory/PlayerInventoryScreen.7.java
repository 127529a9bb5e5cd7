package syvilor.gui.playerinventory;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.LootContainerClientData;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.event.EatingHandler;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.context.WeaponModInstallTarget;
import syvilor.gui.lootcontainer.LootContainerScreen;
import syvilor.gui.stash.StashSplitState;
import syvilor.gui.stash.WaterUseState;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.medical.AfakMedkitItem;
import syvilor.items.medical.Ai2MedkitItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.GrizzlyMedkitItem;
import syvilor.items.medical.IfakMedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.Surv12Item;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.search.SearchManager;
import syvilor.network.context.DiscardItemPacket;
import syvilor.network.context.DropItemPacket;
import syvilor.network.context.UseItemPacket;
import syvilor.network.equipment.EquipItemPacket;
import syvilor.network.equipment.backpack.MoveBackpackToEquipPacket;
import syvilor.network.equipment.pocket.MovePocketToEquipPacket;
import syvilor.network.equipment.pouch.MovePouchToEquipPacket;
import syvilor.network.equipment.rig.MoveRigToEquipPacket;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.ReloadPacket;
import syvilor.network.firearm.UnloadMagPacket;
import syvilor.network.lootcontainer.PutContainerItemPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Экран инвентаря игрока.
 * Обрабатывает действия контекстного меню, разделение стеков
 * и быстрый перенос предметов.
 */
public class PlayerInventoryScreen
        extends AbstractContainerScreen<StashMenu>
        implements PreviewDragProvider {

    protected final StashSplitState split = new StashSplitState();
    protected final WaterUseState    waterUse    = new WaterUseState();

    protected final   ContextMenuState    contextMenu        = new ContextMenuState();
    /**
     * The grid is rebuilt from the equipped item's stack at that item's grid size on every call.
     * It returns null when the slot is empty, holds another item type, or the source is neither a
     * grid nor a pocket.
     */
    private PlacedItem resolveMagPlacedItem(ContextItemSource src) {
        PlacedItem pi = null;
        switch (src.source()) {
            case RIG -> {
                EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (d != null && !d.isEmpty() && d.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
                    GridInventory inv = RigUtils.getInventory(d.getItem().getItem().getStack(), rig.getGridWidth(), rig.getGridHeight(), minecraft.level.registryAccess());
                    pi = inv.getItemAt(src.gridX(), src.gridY());
                }
            }
            case BACKPACK -> {
                EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
                if (d != null && !d.isEmpty() && d.getItem().getItem().getStack().getItem() instanceof BackpackItem bp) {
                    GridInventory inv = BackpackUtils.getInventory(d.getItem().getItem().getStack(), bp.getGridWidth(), bp.getGridHeight(), minecraft.level.registryAccess());
                    pi = inv.getItemAt(src.gridX(), src.gridY());
                }
            }
            case POUCH -> {
                EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.POUCH);
                if (d != null && !d.isEmpty() && d.getItem().getItem().getStack().getItem() instanceof PouchItem pouch) {
                    GridInventory inv = PouchUtils.getInventory(d.getItem().getItem().getStack(), pouch.getGridWidth(), pouch.getGridHeight(), minecraft.level.registryAccess());
                    pi = inv.getItemAt(src.gridX(), src.gridY());
                }
            }
            // Pockets are addressed by slot index, not by grid coordinates.
            case POCKET -> pi = ClientPlayerData.getCharacter().getPocketInventory().getItem(src.pocketSlot());
            default -> {}
        }
        return pi;
    }

    private void executeContextAction(ContextAction action) {
        ContextItemSource src = contextMenu.getSource();

        switch (action) {
            case OPEN -> {
                // A nested container reopens the popup of its host item, using the host's zone and
                // position rather than the item's own.
                if (src.source() == DragSource.NESTED_CONTAINER && src.nestedHostZone() != null) {
                    openPopupForContainer(src.nestedHostZone(), src.nestedHostX(), src.nestedHostY(), contextMenu.getStack());
                } else if (canOpenContainerFromContext(contextMenu.getStack(), src.source())) {
                    // For pockets the slot index stands in for x, and y is 0.
                    int hostX = src.source() == DragSource.POCKET ? src.pocketSlot() : src.gridX();
                    int hostY = src.source() == DragSource.POCKET ? 0 : src.gridY();
                    openPopupForContainer(src.source(), hostX, hostY, contextMenu.getStack());
                }
            }
            case INSTALL -> {
                ItemStack installStack = contextMenu.getStack();
                WeaponModInstallTarget.install(installStack, src);
            }
            case DISCARD -> PacketDistributor.sendToServer(
                    new DiscardItemPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                            src.equipmentSlot(), src.hostZoneName(), src.nestedHostX(), src.nestedHostY())
            );
            case DROP -> PacketDistributor.sendToServer(
                    new DropItemPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                            src.equipmentSlot(), src.containerPos(),
                            src.hostZoneName(), src.nestedHostX(), src.nestedHostY())
            );
            case SPLIT -> {
                PlacedItem item = contextMenu.getItem();
                // Splitting needs at least two units. The initial amount is half, rounded down,
                // never below 1: for example 5 gives 2 and 2 gives 1.
                int max = split.getMaxAmountFor(item);
                if (max > 1) {
                    // The split starts and ends at the same zone and cell. The destination is
                    // chosen later through the split state.
                    split.begin(item, toSplitTarget(src.source()), toSplitTarget(src.source()),
                            src.gridX(), src.gridY(), src.gridX(), src.gridY(), src.pocketSlot(),
                            Math.max(1, max / 2));
                }
            }
            case USE -> {
                // Passing true requests every remaining use. Non-food or missing items get 99
                // instead.
                int useAmount = getFoodUseAmountForContext(true);
                PacketDistributor.sendToServer(
                        new UseItemPacket(src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot(), true, useAmount,
                                src.containerPos())
                );
                // A null item is treated as non-consumable, so the screen closes after the use
                // packet is sent.
                PlacedItem useItem = contextMenu.getItem();
                boolean isConsumable = useItem != null && EatingHandler.isConsumable(useItem.getItem().getStack());
                if (!isConsumable) {
                    Minecraft.getInstance().setScreen(null);
                }
            }
            case USE_SINGLE -> {
                PlacedItem useSingleItem = contextMenu.getItem();
                if (useSingleItem != null) {
                    if (EatingHandler.isFoodConsumable(useSingleItem.getItem().getStack())) {
                        PacketDistributor.sendToServer(
                                new UseItemPacket(src.source(), src.gridX(), src.gridY(),
                                        src.pocketSlot(), src.equipmentSlot(), false, 1,
                                        src.containerPos()));
                    } else if (useSingleItem.getItem().getStack().getItem() instanceof SalewaMedkitItem
                            || useSingleItem.getItem().getStack().getItem()
                            instanceof CarFirstAidKitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof Ai2MedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof IfakMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof AfakMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof GrizzlyMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof CmsMedkitItem
                            || useSingleItem.getItem().getStack().getItem()
                            instanceof Surv12Item
                            || useSingleItem.getItem().getStack().is(ModItems.ANALGIN.get())
                            || useSingleItem.getItem().getStack().is(ModItems.AUGMENTIN.get())
                            || useSingleItem.getItem().getStack().is(ModItems.IBUPROFEN.get())
                            || useSingleItem.getItem().getStack().is(ModItems.VASELINE_BALM.get())
                            || useSingleItem.getItem().getStack().is(ModItems.GOLDENSTAR_BALM.get())
                            || useSingleItem.getItem().getStack().is(ModItems.SPLINT.get())
                            || useSingleItem.getItem().getStack().is(ModItems.ALUMINUM_SPLINT.get())
                            || useSingleItem.getItem().getStack().is(ModItems.TIGZRESQ_SPLINT.get())
                            || useSingleItem.getItem().getStack().is(ModItems.BANDAGE.get())
                            || useSingleItem.getItem().getStack().is(ModItems.ARMY_BANDAGE.get())
                            || useSingleItem.getItem().getStack().is(ModItems.TOURNIQUET.get())
                            || useSingleItem.getItem().getStack().is(ModItems.HEMOSTAT.get())
                            || useSingleItem.getItem().getStack().is(ModItems.CALOK_B.get())) {
                        // The listed medical items are always sent as use-all with 99, unlike
                        // food, which uses one portion.
                        PacketDistributor.sendToServer(
                                new UseItemPacket(src.source(), src.gridX(), src.gridY(),
                                        src.pocketSlot(), src.equipmentSlot(), true, 99,
                                        src.containerPos()));
                    } else {
                        // Anything that is neither food nor a listed medical item opens the
                        // water-use amount picker instead of sending a packet.
                        waterUse.begin(useSingleItem, src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot(), src.containerPos());
                    }
                }
            }
            case RELOAD -> {
                // The weapon counts as active only when it sits in the equipment slot marked as
                // the active weapon. Grid or pocket copies never count.
                boolean isActiveWeapon = src.source() == DragSource.EQUIPMENT
                        && src.equipmentSlot() == ClientPlayerData.getCharacter().getActiveWeaponSlot();
                // A reload from the holster closes the inventory first.
                if (src.source() == DragSource.EQUIPMENT && src.equipmentSlot() == EquipmentSlotType.HOLSTER) {
                    Minecraft.getInstance().setScreen(null);
                }
                // The packet is sent only when the client handler accepts the reload.
                if (ClientFirearmHandler.triggerReloadFromInventory(contextMenu.getStack(), isActiveWeapon)) {
                    PacketDistributor.sendToServer(
                            new ReloadPacket(src.source(), src.gridX(), src.gridY(),
                                    src.pocketSlot(), src.equipmentSlot()));
                }
            }
            case LOAD_MAG -> openAmmoPicker(src);
            // Unlike the other packets, this one sends the enum ordinal. Reordering the DragSource
            // constants changes what the server receives.
            case UNLOAD -> PacketDistributor.sendToServer(
                    new UnloadMagPacket(
                            src.source().ordinal(), src.gridX(), src.gridY(),
                            src.pocketSlot(), src.equipmentSlot(), src.containerPos()));
            case DETACH_MAG -> {
                // Detaching from the holster also closes the inventory first.
                if (src.source() == DragSource.EQUIPMENT && src.equipmentSlot() == EquipmentSlotType.HOLSTER) {
                    Minecraft.getInstance().setScreen(null);
                }
                ClientFirearmHandler.triggerDetachFromInventory(src.equipmentSlot());
                // Unlike reload, this packet is sent regardless of what the client-side trigger
                // does.
                PacketDistributor.sendToServer(
                        new DetachMagPacket(src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot(), src.containerPos()));
            }
            case INSPECT -> PreviewManager.open(contextMenu.getStack(), src);
            case EQUIP -> {
                PlacedItem item = contextMenu.getItem();
                // The context item is dereferenced without a null check, so EQUIP must only be
                // offered for a resolved item.
                if (item.getItem().getStack().getItem() instanceof EquipmentItem eq) {
                    // Find the first valid slot that is currently empty
                    EquipmentSlotType targetSlot = eq.getValidSlots().stream()
                            .filter(s -> {
                                var d = ClientPlayerData.getCharacter().getSlot(s);
                                return d != null && d.isEmpty();
                            })
                            .findFirst()
                            .orElseGet(eq::getSlotType);
                    switch (src.source()) {
                        case RIG -> PacketDistributor.sendToServer(
                                new MoveRigToEquipPacket(src.gridX(), src.gridY(), targetSlot));
                        case BACKPACK -> PacketDistributor.sendToServer(
                                new MoveBackpackToEquipPacket(src.gridX(), src.gridY(), targetSlot));
                        case POUCH -> PacketDistributor.sendToServer(
                                new MovePouchToEquipPacket(src.gridX(), src.gridY(), targetSlot));
                        case POCKET -> PacketDistributor.sendToServer(
                                new MovePocketToEquipPacket(src.pocketSlot(), targetSlot));
                        // Equipment and container sources send nothing, so EQUIP does nothing for
                        // them.
                        default -> {
                        }
                    }
                }
            }
            default -> {
            }
        }
    }

    private static StashSplitState.SplitTarget toSplitTarget(DragSource source) {
        return switch (source) {
            case RIG -> StashSplitState.SplitTarget.RIG;
            case BACKPACK -> StashSplitState.SplitTarget.BACKPACK;
            case POUCH -> StashSplitState.SplitTarget.POUCH;
            case POCKET -> StashSplitState.SplitTarget.POCKET;
            // Any source without its own split target maps to RIG.
            default -> StashSplitState.SplitTarget.RIG;
        };
    }

    /**
     * The base screen has no container to pick from, so this returns null.
     */
    protected PlacedItem getContainerItemForMagLoad(double mouseX, double mouseY) {
        return null;
    }

    /**
     * BlockPos.ZERO is the base value when no container is active.
     */
    protected BlockPos getActiveContainerPos() {
        return BlockPos.ZERO;
    }

    protected boolean handleQuickMove(PlacedItem item, DragSource source, int sourceX, int sourceY, int pocketSlotIdx) {
        GridItem gridItem = item.getItem();

        // 1. Loot container open → put item into container
        if (LootContainerScreen.isLootContainerOpen()) {
            boolean moved = tryQuickMoveToContainer(item, source, sourceX, sourceY, pocketSlotIdx);
            if (moved) return true;
        }

        // 2. Equippable item → equip into first free compatible slot
        if (gridItem.getStack().getItem() instanceof EquipmentItem equipmentItem) {
            // Only the first empty slot in getValidSlots order is used. If all are occupied,
            // nothing is sent and the in-raid move is tried.
            for (EquipmentSlotType candidate : equipmentItem.getValidSlots()) {
                EquipmentSlotData slotData = ClientPlayerData.getCharacter().getSlot(candidate);
                if (slotData != null && slotData.isEmpty()) {
                    PacketDistributor.sendToServer(
                            new EquipItemPacket(-1, -1, candidate));
                    return true;
                }
            }
        }

        // 3. Fallback: in-raid quick move
        return handleQuickMoveInRaid(item, source, sourceX, sourceY, pocketSlotIdx);
    }

    private int getFoodUseAmountForContext(boolean useAll) {
        PlacedItem item = contextMenu.getItem();
        if (item == null) {
            // Non-food items, and a missing item, use the same 99 amount as the medical use-all
            // path.
            return 99;
        }
        ItemStack stack = item.getItem().getStack();
        if (!EatingHandler.isFoodConsumable(stack)) {
            return 99;
        }
        // With useAll the result is at least 1, even if the stack reports zero uses. Otherwise a
        // single use is requested.
        return useAll ? Math.max(1, EatingHandler.getConsumableUses(stack)) : 1;
    }

    private boolean tryQuickMoveToContainer(PlacedItem item, DragSource source, int sourceX, int sourceY, int pocketSlotIdx) {
        GridItem gridItem = item.getItem();

        BlockPos pos = LootContainerClientData.openContainerPos;
        if (pos == null) return false;

        GridInventory containerInv = LootContainerClientData.containerGrid;
        if (containerInv == null) return false;

        // The zone travels as a plain string. Sources without a name here, such as nested
        // containers, return null below, and the caller falls back to equipping or the in-raid
        // move.
        String zone = switch (source) {
            case RIG -> "RIG";
            case BACKPACK -> "BACKPACK";
            case POUCH -> "POUCH";
            case POCKET -> "POCKET";
            case EQUIPMENT -> "EQUIP";
            default -> null;
        };
        if (zone == null) return false;

        // Pockets pass the slot index as x with y 0, the same encoding OPEN uses for pocket hosts.
        // Equipment sends 0,0 because it has no grid position.
        int sx = (source == DragSource.POCKET) ? pocketSlotIdx : (source == DragSource.EQUIPMENT ? 0 : sourceX);
        int sy = (source == DragSource.POCKET || source == DragSource.EQUIPMENT) ? 0 : sourceY;

        // Try both orientations
        for (int attempt = 0; attempt < 2; attempt++) {
            for (int y = 0; y < containerInv.getHeight(); y++) {
                for (int x = 0; x < containerInv.getWidth(); x++) {
                    // A cell counts only if the grid has room, the container layout accepts the
                    // item's footprint there, and the search has revealed that cell; only the
                    // top-left cell is checked for being revealed.
                    if (containerInv.canPlace(gridItem, x, y)
                            && ContainerLayouts.fits(LootContainerClientData.containerLayout, x, y, gridItem.getWidth(), gridItem.getHeight())
                            && SearchManager.isRevealed(pos, x, y)) {
                        // In the second pass the item is currently rotated, so this rotate returns
                        // the local copy to its original orientation before sending. The packet
                        // carries no orientation.
                        if (attempt == 1) gridItem.rotate();
                        PacketDistributor.sendToServer(
                                new PutContainerItemPacket(pos, zone, sx, sy, x, y));
                        return true;
                    }
                }
            }
            if (attempt == 0) {
                // The scan rotates the shared item in place, so every path out of the loop must
                // undo this rotation. An early return added between the two rotates would leave
                // the item turned.
                gridItem.rotate();
            }
        }
        // Restore original orientation if nothing found
        gridItem.rotate();
        return false;
    }

}
