// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** A registry that gives its default entry for an unknown id. */
public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
