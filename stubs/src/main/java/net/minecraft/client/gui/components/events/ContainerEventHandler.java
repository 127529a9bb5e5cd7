// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

/** A listener that hands input on to its children: the focused one for keys, the one under the mouse for clicks. */
public interface ContainerEventHandler extends GuiEventListener {
	List<? extends GuiEventListener> children();

	boolean isDragging();

	void setDragging(boolean dragging);

	GuiEventListener getFocused();

	void setFocused(GuiEventListener listener);

	default Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
		for (GuiEventListener child : children()) {
			if (child.isMouseOver(mouseX, mouseY)) return Optional.of(child);
		}
		return Optional.empty();
	}

	@Override
	default boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Iterates a copy of children(), so a click handler may add or remove widgets without a
		// ConcurrentModificationException; Minecraft's own loop runs over the live list.
		for (GuiEventListener child : List.copyOf(children())) {
			if (child.mouseClicked(mouseX, mouseY, button)) {
				setFocused(child);
				if (button == 0) setDragging(true);
				return true;
			}
		}
		return false;
	}

	@Override
	default boolean mouseReleased(double mouseX, double mouseY, int button) {
		if (button == 0 && isDragging()) {
			setDragging(false);
			if (getFocused() != null) return getFocused().mouseReleased(mouseX, mouseY, button);
		}
		return getChildAt(mouseX, mouseY).filter(c -> c.mouseReleased(mouseX, mouseY, button)).isPresent();
	}

	@Override
	default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return getFocused() != null && isDragging() && button == 0
				&& getFocused().mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return getChildAt(mouseX, mouseY).filter(c -> c.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
	}

	@Override
	default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		return getFocused() != null && getFocused().keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	default boolean keyReleased(int keyCode, int scanCode, int modifiers) {
		return getFocused() != null && getFocused().keyReleased(keyCode, scanCode, modifiers);
	}

	@Override
	default boolean charTyped(char codePoint, int modifiers) {
		return getFocused() != null && getFocused().charTyped(codePoint, modifiers);
	}
}
