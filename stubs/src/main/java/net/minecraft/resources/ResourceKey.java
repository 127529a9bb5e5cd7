// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.resources;

public class ResourceKey<T> {
}
