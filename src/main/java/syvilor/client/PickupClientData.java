package syvilor.client;

import syvilor.client.overlay.FriendToastOverlay;

/**
 * Client side of a refused pickup: the server found no room for the item.
 */
public final class PickupClientData {

    private PickupClientData() {}

    /** Shows the storage-full toast with the pickup name line. */
    public static void showInventoryFull() {
        FriendToastOverlay.showStashFull("pickup");
    }
}
