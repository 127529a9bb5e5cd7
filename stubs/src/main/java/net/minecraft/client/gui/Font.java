// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** The GUI font: every character 6 pixels wide (formatting codes none), lines 9 pixels high. */
public class Font {
	public static final int CHAR_WIDTH = 6;

	public final int lineHeight = 9;
	private final StringSplitter splitter = new StringSplitter(Font::charWidth);

	private static float charWidth(int codePoint, Style style) {
		return CHAR_WIDTH;
	}

	public int width(String text) {
		return (int) Math.ceil(splitter.stringWidth(text));
	}

	public int width(FormattedText text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(toPlainString(text));
	}

	public String plainSubstrByWidth(String text, int maxWidth) {
		return splitter.plainHeadByWidth(text, maxWidth, Style.EMPTY);
	}

	/** Word-wraps the text into lines no wider than maxWidth. */
	public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
		Style style = text instanceof Component component ? component.getStyle() : Style.EMPTY;
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (FormattedText line : splitter.splitLines(text.getString(), maxWidth, style)) {
			lines.add(FormattedCharSequence.forward(line.getString(), style));
		}
		return lines;
	}

	public StringSplitter getSplitter() {
		return splitter;
	}

	/** The characters of a sequence as a string. */
	public static String toPlainString(FormattedCharSequence text) {
		StringBuilder sb = new StringBuilder();
		text.accept((index, style, codePoint) -> {
			sb.appendCodePoint(codePoint);
			return true;
		});
		return sb.toString();
	}
}
