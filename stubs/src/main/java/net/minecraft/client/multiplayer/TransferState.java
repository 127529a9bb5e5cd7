// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.multiplayer;

/** What a server hands on when it transfers a client to another server. */
public record TransferState() {
}
