// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Measures and breaks text by width. Formatting codes (the section sign and the char after it) take no width. */
public class StringSplitter {
	private final WidthProvider widthProvider;

	public StringSplitter(WidthProvider widthProvider) {
		this.widthProvider = widthProvider;
	}

	public float stringWidth(String text) {
		if (text == null) return 0;
		float width = 0;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			i += Character.charCount(cp);
			if (cp == '\u00a7') {
				if (i < text.length()) i += Character.charCount(text.codePointAt(i));
				continue;
			}
			width += widthProvider.getWidth(cp, Style.EMPTY);
		}
		return width;
	}

	/** The longest start of the text that fits in maxWidth. */
	public String plainHeadByWidth(String content, int maxWidth, Style style) {
		int end = 0;
		float width = 0;
		while (end < content.length()) {
			int cp = content.codePointAt(end);
			int next = end + Character.charCount(cp);
			if (cp == '\u00a7') {
				end = next < content.length() ? next + Character.charCount(content.codePointAt(next)) : next;
				continue;
			}
			width += widthProvider.getWidth(cp, style);
			if (width > maxWidth) break;
			end = next;
		}
		return content.substring(0, end);
	}

	/** Breaks the text at newlines and, to fit maxWidth, at spaces (or inside a word too long for a line). */
	public List<FormattedText> splitLines(String content, int maxWidth, Style style) {
		List<FormattedText> lines = new ArrayList<>();
		for (String paragraph : content.split("\n", -1)) {
			String rest = paragraph;
			while (stringWidth(rest) > maxWidth) {
				String head = plainHeadByWidth(rest, maxWidth, style);
				int space = head.lastIndexOf(' ');
				int cut = space > 0 ? space : Math.max(1, head.length());
				String line = rest.substring(0, cut);
				lines.add(() -> line);
				rest = rest.substring(cut);
				if (space > 0) rest = rest.substring(1);
			}
			String last = rest;
			lines.add(() -> last);
		}
		return lines;
	}

	@FunctionalInterface
	public interface WidthProvider {
		float getWidth(int codePoint, Style style);
	}
}
