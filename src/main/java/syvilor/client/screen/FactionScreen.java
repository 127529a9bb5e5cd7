package syvilor.client.screen;

import syvilor.character.CharacterSide;
import syvilor.network.character.CreateCharacterPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shown to a player without a character: pick a side, USEC or BEAR. The choice creates the
 * character on the server, which then opens the hub (or this screen again if creation failed).
 * It cannot be closed without choosing.
 */
public class FactionScreen extends Screen {

    private static final int BTN_W = 120;
    private static final int BTN_H = 40;
    private static final int GAP = 24;

    private boolean sent = false;

    public FactionScreen() {
        super(Component.literal("Choose your side"));
    }

    @Override
    protected void init() {
        int y = height / 2 - BTN_H / 2;
        addRenderableWidget(ModButton.modBuilder(Component.literal("USEC"), b -> choose(CharacterSide.USEC))
                .bounds(width / 2 - GAP / 2 - BTN_W, y, BTN_W, BTN_H).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("BEAR"), b -> choose(CharacterSide.BEAR))
                .bounds(width / 2 + GAP / 2, y, BTN_W, BTN_H).build());
    }

    /** Sends the choice once; the server's answer replaces this screen. */
    private void choose(CharacterSide side) {
        if (sent) return;
        sent = true;
        PacketDistributor.sendToServer(new CreateCharacterPacket(side));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF00A0E0C);
        g.drawCenteredString(font, "CHOOSE YOUR SIDE", width / 2, height / 2 - BTN_H / 2 - 40, 0xFFE0A04A);
        g.drawCenteredString(font, "The choice is permanent for this character.", width / 2,
                height / 2 - BTN_H / 2 - 24, 0xFFC9C9C0);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
