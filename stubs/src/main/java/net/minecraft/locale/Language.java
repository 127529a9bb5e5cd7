// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.locale;

/** Translations by key. The stand-in has none (the mod ships no language files), so keys show as themselves. */
public abstract class Language {
    private static final Language INSTANCE = new Language() {
        @Override
        public String getOrDefault(String key, String fallback) {
            return fallback;
        }

        @Override
        public boolean has(String key) {
            return false;
        }
    };

    public static Language getInstance() {
        return INSTANCE;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }
}
