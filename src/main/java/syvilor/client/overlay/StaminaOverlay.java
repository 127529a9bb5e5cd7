package syvilor.client.overlay;

import syvilor.client.StaminaClientData;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/// Client-side HUD overlays: draws the stamina bars and hides Minecraft's
/// hotbar, health, hunger, armour, XP and jump bar. The crosshair is hidden
/// in Survival mode, and the hotbar stays visible in Creative mode.
/// Chat is shifted up to clear the stamina bars below it.
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class StaminaOverlay {

    private static final int BAR_WIDTH     = 100;
    private static final int BAR_HEIGHT    = 3;
    private static final int BAR_BORDER    = 1;

    private static final int MARGIN_LEFT   = 8;
    private static final int MARGIN_BOTTOM = 30;
    private static final int BAR_GAP       = 6;

    /**
     * Chat is shifted up by this many GUI pixels so it clears the stamina bars, which sit 30 and
     * 36 pixels above the bottom edge.
     */
    private static final int CHAT_OFFSET_Y = 46;

    private static final int BAR_BG_COLOR     = 0x88000000;
    private static final int BAR_BORDER_COLOR = 0xCC101610;

    // Vanilla layers that are hidden.
    private static final Set<ResourceLocation> HIDDEN_LAYERS = Set.of(
            VanillaGuiLayers.HOTBAR,
            VanillaGuiLayers.PLAYER_HEALTH,
            VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.EXPERIENCE_LEVEL,
            VanillaGuiLayers.JUMP_METER);

    // Cancel specific vanilla HUD layers. The crosshair is hidden only in
    // Survival mode; the hotbar is let through in Creative mode; the other
    // layers in HIDDEN_LAYERS are always hidden.
    @SubscribeEvent
    public static void onHideVanillaHud(RenderGuiLayerEvent.Pre event) {
        // The crosshair is not in HIDDEN_LAYERS, so this is the only place it is cancelled;
        // Creative, Adventure, Spectator and no-player cases keep it.
        if (event.getName().equals(VanillaGuiLayers.CROSSHAIR) && isSurvivalMode()) {
            event.setCanceled(true);
            return;
        }
        // Allow vanilla hotbar to render for creative mode players.
        if (event.getName().equals(VanillaGuiLayers.HOTBAR) && isCreativeMode()) {
            // Returning before the HIDDEN_LAYERS check is what lets the hotbar through; moving it
            // below would hide the hotbar in Creative too.
            return;
        }
        if (HIDDEN_LAYERS.contains(event.getName())) {
            event.setCanceled(true);
        }
    }

    private static boolean isCreativeMode() {
        Minecraft mc = Minecraft.getInstance();
        // With no player or game mode, both checks are false, so the crosshair is shown and the
        // hotbar stays hidden.
        return mc.player != null
                && mc.gameMode != null
                && mc.gameMode.getPlayerMode() == GameType.CREATIVE;
    }

    private static boolean isSurvivalMode() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null
                && mc.gameMode != null
                && mc.gameMode.getPlayerMode() == GameType.SURVIVAL;
    }

    @SubscribeEvent
    public static void onMoveChatUp(RenderGuiLayerEvent.Pre event) {
        if (!event.getName().equals(VanillaGuiLayers.CHAT)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Every push here must be matched by the pop in onMoveChatUpPost, which uses the same
        // guards; a guard changed in only one of them leaves the pose stack unbalanced.
        event.getGuiGraphics().pose().pushPose();
        event.getGuiGraphics().pose().translate(0, -CHAT_OFFSET_Y, 0);
    }

    @SubscribeEvent
    public static void onMoveChatUpPost(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.CHAT)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        event.getGuiGraphics().pose().popPose();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // The bars are drawn once per frame, after the selected-item-name layer.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int x = MARGIN_LEFT;

        // Stamina bar (bottom position).
        float stamina    = StaminaClientData.stamina;
        // The floor of 1 avoids dividing by zero when maxStamina is 0 or negative; for example, 50
        // of 100 gives a ratio of 0.5.
        float maxStamina = Math.max(1f, StaminaClientData.maxStamina);
        float ratio      = Math.max(0f, Math.min(1f, stamina / maxStamina));
        int y = screenH - MARGIN_BOTTOM;
        // The bar is green above 20% and turns red at 20% or below.
        int fillColor = ratio > 0.2f ? 0xFF44DD44 : 0xFFCC2222;
        drawStaminaBar(g, x, y, ratio, fillColor);

        // Arm stamina bar (sits above the leg stamina bar).
        float armStamina = StaminaClientData.armStamina;
        // Arm stamina is always treated as a 0–100 scale, with no separate maximum.
        float armRatio   = Math.max(0f, Math.min(1f, armStamina / 100f));
        // The bar's outer height is 5, so a 6-pixel step leaves a 1-pixel gap; with a 240-pixel
        // screen, y is 210 and ay is 204.
        int ay = y - BAR_GAP;
        int armFillColor = armRatio > 0.2f ? 0xFF00CCCC : 0xFFCC2222;
        drawStaminaBar(g, x, ay, armRatio, armFillColor);
    }

    /// Draws a single thin stamina bar with border and background.
    private static void drawStaminaBar(GuiGraphics g, int x, int y, float ratio, int fillColor) {
        // The border colour fills the whole 102×5 outer box first, and the background then covers
        // the inside, leaving a 1-pixel ring.
        int outerW = BAR_WIDTH + BAR_BORDER * 2;
        int outerH = BAR_HEIGHT + BAR_BORDER * 2;
        g.fill(x - BAR_BORDER, y - BAR_BORDER,
                x - BAR_BORDER + outerW, y - BAR_BORDER + outerH,
                BAR_BORDER_COLOR);
        g.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, BAR_BG_COLOR);

        // Truncation rounds down, so a ratio of 0.005 gives 0 pixels and the fill is skipped.
        int fillW = (int)(BAR_WIDTH * ratio);
        if (fillW > 0) g.fill(x, y, x + fillW, y + BAR_HEIGHT, fillColor);
    }
}
