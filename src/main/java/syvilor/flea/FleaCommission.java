/*
 * Computes the listing fee a seller pays: the base fee from FleaConfig, cut by 30% when the
 * player's hideout has its Intelligence Center at level 3 or higher. A null player, or one with no
 * hideout data, pays the full base fee.
 */
package syvilor.flea;

import syvilor.attachments.ModAttachments;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;

import net.minecraft.server.level.ServerPlayer;

/**
 * Listing-fee discount granted by the Intelligence Center hideout module.
 */
public final class FleaCommission {

    private static final int DISCOUNT_LEVEL = 3;
    private static final double DISCOUNT = 0.30;

    private FleaCommission() {}

    public static long feeFor(ServerPlayer player, long pricePerUnit, int quantity) {
        long base = FleaConfig.listingFee(pricePerUnit, quantity);
        if (!hasDiscount(player)) return base;
        // The discounted fee is rounded and floored at 1, so a base of 1000 gives 700, and a base
        // of 0 or 1 gives 1; the undiscounted branch above has no such floor.
        return Math.max(1L, Math.round(base * (1.0 - DISCOUNT)));
    }

    private static boolean hasDiscount(ServerPlayer player) {
        if (player == null) return false;
        HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());
        return hideout != null
            && hideout.getModuleLevel(HideoutModuleType.INTELLIGENCE_CENTER) >= DISCOUNT_LEVEL;
    }
}
