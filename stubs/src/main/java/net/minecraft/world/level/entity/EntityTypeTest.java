// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.level.entity;

/** Picks the entities of one kind out of a wider type. */
public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);

    Class<? extends B> getBaseClass();
}
