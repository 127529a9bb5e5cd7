// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A one-line text field: holds its value and cursor and takes typing while focused. */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursorPos;
	private int highlightPos;
	private boolean bordered = true;
	private boolean canLoseFocus = true;
	private boolean isEditable = true;
	private int textColor = 0xE0E0E0;
	private Consumer<String> responder;
	private Predicate<String> filter = s -> true;
	private Component hint;

	public EditBox(Font font, int width, int height, Component message) {
		this(font, 0, 0, width, height, message);
	}

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		this(font, x, y, width, height, null, message);
	}

	public EditBox(Font font, int x, int y, int width, int height, EditBox editBox, Component message) {
		super(x, y, width, height, message);
		this.font = font;
		if (editBox != null) setValue(editBox.getValue());
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setFilter(Predicate<String> filter) {
		this.filter = filter;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setValue(String text) {
		if (!filter.test(text)) return;
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		moveCursorToEnd(false);
		setHighlightPos(cursorPos);
		onValueChange(value);
	}

	public String getValue() {
		return value;
	}

	public String getHighlighted() {
		int start = Math.min(cursorPos, highlightPos);
		int end = Math.max(cursorPos, highlightPos);
		return value.substring(start, end);
	}

	public void insertText(String textToWrite) {
		int start = Math.min(cursorPos, highlightPos);
		int end = Math.max(cursorPos, highlightPos);
		int room = maxLength - value.length() + (end - start);
		String text = filterText(textToWrite);
		if (text.length() > room) text = text.substring(0, Math.max(0, room));
		String next = new StringBuilder(value).replace(start, end, text).toString();
		if (filter.test(next)) {
			value = next;
			setCursorPosition(start + text.length());
			setHighlightPos(cursorPos);
			onValueChange(value);
		}
	}

	private static String filterText(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (isAllowedChatCharacter(c)) sb.append(c);
		}
		return sb.toString();
	}

	private static boolean isAllowedChatCharacter(char c) {
		return c != 167 && c >= ' ' && c != 127;
	}

	private void onValueChange(String newText) {
		if (responder != null) responder.accept(newText);
	}

	private void deleteText(int count) {
		if (value.isEmpty()) return;
		if (highlightPos != cursorPos) {
			insertText("");
			return;
		}
		int target = Math.max(0, Math.min(value.length(), cursorPos + count));
		int start = Math.min(target, cursorPos);
		int end = Math.max(target, cursorPos);
		if (start == end) return;
		String next = new StringBuilder(value).delete(start, end).toString();
		if (filter.test(next)) {
			value = next;
			moveCursorTo(start, false);
			onValueChange(value);
		}
	}

	public void moveCursorTo(int pos, boolean select) {
		setCursorPosition(pos);
		if (!select) setHighlightPos(cursorPos);
	}

	public void moveCursorToStart(boolean select) {
		moveCursorTo(0, select);
	}

	public void moveCursorToEnd(boolean select) {
		moveCursorTo(value.length(), select);
	}

	public void setCursorPosition(int pos) {
		cursorPos = Math.max(0, Math.min(value.length(), pos));
	}

	public void setHighlightPos(int pos) {
		highlightPos = Math.max(0, Math.min(value.length(), pos));
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!canConsumeInput()) return false;
		boolean shift = (modifiers & 1) != 0;
		if (Screen.isSelectAll(keyCode)) {
			moveCursorToEnd(false);
			setHighlightPos(0);
			return true;
		}
		if (Screen.isCopy(keyCode)) {
			Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
			return true;
		}
		if (Screen.isPaste(keyCode)) {
			if (isEditable) insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
			return true;
		}
		if (Screen.isCut(keyCode)) {
			Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
			if (isEditable) insertText("");
			return true;
		}
		switch (keyCode) {
			// Backspace and Delete remove single characters here even with Ctrl held, where
			// Minecraft removes whole words; the arrow keys below likewise never move by word.
			case 259 -> {
				if (isEditable) deleteText(-1);
				return true;
			}
			case 261 -> {
				if (isEditable) deleteText(1);
				return true;
			}
			case 262 -> {
				moveCursorTo(cursorPos + 1, shift);
				return true;
			}
			case 263 -> {
				moveCursorTo(cursorPos - 1, shift);
				return true;
			}
			case 268 -> {
				moveCursorToStart(shift);
				return true;
			}
			case 269 -> {
				moveCursorToEnd(shift);
				return true;
			}
			default -> {
				return false;
			}
		}
	}

	public boolean canConsumeInput() {
		return isVisible() && isFocused() && isEditable;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (!canConsumeInput()) return false;
		if (isAllowedChatCharacter(codePoint)) {
			if (isEditable) insertText(Character.toString(codePoint));
			return true;
		}
		return false;
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		// This stub keeps no scroll offset, so the click is measured from the value's first
		// character. Minecraft measures from the first character shown when a long value is
		// scrolled.
		int offset = (int) mouseX - getX() - (bordered ? 4 : 0);
		moveCursorTo(font.plainSubstrByWidth(value, Math.max(0, offset)).length(), Screen.hasShiftDown());
	}

	@Override
	public void setFocused(boolean focused) {
		if (canLoseFocus || focused) super.setFocused(focused);
	}

	@Override
	protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		if (!isVisible()) return;
		int textX = bordered ? getX() + 4 : getX();
		int textY = bordered ? getY() + (height - 8) / 2 : getY();
		if (value.isEmpty() && hint != null && !isFocused()) {
			guiGraphics.drawString(font, hint, textX, textY, textColor);
		} else {
			// The whole value is recorded here. Minecraft draws only the part that fits the box,
			// plus the border, cursor and selection, and uses another colour when the box is not
			// editable.
			guiGraphics.drawString(font, value, textX, textY, textColor);
		}
	}

	public void setMaxLength(int length) {
		maxLength = length;
		if (value.length() > length) {
			value = value.substring(0, length);
			onValueChange(value);
		}
	}

	public boolean isVisible() {
		return visible;
	}
}
