package syvilor.trade;

import syvilor.gui.trade.TraderData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/**
 * The most any trader pays in roubles for an item, from the traders' buy offers. Built on first
 * use and dropped by {@link #invalidate()} when the trader list is rebuilt.
 */
public final class TraderPriceIndex {

    private static Map<Item, Long> prices;

    private TraderPriceIndex() {}

    /** Rouble price for one unit, 0 when no trader buys the item for roubles. */
    public static synchronized long priceOf(Item item) {
        if (prices == null) {
            Map<Item, Long> built = new HashMap<>();
            for (TraderData.Trader trader : TraderData.getAll()) {
                for (TraderData.Offer offer : trader.buys()) {
                    if (offer.currency() != TraderData.Currency.RUB) continue;
                    built.merge(offer.item().get(), (long) offer.priceRubles(), Math::max);
                }
            }
            prices = built;
        }
        return prices.getOrDefault(item, 0L);
    }

    public static synchronized void invalidate() {
        prices = null;
    }
}
