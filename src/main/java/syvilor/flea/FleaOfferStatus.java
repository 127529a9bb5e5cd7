package syvilor.flea;

/**
 * Lifecycle of a flea offer. Only ACTIVE offers can be bought or cancelled. Saved by constant
 * name.
 */
public enum FleaOfferStatus {
    ACTIVE,
    SOLD,
    EXPIRED,
    CANCELLED
}
