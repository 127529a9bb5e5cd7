package syvilor.client.lang;

import java.util.Locale;

import net.minecraft.client.resources.language.I18n;

/**
 * Labels written in English in the screens, translated through the language file when it has
 * them. The key is "ui.syvilor.&lt;section&gt;." plus the English text in lower case with every run of
 * other characters turned into one underscore ("Search / Add" gives "search_add").
 */
public final class UiLang {

    private UiLang() {}

    public static String text(String section, String english) {
        String key = "ui.syvilor." + section + "." + keyOf(english);
        return I18n.exists(key) ? I18n.get(key) : english;
    }

    private static String keyOf(String english) {
        String key = english.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        return key.replaceAll("^_+|_+$", "");
    }
}
