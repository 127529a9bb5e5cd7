package syvilor.items.weaponmod;

import syvilor.items.firearm.FirearmItem;

import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Finds where a mod can be installed on a {@link ModHost}: a free slot on the
 * host itself or on a mod nested inside it (the path joins slot keys with
 * {@code >}), up to a depth of four. When no free slot exists anywhere, a
 * required part fitted to the root may be swapped for the mod instead.
 */
public record ModInstallTarget(String hostModSlot, String modSlot) {

    // Recursion is capped at this depth.
    private static final int MAX_DEPTH = 4;

    /**
     * @return the first free slot that takes the mod, else a swap slot on the
     *         root; {@code null} when neither exists or a stack is missing or empty.
     */
    public static ModInstallTarget resolve(ItemStack hostStack, ItemStack modStack) {
        // Missing or empty stacks end the search before any host lookup.
        if (hostStack == null || modStack == null || hostStack.isEmpty() || modStack.isEmpty()) return null;
        // A free slot anywhere in the tree always wins; swapping a fitted part is only tried when
        // nothing is free.
        ModInstallTarget free = search(hostStack, modStack, "", 0);
        return free != null ? free : swapTarget(hostStack, modStack);
    }

    /**
     * Looks for a filled root slot whose occupant differs from the mod, is a
     * required part of the firearm, and may be replaced by the mod. Returns
     * null when there is none.
     */
    private static ModInstallTarget swapTarget(ItemStack hostStack, ItemStack modStack) {
        ModHost host = ModHost.of(hostStack);
        if (host == null) return null;
        for (String slot : host.getModSlots()) {
            ItemStack occupant = host.getInstalledModStack(hostStack, slot);
            // Empty slots are skipped, and so is an occupant identical to the mod, since swapping
            // like for like changes nothing.
            if (occupant.isEmpty() || ItemStack.isSameItemSameComponents(occupant, modStack)) continue;
            // Only required parts in the root's own slots can be swapped; nested hosts are never
            // swap targets.
            boolean legal = FirearmItem.isRequiredPart(hostStack, slot)
                    && host.canInstallMod(hostStack, slot, modStack);
            if (legal) return new ModInstallTarget("", slot);
        }
        return null;
    }

    private static ModInstallTarget search(ItemStack hostStack, ItemStack modStack, String path, int depth) {
        ModHost host = ModHost.of(hostStack);
        // The root is depth 0, so hosts down to depth 4 are searched, five levels in all.
        if (host == null || depth > MAX_DEPTH) return null;

        // The host's own free slot is preferred over any slot on its nested mods.
        String slot = host.freeSlotFor(hostStack, modStack);
        if (slot != null) return new ModInstallTarget(path, slot);

        // Descend into every installed mod, extending the slot path.
        for (Map.Entry<String, ItemStack> entry : host.getInstalledModStacks(hostStack).entrySet()) {
            // The root level has an empty path. For example, "handguard" then "scope" gives
            // "handguard>scope".
            String nestedPath = path.isEmpty() ? entry.getKey() : path + ">" + entry.getKey();
            ModInstallTarget found = search(entry.getValue(), modStack, nestedPath, depth + 1);
            // The first match is returned, so the result follows the iteration order of the
            // installed-mods map.
            if (found != null) return found;
        }
        return null;
    }
}
