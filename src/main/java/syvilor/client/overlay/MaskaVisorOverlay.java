package syvilor.client.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.headwear.Maska1SchHelmetItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Renders the Maska-1SCH visor overlay.
 *
 * The overlay is a single image; the "animation" is a vertical slide-in. When the
 * visor is closed the image rolls down from off-screen to fill the whole view;
 * opening reverses it. Samples the client player's equipped headwear and is only
 * drawn in first-person.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class MaskaVisorOverlay {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "textures/gui/faction/maska.png");

    /**
     * Pixel size of maska.png. The crop and UV maths below depend on it matching the file.
     */
    private static final int TEX_W = 1920;
    private static final int TEX_H = 1009;

    /** Fraction of the full slide covered per tick (~6 ticks / 0.3 s to complete). */
    private static final float SLIDE_SPEED = 0.18f;

    /** Current slide position: 0 = off-screen (open), 1 = fully covering (closed). */
    private static float progress = 0f;
    /**
     * The previous tick's value, used to interpolate the slide between ticks on each frame.
     */
    private static float prevProgress = 0f;

    private MaskaVisorOverlay() {}

    public static boolean isLocalVisorClosed() {
        ItemStack helmet = localHelmet();
        // A helmet without a visor counts as open.
        return Maska1SchHelmetItem.hasVisor(helmet) && Maska1SchHelmetItem.isVisorClosed(helmet);
    }

    public static ItemStack localHelmet() {
        // Any failure reading equipment is treated as no helmet, so the tick handler never throws.
        try {
            CharacterData character = ClientPlayerData.getCharacter();
            if (character == null) return ItemStack.EMPTY;
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.HEADWEAR);
            if (slot == null || slot.isEmpty()) return ItemStack.EMPTY;
            return slot.getItem().getItem().getStack();
        } catch (Exception ignored) {
            return ItemStack.EMPTY;
        }
    }

    /** Advances the slide toward its target once per client tick. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Snapshot taken before stepping, so rendering interpolates from the last tick's value.
        prevProgress = progress;
        // With no player both values reset at once, so rejoining starts fully open with no slide.
        if (Minecraft.getInstance().player == null) {
            progress = 0f;
            prevProgress = 0f;
            return;
        }
        float target = isLocalVisorClosed() ? 1f : 0f;
        // Steps of 0.18 reach 1.0 from 0 in 6 ticks: 0.18, 0.36, 0.54, 0.72, 0.90, then clamped to
        // 1.0.
        if (progress < target) progress = Math.min(target, progress + SLIDE_SPEED);
        else if (progress > target) progress = Math.max(target, progress - SLIDE_SPEED);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Pre event) {
        // Drawn just before the vanilla camera-overlays layer, and only in first person.
        if (!event.getName().equals(VanillaGuiLayers.CAMERA_OVERLAYS)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.options.getCameraType().isFirstPerson()) return;

        float t = prevProgress + (progress - prevProgress)
                * event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Nothing to draw while the visor is effectively open.
        if (t <= 0.001f) return;

        // Ease-out quad: fast roll-down, gentle settle at full cover.
        float eased = 1f - (1f - t) * (1f - t);

        GuiGraphics gg = event.getGuiGraphics();
        int screenW = gg.guiWidth();
        int screenH = gg.guiHeight();

        // Full-screen height, sliding down from off-screen-top.
        int offsetY = Math.round(-(1f - eased) * screenH);

        // Cover-crop (like CSS object-fit: cover): keep the source aspect and crop
        // the overflowing axis instead of stretching to the screen, so the image is
        // never distorted as the visor rolls down.
        float screenAspect = (float) screenW / screenH;
        int srcCropW = TEX_W;
        int srcCropH = TEX_H;
        // The texture's aspect is about 1.903. A 16:9 screen is 1.778, so left/right is cropped:
        // srcCropW 1794 and srcU 63.
        if (screenAspect > (float) TEX_W / TEX_H) {
            // Screen is wider than the source → crop top/bottom.
            srcCropH = Math.max(1, Math.round(TEX_W / screenAspect));
        } else {
            // Screen is taller/narrower than the source → crop left/right.
            srcCropW = Math.max(1, Math.round(TEX_H * screenAspect));
        }
        float srcU = (TEX_W - srcCropW) / 2.0f;
        float srcV = (TEX_H - srcCropH) / 2.0f;

        RenderSystem.enableBlend();
        // Stretches the centred source region onto the full screen at the sliding offset.
        gg.blit(TEXTURE, 0, offsetY, screenW, screenH,
                srcU, srcV, srcCropW, srcCropH, TEX_W, TEX_H);
        RenderSystem.disableBlend();
    }
}
