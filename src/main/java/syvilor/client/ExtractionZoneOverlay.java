package syvilor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The raid's extraction HUD: the extraction points, listed in the top-right corner while the
 * extraction key's list is shown (for ten seconds after the key, and through the raid's last ten
 * minutes), and, while the player stands in an extraction, its name and the seconds left on it.
 * List entries are "display name|usable": usable points in green, the others in grey.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class ExtractionZoneOverlay {

    private static final int MARGIN = 8;

    /** Seconds left on the extraction the player is standing in, as last synced. */
    public static float clientExtractionTime = 0.0f;

    private ExtractionZoneOverlay() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Drawn once per frame, after the selected-item-name layer.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        GuiGraphics g = event.getGuiGraphics();

        if (ExtractionClientData.showExtractionList || ExtractionClientData.shouldKeepExtractionListVisible()) {
            int right = mc.getWindow().getGuiScaledWidth() - MARGIN;
            int y = MARGIN;
            for (String entry : ExtractionClientData.EXTRACTIONS) {
                String[] parts = entry.split("\\|");
                boolean usable = parts.length > 1 && Boolean.parseBoolean(parts[1]);
                g.drawString(mc.font, parts[0], right - mc.font.width(parts[0]), y, usable ? 0xFF55FF55 : 0xFF8F978D, true);
                y += mc.font.lineHeight + 2;
            }
        }

        if (ExtractionClientData.showExtractionInfo) {
            String text = ExtractionClientData.currentExtractionName + "  " + String.format("%.1f", clientExtractionTime);
            g.drawString(mc.font, text, (mc.getWindow().getGuiScaledWidth() - mc.font.width(text)) / 2,
                    mc.getWindow().getGuiScaledHeight() / 3, 0xFF55FF55, true);
        }
    }
}
