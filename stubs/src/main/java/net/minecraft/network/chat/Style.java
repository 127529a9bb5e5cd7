// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

/** Colour, underline and click action of a piece of text; immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final Integer color;
    private final Boolean underlined;
    private final ClickEvent clickEvent;

    private Style(Integer color, Boolean underlined, ClickEvent clickEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, underlined, clickEvent);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, underlined, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, underlined, clickEvent);
    }

    /** The format's colour replaces the colour. */
    public Style applyFormat(ChatFormatting format) {
        // Unlike Minecraft, which sets the underline flag for UNDERLINE and gives EMPTY for RESET,
        // this stub only ever sets the colour.
        return withColor(format.getColor());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.underlined, underlined)
                && Objects.equals(s.clickEvent, clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, underlined, clickEvent);
    }
}
