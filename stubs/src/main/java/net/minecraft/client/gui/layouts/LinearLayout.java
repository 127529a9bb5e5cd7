// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;

/** Widgets placed one under the other (or side by side), spacing pixels apart. */
public class LinearLayout {
	private final List<AbstractWidget> children = new ArrayList<>();
	private final Orientation orientation;
	private int x;
	private int y;
	private int width;
	private int height;
	private int spacing;

	public LinearLayout(int width, int height, Orientation orientation) {
		this.width = width;
		this.height = height;
		this.orientation = orientation;
	}

	public static LinearLayout vertical() {
		return new LinearLayout(0, 0, Orientation.VERTICAL);
	}

	public static LinearLayout horizontal() {
		return new LinearLayout(0, 0, Orientation.HORIZONTAL);
	}

	public LinearLayout spacing(int spacing) {
		this.spacing = spacing;
		return this;
	}

	public <T extends AbstractWidget> T addChild(T child) {
		children.add(child);
		return child;
	}

	/** Places the children from this layout's corner and sets its size to hold them. */
	public void arrangeElements() {
		int at = 0;
		int across = 0;
		for (AbstractWidget child : children) {
			if (orientation == Orientation.VERTICAL) {
				child.setPosition(x, y + at);
				at += child.getHeight() + spacing;
				across = Math.max(across, child.getWidth());
			} else {
				child.setPosition(x + at, y);
				at += child.getWidth() + spacing;
				across = Math.max(across, child.getHeight());
			}
		}
		int along = children.isEmpty() ? 0 : at - spacing;
		width = orientation == Orientation.VERTICAL ? Math.max(width, across) : Math.max(width, along);
		height = orientation == Orientation.VERTICAL ? Math.max(height, along) : Math.max(height, across);
	}

	/**
	 * Only stores the corner; Minecraft's layouts also shift already placed children by the move,
	 * while here they move only on the next arrangeElements().
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public enum Orientation {
		HORIZONTAL,
		VERTICAL
	}
}
