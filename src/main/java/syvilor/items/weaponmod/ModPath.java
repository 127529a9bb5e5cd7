package syvilor.items.weaponmod;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

/**
 * Paths to nested mods: a list of slot names walked from the weapon down, written as one id
 * joined by ">", e.g. "gas_block>handguard" (the preview's nested slot ids use the same form).
 * Nested mod stacks are stored by value, so a change deep in the tree is written back up every
 * host on the path.
 */
public final class ModPath {

    private static final String SEPARATOR = ">";

    private ModPath() {}

    /** The slot names of a path id; a null or empty id is the empty path (the weapon itself). */
    public static List<String> split(String pathId) {
        if (pathId == null || pathId.isEmpty()) return List.of();
        return List.of(pathId.split(SEPARATOR));
    }

    /** The stack installed at the path, or EMPTY when a step holds no host or no mod. */
    public static ItemStack resolve(ItemStack root, List<String> path) {
        ItemStack current = root;
        for (String slot : path) {
            ModHost host = ModHost.of(current);
            if (host == null) return ItemStack.EMPTY;
            current = host.getInstalledModStack(current, slot);
        }
        return current;
    }

    /**
     * Replaces the occupied mod at the path with {@code stack}, rewriting each host above it.
     * An empty path, or a path whose parent is missing, changes nothing.
     */
    public static void setAt(ItemStack root, List<String> path, ItemStack stack) {
        if (path.isEmpty()) return;
        List<String> parentPath = path.subList(0, path.size() - 1);
        String slot = path.get(path.size() - 1);
        if (parentPath.isEmpty()) {
            ModHost host = ModHost.of(root);
            if (host != null) host.setInstalledModStack(root, slot, stack);
            return;
        }
        ItemStack parent = resolve(root, parentPath);
        ModHost host = ModHost.of(parent);
        if (host == null) return;
        ItemStack updated = parent.copy();
        host.setInstalledModStack(updated, slot, stack);
        setAt(root, parentPath, updated);
    }

    /**
     * Applies {@code change} to the stack at the path and writes the result back. The empty path
     * changes the root in place. Returns false, changing nothing, when nothing is installed there.
     */
    public static boolean mutate(ItemStack root, List<String> path, Consumer<ItemStack> change) {
        if (path.isEmpty()) {
            change.accept(root);
            return true;
        }
        ItemStack target = resolve(root, path);
        if (target.isEmpty()) return false;
        ItemStack updated = target.copy();
        change.accept(updated);
        setAt(root, path, updated);
        return true;
    }
}
