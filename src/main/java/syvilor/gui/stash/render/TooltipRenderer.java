/*
 * Builds and draws item tooltips for the stash screens, using the client font from the Minecraft
 * instance given at construction. A placed item is reduced to its stack, and null or empty stacks
 * draw nothing. buildTooltipLines is static so its lines can be reused without a renderer.
 */
package syvilor.gui.stash.render;

import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.inventory.grid.PlacedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class TooltipRenderer {

    private final Minecraft minecraft;

    public TooltipRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderItemTooltip(GuiGraphics g, PlacedItem item, int mouseX, int mouseY) {
        if (item == null) return;

        renderStackTooltip(g, item.getItem().getStack(), mouseX, mouseY);
    }

    public void renderStackTooltip(GuiGraphics g, ItemStack stack, int mouseX, int mouseY) {
        if (stack == null || stack.isEmpty()) return;

        Font font = minecraft.font;
        List<Component> lines = buildTooltipLines(stack);
        g.renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
    }

    public static List<Component> buildTooltipLines(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Undiscovered items show only a dark-grey unknown name and a hint line, so the real hover
        // name is never shown.
        if (ItemDiscoveryScreenHandler.isUnknown(stack)) {
            lines.add(ItemDiscoveryScreenHandler.unknownName().copy().withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.translatable("ui.syvilor.discovery.unknown_hint").withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }

        // A discovered item gets a single line, its hover name, with no extra lore or stats.
        lines.add(stack.getHoverName());
        return lines;
    }
}
