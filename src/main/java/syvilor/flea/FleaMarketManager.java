/*
 * Server-side flea market operations that sit between player requests and the persisted
 * FleaMarketData; each read and each mutation takes the same lock before touching that data.
 * Mutating calls first pass a per-player 250 ms gate, and listing and buying also pass the
 * level-15 gate, before validation happens under the lock. Items and roubles then move between the
 * player's stash grid and the market, and the client gets a full stash resend where the stash
 * changed. Sale proceeds and cancelled or expired units are parked in FleaMarketData until
 * claimBalance or claimReturn moves them into the stash. sweepExpired turns overdue offers into
 * returns and prunes old finished ones.
 */
package syvilor.flea;

import syvilor.attachments.ModAttachments;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.money.StashWallet;
import syvilor.network.flea.FleaPacketHandler;
import syvilor.network.flea.FleaResultPacket;
import syvilor.network.flea.FleaSoldPacket;
import syvilor.network.stash.StashFullPacket;
import syvilor.network.stash.StashSync;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;
import syvilor.util.CreativeBypass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Flea market core logic. Every mutation and read holds one global lock, so a browse, a purchase,
 * and a cancellation can never interleave. The listing fee is not refunded on cancel/expiry, sale
 * proceeds land in a pending balance claimed later, and cancelled/expired items return through a
 * server-side return queue; new listings are blocked while 100 or more returns are unclaimed.
 */
public final class FleaMarketManager {

    /**
     * Writes one [FLEA] audit line per create, buy, cancel, balance claim, returned entry and
     * expiry.
     */
    private static final Logger LOGGER = LogManager.getLogger();

    /** Global flea lock shared by all mutations and reads. */
    private static final Object LOCK = new Object();

    /** uuid -> lastActionMillis, best-effort anti-spam. */
    private static final Map<UUID, Long> LAST_ACTION = new HashMap<>();
    /** uuid -> lastReadMillis, anti-spam for browse/my-offers refreshes. */
    private static final Map<UUID, Long> LAST_READ = new HashMap<>();

    private FleaMarketManager() {}

    /**
     * page is the zero-based page actually returned, which can be lower than requested, and
     * totalPages is at least 1 even when nothing matches.
     */
    public record BrowseResult(List<FleaOfferView> rows, int page, int totalPages, int totalResults) {}

    /**
     * Search active buyable offers matching the query filters, sorted by the query's sort order
     * and cut to the requested page.
     */
    public static BrowseResult browse(MinecraftServer server, UUID viewer, FleaQuery query0) {
        // Every filter below reads the sanitized query, never query0; matchesSearch expects the
        // search text to be lowercased by this point.
        FleaQuery query = query0.sanitized();
        // The time is read once, so every offer is judged against the same instant.
        long now = System.currentTimeMillis();
        synchronized (LOCK) {
            FleaMarketData data = FleaMarketData.get(server);
            List<FleaOffer> matches = new ArrayList<>();
            // Full scan of all stored offers: an offer must be buyable at now and pass each
            // filter, and a null subCategory or an empty itemId or search skips that filter.
            for (FleaOffer offer : data.offers().values()) {
                if (!offer.isBuyable(now)) continue;
                ItemStack unit = offer.getUnitPrototype();
                if (!query.category().matches(unit)) continue;
                if (query.subCategory() != null && !query.subCategory().matches(unit)) continue;
                if (!query.itemId().isEmpty() && !itemId(unit).equals(query.itemId())) continue;
                if (!query.search().isEmpty() && !matchesSearch(offer, query.search())) continue;
                matches.add(offer);
            }
            matches.sort(query.sort().comparator());

            int totalResults = matches.size();
            int pageSize = query.pageSize();
            // Ceiling division, which assumes pageSize > 0: 45 results at 20 per page gives (45 +
            // 19) / 20 = 3 pages, and 0 results still gives 1.
            int totalPages = Math.max(1, (totalResults + pageSize - 1) / pageSize);
            // Out-of-range pages are clamped to the last one, so asking for page 7 of 3 returns
            // page index 2.
            int page = Math.min(query.page(), totalPages - 1);
            // With page 2, size 20 and 45 results, from = 40 and to = 45, so the last page holds 5
            // rows.
            int from = Math.min(page * pageSize, totalResults);
            int to = Math.min(totalResults, from + pageSize);
            List<FleaOfferView> rows = new ArrayList<>();
            // The views are built while the lock is still held, so they reflect one consistent
            // state of the offers.
            for (FleaOffer offer : matches.subList(from, to)) {
                rows.add(FleaOfferView.of(offer, viewer, now));
            }
            return new BrowseResult(rows, page, totalPages, totalResults);
        }
    }

