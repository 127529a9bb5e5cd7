// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

/** Client-side translation with the current language (the key itself when it has no text). */
public class I18n {
	public static String get(String translateKey, Object... parameters) {
		String text = Language.getInstance().getOrDefault(translateKey);
		try {
			return String.format(text, parameters);
		} catch (IllegalFormatException e) {
			return "Format error: " + text;
		}
	}

	public static boolean exists(String key) {
		return Language.getInstance().has(key);
	}
}
