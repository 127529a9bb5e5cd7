package syvilor.client.screen.hub;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Shows a full screen inside the hub's content band: the screen is sized to the band and drawn
 * shifted down to its top, and mouse y is shifted back into the screen's own coordinates.
 */
public final class HubEmbeddedScreenUtil {

    private HubEmbeddedScreenUtil() {}

    /** Initialises the screen at the band's size, as setScreen would at the window's. */
    public static void prepareEmbeddedScreen(Screen screen, Minecraft minecraft, int width, int height) {
        screen.init(minecraft, width, height);
    }

    public static void render(Screen screen, GuiGraphics g, int contentY, int hostWidth, int hostHeight,
                              int mouseX, int mouseY, float partialTick) {
        g.pose().pushPose();
        g.pose().translate(0.0F, contentY, 0.0F);
        screen.render(g, mouseX, (int) localY(contentY, mouseY), partialTick);
        g.pose().popPose();
    }

    /** Mouse y in the embedded screen's coordinates. */
    public static double localY(int contentY, double mouseY) {
        return mouseY - contentY;
    }
}
