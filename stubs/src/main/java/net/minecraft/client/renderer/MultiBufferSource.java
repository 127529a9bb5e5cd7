// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Gives a vertex sink per render type. */
public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType renderType);

	/** Buffers batched until {@link #endBatch()}; the stand-in host sends nothing anywhere. */
	class BufferSource implements MultiBufferSource {
		private static final VertexConsumer NO_VERTICES = new VertexConsumer() {
		};

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			return NO_VERTICES;
		}

		public void endBatch() {
		}

		public void endBatch(RenderType renderType) {
		}
	}
}
