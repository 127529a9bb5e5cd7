package syvilor.grant;

/**
 * One pending server-granted item delivery for this player.
 *
 * @param id          grant id
 * @param itemType    kind of item the grant names
 * @param itemKey     item resource location, or {@link GrantDelivery#COIN_ITEM_KEY} for currency
 * @param quantity    how many to grant
 * @param displayName resolved display name (may be null/blank - callers fall back to the key)
 */
public record PendingGrant(
    String id,
    String itemType,
    String itemKey,
    int quantity,
    String displayName
) {
    /** Human-readable stash-delivery line: "{name} x{qty}". */
    public String label() {
        // A null or blank display name falls back to the raw key, for example "bss_coin x500".
        String name = (displayName == null || displayName.isBlank()) ? itemKey : displayName;
        return name + " x" + quantity;
    }
}
