// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
