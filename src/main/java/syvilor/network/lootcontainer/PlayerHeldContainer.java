package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchableContainer;
import syvilor.network.character.CharacterSyncUtil;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * ContainerHandle for a player-held container item (rig / backpack), addressed by its
 * equipment slot rather than a world block. Grid contents, search state and layout are
 * read from and written back to the equipped stack via {@link GroundContainerUtil}, and the
 * type name is resolved fresh from the equipped stack's hover name.
 *
 * A player-held container cannot move, so there is NO proximity gate - only ownership (the caller
 * is the player who owns it).
 */
public class PlayerHeldContainer implements ContainerHandle, SearchableContainer {

    private final ServerPlayer player;
    private final EquipmentSlotType slotType;
    /** Read once on resolve; written back to the equipped stack on setChanged(). */
    private final GridInventory inventory;

    private PlayerHeldContainer(ServerPlayer player, EquipmentSlotType slotType, GridInventory inventory) {
        this.player = player;
        this.slotType = slotType;
        this.inventory = inventory;
    }

    /** Re-reads the equipped slot live and returns a handle if it currently holds a container. */
    public static PlayerHeldContainer resolve(ServerPlayer player, EquipmentSlotType slotType) {
        // Returns null when the slot is empty or holds a non-container item.
        ItemStack stack = liveStack(player, slotType);
        if (stack.isEmpty() || !GroundContainerUtil.isContainer(stack)) return null;
        GridInventory inv = GroundContainerUtil.getInventory(stack, player.registryAccess());
        return new PlayerHeldContainer(player, slotType, inv);
    }

    /**
     * Reads the slot on every call, so the methods below see unequips and swaps made after
     * resolve.
     */
    private static ItemStack liveStack(ServerPlayer player, EquipmentSlotType slotType) {
        CharacterData cd = player.getData(ModAttachments.CHARACTER.get());
        EquipmentSlotData slot = cd.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return ItemStack.EMPTY;
        return slot.getItem().getItem().getStack();
    }

    private ItemStack liveStack() {
        return liveStack(player, slotType);
    }

    @Override
    public GridInventory getInventory() {
        return inventory;
    }

    @Override
    public void setChanged() {
        // Writes the snapshot into whatever stack occupies the slot now. Nothing is written if the
        // slot is empty.
        ItemStack stack = liveStack();
        if (stack.isEmpty()) return;
        GroundContainerUtil.saveInventory(stack, inventory, player.registryAccess());
        // Push the equip-slot change to the client.
        CharacterData cd = player.getData(ModAttachments.CHARACTER.get());
        // Sync follows the save, so the client receives the updated contents.
        CharacterSyncUtil.syncSlot(player, cd, slotType);
    }

    @Override
    public String typeName() {
        ItemStack stack = liveStack();
        // Falls back to the slot's enum name once the item has been unequipped.
        return stack.isEmpty() ? slotType.name() : stack.getHoverName().getString();
    }

    @Override
    public int gridWidth() {
        // Width and height come from the snapshot taken on resolve, not from the live stack.
        return inventory.getWidth();
    }

    @Override
    public int gridHeight() {
        return inventory.getHeight();
    }

    @Override
    public List<SlotLayout> layout() {
        return GroundContainerUtil.getLayout(liveStack());
    }

    // ===================== SearchableContainer =====================

    @Override
    public boolean isSearchableBy(Entity searcher) {
        // Always true: ContainerResolver returns this handle only to the slot's owner.
        return true; // trivially the owner
    }

    @Override
    public void claimSearcher(Entity searcher) {
        // A player-held container is only opened by its owner, so the claim is
        // trivial here.
    }

    @Override
    public void releaseSearcher(Entity searcher) {
        // Symmetric with claimSearcher above - n/a.
    }

    @Override
    public ContainerSearchState getSearchState() {
        ItemStack stack = liveStack();
        // An emptied slot reports NOT_SEARCHED.
        return stack.isEmpty() ? ContainerSearchState.NOT_SEARCHED : GroundContainerUtil.getSearchState(stack);
    }

    @Override
    public void setSearchState(ContainerSearchState state) {
        ItemStack stack = liveStack();
        if (stack.isEmpty()) return;
        GroundContainerUtil.setSearchState(stack, state);
        CharacterData cd = player.getData(ModAttachments.CHARACTER.get());
        // State changes are pushed to the client, unlike the search-progress writes below.
        CharacterSyncUtil.syncSlot(player, cd, slotType);
    }

    @Override
    public int[] getSavedRevealedSlots() {
        ItemStack stack = liveStack();
        // An emptied slot yields an empty array, never null.
        return stack.isEmpty() ? new int[0] : GroundContainerUtil.getSavedRevealedSlots(stack);
    }

    @Override
    public void saveSearchProgress(int[] revealedSlotKeys) {
        ItemStack stack = liveStack();
        if (stack.isEmpty()) return;
        // Stored on the stack only; no slot sync is sent.
        GroundContainerUtil.saveSearchProgress(stack, revealedSlotKeys);
    }

    @Override
    public void clearSearchProgress() {
        ItemStack stack = liveStack();
        if (stack.isEmpty()) return;
        GroundContainerUtil.clearSearchProgress(stack);
    }

    @Override
    public boolean isStillPresent() {
        // Unequipping the item makes the container count as gone.
        return !liveStack().isEmpty();
    }

    @Override
    public Vec3 searchWorldPosition() {
        // Slot-based containers have no world position - they can't walk away. The owner's
        // position keeps any break-range validation a harmless no-op.
        return player.position();
    }
}
