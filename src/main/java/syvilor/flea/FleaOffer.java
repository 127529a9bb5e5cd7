/*
 * Describes one listing and how it is stored: a one-unit prototype, the unit price, creation and
 * expiry times, and a quantity and status that can change. Buyability combines status, the expiry
 * check and remaining quantity. save and load write every field to a compound tag, turning a
 * missing item into null and an unknown status into EXPIRED.
 */
package syvilor.flea;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * One listing: {@code quantity} units identical to the unit prototype (a one-item stack), each
 * sold at {@code pricePerUnit}. Quantity and status change as units are bought, and on cancel or
 * expiry.
 */
public class FleaOffer {

    private final UUID offerId;
    private final UUID sellerUuid;
    private final String sellerName;
    private final ItemStack unitPrototype;
    private int quantity;
    private final long pricePerUnit;
    private final long createdAt;
    private final long expiresAt;
    private FleaOfferStatus status;

    public FleaOffer(UUID offerId, UUID sellerUuid, String sellerName, ItemStack unit, int quantity,
                     long pricePerUnit, long createdAt, long expiresAt, FleaOfferStatus status) {
        this.offerId = offerId;
        this.sellerUuid = sellerUuid;
        this.sellerName = sellerName;
        // Copied down to one unit so later changes to the caller's stack do not reach the offer,
        // and every unit copy starts from a single item.
        this.unitPrototype = unit.copyWithCount(1);
        this.quantity = quantity;
        this.pricePerUnit = pricePerUnit;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.status = status;
    }

    public UUID getOfferId() { return offerId; }
    public UUID getSellerUuid() { return sellerUuid; }
    public String getSellerName() { return sellerName; }
    /**
     * This is the stored stack itself; copyUnit gives a stack that can be changed freely.
     */
    public ItemStack getUnitPrototype() { return unitPrototype; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public long getPricePerUnit() { return pricePerUnit; }
    public long getCreatedAt() { return createdAt; }
    public long getExpiresAt() { return expiresAt; }
    public FleaOfferStatus getStatus() { return status; }
    public void setStatus(FleaOfferStatus status) { this.status = status; }

    public boolean isExpired(long now) {
        // Expiry is inclusive: with expiresAt 5000 the offer is already expired at now 5000.
        return now >= expiresAt;
    }

    /** Active, not past its expiry and with units left. */
    public boolean isBuyable(long now) {
        // An ACTIVE offer with 0 units left, or one past expiry, is not buyable even though its
        // status still reads ACTIVE.
        return status == FleaOfferStatus.ACTIVE && !isExpired(now) && quantity > 0;
    }

    /** A new stack of {@code count} units, separate from the stored prototype. */
    public ItemStack copyUnit(int count) {
        return unitPrototype.copyWithCount(count);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", offerId);
        tag.putUUID("seller", sellerUuid);
        tag.putString("sellerName", sellerName);
        tag.put("unit", unitPrototype.save(registries));
        tag.putInt("quantity", quantity);
        tag.putLong("price", pricePerUnit);
        tag.putLong("created", createdAt);
        tag.putLong("expires", expiresAt);
        tag.putString("status", status.name());
        return tag;
    }

    /** Null when the stored item no longer exists. */
    public static FleaOffer load(CompoundTag tag, HolderLookup.Provider registries) {
        // parseOptional yields an empty stack instead of failing when the tag is missing or names
        // an unknown item.
        ItemStack unit = ItemStack.parseOptional(registries, tag.getCompound("unit"));
        if (unit.isEmpty()) return null;
        FleaOfferStatus status;
        try {
            status = FleaOfferStatus.valueOf(tag.getString("status"));
        } catch (IllegalArgumentException e) {
            // An unrecognised status name loads as EXPIRED, so such an offer is never buyable.
            status = FleaOfferStatus.EXPIRED;
        }
        return new FleaOffer(tag.getUUID("id"), tag.getUUID("seller"), tag.getString("sellerName"), unit,
                tag.getInt("quantity"), tag.getLong("price"), tag.getLong("created"), tag.getLong("expires"), status);
    }
}
