// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.blaze3d.platform;

/** The game window's size and GUI scale; no real window is opened (its handle is 1). */
public final class Window {
	private final int width;
	private final int height;
	private int guiScaledWidth;
	private int guiScaledHeight;

	public Window(int width, int height) {
		this.width = width;
		this.height = height;
		setGuiScale(1);
	}

	/** The largest scale up to the requested one (0: any) that leaves at least 320x240 GUI pixels. */
	public int calculateScale(int guiScale) {
		int scale = 1;
		while (scale != guiScale && scale < width && scale < height
				&& width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
			scale++;
		}
		return scale;
	}

	public void setGuiScale(double scale) {
		int w = (int) (width / scale);
		guiScaledWidth = width / scale > w ? w + 1 : w;
		int h = (int) (height / scale);
		guiScaledHeight = height / scale > h ? h + 1 : h;
	}

	public long getWindow() {
		return 1L;
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	public int getGuiScaledWidth() {
		return guiScaledWidth;
	}

	public int getGuiScaledHeight() {
		return guiScaledHeight;
	}
}
