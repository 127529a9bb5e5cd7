package syvilor.client.hideout;

import syvilor.hideout.HideoutData;

/**
 * Client-side copy of the local player's hideout, replaced whole from each hideout sync.
 */
public final class ClientHideoutData {

    private ClientHideoutData() {}

    /** Empty until the first sync arrives. */
    private static HideoutData data = new HideoutData();

    public static void update(HideoutData newData) {
        data = newData;
    }

    public static HideoutData get() {
        return data;
    }
}
