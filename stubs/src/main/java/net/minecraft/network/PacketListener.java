// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network;

/** The side that handles packets. */
public interface PacketListener {
}
