/*
 * Pairs each browse order with a label, a translation key and a comparator over offers, and maps
 * stored or sent names back to a mode, with PRICE_ASC as the fallback.
 */
package syvilor.flea;

import java.util.Comparator;
import java.util.Locale;

/**
 * Browse sort orders, cycled by the sort button in declaration order.
 */
public enum FleaSortMode {
    PRICE_ASC("Price (lowest)", Comparator.comparingLong(FleaOffer::getPricePerUnit)),
    PRICE_DESC("Price (highest)", Comparator.comparingLong(FleaOffer::getPricePerUnit).reversed()),
    NEWEST("Newest", Comparator.comparingLong(FleaOffer::getCreatedAt).reversed()),
    /**
     * Compares display names as plain strings, so the order is case-sensitive and a renamed stack
     * sorts by its custom name.
     */
    NAME("Name", Comparator.comparing(offer -> offer.getUnitPrototype().getHoverName().getString()));

    private final String label;
    private final Comparator<FleaOffer> comparator;

    FleaSortMode(String label, Comparator<FleaOffer> comparator) {
        this.label = label;
        this.comparator = comparator;
    }

    public Comparator<FleaOffer> comparator() {
        return comparator;
    }

    public String label() {
        return label;
    }

    public String translationKey() {
        return "ui.syvilor.flea.sort." + name().toLowerCase(Locale.ROOT);
    }

    /** The constant with this name, or PRICE_ASC for an unknown name. */
    public static FleaSortMode byName(String name) {
        // A null name matches no constant and also falls back to PRICE_ASC.
        for (FleaSortMode mode : values()) {
            if (mode.name().equals(name)) return mode;
        }
        return PRICE_ASC;
    }
}
