package syvilor.discovery;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;
import syvilor.stash.StashData;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Seeds the {@link ItemDiscoveryManager} list with every item a player already
 * has: carried inventory, off-hand, worn equipment, pockets, stash, and the
 * contents of nested containers. {@code discoverAll} stamps everything as
 * {@link DiscoverySource#GRANT}.
 */
public final class StarterDiscovery {

    /** Maximum nesting depth followed into containers — don't recurse forever. */
    private static final int MAX_CONTAINER_DEPTH = 4;

    private StarterDiscovery() {}

    /**
     * Discover {@code player}'s full starting kit: stash contents, carried
     * inventory + off-hand, worn equipment, pocket inventory, and everything
     * nested inside containers/rigs/backpacks. Skips empty stacks.
     */
    public static void discoverStartingKit(ServerPlayer player) {
        if (player == null) return;
        // LinkedHashSet drops duplicate ids while keeping the order found, so discoverAll receives
        // each id once.
        Set<ResourceLocation> ids = new LinkedHashSet<>();

        // Vanilla player inventory (hotbar + main) and off-hand.
        for (ItemStack stack : player.getInventory().items) collect(player, stack, ids, 0);
        for (ItemStack stack : player.getInventory().offhand) collect(player, stack, ids, 0);

        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        if (character != null) {
            for (EquipmentSlotType slotType : EquipmentSlotType.values()) {
                EquipmentSlotData slot = character.getSlot(slotType);
                PlacedItem equipped = slot == null ? null : slot.getItem();
                // Worn items start at depth 0, like carried stacks. An empty or missing slot is
                // skipped.
                if (equipped != null) collect(player, equipped.getItem().getStack(), ids, 0);
            }
            PocketInventory pockets = character.getPocketInventory();
            if (pockets != null) {
                for (int i = 0; i < pockets.size(); i++) {
                    PlacedItem placed = pockets.getItem(i);
                    if (placed != null) collect(player, placed.getItem().getStack(), ids, 0);
                }
            }
        }

        StashData stashData = player.getData(ModAttachments.STASH.get());
        if (stashData != null) {
            // Stash items enter at depth 0, the same as carried stacks.
            collectGrid(player, stashData.getStash(), ids, 0);
        }

        ItemDiscoveryManager.discoverAll(player, ids, DiscoverySource.GRANT);
    }

    /** Collect a stack's id plus, if it's any nested-capable type, its full contents. */
    private static void collect(ServerPlayer player, ItemStack stack,
                                Set<ResourceLocation> ids, int depth) {
        if (stack == null || stack.isEmpty()) return;
        // A container's own id is recorded before its contents, even when the depth cap stops
        // recursion.
        ids.add(ItemDiscoveryManager.idOf(stack.getItem()));
        if (depth >= MAX_CONTAINER_DEPTH) return;
        // Contents sit one level deeper. A backpack in the hotbar is depth 0 and its contents are
        // depth 1. A container reached at depth 4 is recorded but never opened.
        collectGrid(player, subInventoryOf(player, stack), ids, depth + 1);
    }

    /** Every nestable stack inside a grid container, recursively discovered. */
    private static void collectGrid(ServerPlayer player, GridInventory inventory,
                                    Set<ResourceLocation> ids, int depth) {
        // A null grid means the stack is not a container. The depth test guards direct callers,
        // since collect already stops at the cap.
        if (inventory == null || depth > MAX_CONTAINER_DEPTH) return;
        for (PlacedItem placed : inventory.getItems()) {
            collect(player, placed.getItem().getStack(), ids, depth);
        }
    }

    /**
     * Open {@code stack}'s inner grid for recursion, or {@code null} if it isn't a
     * nested-capable container. Covers backpacks, rigs and stash containers.
     */
    private static GridInventory subInventoryOf(ServerPlayer player, ItemStack stack) {
        // The first matching type wins. Each grid is read at its own item's width and height.
        if (stack.getItem() instanceof RigItem rig) {
            return RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
        }
        if (stack.getItem() instanceof BackpackItem backpack) {
            return BackpackUtils.getInventory(stack, backpack.getGridWidth(), backpack.getGridHeight(), player.registryAccess());
        }
        if (stack.getItem() instanceof StashContainerItem container) {
            return container.loadInventory(stack, player.registryAccess());
        }
        return null;
    }
}
