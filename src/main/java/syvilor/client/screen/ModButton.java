/*
 * Replaces the vanilla button look while keeping Button's behaviour. modBuilder hands out a
 * Button.Builder subclass whose build() constructs this class, so bounds and the other builder
 * calls work unchanged. Disabled buttons get a dimmer body and grey text and never show the hover
 * edge.
 */
package syvilor.client.screen;

import syvilor.sounds.ModSounds;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * The mod's flat button: dark body, amber top edge and white text when hovered, and the mod's
 * click sound.
 */
public class ModButton extends Button {

    protected ModButton(Button.Builder builder) {
        super(builder);
    }

    /** A builder like Button.builder whose build() makes a ModButton. */
    public static Button.Builder modBuilder(Component message, Button.OnPress onPress) {
        // Button.Builder's setters return the same builder, so the build() at the end of a chain
        // still reaches this subclass.
        return new Builder(message, onPress);
    }

    @Override
    public void playDownSound(SoundManager handler) {
        handler.play(SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0F));
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Inactive buttons never count as hovered, even under the mouse or when focused.
        boolean hover = this.active && this.isHoveredOrFocused();
        int bg = !this.active ? 0x99101210 : hover ? 0xCC2A3A2A : 0xCC1A1C1A;
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), bg);
        g.renderOutline(getX(), getY(), getWidth(), getHeight(), 0xFF2C312A);
        if (hover) g.fill(getX(), getY(), getX() + getWidth(), getY() + 2, 0xFFE0A04A);
        int text = !this.active ? 0xFF59625C : hover ? 0xFFFFFFFF : 0xFFC8C8C0;
        // With a 20-pixel button, the text starts (20 - 8) / 2 = 6 below the top.
        g.drawCenteredString(net.minecraft.client.Minecraft.getInstance().font, getMessage(),
                getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, text);
    }

    private static final class Builder extends Button.Builder {
        Builder(Component message, Button.OnPress onPress) {
            super(message, onPress);
        }

        @Override
        public Button build() {
            return new ModButton(this);
        }
    }
}
