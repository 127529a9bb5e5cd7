// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.math;

public interface Axis {
}
