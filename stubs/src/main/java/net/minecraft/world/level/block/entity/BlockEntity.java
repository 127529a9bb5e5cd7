// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
