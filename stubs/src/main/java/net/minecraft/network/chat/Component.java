// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.chat;

import java.util.List;

/** Text: literal or translatable, with a style and appended siblings. */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** A copy of this component, its style and its siblings. */
    MutableComponent copy();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** The key's text in the current Language, or the key itself; %s and %1$s take the args. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
