/*
 * Draws one title-menu button itself instead of the vanilla sprite, and plays the mod's click
 * sound. A fixed glyph column and label column keep the labels aligned down the menu. The primary
 * flag gives an accent outline, a 3-pixel left stripe and a white label even when the button is
 * not hovered.
 */
package syvilor.client.screen;

import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * A button of the title screen's menu column: a dark bar with an icon glyph and the label, the
 * primary one (PLAY) with an accent edge, lit on hover.
 */
public class MainMenuButton extends Button {

    /** The glyph drawn before the label. */
    public enum Icon {
        PLAY("\u25B6"),
        WORLD("\u25CE"),
        MODS("\u2630"),
        OPTIONS("\u2699"),
        DISCORD("\u2709"),
        CREDITS("\u2605"),
        QUIT("\u2716");

        private final String glyph;

        Icon(String glyph) {
            this.glyph = glyph;
        }
    }

    private static final int ACCENT = 0xFF7FBF4A;

    private final Icon icon;
    private final boolean primary;

    private MainMenuButton(Component message, Icon icon, boolean primary, int x, int y, int w, int h, OnPress onPress) {
        super(x, y, w, h, message, onPress, DEFAULT_NARRATION);
        this.icon = icon;
        this.primary = primary;
    }

    /**
     * Returns the plain Button type, so callers add it like any other button.
     */
    public static Button build(Component message, Icon icon, boolean primary, int x, int y, int w, int h, OnPress onPress) {
        return new MainMenuButton(message, icon, primary, x, y, w, h, onPress);
    }

    @Override
    public void playDownSound(SoundManager handler) {
        // Replaces the vanilla click with the mod's sound at normal pitch.
        handler.play(SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0F));
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Keyboard focus counts too, so tabbing through the menu lights buttons the same way
        // hovering does.
        boolean hover = isHoveredOrFocused();
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, hover ? 0xDD1A221C : 0xAA0B0F0D);
        g.renderOutline(x, y, w, h, hover || primary ? ACCENT : 0xFF2C3229);
        if (primary) g.fill(x, y, x + 3, y + h, ACCENT);
        var font = Minecraft.getInstance().font;
        // Centres one line of text vertically, one pixel lower: with h = 20 and a 9-pixel line,
        // textY = y + 6.
        int textY = y + (h - font.lineHeight) / 2 + 1;
        // Every glyph sits at x + 14 and every label at x + 34, so labels line up whatever the
        // glyph's width.
        g.drawString(font, icon.glyph, x + 14, textY, hover ? ACCENT : 0xFF9AA396, false);
        g.drawString(font, getMessage(), x + 34, textY, hover || primary ? 0xFFFFFFFF : 0xFFD8DDD4, false);
    }
}