    /**
     * Case-insensitive search by full or short item name. {@code needle} must already be
     * lowercased.
     */
    private static boolean matchesSearch(FleaOffer offer, String needle) {
        ItemStack unit = offer.getUnitPrototype();
        // Lowercasing uses Locale.ROOT, so case folding does not depend on the server's default
        // locale.
        String name = unit.getHoverName().getString().toLowerCase(Locale.ROOT);
        if (name.contains(needle)) return true;
        // Items without a registered short name only match by their hover name.
        String shortName = ItemShortNameRegistry.getShortName(unit);
        return shortName != null && shortName.toLowerCase(Locale.ROOT).contains(needle);
    }

    /** A player's offers, newest first. */
    public static List<FleaOfferView> myOffers(MinecraftServer server, UUID seller) {
        long now = System.currentTimeMillis();
        synchronized (LOCK) {
            FleaMarketData data = FleaMarketData.get(server);
            List<FleaOffer> offers = data.offersOf(seller);
            // Sorted by creation time in descending order, so the newest listing comes first.
            offers.sort(Comparator.comparingLong(FleaOffer::getCreatedAt).reversed());
            List<FleaOfferView> rows = new ArrayList<>(offers.size());
            for (FleaOffer offer : offers) {
                // The seller is passed as the viewer, so each row is built from the owner's point
                // of view.
                rows.add(FleaOfferView.of(offer, seller, now));
            }
            return rows;
        }
    }

    public static long pendingBalance(MinecraftServer server, UUID seller) {
        synchronized (LOCK) {
            return FleaMarketData.get(server).getPendingBalance(seller);
        }
    }

    public static List<FleaReturnEntry> returns(MinecraftServer server, UUID player) {
        synchronized (LOCK) {
            // The list is copied under the lock, so callers can iterate it afterwards; the entry
            // objects inside are the ones FleaMarketData holds.
            return new ArrayList<>(FleaMarketData.get(server).getReturns(player));
        }
    }

    /** Informational price stats for the selected item. */
    public static FleaPriceService.PriceStats priceStats(MinecraftServer server, ItemStack prototype) {
        synchronized (LOCK) {
            // Stats are computed from the offer data while the lock blocks concurrent changes.
            return FleaPriceService.statsFor(FleaMarketData.get(server), prototype, System.currentTimeMillis());
        }
    }

    // ---- create offer ----------------------------------------------------------------

