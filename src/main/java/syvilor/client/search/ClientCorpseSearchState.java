package syvilor.client.search;

import syvilor.network.search.CorpseSearchStartedPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

/**
 * Client mirror of the server-side corpse loot worker.
 *
 * Works like ClientSearchState (block containers) but identifies slots by zone
 * strings plus coordinates. The corpse entity id scopes all state, so a new
 * search replaces an old one without needing an explicit clear.
 */
public class ClientCorpseSearchState {

    /**
     * A slot is keyed by zone plus x and y; the same coordinates in two zones are separate slots.
     */
    public static class Slot {
        public final String zone;
        public final int x;
        public final int y;
        public final int width;
        public final int height;
        /** True once the server has confirmed the slot reveal. */
        public boolean revealed  = false;
        public boolean empty     = false;
        /** True once the item is queued for the loot window. */
        public boolean queued    = false;

        Slot(String zone, int x, int y, int width, int height) {
            this.zone   = zone;
            this.x      = x;
            this.y      = y;
            this.width  = width;
            this.height = height;
        }
    }

    /**
     * -1 means no search is running, and isActive() checks only this field.
     */
    private static int   entityId  = -1;
    private static int   slotTicks = 0;

    private static final List<Slot> slots = new ArrayList<>();

    private static Slot  pending          = null;
    private static float displayTicks     = 0f;
    private static float prevDisplayTicks = 0f;

    // ── Lifecycle ────────────────────────────────────────────────────────────

    public static void onStarted(int entityId, int ticksPerSlot,
                                  List<CorpseSearchStartedPayload.CorpseSlotShape> shapes) {
        ClientCorpseSearchState.entityId  = entityId;
        ClientCorpseSearchState.slotTicks = ticksPerSlot;
        // Reset the ring before replacing slots so a timer from the previous corpse cannot carry
        // over.
        clearPending();
        slots.clear();
        for (var shape : shapes)
            slots.add(new Slot(shape.zone(), shape.x(), shape.y(), shape.width(), shape.height()));
    }

    public static void onSlotProgress(int entityId, String zone, int x, int y,
                                       int ticksElapsed, int ticksTotal) {
        // Ignore packets for any corpse other than the current one.
        if (ClientCorpseSearchState.entityId != entityId) return;
        Slot slot = getSlot(zone, x, y);
        if (slot == null) return;

        // prevDisplayTicks resets to the server value only when the scanned slot changes; repeat
        // packets for the same slot keep the last tick's value so the lerp continues.
        if (pending != slot) {
            pending          = slot;
            prevDisplayTicks = ticksElapsed;
        }
        slot.queued      = true;
        displayTicks     = ticksElapsed;
        // The server's total replaces the ticksPerSlot given in onStarted.
        slotTicks        = ticksTotal;
    }

    /**
     * Advances the interpolation clock by one tick. Between calls,
     * getProgress() lerps across the subtick range so the ring animates smoothly.
     */
    public static void tick() {
        prevDisplayTicks = displayTicks;
        // The clock advances only while a slot is pending, so it stays at 0 between slots.
        if (isActive() && pending != null) displayTicks++;
    }

    /** Optimistically marks one slot as queued (not yet confirmed by the server). */
    public static void markQueued(String zone, int x, int y) {
        Slot slot = getSlot(zone, x, y);
        if (slot != null && !slot.revealed) slot.queued = true;
    }

    /** Optimistically marks all unrevealed slots as queued (take-all). */
    public static void markAllQueued() {
        for (Slot slot : slots) {
            if (!slot.revealed) slot.queued = true;
        }
    }

    public static void onSlotReveal(int entityId, String zone, int x, int y, boolean empty) {
        if (ClientCorpseSearchState.entityId != entityId) return;
        Slot slot = getSlot(zone, x, y);
        if (slot == null) return;
        slot.revealed = true;
        slot.empty    = empty;
        slot.queued   = false;
        // A reveal for any other slot leaves the running timer alone.
        if (pending == slot) clearPending();
    }

    public static void clear() {
        entityId  = -1;
        slotTicks = 0;
        clearPending();
        slots.clear();
    }

    private static void clearPending() {
        pending          = null;
        displayTicks     = 0f;
        prevDisplayTicks = 0f;
    }

    // ── Queries ──────────────────────────────────────────────────────────────

    public static boolean isActive() {
        return entityId != -1;
    }

    public static boolean isActiveFor(int entityId) {
        return ClientCorpseSearchState.entityId == entityId;
    }

    public static boolean hasPendingSlot() { return pending != null; }

    private static float smoothedTicks(float partialTick) {
        return Mth.lerp(partialTick, prevDisplayTicks, displayTicks);
    }

    public static float getProgress(float partialTick) {
        if (pending == null || slotTicks <= 0) return 0f;
        // Example: slotTicks 40 and smoothed 30 give 0.75; capped at 1 if the client clock runs
        // past the total.
        return Math.min(1f, smoothedTicks(partialTick) / (float) slotTicks);
    }

    /**
     * Returns the live list, so callers see and change the same Slot objects.
     */
    public static List<Slot> getSlots() { return slots; }

    public static Slot getSlot(String zone, int x, int y) {
        for (Slot slot : slots) {
            if (slot.zone.equals(zone) && slot.x == x && slot.y == y) return slot;
        }
        return null;
    }

    public static float getSlotProgress(String zone, int x, int y, float partialTick) {
        if (pending == null) return 0f;
        if (pending.zone.equals(zone) && pending.x == x && pending.y == y)
            return getProgress(partialTick);
        return 0f;
    }
}
