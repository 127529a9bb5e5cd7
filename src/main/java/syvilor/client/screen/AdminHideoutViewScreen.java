/*
 * Lets an admin read and change another player's hideout module levels. setData stores the target,
 * decodes the server's tag into a new HideoutData and rebuilds the widgets. init adds BACK and,
 * once data exists, a - and + pair for each visible row. render draws the name and level/max for
 * the same window of HideoutModuleType values, starting at scroll. The mouse wheel moves that
 * window and rebuilds the buttons so they stay lined up with the rows. This screen never edits its
 * own copy; it waits for the server to send the hideout again.
 */
package syvilor.client.screen;

import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.network.admin.AdminHideoutActionPacket;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Admin view of another player's hideout: every module with its level, and - / + to set it one
 * lower or higher. Each change goes to the server, which sends the hideout again. Escape returns
 * to the admin panel.
 */
public class AdminHideoutViewScreen extends Screen {

    private static final int ROW_H = 22;
    private static final int TOP = 44;

    private final String playerName;
    private UUID targetUuid;
    private HideoutData hideout;
    private int scroll = 0;

    public AdminHideoutViewScreen(String playerName) {
        super(Component.literal("Hideout: " + playerName));
        this.playerName = playerName;
    }

    public void setData(UUID targetUuid, String targetName, CompoundTag hideoutTag) {
        this.targetUuid = targetUuid;
        HideoutData data = new HideoutData();
        if (minecraft != null && minecraft.level != null) data.load(hideoutTag, minecraft.level.registryAccess());
        this.hideout = data;
        rebuildWidgets();
    }

    private int visibleRows() {
        // Rows that fit below TOP with a 10-pixel bottom margin, never fewer than one. Example:
        // height 240 gives (240-44-10)/22 = 8 rows.
        return Math.max(1, (height - TOP - 10) / ROW_H);
    }

    @Override
    protected void init() {
        addRenderableWidget(ModButton.modBuilder(Component.literal("BACK"), b -> onClose())
                .bounds(10, 10, 60, 20).build());
        // Before data arrives only BACK exists.
        if (hideout == null) return;
        HideoutModuleType[] modules = HideoutModuleType.values();
        int x = width / 2 + 60;
        for (int i = 0; i < visibleRows() && scroll + i < modules.length; i++) {
            HideoutModuleType module = modules[scroll + i];
            // The level is read when the buttons are built and captured by both lambdas. Each
            // click sends that captured level minus or plus one. It is renewed when the server's
            // update reaches setData and rebuilds the buttons.
            int level = hideout.getModuleLevel(module);
            int y = TOP + i * ROW_H;
            addRenderableWidget(ModButton.modBuilder(Component.literal("-"), b -> setLevel(module, level - 1))
                    .bounds(x, y, 20, 18).build());
            addRenderableWidget(ModButton.modBuilder(Component.literal("+"), b -> setLevel(module, level + 1))
                    .bounds(x + 24, y, 20, 18).build());
        }
    }

    private void setLevel(HideoutModuleType module, int level) {
        // The module goes by its serialized name, together with the absolute target level rather
        // than a step.
        PacketDistributor.sendToServer(new AdminHideoutActionPacket(targetUuid, module.getSerializedName(), level));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF00A0E0C);
        g.drawCenteredString(font, "HIDEOUT — " + playerName, width / 2, 16, 0xFFE0A04A);
        if (hideout == null) {
            g.drawCenteredString(font, "Loading...", width / 2, height / 2, 0xFF6F766B);
        } else {
            HideoutModuleType[] modules = HideoutModuleType.values();
            int x = width / 2 - 160;
            // Uses the same loop bounds as init, so each drawn row has its buttons at width/2 +
            // 60, to the right of the level text at width/2.
            for (int i = 0; i < visibleRows() && scroll + i < modules.length; i++) {
                HideoutModuleType module = modules[scroll + i];
                int y = TOP + i * ROW_H;
                g.drawString(font, module.getDisplayName(), x, y + 5, 0xFFE2E5DC, false);
                g.drawString(font, hideout.getModuleLevel(module) + " / " + module.getMaxLevel(),
                        x + 160, y + 5, 0xFFE0A04A, false);
            }
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int max = Math.max(0, HideoutModuleType.values().length - visibleRows());
        // Wheel up (positive scrollY) lowers scroll by one and wheel down raises it, clamped to
        // 0..max. Max is how many modules do not fit; e.g. 12 modules and 8 rows give max 4.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(scrollY)));
        // Buttons are tied to a module at build time, so they must be rebuilt whenever scroll
        // changes or they would act on the wrong rows.
        rebuildWidgets();
        return true;
    }

    @Override
    public void onClose() {
        // Always opens a new admin panel.
        minecraft.setScreen(new AdminPanelScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