    /**
     * List {@code quantity} units of the stash item at (gridX, gridY). The seller is charged the
     * listing fee (lost on cancel/expiry) and the items are taken out of the stash into the offer.
     */
    public static FleaResult createOffer(ServerPlayer seller, int gridX, int gridY,
                                         int quantity, long pricePerUnit, int durationHours) {
        // Guards run in order; a call that passes the rate check has already used up its 250 ms
        // window, even if a later check rejects it.
        if (!rateLimitOk(seller)) return FleaResult.fail("Slow down");
        if (!meetsLevel(seller)) return FleaResult.fail(lockedMessage());
        // Listing is refused while the seller is in a raid dimension.
        if (RaidGameplayEvents.isRaidDimension(seller.level())) return FleaResult.fail("You cannot list items while in a raid");
        // Accepted ranges are 1..9999 units and 1..1,000,000,000 roubles per unit.
        if (quantity <= 0 || quantity > 9999) return FleaResult.fail("Invalid quantity");
        if (pricePerUnit <= 0 || pricePerUnit > 1_000_000_000L) return FleaResult.fail("Invalid price");

        StashData stashData = seller.getData(ModAttachments.STASH.get());
        if (stashData == null) return FleaResult.fail("No stash");
        GridInventory stash = stashData.getStash();
        long now = System.currentTimeMillis();

        synchronized (LOCK) {
            FleaMarketData data = FleaMarketData.get(seller.server);

            // Offer slots come from cumulative sales, so a seller with N active offers and N
            // unlocked slots is refused before anything is taken.
            int active = data.countActiveOffers(seller.getUUID(), now);
            int slots = FleaRep.unlockedSlots(data.getTotalSales(seller.getUUID()));
            if (active >= slots) {
                // The third argument is a machine-readable reason code sent alongside the text.
                return new FleaResult(false, slotLimitMessage(data, seller.getUUID(), active, slots),
                    "FLEA_SLOT_LIMIT_REACHED");
            }
            // Listing is blocked once 100 or more return entries are waiting for the seller to
            // claim.
            if (data.getReturns(seller.getUUID()).size() >= 100) {
                return FleaResult.fail("Claim your returned items first");
            }

            // The grid cell may be any cell the item covers; it is resolved to the placed item
            // there.
            PlacedItem placed = stash.getItemAt(gridX, gridY);
            if (placed == null) return FleaResult.fail("No item in that slot");
            ItemStack clicked = placed.getItem().getStack();
            // Items that fail FleaMarketRules are refused, and the rules supply the reason shown
            // to the player.
            if (!FleaMarketRules.canSell(clicked, seller.registryAccess())) {
                return FleaResult.fail(FleaMarketRules.rejectionReason(clicked, seller.registryAccess()));
            }
            // Stock is counted before the fee is charged, so a short stash costs the seller
            // nothing.
            if (FleaEscrow.countMatching(stash, gridX, gridY) < quantity) {
                return FleaResult.fail("Not enough of that item");
            }

            // Listing fee is charged up front and not refunded.
            long fee = FleaCommission.feeFor(seller, pricePerUnit, quantity);
            // The fee is taken before any item; if the wallet cannot cover it, the stash is
            // untouched.
            if (!StashWallet.withdraw(stash, fee)) return FleaResult.fail("You cannot afford the listing fee");

            // Takes quantity matching units out of the stash and returns a prototype stack for the
            // offer, or null if that failed.
            ItemStack unit = FleaEscrow.withdrawMatching(stash, gridX, gridY, quantity);
            if (unit == null) {
                // Shouldn't happen (countMatching was sufficient under the same lock) - unwind the fee.
                StashWallet.deposit(stash, fee);
                return FleaResult.fail("Could not take the item from your stash");
            }

            // The offer gets a random id, the seller's current profile name and an expiry of now
            // plus the configured duration, and it starts ACTIVE.
            FleaOffer offer = new FleaOffer(UUID.randomUUID(), seller.getUUID(),
                seller.getGameProfile().getName(), unit, quantity, pricePerUnit,
                now, now + FleaConfig.durationMillis(durationHours), FleaOfferStatus.ACTIVE);
            data.addOffer(offer);
            // Cached price statistics are dropped, so the new listing shows up in the next stats
            // request.
            FleaPriceService.invalidate();
            // Both roubles and items left the stash, so the client gets the whole stash again.
            StashSync.sendFull(seller, stashData);
            LOGGER.info("[FLEA] CREATE seller={} offer={} item={} qty={} price={} fee={}",
                seller.getUUID(), offer.getOfferId(), itemId(unit), quantity, pricePerUnit, fee);
            return FleaResult.ok("Offer listed");
        }
    }

