// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.serialization;

public interface Codec<T> {
}
