package syvilor.gui.popup;

import syvilor.gui.stash.drag.DragSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The open container popups of a screen, in drawing order: the last one is on top.
 */
public class PopupManager {

    private final List<ContainerPopup> popups = new ArrayList<>();

    /**
     * Adds the popup, or returns the one already open for the same container (same zone, slot
     * and host) so a container never has two windows.
     */
    public ContainerPopup open(ContainerPopup popup) {
        for (ContainerPopup open : popups) {
            if (open.getZone() == popup.getZone() && open.getSlotType() == popup.getSlotType()
                    && open.getHostZone() == popup.getHostZone()
                    && open.getHostX() == popup.getHostX() && open.getHostY() == popup.getHostY()) {
                return open;
            }
        }
        popups.add(popup);
        return popup;
    }

    public void bringToFront(ContainerPopup popup) {
        if (popups.remove(popup)) popups.add(popup);
    }

    public void close(ContainerPopup popup) {
        popups.remove(popup);
    }

    public void closeAll() {
        popups.clear();
    }

    public boolean isEmpty() {
        return popups.isEmpty();
    }

    /** Bottom to top. */
    public List<ContainerPopup> getPopups() {
        return List.copyOf(popups);
    }

    /** The topmost popup under the cursor, or null. */
    public ContainerPopup hitTest(double mouseX, double mouseY) {
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (popups.get(i).contains(mouseX, mouseY)) return popups.get(i);
        }
        return null;
    }

    /** The topmost popup showing this zone, or null. */
    public ContainerPopup findByZone(DragSource zone) {
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (popups.get(i).getZone() == zone) return popups.get(i);
        }
        return null;
    }

    /** Closes the popups whose container is gone. */
    public void pruneStale() {
        popups.removeIf(popup -> popup.getInventory() == null);
    }
}
