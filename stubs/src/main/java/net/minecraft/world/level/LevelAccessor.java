// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader, EntityGetter {
}
