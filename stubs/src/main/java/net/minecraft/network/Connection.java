// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network;

/** A client's connection to the server; in the one-process host it is in memory. */
public class Connection {
    private final boolean memoryConnection;

    /** memoryConnection: true for the client in the same process (single-player), false for a remote one. */
    public Connection(boolean memoryConnection) {
        this.memoryConnection = memoryConnection;
    }

    public boolean isMemoryConnection() {
        return memoryConnection;
    }
}
