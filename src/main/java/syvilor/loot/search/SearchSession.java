/*
 * Holds the mutable state of one container search. The placed-item snapshot's indices identify
 * slots; alongside it are the set of revealed slot keys, a first-in-first-out queue of requested
 * indices, and the index and tick count of the slot being timed. SearchManager changes the public
 * fields directly from its tick and request handlers, while the methods here answer by scanning
 * revealOrder.
 */
package syvilor.loot.search;

import syvilor.inventory.grid.PlacedItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/** Server-side state of one in-progress container search (owned by SearchManager). */
public class SearchSession {
    public final BlockPos pos;
    public final ServerLevel level;
    public final UUID playerId;
    public final Vec3 startPos;
    public final List<PlacedItem> revealOrder; // placement order defines reveal order
    public final int slotDurationTicks;
    public final SearchableContainer container;
    /** Ambient sound looped while a slot is being searched. */
    public final SoundEvent ambientSound;
    /**
     * Holds SlotKey ints of revealed top-left cells; insertion order makes revealedKeys list them
     * in reveal order.
     */
    public final Set<Integer> revealed = new LinkedHashSet<>();
    public final Deque<Integer> queue = new ArrayDeque<>();
    /**
     * -1 means no slot is being timed.
     */
    public int pendingIndex = -1;
    public int pendingTicks = 0;
    /** pendingTicks threshold for the next looping ambient pass. */
    public int nextAmbientTick;

    public SearchSession(BlockPos pos, ServerLevel level, UUID playerId, Vec3 startPos,
                         int slotDurationTicks, List<PlacedItem> revealOrder,
                         SearchableContainer container, SoundEvent ambientSound) {
        this.pos = pos;
        this.level = level;
        this.playerId = playerId;
        this.startPos = startPos;
        this.slotDurationTicks = slotDurationTicks;
        this.revealOrder = revealOrder;
        this.container = container;
        this.ambientSound = ambientSound;
    }

    public boolean isRevealed(int index) {
        PlacedItem placed = revealOrder.get(index);
        return revealed.contains(SlotKey.of(placed.getGridX(), placed.getGridY()));
    }

    public boolean isFullyRevealed() {
        // Compares counts only, so a session with no items is complete from the start.
        return revealed.size() >= revealOrder.size();
    }

    /**
     * Matches only an item's top-left cell, returning the first such index, or -1.
     */
    public int indexAt(int gridX, int gridY) {
        for (int i = 0; i < revealOrder.size(); i++) {
            PlacedItem placed = revealOrder.get(i);
            if (placed.getGridX() == gridX && placed.getGridY() == gridY) return i;
        }
        return -1;
    }

    public int[] revealedKeys() {
        int[] keys = new int[revealed.size()];
        int i = 0;
        for (int key : revealed) keys[i++] = key;
        return keys;
    }

    public List<Integer> unqueuedIndices() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < revealOrder.size(); i++) {
            // Excludes revealed, pending and already-queued slots; each queue check is a linear
            // scan.
            if (!isRevealed(i) && i != pendingIndex && !queue.contains(i)) out.add(i);
        }
        return out;
    }
}
