// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world;

public interface Container {
    float DEFAULT_DISTANCE_BUFFER = 4.0F;
}
