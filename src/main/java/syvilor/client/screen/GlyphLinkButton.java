/*
 * Draws a square Button with a single text glyph centred in it. The fill, outline and glyph colour
 * switch to a brighter set while the button is hovered or focused. Instances come only from build,
 * which takes the glyph, position, edge size, narration message and press action.
 */
package syvilor.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A square link button of the title screen's social bar that shows a text glyph.
 */
public class GlyphLinkButton extends Button {

    /** What the button links to, and the glyph it shows. */
    public enum Glyph {
        WEB("\u25CE"),
        YOUTUBE("\u25B6"),
        X("X");

        private final String text;

        Glyph(String text) {
            this.text = text;
        }
    }

    private final Glyph glyph;

    private GlyphLinkButton(Glyph glyph, int x, int y, int size, Component message, OnPress onPress) {
        super(x, y, size, size, message, onPress, DEFAULT_NARRATION);
        this.glyph = glyph;
    }

    public static Button build(Glyph glyph, int x, int y, int size, Component message, OnPress onPress) {
        return new GlyphLinkButton(glyph, x, y, size, message, onPress);
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Width serves as the size on both axes, as the constructor passes size for width and
        // height.
        int x = getX(), y = getY(), size = getWidth();
        boolean hover = isHoveredOrFocused();
        g.fill(x, y, x + size, y + size, hover ? 0xDD1A221C : 0xAA0B0F0D);
        g.renderOutline(x, y, size, size, hover ? 0xFF7FBF4A : 0xFF2C3229);
        var font = Minecraft.getInstance().font;
        // The vertical position is (size - lineHeight)/2 plus one pixel; e.g. size 20 and
        // lineHeight 9 give y + 6.
        g.drawCenteredString(font, glyph.text, x + size / 2, y + (size - font.lineHeight) / 2 + 1,
                hover ? 0xFF7FBF4A : 0xFFD8DDD4);
    }
}
