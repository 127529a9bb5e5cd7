/*
 * Shows the credits page: a translated title and body centred near the top over a dark fill, with
 * a BACK button 40 pixels above the bottom. BACK and Escape both return to the screen given to the
 * constructor.
 */
package syvilor.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The title screen's CREDITS page: the credits text from the language file and a BACK button.
 */
public class DeveloperCreditsScreen extends Screen {

    /**
     * Restored by onClose, so the caller's screen comes back rather than a new one.
     */
    private final Screen parent;

    public DeveloperCreditsScreen(Screen parent) {
        super(Component.translatable("ui.syvilor.credits.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(ModButton.modBuilder(Component.literal("BACK"), b -> onClose())
                .bounds((width - 100) / 2, height - 40, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF00A0E0C);
        g.drawCenteredString(font, getTitle(), width / 2, 30, 0xFF7FBF4A);
        g.drawCenteredString(font, Component.translatable("ui.syvilor.credits.text"), width / 2, 60, 0xFFD8DDD4);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
