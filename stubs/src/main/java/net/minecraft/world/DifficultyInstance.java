// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world;

/** The local difficulty where a mob spawns; nothing here reads it. */
public class DifficultyInstance {
}
