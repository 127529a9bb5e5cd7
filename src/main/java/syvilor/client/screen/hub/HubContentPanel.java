package syvilor.client.screen.hub;

import syvilor.client.screen.SafeZoneHubScreen;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The content of one hub tab, drawn between the nav strip and the taskbar. The hub forwards its
 * input; each handler returns whether it used the event.
 */
public interface HubContentPanel {

    HubNavTab tab();

    /** Called on every activation and resize; add widgets to the host here. */
    void init(SafeZoneHubScreen host);

    void render(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    boolean mouseClicked(double mouseX, double mouseY, int button);

    boolean mouseReleased(double mouseX, double mouseY, int button);

    boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY);

    boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY);

    boolean keyPressed(int keyCode, int scanCode, int modifiers);

    default boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    /** Called when another tab takes over. */
    void onDeactivate();
}
