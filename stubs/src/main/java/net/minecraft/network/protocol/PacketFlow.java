// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.protocol;

/** The direction a packet travels. */
public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND;

    /** NeoForge's addition: true for packets going to the client. */
    public boolean isClientbound() {
        return this == CLIENTBOUND;
    }
}
