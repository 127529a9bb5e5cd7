/*
 * Draws the modal popup for choosing how many items to split off a stack. It shows a 500 by 220
 * window centred on screen with the item's display name, a 300 px slider with ticks and a knob,
 * minus/amount/plus boxes, an ACCEPT button and a red close box. It holds no state and only draws,
 * using the amount and maximum the caller passes in. splitItem must not be null, since its stack
 * is read directly.
 */
package syvilor.gui.stash.render;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.inventory.grid.PlacedItem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class SplitPopupRenderer {

    public void render(GuiGraphics g, Font font, int screenWidth, int screenHeight, PlacedItem splitItem, int splitAmount, int maxAmount) {
        int windowX = screenWidth / 2 - 250;
        int windowY = screenHeight / 2 - 110;
        int sliderX = windowX + 40;
        int sliderY = windowY + 95;
        int sliderWidth = 300;

        PoseStack pose = g.pose();
        pose.pushPose();
        // Pushing 1000 along z draws the popup in front of GUI content drawn at lower depth;
        // popPose at the end restores the matrix.
        pose.translate(0.0F, 0.0F, 1000.0F);

        g.fill(windowX, windowY, windowX + 500, windowY + 220, 0xFF050505);
        g.fill(windowX, windowY, windowX + 500, windowY + 24, 0xFF1A1A1A);
        g.drawString(font, "SPLIT", windowX + 8, windowY + 8, 0xFFFFFFFF);

        g.drawCenteredString(font, ItemDiscoveryScreenHandler.displayNameString(splitItem.getItem().getStack()), screenWidth / 2, windowY + 45, 0xFFFFFFFF);

        g.fill(sliderX, sliderY, sliderX + sliderWidth, sliderY + 2, 0xFFAAAAAA);
        // Draws 21 ticks, one every 15 px, covering both ends of the 300 px track.
        for (int i = 0; i <= 20; i++) {
            int tx = sliderX + (i * sliderWidth / 20);
            g.fill(tx, sliderY - 3, tx + 1, sliderY + 6, 0xFFFFFFFF);
        }

        // Maps amount 1 to the left end and maxAmount to the right end; for example, max 11 and
        // amount 6 gives (5 * 300 / 10) = 150. The Math.max guard avoids dividing by zero when
        // maxAmount is 1.
        int knobX = sliderX + ((splitAmount - 1) * sliderWidth / Math.max(1, maxAmount - 1));
        g.fill(knobX - 5, sliderY - 8, knobX + 5, sliderY + 10, 0xFF666666);

        // The minus box sits 30 to 5 px left of this x, the 50 px value box starts here, and the
        // plus box starts 55 px right of it.
        int amountBoxX = sliderX + sliderWidth + 40;
        int amountBoxY = sliderY - 12;

        g.fill(amountBoxX - 30, amountBoxY, amountBoxX - 5, amountBoxY + 24, 0xFF333333);
        g.drawCenteredString(font, "-", amountBoxX - 18, amountBoxY + 8, 0xFFFFFFFF);

        g.fill(amountBoxX, amountBoxY, amountBoxX + 50, amountBoxY + 24, 0xFF222222);
        g.drawCenteredString(font, String.valueOf(splitAmount), amountBoxX + 25, amountBoxY + 8, 0xFF99CCFF);

        g.fill(amountBoxX + 55, amountBoxY, amountBoxX + 80, amountBoxY + 24, 0xFF333333);
        g.drawCenteredString(font, "+", amountBoxX + 67, amountBoxY + 8, 0xFFFFFFFF);

        int acceptX = windowX + 170;
        int acceptY = windowY + 160;
        g.fill(acceptX, acceptY, acceptX + 160, acceptY + 24, 0xFF444444);
        g.drawCenteredString(font, "ACCEPT", acceptX + 80, acceptY + 8, 0xFFFFFFFF);

        g.fill(windowX + 476, windowY + 4, windowX + 496, windowY + 20, 0xFF550000);
        g.drawCenteredString(font, "X", windowX + 486, windowY + 8, 0xFFFF4444);

        pose.popPose();
    }
}
