// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Events about the local player's connection to a server. */
public abstract class ClientPlayerNetworkEvent extends Event {

    /** Posted when the local player has logged in to a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }
}
