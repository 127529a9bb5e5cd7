// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * A screen: keeps its widgets (drawn ones in renderables, input ones in children), hands input to
 * them, and closes on Escape.
 */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
	protected final Component title;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private boolean initialized;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		renderBackground(guiGraphics, mouseX, mouseY, partialTick);
		for (Renderable renderable : List.copyOf(renderables)) {
			renderable.render(guiGraphics, mouseX, mouseY, partialTick);
		}
	}

	public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		renderBlurredBackground(partialTick);
		renderMenuBackground(guiGraphics);
	}

	/**
	 * Draws nothing in this stub; in Minecraft it blurs the view behind the screen.
	 */
	protected void renderBlurredBackground(float partialTick) {
	}

	/**
	 * Draws nothing here; Minecraft darkens or textures the area behind the widgets.
	 */
	protected void renderMenuBackground(GuiGraphics guiGraphics) {
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		// Tab and arrow keys move no focus in this stub; Minecraft's Screen uses them for keyboard
		// navigation when no child takes the key.
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	/** Closes this screen, back to the one it was opened over, if any. */
	public void onClose() {
		minecraft.popGuiLayer();
	}

	protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
		renderables.add(widget);
		return addWidget(widget);
	}

	protected <T extends GuiEventListener> T addWidget(T listener) {
		children.add(listener);
		return listener;
	}

	protected void removeWidget(GuiEventListener listener) {
		if (listener instanceof Renderable renderable) renderables.remove(renderable);
		children.remove(listener);
		if (getFocused() == listener) setFocused(null);
	}

	protected void clearWidgets() {
		renderables.clear();
		children.clear();
		setFocused(null);
	}

	@Override
	public List<? extends GuiEventListener> children() {
		return children;
	}

	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		if (!initialized) {
			// Only ScreenEvent.Init.Post is posted; NeoForge also posts Init.Pre before init(),
			// and Minecraft then sets the initial focus.
			initWidgets();
		} else {
			rebuildWidgets();
		}
		initialized = true;
	}

	/** Gives the listener the focus (the field that takes typing first). */
	protected void setInitialFocus(GuiEventListener listener) {
		setFocused(listener);
	}

	protected void rebuildWidgets() {
		clearWidgets();
		initWidgets();
	}

	/** Runs init(), then posts ScreenEvent.Init.Post so listeners may add or remove widgets. */
	private void initWidgets() {
		init();
		NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
	}

	private void addEventWidget(GuiEventListener listener) {
		if (listener instanceof Renderable renderable) renderables.add(renderable);
		children.add(listener);
	}

	public void resize(Minecraft minecraft, int width, int height) {
		this.width = width;
		this.height = height;
		rebuildWidgets();
	}

	protected void init() {
	}

	public void tick() {
	}

	public void added() {
	}

	public void removed() {
	}

	public boolean isPauseScreen() {
		return true;
	}

	public static boolean hasControlDown() {
		// Always checks Control; Minecraft checks the Command keys instead on macOS, so cut, copy,
		// paste and select-all differ there.
		return isDown(InputConstants.KEY_LCONTROL) || isDown(InputConstants.KEY_RCONTROL);
	}

	public static boolean hasShiftDown() {
		return isDown(InputConstants.KEY_LSHIFT) || isDown(InputConstants.KEY_RSHIFT);
	}

	public static boolean hasAltDown() {
		return isDown(InputConstants.KEY_LALT) || isDown(InputConstants.KEY_RALT);
	}

	private static boolean isDown(int key) {
		return InputConstants.isKeyDown(Minecraft.getInstance().getWindow().getWindow(), key);
	}

	public static boolean isCut(int keyCode) {
		return keyCode == InputConstants.KEY_X && hasControlDown() && !hasShiftDown() && !hasAltDown();
	}

	public static boolean isPaste(int keyCode) {
		return keyCode == InputConstants.KEY_V && hasControlDown() && !hasShiftDown() && !hasAltDown();
	}

	public static boolean isCopy(int keyCode) {
		return keyCode == InputConstants.KEY_C && hasControlDown() && !hasShiftDown() && !hasAltDown();
	}

	public static boolean isSelectAll(int keyCode) {
		return keyCode == InputConstants.KEY_A && hasControlDown() && !hasShiftDown() && !hasAltDown();
	}
}
