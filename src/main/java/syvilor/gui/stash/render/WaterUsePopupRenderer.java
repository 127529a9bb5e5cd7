/*
 * Draws a modal "use water" popup centred on the screen, only while the state is active and holds
 * an item. It is a 500x220 panel with a title bar, the item's name, a uses count, a slider whose
 * handle marks the chosen amount, minus and plus boxes around the amount, a DRINK button and a
 * close box. The state is only read here, and all drawing happens inside one pushed pose.
 */
package syvilor.gui.stash.render;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.gui.stash.WaterUseState;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class WaterUsePopupRenderer {

    public void render(GuiGraphics g, Font font, int screenWidth, int screenHeight, WaterUseState s) {
        // Returning before pushPose keeps the pose stack balanced when nothing is drawn.
        if (!s.isActive() || s.getItem() == null) return;

        int w = 500;
        int h = 220;
        int px = screenWidth/2 - w/2;
        int py = screenHeight/2 - h/2;

        int sx = px + 40;
        int sy = py + 95;
        int sw = 300;

        int amount = s.getAmount();
        int maxUses = s.getMaxUses();

        PoseStack pose = g.pose();
        // The push is paired with popPose at the end, so the forward z offset does not carry over
        // to later rendering.
        pose.pushPose();
        // Draw above the rest of the stash screen
        pose.translate(0, 0, 1000);

        g.fill(px, py, px + w, py + h, 0xFF050505);
        g.fill(px, py, px + w, py + 24, 0xFF1A1A1A);
        g.drawString(font, "USE WATER", px + 8, py + 8, 0xFF99CCFF);
        g.drawCenteredString(font,
            ItemDiscoveryScreenHandler.displayNameString(s.getItem().getItem().getStack()),
            screenWidth/2, py + 35, 0xFFFFFFFF);
        g.drawCenteredString(font, "Uses: " + amount + " / " + maxUses, screenWidth/2, py + 55, 0xFFAAAAAA);

        g.fill(sx, sy, sx + sw, sy + 2, 0xFFAAAAAA);

        // Draws 21 ticks, including both ends, at i*300/20, so one falls every 15 px from sx to
        // sx+sw.
        for (int i = 0; i <= 20; i++) {
            int tx = sx + (i * sw) / 20;
            g.fill(tx, sy - 3, tx + 1, sy + 6, 0xFFFFFFFF);
        }

        // Maps amount 1 to the left end and maxUses to the right end. For example, maxUses 5 and
        // amount 3 give sx + 2*300/4 = sx+150. When maxUses is 1 or less, the handle stays at sx,
        // which avoids dividing by zero.
        int pos = (maxUses <= 1) ? sx : sx + ((amount - 1) * sw) / (maxUses - 1);
        g.fill(pos - 5, sy - 8, pos + 5, sy + 10, 0xFF4499CC);

        // The amount controls sit 40 px right of the slider's end, and their top is raised 12 px
        // so they line up with the track.
        int amtX = sx + sw + 40;
        int amtY = sy - 12;

        g.fill(amtX - 30, amtY, amtX - 5, amtY + 24, 0xFF333333);
        g.drawCenteredString(font, "-", amtX - 18, amtY + 8, 0xFFFFFFFF);
        g.fill(amtX, amtY, amtX + 50, amtY + 24, 0xFF222222);
        g.drawCenteredString(font, String.valueOf(amount), amtX + 25, amtY + 8, 0xFF99CCFF);
        g.fill(amtX + 55, amtY, amtX + 80, amtY + 24, 0xFF333333);
        g.drawCenteredString(font, "+", amtX + 67, amtY + 8, 0xFFFFFFFF);

        int btnX = px + 170;
        int btnY = py + 160;

        g.fill(btnX, btnY, btnX + 160, btnY + 24, 0xFF1A4466);
        g.drawCenteredString(font, "DRINK", btnX + 80, btnY + 8, 0xFF99CCFF);

        g.fill(px + w - 24, py + 4, px + w - 4, py + 20, 0xFF550000);
        g.drawCenteredString(font, "X", px + w - 14, py + 8, 0xFFFF4444);

        pose.popPose();
    }
}
