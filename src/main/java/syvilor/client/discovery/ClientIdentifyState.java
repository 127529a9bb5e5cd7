package syvilor.client.discovery;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side цель опознавания + прогресс полоски. Тикается локально только для
 * отрисовки полосы; смена цели мгновенно сбрасывает прогресс.
 */
public final class ClientIdentifyState {

    /**
     * A null id means there is no target; isActive also needs totalTicks above 0.
     */
    private static ResourceLocation itemId;
    private static int totalTicks;
    private static float displayTicks;
    /** Previously-rendered displayTicks — interpolated with {@link #displayTicks} at the
     *  frame's partialTick for a smooth bar fill. */
    private static float prevDisplayTicks;

    private ClientIdentifyState() {}

    /** Пейлоад прогресса: прошедшие и общие тики для анимации. */
    public static void onProgress(ResourceLocation id, int elapsed, int total) {
        // For the same target only the ticks change, and prevDisplayTicks is kept so the bar keeps
        // interpolating from where it was drawn.
        if (!Objects.equals(itemId, id)) {
            itemId = id;
            prevDisplayTicks = elapsed; // snap interp on a fresh target — no fill from 0
        }
        displayTicks = elapsed;
        // A total of 0 leaves the state inactive, so the getters return 0 and never divide by
        // zero.
        totalTicks = total;
    }

    /** Отмена того же предмета гасит полосу; пейлоад для другой цели игнорируется. */
    public static void onCancelled(ResourceLocation id) {
        if (Objects.equals(itemId, id)) clear();
    }

    /** Тик только для локальной анимации заполнения полосы. */
    public static void tick() {
        prevDisplayTicks = displayTicks; // remember for partial-tick interpolation
        // This moves the bar between server payloads, and the next onProgress overwrites it.
        // displayTicks can run past totalTicks.
        if (isActive()) displayTicks += 1f;
    }

    public static void clear() {
        itemId = null;
        totalTicks = 0;
        displayTicks = 0f;
        prevDisplayTicks = 0f;
    }

    public static boolean isActive() {
        return itemId != null && totalTicks > 0;
    }

    /** Опознаётся ли именно этот стак. */
    public static boolean isIdentifying(ItemStack stack) {
        if (!isActive() || stack == null || stack.isEmpty()) return false;
        // This compares registry ids, so every stack of the same item matches, not only the stack
        // that was clicked.
        return itemId.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** 0..1 — доля заполнения полосы. */
    public static float getProgress() {
        if (!isActive()) return 0f;
        // The cap is needed because local ticking can push displayTicks past totalTicks.
        return Math.min(1f, displayTicks / totalTicks);
    }

    /** 0..1 — доля заполнения, интерполированная между прошлым и текущим displayTicks. */
    public static float getProgress(float partialTick) {
        if (!isActive()) return 0f;
        float smooth = Mth.lerp(partialTick, prevDisplayTicks, displayTicks);
        return Math.min(1f, smooth / totalTicks);
    }

    /** Оставшиеся секунды, плавно по partial tick кадра. */
    public static float getSecondsRemaining(float partialTick) {
        if (!isActive()) return 0f;
        float smooth = Mth.lerp(partialTick, prevDisplayTicks, displayTicks);
        // At 20 ticks per second, a total of 100 with smooth at 40 leaves 60 ticks, which is 3.0
        // seconds.
        return Math.max(0f, totalTicks - smooth) / 20f;
    }

    public static ResourceLocation getItemId() {
        return itemId;
    }
}
