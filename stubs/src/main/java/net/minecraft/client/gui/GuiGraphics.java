// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the GUI of one frame. The stand-in host draws nothing, but keeps every text drawn (at its
 * place on screen, inside the current scissor area) and every tooltip line, so that a run can read
 * what the screen shows: {@link #drawnText()}.
 */
public class GuiGraphics {
	private final Minecraft minecraft;
	private final MultiBufferSource.BufferSource bufferSource;
	private final PoseStack pose = new PoseStack();
	private final Deque<int[]> scissorStack = new ArrayDeque<>();
	private final List<DrawnText> drawnText = new ArrayList<>();

	public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
		this.minecraft = minecraft;
		this.bufferSource = bufferSource;
	}

	/** A text drawn this frame, at its screen position. */
	public record DrawnText(int x, int y, String text) {
	}

	/** The texts drawn with this GuiGraphics so far, in drawing order. */
	public List<DrawnText> drawnText() {
		return drawnText;
	}

	private void record(String text, int x, int y) {
		if (text.isEmpty()) return;
		Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
		int sx = Math.round(at.x);
		int sy = Math.round(at.y);
		int[] area = scissorStack.peek();
		// Minecraft's scissor clips the drawn pixels, but here a text is kept or dropped whole,
		// only by where its start point falls.
		if (area != null && (sx < area[0] || sy < area[1] || sx >= area[2] || sy >= area[3])) return;
		drawnText.add(new DrawnText(sx, sy, text));
	}

	public int guiWidth() {
		return minecraft.getWindow().getGuiScaledWidth();
	}

	public int guiHeight() {
		return minecraft.getWindow().getGuiScaledHeight();
	}

	public PoseStack pose() {
		return pose;
	}

	public MultiBufferSource.BufferSource bufferSource() {
		return bufferSource;
	}

	public void flush() {
		bufferSource.endBatch();
	}

	public void setColor(float red, float green, float blue, float alpha) {
	}

	public void enableScissor(int minX, int minY, int maxX, int maxY) {
		int[] area = {minX, minY, maxX, maxY};
		int[] outer = scissorStack.peek();
		if (outer != null) {
			area = new int[] {Math.max(minX, outer[0]), Math.max(minY, outer[1]), Math.min(maxX, outer[2]), Math.min(maxY, outer[3])};
		}
		scissorStack.push(area);
	}

	public void disableScissor() {
		// An empty stack is passed over silently here, while Minecraft's scissor stack throws on
		// an underflow.
		scissorStack.poll();
	}

	/**
	 * Draws nothing here, and neither do fillGradient, renderOutline, blit and renderItem;
	 * setColor also does nothing. In Minecraft these draw to the screen or set the colour.
	 */
	public void fill(int minX, int minY, int maxX, int maxY, int color) {
	}

	public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
	}

	public void renderOutline(int x, int y, int width, int height, int color) {
	}

	public int drawString(Font font, String text, int x, int y, int color) {
		return drawString(font, text, x, y, color, true);
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
		if (text == null) return 0;
		record(text, x, y);
		return x + font.width(text) + (dropShadow ? 1 : 0);
	}

	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
		return drawString(font, text, x, y, color, true);
	}

	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
		return drawString(font, Font.toPlainString(text), x, y, color, dropShadow);
	}

	public int drawString(Font font, Component text, int x, int y, int color) {
		return drawString(font, text, x, y, color, true);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return drawString(font, text.getString(), x, y, color, dropShadow);
	}

	public void drawCenteredString(Font font, String text, int x, int y, int color) {
		drawString(font, text, x - font.width(text) / 2, y, color);
	}

	public void drawCenteredString(Font font, Component text, int x, int y, int color) {
		drawCenteredString(font, text.getString(), x, y, color);
	}

	public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
		drawCenteredString(font, Font.toPlainString(text), x, y, color);
	}

	/** (texture, x, y, u, v, width, height, textureWidth, textureHeight) */
	public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
			int textureWidth, int textureHeight) {
	}

	/** (texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
	public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset,
			int uWidth, int vHeight, int textureWidth, int textureHeight) {
	}

	public void renderItem(ItemStack stack, int x, int y) {
	}

	public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
		renderTooltip(font, List.of(text), Optional.empty(), mouseX, mouseY);
	}

	/** The item's tooltip; on this host its hover name. */
	public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
		renderTooltip(font, stack.getHoverName(), mouseX, mouseY);
	}

	public void renderTooltip(Font font, List<Component> tooltipLines, Optional<TooltipComponent> visualTooltipComponent,
			int mouseX, int mouseY) {
		// Minecraft also draws a background and shifts the tooltip so it stays on screen. Here the
		// lines are only recorded, 12 pixels right of and above the mouse and 10 pixels apart.
		int y = mouseY - 12;
		for (Component line : tooltipLines) {
			record(line.getString(), mouseX + 12, y);
			y += 10;
		}
	}
}
