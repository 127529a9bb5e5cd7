package syvilor.flea;

/**
 * Flea market numbers: listing fee, offer duration and totals.
 */
public final class FleaConfig {

    /** The listing fee is 5% of the offer's full value, at least 1 RUB. */
    private static final double LISTING_FEE_RATE = 0.05;
    private static final int MIN_DURATION_HOURS = 1;
    private static final int MAX_DURATION_HOURS = 48;

    private FleaConfig() {}

    public static long listingFee(long pricePerUnit, int quantity) {
        long total = totalPrice(pricePerUnit, quantity);
        if (total <= 0) return 1L;
        return Math.max(1L, Math.round(total * LISTING_FEE_RATE));
    }

    /** Offer lifetime; the requested hours are kept within 1..48. */
    public static long durationMillis(int hours) {
        int clamped = Math.max(MIN_DURATION_HOURS, Math.min(hours, MAX_DURATION_HOURS));
        return clamped * 3_600_000L;
    }

    /** Price for {@code quantity} units, or -1 when the product overflows. */
    public static long totalPrice(long pricePerUnit, int quantity) {
        try {
            return Math.multiplyExact(pricePerUnit, (long) quantity);
        } catch (ArithmeticException e) {
            return -1L;
        }
    }
}
