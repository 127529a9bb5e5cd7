// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.blaze3d.vertex;

/** A sink for vertices; the stand-in host draws nothing, so it takes none. */
public interface VertexConsumer {
}