    // ---- buy offer --------------------------------------------------------------------

    /**
     * Buy {@code quantity} units from an offer. The items go into the buyer's stash, the total
     * price is taken from the buyer's wallet and added to the seller's pending balance.
     */
    public static FleaResult buyOffer(ServerPlayer buyer, UUID offerId, int quantity) {
        // Same guard order as createOffer: rate gate, market level, then argument checks, all
        // before the lock is taken.
        if (!rateLimitOk(buyer)) return FleaResult.fail("Slow down");
        if (!meetsLevel(buyer)) return FleaResult.fail(lockedMessage());
        if (offerId == null) return FleaResult.fail("Unknown offer");
        if (quantity <= 0 || quantity > 9999) return FleaResult.fail("Invalid quantity");

        StashData stashData = buyer.getData(ModAttachments.STASH.get());
        if (stashData == null) return FleaResult.fail("No stash");
        GridInventory stash = stashData.getStash();
        long now = System.currentTimeMillis();

        synchronized (LOCK) {
            FleaMarketData data = FleaMarketData.get(buyer.server);
            FleaOffer offer = data.getOffer(offerId);
            if (offer == null) return FleaResult.fail("Offer no longer exists");
            // Status and expiry are checked separately: an offer still ACTIVE but past its expiry,
            // not yet swept, is refused here.
            if (offer.getStatus() != FleaOfferStatus.ACTIVE) return FleaResult.fail("Offer is no longer active");
            if (offer.isExpired(now)) return FleaResult.fail("Offer has expired");
            if (offer.getSellerUuid().equals(buyer.getUUID())) return FleaResult.fail("You cannot buy your own offer");
            // Some items have their own level requirement on top of the market unlock, and
            // creative bypass skips it.
            int required = FleaBuyRules.requiredLevel(offer.getUnitPrototype());
            if (!CreativeBypass.unlocked(buyer) && levelOf(buyer) < required) {
                return FleaResult.fail("You must be level " + required + " to buy this item");
            }
            if (offer.getQuantity() < quantity) return FleaResult.fail("Not enough units left");

            // A non-positive total from FleaConfig.totalPrice is rejected before any wallet or
            // stash change.
            long total = FleaConfig.totalPrice(offer.getPricePerUnit(), quantity);
            if (total <= 0) return FleaResult.fail("Invalid price");
            // Only the balance is checked here; the money is taken after the items are placed.
            if (!StashWallet.has(stash, total)) return FleaResult.fail("Not enough roubles");

            // Items go in first: if they cannot all be deposited, nobody pays.
            if (!FleaEscrow.deposit(stash, offer.getUnitPrototype(), quantity)) {
                // Tells the client the stash is full, tagged with the source "flea_buy".
                StashFullPacket.send(buyer, "flea_buy");
                return FleaResult.fail("Not enough room in your stash");
            }
            // The withdrawal comes after the deposit, so a failed deposit leaves the wallet
            // untouched.
            if (!StashWallet.withdraw(stash, total)) {
                // Unreachable (balance checked under the same lock); unwind the items.
                removeUnitsFromStash(stash, offer.getUnitPrototype(), quantity);
                return FleaResult.fail("Not enough roubles");
            }
            // The offer shrinks by the bought amount and becomes SOLD when it reaches zero, which
            // removes it from browse results.
            offer.setQuantity(offer.getQuantity() - quantity);
            if (offer.getQuantity() <= 0) offer.setStatus(FleaOfferStatus.SOLD);
            // Proceeds go to the seller's pending balance rather than their stash, so the seller
            // need not be online and claims later via claimBalance.
            data.addPendingBalance(offer.getSellerUuid(), total);
            notifySellerSold(buyer.server, offer.getSellerUuid(), offer.getUnitPrototype(), quantity, total);
            // Cumulative sales are read before and after adding this sale, so a newly unlocked
            // offer slot can be detected and announced.
            long repBefore = data.getTotalSales(offer.getSellerUuid());
            long repAfter = data.addTotalSales(offer.getSellerUuid(), total);
            if (FleaRep.crossedThreshold(repBefore, repAfter)) {
                notifySlotUnlocked(buyer.server, offer.getSellerUuid(), repBefore, repAfter);
            }
            // Offer quantity and status were changed on the object directly, so the data is marked
            // dirty to be saved.
            data.setDirty();
            FleaPriceService.invalidate();
            StashSync.sendFull(buyer, stashData);
            LOGGER.info("[FLEA] BUY buyer={} seller={} offer={} item={} qty={} total={}",
                buyer.getUUID(), offer.getSellerUuid(), offer.getOfferId(),
                itemId(offer.getUnitPrototype()), quantity, total);
            return FleaResult.ok("Purchase complete");
        }
    }

