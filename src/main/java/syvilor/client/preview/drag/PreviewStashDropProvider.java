package syvilor.client.preview.drag;

import syvilor.gui.context.ContextItemSource;

import net.minecraft.world.item.ItemStack;

/**
 * A screen under the item preview with a stash grid that a part taken off the previewed weapon
 * can be dropped into.
 */
public interface PreviewStashDropProvider {

    /** The stash cell under the cursor where the stack fits, or null. */
    ContextItemSource previewStashDropTarget(ItemStack stack, double mouseX, double mouseY);
}
