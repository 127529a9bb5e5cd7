package syvilor.client.preview.manager;

import syvilor.client.discovery.ClientItemDiscovery;
import syvilor.client.preview.cache.PreviewCache;
import syvilor.client.preview.screen.ItemPreviewScreen;
import syvilor.gui.context.ContextItemSource;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/// Entry point for the item preview system. [#open(ItemStack)] surfaces the
/// preview screen for an item, unless the item-discovery flow takes over first.
///
/// The manager owns the shared cache and a small in-memory favorites
/// store (per-session only).
public final class PreviewManager {

    /**
     * This cache lives for as long as the client runs and is shared by every preview screen.
     */
    private static final PreviewCache CACHE = new PreviewCache();
    /// Item ids that the player has favourited this session.
    private static final Set<String> FAVORITES = new HashSet<>();

    private PreviewManager() {}

    /// Returns the shared preview cache.
    public static PreviewCache cache() {
        return CACHE;
    }

    /// Returns whether the given item is in the player's favorites.
    public static boolean isFavorite(ItemStack stack) {
        // Favourites are keyed by registry id, so every stack of the same item shares one status
        // whatever its count or data.
        return FAVORITES.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /// Toggles the given item on/off in the favorites set.
    public static void toggleFavorite(ItemStack stack) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // remove returns false when the id was absent, so one call decides between removing and
        // adding.
        if (!FAVORITES.remove(id)) {
            FAVORITES.add(id);
        }
    }

    /// Opens the item preview screen with no [ContextItemSource].
    public static void open(ItemStack stack) {
        open(stack, null);
    }

    /// Opens the preview screen for a copy of the stack, with the current
    /// screen (possibly none) as its parent. If
    /// [ClientItemDiscovery#beginIdentify] starts the discovery flow for the
    /// item, the screen is not opened here.
    public static void open(ItemStack stack, ContextItemSource source) {
        // A null or empty stack opens nothing.
        if (stack == null || stack.isEmpty()) return;

        // Item discovery takes precedence; when it starts, no preview screen opens.
        if (ClientItemDiscovery.beginIdentify(stack)) return;

        Minecraft mc = Minecraft.getInstance();
        Screen parent = mc.screen; // may be null when triggered from the game HUD
        // The screen gets its own copy, so later changes to the caller's stack do not show in it.
        mc.setScreen(new ItemPreviewScreen(parent, stack.copy(), source));
    }

    /// Closes the active preview screen, if one is open.
    public static void close() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ItemPreviewScreen preview) {
            preview.onClose();
        }
    }
}
