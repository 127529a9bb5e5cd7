package syvilor.client.grenade;

import syvilor.client.ClientAnimClock;
import syvilor.gui.stash.drag.DragSource;
import syvilor.items.tool.F1GrenadeItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;

/**
 * The local player's drawn grenade: where the grenade item sits (source, grid cell or pocket
 * slot, container position), whether it is armed, and when it was armed. Timestamps are
 * ClientAnimClock ticks.
 */
public final class GrenadeCookClientData {

    private GrenadeCookClientData() {}

    private static boolean drawn = false;
    private static boolean armed = false;
    private static long armTick = 0L;
    private static DragSource source = null;
    private static int gridX = 0;
    private static int gridY = 0;
    private static int pocketSlot = 0;
    private static BlockPos containerPos = BlockPos.ZERO;

    /** Records a draw locally, before the server confirms it. */
    public static void requestDraw(DragSource src, int x, int y, int pocket, BlockPos pos) {
        store(src, x, y, pocket, pos);
        armed = false;
    }

    /** The server's cook start: the grenade is drawn at this place, armed or not. */
    public static void arm(DragSource src, int x, int y, int pocket, BlockPos pos, boolean isArmed) {
        store(src, x, y, pocket, pos);
        if (isArmed && !armed) armTick = ClientAnimClock.tick;
        armed = isArmed;
    }

    public static void markArmed() {
        if (!drawn) return;
        armed = true;
        armTick = ClientAnimClock.tick;
    }

    public static void clear() {
        drawn = false;
        armed = false;
        source = null;
        containerPos = BlockPos.ZERO;
    }

    public static boolean isDrawn() {
        return drawn;
    }

    public static boolean isArmed() {
        return drawn && armed;
    }

    /** True once the grenade has been held armed for the ADS hold. */
    public static boolean adsHoldComplete() {
        return isArmed() && ClientAnimClock.tick - armTick >= F1GrenadeItem.ADS_HOLD_TICKS;
    }

    /** {source ordinal, gridX, gridY, pocketSlot}, or null when nothing is drawn. */
    public static int[] storedCoords() {
        if (!drawn || source == null) return null;
        return new int[] { source.ordinal(), gridX, gridY, pocketSlot };
    }

    public static BlockPos storedContainerPos() {
        return containerPos;
    }

    /** Whether the item at this place (source name, cell, pocket slot) is the drawn grenade. */
    public static boolean isCooking(String itemSource, int x, int y, int pocket) {
        if (!drawn || source == null || !source.name().equals(itemSource)) return false;
        if (source == DragSource.POCKET) return pocketSlot == pocket;
        return gridX == x && gridY == y;
    }

    /** Outlines the drawn grenade's cell: amber while drawn, red once armed. */
    public static void drawIndicator(GuiGraphics g, int x, int y, int w, int h) {
        g.renderOutline(x, y, w, h, isArmed() ? 0xFFE04A4A : 0xFFE0A04A);
    }

    private static void store(DragSource src, int x, int y, int pocket, BlockPos pos) {
        drawn = true;
        source = src;
        gridX = x;
        gridY = y;
        pocketSlot = pocket;
        containerPos = pos == null ? BlockPos.ZERO : pos;
    }
}
