/*
 * Holds the client's copy of the message history as static state that every caller shares; set
 * replaces it and marks it loaded, markLoading only clears the flag, and messages returns the
 * stored list itself.
 */
package syvilor.client.message;

import syvilor.network.message.MessageHistoryPacket;

import java.util.ArrayList;
import java.util.List;

public final class ClientMessageData {
    private static List<MessageHistoryPacket.Entry> messages = new ArrayList<>();
    /** True once a message history has been received; reset by markLoading. */
    private static boolean loaded;

    private ClientMessageData() {}

    public static void set(List<MessageHistoryPacket.Entry> entries) {
        // Copies the incoming entries so later changes to the caller's list do not reach the
        // stored history.
        messages = new ArrayList<>(entries);
        loaded = true;
    }

    public static List<MessageHistoryPacket.Entry> messages() {
        return messages;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void markLoading() {
        // The old entries stay in place, so messages still returns them until the next set call.
        loaded = false;
    }
}
