package syvilor.client.preview.drag;

import syvilor.gui.context.ContextItemSource;
import syvilor.inventory.grid.PlacedItem;

/**
 * A screen under the item preview whose dragged item can be dropped on the preview (a magazine
 * onto the weapon, a mod onto a slot).
 */
public interface PreviewDragProvider {

    /** The item being dragged, or null. */
    PlacedItem previewDraggedItem();

    /** Where the dragged item came from, or null when nothing is dragged. */
    ContextItemSource previewDraggedSource();

    /** Ends the drag once the preview has used the item. */
    void previewClearDraggedItem();
}
