/*
 * Holds everything about the one open context menu: the item, the stack, its source, the filtered
 * action list, the anchor point, the hovered row, and the bounds from the last draw. open filters
 * the supplied actions: an unknown stack keeps only INSPECT and DISCARD, and INSPECT is then moved
 * to the front. The renderer reads this state and writes the drawn bounds back. close drops the
 * references but keeps the anchor and the bounds.
 */
package syvilor.gui.context;

import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.inventory.grid.PlacedItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ContextMenuState {

    private boolean open = false;
    private PlacedItem item;
    private ItemStack stack;
    private ContextItemSource source;
    private List<ContextAction> actions;
    private int anchorX;
    private int anchorY;
    /**
     * -1 means no row is hovered. Any other value is compared against row indices by the renderer.
     */
    private int hoveredIndex = -1;

    public void open(PlacedItem item, ItemStack stack, ContextItemSource source,
                     List<ContextAction> actions, int x, int y) {
        this.item        = item;
        this.stack       = stack;
        this.source      = source;
        // Gating runs before reordering, so an unknown stack's INSPECT also ends up first.
        this.actions     = withInspectFirst(gateOnDiscovery(stack, actions));
        this.anchorX     = x;
        // Clears the previous menu's bounds, so hit-testing falls back to computed layout until
        // the next render.
        this.drawnX      = Integer.MIN_VALUE;
        this.anchorY     = y;
        this.hoveredIndex = -1;
        this.open        = true;
    }

    /**
     * Returns the input unchanged when it is null, has fewer than 2 entries, lacks INSPECT, or
     * already starts with it. Otherwise it returns an unmodifiable copy; for example, [DROP,
     * INSPECT, SPLIT] becomes [INSPECT, DROP, SPLIT].
     */
    private static List<ContextAction> withInspectFirst(List<ContextAction> actions) {
        if (actions == null || actions.size() < 2) return actions;
        int i = actions.indexOf(ContextAction.INSPECT);
        if (i <= 0) return actions;
        List<ContextAction> reordered = new ArrayList<>(actions);
        reordered.remove(i);
        reordered.add(0, ContextAction.INSPECT);
        return List.copyOf(reordered);
    }

    /**
     * Known stacks pass through unchanged. For unknown stacks, INSPECT and DISCARD are kept in
     * their original order, including any duplicates, and the result may be empty.
     */
    private static List<ContextAction> gateOnDiscovery(ItemStack stack, List<ContextAction> actions) {
        if (actions == null || actions.isEmpty()) return actions;
        if (!ItemDiscoveryScreenHandler.isUnknown(stack)) return actions;

        List<ContextAction> gated = new ArrayList<>(2);
        for (ContextAction a : actions) {
            if (a == ContextAction.INSPECT || a == ContextAction.DISCARD) gated.add(a);
        }
        return List.copyOf(gated);
    }

    /**
     * Drawn bounds are left as they are; the next open resets them.
     */
    public void close() {
        open        = false;
        item        = null;
        stack       = null;
        source      = null;
        actions     = null;
        hoveredIndex = -1;
    }

    public boolean isOpen()                  { return open; }
    public PlacedItem getItem()              { return item; }
    public ItemStack getStack()              { return stack; }
    public ContextItemSource getSource()     { return source; }
    public List<ContextAction> getActions()  { return actions; }
    public int getAnchorX()                  { return anchorX; }
    public int getAnchorY()                  { return anchorY; }
    public int getHoveredIndex()             { return hoveredIndex; }
    public void setHoveredIndex(int i)       { this.hoveredIndex = i; }

    // Integer.MIN_VALUE means the menu has not been drawn since it was opened
    private int drawnX = Integer.MIN_VALUE;
    /**
     * These two are only meaningful while hasDrawnBounds is true.
     */
    private int drawnY, drawnW;
    public void setDrawnBounds(int x, int y, int w) { this.drawnX = x; this.drawnY = y; this.drawnW = w; }
    public boolean hasDrawnBounds() { return drawnX != Integer.MIN_VALUE; }
    public int getDrawnX() { return drawnX; }
    public int getDrawnY() { return drawnY; }
    public int getDrawnW() { return drawnW; }
}
