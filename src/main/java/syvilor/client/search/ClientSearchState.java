package syvilor.client.search;

import syvilor.loot.SlotLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * Client-side mirror of the server-side grid loot worker.
 *
 * Tracks a "search session" for one container: which slot is currently being
 * scanned and which ones have already been confirmed (revealed = true).
 */
public class ClientSearchState {

    public static class Slot {
        public final SlotLayout shape;
        /** True once the server has confirmed the slot reveal. */
        public boolean revealed = false;
        public boolean empty    = false;
        /**
         * Set optimistically before server confirmation so the window can show
         * the item immediately; cleared when the server reveal arrives and the
         * tile switches to the steady revealed state.
         */
        public boolean queued = false;

        Slot(SlotLayout shape) {
            this.shape = shape;
        }
    }

    /**
     * null means no session; every packet whose container differs from this position is ignored.
     */
    private static BlockPos         pos        = null;
    private static int              slotTicks  = 0;

    // Pending = the slot the server is currently scanning; a client-side timer
    // advances every tick so the ring animates smoothly between server packets.
    private static int   pendingX          = -1;
    private static int   pendingY          = -1;
    // Tick clock advanced once per client tick in tick(); getProgress() lerps between them.
    private static float displayTicks      = 0f;
    private static float prevDisplayTicks  = 0f;

    private static final List<Slot> slots = new ArrayList<>();

    // ── Lifecycle ────────────────────────────────────────────────────────────

    public static void onStarted(BlockPos containerPos, int ticksPerSlot, List<SlotLayout> shapes) {
        pos        = containerPos;
        slotTicks  = ticksPerSlot;
        clearPending();
        slots.clear();
        for (SlotLayout s : shapes) slots.add(new Slot(s));
    }

    public static void onSlotProgress(BlockPos containerPos, int gridX, int gridY,
                                      int ticksElapsed, int totalTicks) {
        // Check for null first, because pos is null between sessions.
        if (pos == null || !pos.equals(containerPos)) return;
        // On the first packet for a new slot, start the interpolation from the
        // server's value so the ring starts in the right place.
        if (pendingX != gridX || pendingY != gridY) {
            pendingX         = gridX;
            pendingY         = gridY;
            prevDisplayTicks = ticksElapsed;
        }
        displayTicks = ticksElapsed;
        slotTicks    = totalTicks;
        // Mark queued so the item tile appears without waiting for the reveal packet.
        Slot queuedSlot = getSlot(gridX, gridY);
        // Coordinates not in the layout give null here; then only the timer moves.
        if (queuedSlot != null) queuedSlot.queued = true;
    }

    /**
     * Advances the interpolation clock by one tick. The ring is then smoothly
     * lerped across the subtick range via getProgress() every render frame.
     */
    public static void tick() {
        prevDisplayTicks = displayTicks;
        // pendingX is -1 after clearPending(), so the clock stays at 0 while no slot is scanned.
        if (isActive() && pendingX >= 0) displayTicks++;
    }

    /**
     * Optimistically marks one slot as queued so the item icon appears in
     * the loot window immediately; the server reveal packet confirms it later.
     */
    public static void markQueued(int gridX, int gridY) {
        Slot slot = getSlot(gridX, gridY);
        if (slot != null && !slot.revealed) slot.queued = true;
    }

    /**
     * Optimistically marks every unrevealed slot as queued (take-all) so the
     * window populates without waiting for the server's reveal.
     */
    public static void markAllQueued() {
        for (Slot slot : slots) {
            if (!slot.revealed) slot.queued = true;
        }
        // pendingX/pendingY are not cleared here; a running timer continues.
    }

    public static void onSlotReveal(BlockPos containerPos, int gridX, int gridY, boolean empty) {
        if (pos == null || !pos.equals(containerPos)) return;
        // A reveal for coordinates not in the layout changes no slot, but can still clear the
        // pending timer below.
        for (Slot slot : slots) {
            if (slot.shape.x() == gridX && slot.shape.y() == gridY) {
                slot.revealed = true;
                slot.empty    = empty;
                slot.queued   = false; // server confirmed — transition to steady revealed state
                break;
            }
        }
        // Only a reveal of the pending slot stops the timer; reveals of optimistically queued
        // slots leave it running.
        if (pendingX == gridX && pendingY == gridY) clearPending();
    }

    /** Called when the server cancels the session. */
    public static void onCancelled(BlockPos containerPos) {
        // A cancel for another container is ignored and cannot end the current session.
        if (pos != null && pos.equals(containerPos)) clear();
    }

    public static void clear() {
        pos = null;
        slotTicks = 0;
        clearPending();
        slots.clear();
    }

    private static void clearPending() {
        pendingX         = -1;
        pendingY         = -1;
        displayTicks     = 0f;
        prevDisplayTicks = 0f;
    }

    // ── Queries ──────────────────────────────────────────────────────────────

    public static boolean isActive() {
        return pos != null;
    }

    public static boolean isActiveFor(BlockPos containerPos) {
        return pos != null && pos.equals(containerPos);
    }

    public static BlockPos getPos() {
        return pos;
    }

    public static Slot getSlot(int gridX, int gridY) {
        for (Slot slot : slots) {
            if (slot.shape.x() == gridX && slot.shape.y() == gridY) return slot;
        }
        return null;
    }

    /** True if a timer is currently running for any slot. */
    public static boolean hasPendingSlot() { return pendingX >= 0; }

    /** Returns the linearly interpolated display tick count between the previous
     *  and current client-tick boundary. */
    private static float smoothedTicks(float partialTick) {
        // Example: prev 10, display 11 and partialTick 0.5 give 10.5.
        return Mth.lerp(partialTick, prevDisplayTicks, displayTicks);
    }

    /** 0.0 – 1.0 progress for the pending slot; 0 if nothing active. */
    public static float getProgress(float partialTick) {
        if (pendingX < 0 || slotTicks <= 0) return 0f;
        // Example: slotTicks 60 and smoothed 45 give 0.75; capped at 1 once the client clock
        // overruns the total.
        return Math.min(1f, smoothedTicks(partialTick) / (float) slotTicks);
    }

    /** Seconds remaining for the pending slot; 0 if nothing active. */
    public static float getSecondsRemaining(float partialTick) {
        if (pendingX < 0 || slotTicks <= 0) return 0f;
        float remaining = Math.max(0f, (float) slotTicks - smoothedTicks(partialTick));
        // 20 ticks per second. Example: slotTicks 60, smoothed 20 leaves 40 ticks, i.e. 2.0
        // seconds; clamped at 0 on overrun.
        return remaining / 20f;
    }

    public static List<Slot> getSlots() {
        return slots;
    }

    /** Returns smoothed progress for a specific slot (0 if not pending). */
    public static float getSlotProgress(int gridX, int gridY, float partialTick) {
        if (pendingX == gridX && pendingY == gridY) return getProgress(partialTick);
        return 0f;
    }
}
