/*
 * Draws a square Button showing part of a texture. build stores the texture, the source rectangle
 * (u, v, srcW, srcH) and the full texture size. renderWidget stretches that rectangle into the
 * button less a 3-pixel inset on each side, over a fill and outline that brighten when hovered or
 * focused.
 */
package syvilor.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A square link button of the title screen's social bar that shows a cropped region of a
 * texture; its message serves as its narration.
 */
public class IconLinkButton extends Button {

    private final ResourceLocation texture;
    /**
     * texW and texH are the whole texture's pixel size, needed to turn u, v, srcW and srcH into
     * texture coordinates.
     */
    private final int u, v, srcW, srcH, texW, texH;

    private IconLinkButton(ResourceLocation texture, int u, int v, int srcW, int srcH, int texW, int texH,
                           int x, int y, int size, Component message, OnPress onPress) {
        super(x, y, size, size, message, onPress, DEFAULT_NARRATION);
        this.texture = texture;
        this.u = u;
        this.v = v;
        this.srcW = srcW;
        this.srcH = srcH;
        this.texW = texW;
        this.texH = texH;
    }

    public static Button build(ResourceLocation texture, int u, int v, int srcW, int srcH, int texW, int texH,
                               int x, int y, int size, Component message, OnPress onPress) {
        return new IconLinkButton(texture, u, v, srcW, srcH, texW, texH, x, y, size, message, onPress);
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), size = getWidth();
        g.fill(x, y, x + size, y + size, isHoveredOrFocused() ? 0xDD1A221C : 0xAA0B0F0D);
        g.renderOutline(x, y, size, size, isHoveredOrFocused() ? 0xFF7FBF4A : 0xFF2C3229);
        // The destination is size - 6 square, so a 20-pixel button draws the icon at 14 by 14
        // starting 3 pixels in.
        g.blit(texture, x + 3, y + 3, size - 6, size - 6, u, v, srcW, srcH, texW, texH);
    }
}
