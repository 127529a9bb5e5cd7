// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.renderer;

/** The client's vertex buffers. */
public class RenderBuffers {
	private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

	public MultiBufferSource.BufferSource bufferSource() {
		return bufferSource;
	}
}
