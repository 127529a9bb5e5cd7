// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.blaze3d.vertex;

/** A sink for vertices; the stand-in host draws nothing, so it takes none. */
public interface VertexConsumer {
	default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
		return this;
	}

	default VertexConsumer setColor(int red, int green, int blue, int alpha) {
		return this;
	}

	default VertexConsumer setNormal(PoseStack.Pose pose, float normalX, float normalY, float normalZ) {
		return this;
	}
}
