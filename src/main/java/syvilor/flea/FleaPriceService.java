package syvilor.flea;

import syvilor.trade.TraderPriceIndex;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Informational prices for one item: lowest, average and highest unit price over the buyable
 * offers of that item, and what traders pay for it. Results are cached per item until the market
 * changes.
 */
public final class FleaPriceService {

    public record PriceStats(long lowest, long average, long highest, int sampleCount, long traderPrice) {}

    private static final Map<Item, PriceStats> CACHE = new HashMap<>();

    private FleaPriceService() {}

    public static synchronized PriceStats statsFor(FleaMarketData data, ItemStack prototype, long now) {
        Item item = prototype.getItem();
        PriceStats cached = CACHE.get(item);
        if (cached != null) return cached;
        long lowest = Long.MAX_VALUE;
        long highest = 0L;
        long sum = 0L;
        int samples = 0;
        for (FleaOffer offer : data.offers().values()) {
            if (!offer.isBuyable(now) || offer.getUnitPrototype().getItem() != item) continue;
            long price = offer.getPricePerUnit();
            lowest = Math.min(lowest, price);
            highest = Math.max(highest, price);
            sum += price;
            samples++;
        }
        PriceStats stats = new PriceStats(samples > 0 ? lowest : 0L, samples > 0 ? sum / samples : 0L,
                highest, samples, TraderPriceIndex.priceOf(item));
        CACHE.put(item, stats);
        return stats;
    }

    /** Drops every cached result; called after any offer changes. */
    public static synchronized void invalidate() {
        CACHE.clear();
    }
}
