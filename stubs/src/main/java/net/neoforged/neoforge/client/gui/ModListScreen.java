// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/** The list of loaded mods, one line each; closing it goes back to the screen it was opened from. */
public class ModListScreen extends Screen {
    private final Screen parentScreen;

    public ModListScreen(Screen parentScreen) {
        super(Component.translatable("fml.menu.mods.title"));
        this.parentScreen = parentScreen;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 16, 0xFFFFFF);
        int y = 40;
        for (IModInfo mod : ModList.get().getMods()) {
            guiGraphics.drawString(font, mod.getModId() + " " + mod.getVersion(), 20, y, 0xFFFFFF);
            y += 12;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parentScreen);
    }
}
