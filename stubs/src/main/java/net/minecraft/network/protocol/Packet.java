// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A vanilla packet; handle(...) gives it to the listener of the receiving side. */
public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
