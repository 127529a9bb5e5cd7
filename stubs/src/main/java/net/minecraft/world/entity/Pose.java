// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
