package syvilor.client.discovery;

import syvilor.discovery.ItemDiscoveryManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Единая точка отрисовки/скрытия незнакомых предметов: имя и иконка подменяются
 * через эти хелперы.
 */
public final class ItemDiscoveryScreenHandler {

    public static final String UNKNOWN_NAME_KEY = "ui.syvilor.discovery.unknown_item";

    private ItemDiscoveryScreenHandler() {}

    /** Локальный выключатель фичи. */
    public static boolean enabled = true;

    /**
     * Показывается ли стак анонимным: предмет, ещё не известный локальному игроку.
     */
    public static boolean isUnknown(ItemStack stack) {
        // With the switch off every item counts as known, so names, icons and identify requests
        // all behave normally.
        if (!enabled) return false;
        if (stack == null || stack.isEmpty()) return false;
        Player player = Minecraft.getInstance().player;
        if (player == null) return false; // без игрока не скрываем
        return !ItemDiscoveryManager.hasDiscovered(player, stack);
    }

    /** Имя предмета для показа — анонимное для незнакомого. */
    public static Component displayName(ItemStack stack) {
        // An unknown stack hides even a custom name, because the placeholder replaces the whole
        // hover name.
        return isUnknown(stack) ? unknownName() : stack.getHoverName();
    }

    public static Component unknownName() {
        return Component.translatable(UNKNOWN_NAME_KEY);
    }

    /** Строковая версия {@link #displayName}. */
    public static String displayNameString(ItemStack stack) {
        return displayName(stack).getString();
    }

    /**
     * Рендер предмета; незнакомый рисуется силуэтом.
     */
    public static void drawItem(GuiGraphics g, ItemStack stack, int x, int y) {
        if (isUnknown(stack)) {
            // The item draw is passed in as a callback, so the silhouette wrapper decides when it
            // runs.
            syvilor.client.renderer.discovery.UnknownItemRenderer
                    .withSilhouette(g, () -> g.renderItem(stack, x, y));
        } else {
            g.renderItem(stack, x, y);
        }
    }
}
