// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network;

/** The phase a connection is in (only named in NetworkRegistry.hasChannel's signature). */
public enum ConnectionProtocol {
}
