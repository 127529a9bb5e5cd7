// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.core;

/** Lookup of registry entries; the mod only passes a Provider on (to item stack saving and such). */
public interface HolderLookup<T> {
    /** All the registries. */
    interface Provider {
    }
}
