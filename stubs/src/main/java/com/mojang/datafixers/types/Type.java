// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.datafixers.types;

/** A data-fixer type; block entity types are built without one here. */
public abstract class Type<A> {
}
