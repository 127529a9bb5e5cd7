package syvilor.gui.stash;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.LootContainerClientData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.SlotLayout;
import syvilor.network.grid.SplitItemPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The split popup: which stack is split, from where to where, and how many go. Confirming sends
 * SplitItemPacket. A split whose target is the source cell itself (the context menu's SPLIT) puts
 * the new stack in the first free place of the same zone.
 */
public class StashSplitState extends AmountPopupState {

    /** Zones in SplitItemPacket's numbering: the ordinal is sent. */
    public enum SplitTarget { STASH, RIG, BACKPACK, POCKET, POUCH, CONTAINER }

    private PlacedItem item;
    private SplitTarget source, target;
    private int sourceX, sourceY, targetX, targetY, pocketSlot;
    private BlockPos containerPos;

    public void begin(PlacedItem item, SplitTarget source, SplitTarget target, int sourceX, int sourceY,
                      int targetX, int targetY, int pocketSlot, int amount) {
        begin(item, source, target, sourceX, sourceY, targetX, targetY, pocketSlot, amount, null);
    }

    /**
     * For a pocket source, sourceX is the pocket slot; for a pocket target the slot is pocketSlot.
     * containerPos names the open loot container and is null when neither side is one.
     */
    public void begin(PlacedItem item, SplitTarget source, SplitTarget target, int sourceX, int sourceY,
                      int targetX, int targetY, int pocketSlot, int amount, BlockPos containerPos) {
        this.item = item;
        this.source = source;
        this.target = target;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.pocketSlot = pocketSlot;
        this.containerPos = containerPos;
        // At least one unit stays behind, so the most that can move is the stack less one.
        this.maxAmount = Math.max(1, getMaxAmountFor(item) - 1);
        setAmount(amount);
        stopDragging();
    }

    /** Units in the stack: the amount component for money, the count for anything else. */
    public int getMaxAmountFor(PlacedItem placed) {
        ItemStack stack = placed.getItem().getStack();
        if (stack.is(ModItems.RUB.get())) return stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        if (stack.is(ModItems.USD.get())) return stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        if (stack.is(ModItems.EUR.get())) return stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        return stack.getCount();
    }

    @Override
    public boolean isActive() {
        return item != null;
    }

    public PlacedItem getItem() { return item; }

    public int getMaxAmount() { return maxAmount; }

    @Override
    public void confirm() {
        if (item == null) return;
        int toX = target == SplitTarget.POCKET ? pocketSlot : targetX;
        int toY = target == SplitTarget.POCKET ? 0 : targetY;
        if (target == source && toX == sourceX && toY == sourceY) {
            int[] free = findFreePlace();
            if (free == null) {
                close();
                return;
            }
            toX = free[0];
            toY = free[1];
        }
        PacketDistributor.sendToServer(new SplitItemPacket(source.ordinal(), sourceX, sourceY,
                target.ordinal(), toX, toY, amount, containerPos));
        close();
    }

    @Override
    protected void close() {
        item = null;
        stopDragging();
    }

    /** First place in the target zone where the new stack fits, or null. Pockets give {slot, 0}. */
    private int[] findFreePlace() {
        ItemStack part = item.getItem().getStack().copy();
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(part);
        GridItem gridItem = new GridItem(part, size.width(), size.height());
        CharacterData character = ClientPlayerData.getCharacter();
        switch (target) {
            case POCKET -> {
                if (character == null) return null;
                PocketInventory pockets = character.getPocketInventory();
                for (int slot = 0; slot < pockets.size(); slot++) {
                    if (pockets.getItem(slot) == null && PocketInventory.fitsIn(slot, gridItem)
                            && PocketInventory.canPlaceIn(slot, part)) {
                        return new int[] { slot, 0 };
                    }
                }
                return null;
            }
            case STASH -> {
                return firstFit(ClientPlayerData.getStash().getStash(), List.of(), gridItem);
            }
            case CONTAINER -> {
                GridInventory grid = LootContainerClientData.containerGrid;
                return grid == null ? null : firstFit(grid, LootContainerClientData.containerLayout, gridItem);
            }
            default -> {
                EquipmentSlotType slotType = target == SplitTarget.RIG ? EquipmentSlotType.TACTICAL_RIG
                        : target == SplitTarget.BACKPACK ? EquipmentSlotType.BACKPACK : EquipmentSlotType.POUCH;
                EquipmentSlotData slot = character == null ? null : character.getSlot(slotType);
                if (slot == null || slot.isEmpty() || Minecraft.getInstance().level == null) return null;
                ItemStack host = slot.getItem().getItem().getStack();
                GridInventory grid = GroundContainerUtil.getInventory(host, Minecraft.getInstance().level.registryAccess());
                return grid == null ? null : firstFit(grid, GroundContainerUtil.getLayout(host), gridItem);
            }
        }
    }

    private static int[] firstFit(GridInventory grid, List<SlotLayout> layout, GridItem gridItem) {
        for (int y = 0; y < grid.getHeight(); y++) {
            for (int x = 0; x < grid.getWidth(); x++) {
                if (grid.canPlace(gridItem, x, y)
                        && ContainerLayouts.fits(layout, x, y, gridItem.getWidth(), gridItem.getHeight())) {
                    return new int[] { x, y };
                }
            }
        }
        return null;
    }
}
