package syvilor.flea;

import java.util.Locale;

/**
 * One browse request: a zero-based page, the filters and the sort order. A null sub-category
 * means no bucket filter; an empty item id means no item filter.
 */
public record FleaQuery(int page, int pageSize, String search, FleaCategory category,
                        FleaSubCategory subCategory, String itemId, FleaSortMode sort) {

    private static final int MAX_PAGE_SIZE = 50;
    private static final int MAX_SEARCH_LENGTH = 64;

    /** The same query with client values made safe: page at least 0, page size 1..50, search trimmed and lower-cased. */
    public FleaQuery sanitized() {
        String needle = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        if (needle.length() > MAX_SEARCH_LENGTH) needle = needle.substring(0, MAX_SEARCH_LENGTH);
        return new FleaQuery(
                Math.max(0, page),
                Math.max(1, Math.min(pageSize, MAX_PAGE_SIZE)),
                needle,
                category == null ? FleaCategory.ALL : category,
                subCategory,
                itemId == null ? "" : itemId,
                sort == null ? FleaSortMode.PRICE_ASC : sort);
    }
}
