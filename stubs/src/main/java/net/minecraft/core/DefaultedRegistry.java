// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.core;

/** A registry that gives its default entry for an unknown id. */
public interface DefaultedRegistry<T> extends Registry<T> {
}
