// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent {
}
