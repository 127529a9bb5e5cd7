package syvilor.client.preview.screen;

import syvilor.client.lang.UiLang;

import java.util.Locale;

import net.minecraft.client.resources.language.I18n;

/**
 * Translations of the preview's English labels, through UiLang under the preview sections; each
 * falls back to the English text when the language file has no entry.
 */
final class PreviewLang {

    private PreviewLang() {}

    /** Category path over the viewport, e.g. "Gear > Backpacks". */
    static String path(String english) { return UiLang.text("preview_path", english); }

    /** Action button labels. */
    static String action(String english) { return UiLang.text("preview_action", english); }

    /** Stat row labels. */
    static String stat(String english) { return UiLang.text("preview_stat", english); }

    /** Stat values that are words; numbers have no entry and stay as they are. */
    static String value(String english) { return UiLang.text("preview_value", english); }

    /** Weapon mod slot names. */
    static String slot(String english) { return UiLang.text("preview_slot", english); }

    /**
     * The description sentence for a kind of item: "ui.syvilor.preview_desc.&lt;kind&gt;" filled with
     * the arguments, or the English sentence when there is no such entry.
     */
    static String desc(String kind, String english, Object... args) {
        String key = "ui.syvilor.preview_desc." + kind.toLowerCase(Locale.ROOT);
        return I18n.exists(key) ? I18n.get(key, args) : english;
    }
}
