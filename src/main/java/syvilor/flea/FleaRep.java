package syvilor.flea;

import syvilor.reputation.ReputationData;

/**
 * Flea reputation comes from the lifetime rouble value of a player's flea sales, and it decides
 * how many offers may be listed at once. Both use the reputation rules of {@link ReputationData}.
 */
public final class FleaRep {

    /** The most offer slots any reputation unlocks. */
    public static final int MAX_SLOTS = ReputationData.calculateOfferSlots(Float.MAX_VALUE);

    /** Sales totals are searched up to this value; past it the reputation curve is flat. */
    private static final long SEARCH_LIMIT_RUB = Long.MAX_VALUE / 4;

    private FleaRep() {}

    public static double of(long totalSalesRub) {
        return ReputationData.calculateReputationGainFromSales(totalSalesRub);
    }

    public static int unlockedSlots(long totalSalesRub) {
        return ReputationData.calculateOfferSlots((float) of(totalSalesRub));
    }

    public static boolean crossedThreshold(long before, long after) {
        return unlockedSlots(after) > unlockedSlots(before);
    }

    public static boolean isMaxed(long totalSalesRub) {
        return unlockedSlots(totalSalesRub) >= MAX_SLOTS;
    }

    /** The sales total at which the next slot unlocks, or 0 when every slot is unlocked. */
    public static long nextSlotAtRub(long totalSalesRub) {
        int slots = unlockedSlots(totalSalesRub);
        if (slots >= MAX_SLOTS) return 0L;
        // Slots only grow with sales, so the first total giving more slots is found by bisection.
        long low = Math.max(0L, totalSalesRub);
        long high = SEARCH_LIMIT_RUB;
        if (unlockedSlots(high) <= slots) return 0L;
        while (high - low > 1) {
            long mid = low + (high - low) / 2;
            if (unlockedSlots(mid) > slots) high = mid;
            else low = mid;
        }
        return high;
    }

    /** Progress from the total that unlocked the current slot count to the next unlock, 0..1. */
    public static double progressToNextSlot(long totalSalesRub) {
        long next = nextSlotAtRub(totalSalesRub);
        if (next <= 0) return 1.0;
        int slots = unlockedSlots(totalSalesRub);
        // The smallest total with the current slot count, found by bisection as well.
        long start = 0L;
        if (unlockedSlots(0L) < slots) {
            long low = 0L;
            long high = Math.max(0L, totalSalesRub);
            while (high - low > 1) {
                long mid = low + (high - low) / 2;
                if (unlockedSlots(mid) >= slots) high = mid;
                else low = mid;
            }
            start = high;
        }
        if (next <= start) return 0.0;
        return Math.max(0.0, Math.min(1.0, (double) (totalSalesRub - start) / (next - start)));
    }
}