    /** Remove {@code quantity} equivalent units from the stash (rollback for a failed charge). */
    private static void removeUnitsFromStash(GridInventory stash, ItemStack prototype, int quantity) {
        // Removes units that match the prototype by item and components: with need 5 and matching
        // stacks of 3 and 4, the first is removed and the second drops to 2.
        int need = quantity;
        // Iterates over a copy because removeItem changes the stash's item list during the loop.
        for (PlacedItem placed : new ArrayList<>(stash.getItems())) {
            if (need <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (!ItemStack.isSameItemSameComponents(stack, prototype)) continue;
            int take = Math.min(stack.getCount(), need);
            need -= take;
            // A stack that is fully consumed is removed from the grid instead of being left with
            // count 0.
            if (take >= stack.getCount()) {
                stash.removeItem(placed);
            } else {
                stack.setCount(stack.getCount() - take);
            }
        }
    }

    // ---- cancel offer ----------------------------------------------------------------

    /**
     * Seller cancels their own active offer. Remaining units become a return-queue entry (claim via
     * MY OFFERS); the listing fee is lost.
     */
    public static FleaResult cancelOffer(ServerPlayer seller, UUID offerId) {
        if (!rateLimitOk(seller)) return FleaResult.fail("Slow down");
        // Cancelling has no level gate, only the rate limit and an ownership check.
        if (offerId == null) return FleaResult.fail("Unknown offer");
        long now = System.currentTimeMillis();
        synchronized (LOCK) {
            FleaMarketData data = FleaMarketData.get(seller.server);
            FleaOffer offer = data.getOffer(offerId);
            if (offer == null) return FleaResult.fail("Offer no longer exists");
            if (!offer.getSellerUuid().equals(seller.getUUID())) return FleaResult.fail("That is not your offer");
            if (offer.getStatus() != FleaOfferStatus.ACTIVE) return FleaResult.fail("Offer is no longer active");

            // The remaining count is read before it is zeroed, because the return entry needs it.
            int remaining = offer.getQuantity();
            offer.setStatus(FleaOfferStatus.CANCELLED);
            offer.setQuantity(0);
            if (remaining > 0) {
                // The return entry holds a single-unit copy as its prototype plus the remaining
                // count, and is claimed later via claimReturn.
                data.addReturn(seller.getUUID(), new FleaReturnEntry(UUID.randomUUID(),
                    offer.copyUnit(1), remaining, now, "CANCELLED"));
            }
            data.setDirty();
            // Cached price statistics are dropped because the offer no longer counts as active.
            FleaPriceService.invalidate();
            LOGGER.info("[FLEA] CANCEL seller={} offer={} item={} qty={}",
                seller.getUUID(), offerId, itemId(offer.getUnitPrototype()), remaining);
            return FleaResult.ok("Offer cancelled - claim the item in MY OFFERS");
        }
    }

    // ---- claim balance ----------------------------------------------------------------

    /**
     * Move the pending proceeds into the seller's wallet. Claims whatever fits; the rest stays
     * pending and is reported.
     */
    public static FleaResult claimBalance(ServerPlayer player) {
        // Claiming the balance has no level check, only the rate limit.
        if (!rateLimitOk(player)) return FleaResult.fail("Slow down");
        StashData stashData = player.getData(ModAttachments.STASH.get());
        if (stashData == null) return FleaResult.fail("No stash");
        GridInventory stash = stashData.getStash();
        synchronized (LOCK) {
            FleaMarketData data = FleaMarketData.get(player.server);
            long pending = data.getPendingBalance(player.getUUID());
            if (pending <= 0) return FleaResult.fail("Nothing to claim");
            // deposit returns what did not fit: with 500000 pending and room for 300000, claimed
            // is 300000 and 200000 stays pending.
            long notClaimed = StashWallet.deposit(stash, pending);
            long claimed = pending - notClaimed;
            data.setPendingBalance(player.getUUID(), notClaimed);
            StashSync.sendFull(player, stashData);
            LOGGER.info("[FLEA] CLAIM player={} claimed={} leftover={}", player.getUUID(), claimed, notClaimed);
            if (notClaimed > 0) {
                StashFullPacket.send(player, "flea_balance");
            }
            // If nothing fit, the pending balance is left as it was and the call reports failure.
            if (claimed <= 0) return FleaResult.fail("No room in your stash");
            return notClaimed > 0
                ? FleaResult.ok("Claimed " + claimed + " RUB - stash full, rest kept")
                : FleaResult.ok("Claimed " + claimed + " RUB");
        }
    }

    // ---- claim return entry -------------------------------------------------------------

    /**
     * Return items from a return-queue entry (or every entry of the player when {@code entryId} is
     * null) into the stash. Partial fills deduct what moved and keep the remainder.
     */
    public static FleaResult claimReturn(ServerPlayer player, UUID entryId) {
        if (!rateLimitOk(player)) return FleaResult.fail("Slow down");
        StashData stashData = player.getData(ModAttachments.STASH.get());
        if (stashData == null) return FleaResult.fail("No stash");
        GridInventory stash = stashData.getStash();
        synchronized (LOCK) {
            FleaMarketData data = FleaMarketData.get(player.server);
            // targets is a separate list because removeReturn changes the player's live return
            // list during the loop below.
            List<FleaReturnEntry> entries = data.getReturns(player.getUUID());
            if (entries.isEmpty()) return FleaResult.fail("Nothing to return");

            List<FleaReturnEntry> targets = new ArrayList<>();
            // A null entryId claims every entry; an unknown id fails without touching the stash.
            if (entryId == null) {
                targets.addAll(entries);
            } else {
                for (FleaReturnEntry entry : entries) {
                    if (entry.getEntryId().equals(entryId)) targets.add(entry);
                }
                if (targets.isEmpty()) return FleaResult.fail("Nothing to return");
            }

            int totalReturned = 0;
            for (FleaReturnEntry entry : targets) {
                // depositPartial places as many units as fit and returns that count; an entry with
                // no room is skipped whole.
                int moved = FleaEscrow.depositPartial(stash, entry.getUnitPrototype(), entry.getQuantity());
                if (moved <= 0) continue;
                totalReturned += moved;
                // A fully placed entry is removed, and a partly placed one keeps its remainder by
                // editing the entry in place.
                if (moved >= entry.getQuantity()) {
                    data.removeReturn(player.getUUID(), entry.getEntryId());
                } else {
                    entry.setQuantity(entry.getQuantity() - moved);
                }
                LOGGER.info("[FLEA] RETURN player={} entry={} item={} qty={}",
                    player.getUUID(), entry.getEntryId(), itemId(entry.getUnitPrototype()), moved);
            }
            // The data is marked dirty even when nothing moved, since entries may have been
            // changed above.
            data.setDirty();
            StashSync.sendFull(player, stashData);
            // anyLeft looks at all of the player's entries, not just the targeted ones, so the
            // stash-full notice is sent while any entry remains.
            boolean anyLeft = !data.getReturns(player.getUUID()).isEmpty();
            if (totalReturned <= 0 || anyLeft) {
                StashFullPacket.send(player, "flea_return");
            }
            if (totalReturned <= 0) return FleaResult.fail("Not enough room in your stash");
            return FleaResult.ok("Returned " + totalReturned + " item(s)");
        }
    }

    // ---- sweep ----------------------------------------------------------------------------

    /**
     * Expire stale active offers (their unsold units queue for return, the listing fee stays gone)
     * and prune inactive, empty offers more than two days past their expiry.
     */
    public static void sweepExpired(MinecraftServer server) {
        long now = System.currentTimeMillis();
        synchronized (LOCK) {
            FleaMarketData data = FleaMarketData.get(server);
            boolean changed = false;
            // Only ACTIVE offers past their expiry change; their status and quantity are edited in
            // place, so the offer map itself is not changed in this loop.
            for (FleaOffer offer : data.offers().values()) {
                if (offer.getStatus() != FleaOfferStatus.ACTIVE) continue;
                if (!offer.isExpired(now)) continue;
                // Unsold units become an EXPIRED return entry; an offer already at zero units just
                // changes status.
                int remaining = offer.getQuantity();
                offer.setStatus(FleaOfferStatus.EXPIRED);
                offer.setQuantity(0);
                changed = true;
                if (remaining > 0) {
                    data.addReturn(offer.getSellerUuid(), new FleaReturnEntry(UUID.randomUUID(),
                        offer.copyUnit(1), remaining, now, "EXPIRED"));
                }
                LOGGER.info("[FLEA] EXPIRE seller={} offer={} item={} qty={}",
                    offer.getSellerUuid(), offer.getOfferId(), itemId(offer.getUnitPrototype()), remaining);
            }
            // Ids are collected first and removed afterwards, so the offer map is not changed
            // while it is iterated.
            List<UUID> prune = new ArrayList<>();
            for (FleaOffer offer : data.offers().values()) {
                if (offer.getStatus() == FleaOfferStatus.ACTIVE) continue;
                // 172800000 ms is 48 hours: an empty offer that expired at noon is pruned once the
                // sweep runs after noon two days later.
                if (offer.getQuantity() <= 0 && now - offer.getExpiresAt() > 172800000L) {
                    prune.add(offer.getOfferId());
                }
            }
            for (UUID id : prune) {
                data.removeOffer(id);
                changed = true;
            }
            // The data is marked dirty and the price cache dropped only when this sweep expired or
            // pruned something.
            if (changed) {
                data.setDirty();
                FleaPriceService.invalidate();
            }
        }
    }

    // ---- guards ------------------------------------------------------------------------------

    /** Best-effort anti-spam: at most one mutating flea action per 250ms per player. */
    private static boolean rateLimitOk(ServerPlayer player) {
        long now = System.currentTimeMillis();
        // This map has its own monitor, separate from the market lock, so the rate check never
        // waits for market work.
        synchronized (LAST_ACTION) {
            Long last = LAST_ACTION.get(player.getUUID());
            // Measured from the last accepted action: actions at 0 ms and 200 ms, then the second
            // is refused, and one at 260 ms passes.
            if (last != null && now - last < 250L) return false;
            LAST_ACTION.put(player.getUUID(), now);
            return true;
        }
    }

    /** Explains an offer-slot block and how much flea rep unlocks the next slot. */
    private static String slotLimitMessage(FleaMarketData data, UUID seller, int active, int slots) {
        String base = "Sell slots full (" + active + "/" + slots + ")";
        long nextNeeded = FleaRep.nextSlotAtRub(data.getTotalSales(seller));
        // A non-positive value from nextSlotAtRub leaves out the hint about the next slot.
        if (nextNeeded <= 0) return base;
        // String.format without a Locale uses the server's default locale, so the decimal
        // separator can differ.
        return base + " - reach " + String.format("%.2f", FleaRep.of(nextNeeded))
            + " flea rep to unlock another";
    }

    /** "SOLD" toast to the seller when online. */
    private static void notifySellerSold(MinecraftServer server, UUID seller,
                                         ItemStack unit, int quantity, long total) {
        // Offline sellers get no toast, but their pending balance and sales still update in
        // buyOffer.
        ServerPlayer online = server.getPlayerList().getPlayer(seller);
        if (online == null) return;
        PacketDistributor.sendToPlayer(online, new FleaSoldPacket(unit.getHoverName().getString(), quantity, total));
    }

    /** "Sell slot unlocked" feedback for the seller when online. */
    private static void notifySlotUnlocked(MinecraftServer server, UUID seller, long repBefore, long repAfter) {
        ServerPlayer online = server.getPlayerList().getPlayer(seller);
        if (online == null) return;
        // Shows the slot count before and after this sale, for example "max offers 3 -> 4".
        String msg = "Sell slot unlocked - flea rep "
            + String.format("%.2f", FleaRep.of(repAfter))
            + ", max offers " + FleaRep.unlockedSlots(repBefore) + " -> " + FleaRep.unlockedSlots(repAfter);
        PacketDistributor.sendToPlayer(online, new FleaResultPacket(true, msg));
        // Resends the account data so the client's slot count matches the new reputation.
        FleaPacketHandler.sendAccount(online);
    }

    /** Unlocked offer-slot count for a player (account packet). */
    public static int unlockedSlots(MinecraftServer server, UUID player) {
        // Reads cumulative sales under the lock, so the count matches the one createOffer uses.
        synchronized (LOCK) {
            return FleaRep.unlockedSlots(FleaMarketData.get(server).getTotalSales(player));
        }
    }

    /** Cumulative flea sales rouble-value for a player (drives the sell-slot reputation). */
    public static long totalSales(MinecraftServer server, UUID player) {
        synchronized (LOCK) {
            return FleaMarketData.get(server).getTotalSales(player);
        }
    }

    /** Active offer count for a player (account packet). */
    public static int activeOffers(MinecraftServer server, UUID player) {
        // Uses the current time, so offers that expired but have not been swept yet are judged by
        // countActiveOffers against that time.
        synchronized (LOCK) {
            return FleaMarketData.get(server).countActiveOffers(player, System.currentTimeMillis());
        }
    }

    public static boolean meetsLevel(ServerPlayer player) {
        // Creative bypass skips the level-15 requirement, which is the same threshold named in
        // lockedMessage.
        return CreativeBypass.unlocked(player)
            || levelOf(player) >= 15;
    }

    private static int levelOf(ServerPlayer player) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // A player without reputation data counts as level 1, which fails the level-15 gate.
        return rep != null ? rep.getLevel() : 1;
    }

    private static String lockedMessage() {
        return "The flea market unlocks at level 15";
    }

    /** Anti-spam for read packets (browse/my-offers refresh), ~5 reads/sec per player. */
    public static boolean readAllowed(UUID player) {
        long now = System.currentTimeMillis();
        synchronized (LAST_READ) {
            Long last = LAST_READ.get(player);
            // Reads use a 200 ms window, stored apart from the 250 ms action window, so browsing
            // does not use up a player's next action.
            if (last != null && now - last < 200L) return false;
            LAST_READ.put(player, now);
            return true;
        }
    }

    public static void forgetPlayer(UUID player) {
        // Clearing both timestamps lets this player's next action and next read pass at once.
        synchronized (LAST_ACTION) { LAST_ACTION.remove(player); }
        synchronized (LAST_READ) { LAST_READ.remove(player); }
    }

    private static String itemId(ItemStack stack) {
        // Returns the item's registry key as text, such as "minecraft:stone", which is used for
        // itemId filtering and log lines.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
