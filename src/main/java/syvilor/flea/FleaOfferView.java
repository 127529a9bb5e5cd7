package syvilor.flea;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * What a client is shown of one offer: a copy of the unit, the seller's name, price, units left,
 * time left and whether the viewer is the seller.
 */
public record FleaOfferView(UUID offerId, String sellerName, ItemStack displayStack, int quantity,
                            long pricePerUnit, long totalPrice, long remainingMillis,
                            FleaOfferStatus status, boolean ownOffer) {

    public static FleaOfferView of(FleaOffer offer, UUID viewer, long now) {
        return new FleaOfferView(
                offer.getOfferId(),
                offer.getSellerName(),
                offer.copyUnit(1),
                offer.getQuantity(),
                offer.getPricePerUnit(),
                FleaConfig.totalPrice(offer.getPricePerUnit(), offer.getQuantity()),
                Math.max(0L, offer.getExpiresAt() - now),
                offer.getStatus(),
                offer.getSellerUuid().equals(viewer));
    }
}
