/*
 * Holds all flea market state as world saved data: offers keyed by id, each player's pending
 * proceeds and lifetime sales, and per-player queues of units to be returned. Each mutator calls
 * setDirty so the game writes the data on its next save. On save, balances, sales and returns are
 * flattened into one account record per player, and load rebuilds the maps from those records.
 * Zero balances and sales are not restored, and offers or returns whose item no longer parses are
 * skipped on load.
 */
package syvilor.flea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The whole flea market, saved with the overworld's data: offers, each seller's pending
 * proceeds and lifetime sales, and the return queues. FleaMarketManager holds its lock around
 * every use.
 */
public class FleaMarketData extends SavedData {

    /**
     * Key under which the overworld's data storage keeps this object; a different key finds no
     * saved data and starts an empty market.
     */
    private static final String NAME = "syvilor_flea_market";

    /**
     * Insertion-ordered, so listing order holds in memory and, because save writes and load
     * re-adds offers in map order, across restarts.
     */
    private final Map<UUID, FleaOffer> offers = new LinkedHashMap<>();
    private final Map<UUID, Long> pendingBalances = new HashMap<>();
    private final Map<UUID, Long> totalSales = new HashMap<>();
    /**
     * A player's list is removed once its last entry goes, so through these methods a present key
     * always maps to a non-empty list.
     */
    private final Map<UUID, List<FleaReturnEntry>> returns = new HashMap<>();

    public static FleaMarketData get(MinecraftServer server) {
        // Returns the stored instance, reading it with load on first use or creating an empty one
        // when nothing is saved; no data fixer type is given.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FleaMarketData::new, FleaMarketData::load, null), NAME);
    }

    /** Offers by id, in listing order. */
    public Map<UUID, FleaOffer> offers() {
        return offers;
    }

    public FleaOffer getOffer(UUID offerId) {
        return offers.get(offerId);
    }

    public void addOffer(FleaOffer offer) {
        offers.put(offer.getOfferId(), offer);
        setDirty();
    }

    public void removeOffer(UUID offerId) {
        // Removing an unknown id leaves the data unchanged and not dirty.
        if (offers.remove(offerId) != null) setDirty();
    }

    /** A new list of the seller's offers in any state. */
    public List<FleaOffer> offersOf(UUID seller) {
        List<FleaOffer> out = new ArrayList<>();
        for (FleaOffer offer : offers.values()) {
            if (offer.getSellerUuid().equals(seller)) out.add(offer);
        }
        return out;
    }

    /** Offers of the seller that still take a sell slot: active and not yet expired. */
    public int countActiveOffers(UUID seller, long now) {
        int count = 0;
        for (FleaOffer offer : offers.values()) {
            // An ACTIVE offer past its expiry stops counting before its status is changed: with
            // expiresAt 1000 and now 1000 it is skipped.
            if (offer.getSellerUuid().equals(seller) && offer.getStatus() == FleaOfferStatus.ACTIVE
                    && !offer.isExpired(now)) {
                count++;
            }
        }
        return count;
    }

    public long getPendingBalance(UUID player) {
        return pendingBalances.getOrDefault(player, 0L);
    }

    public void setPendingBalance(UUID player, long amount) {
        // A zero or negative amount removes the entry, so getPendingBalance reads it back as 0.
        if (amount <= 0) pendingBalances.remove(player);
        else pendingBalances.put(player, amount);
        setDirty();
    }

    public void addPendingBalance(UUID player, long amount) {
        // A negative amount withdraws: 500 pending plus -500 gives 0, which removes the entry.
        setPendingBalance(player, getPendingBalance(player) + amount);
    }

    public long getTotalSales(UUID player) {
        return totalSales.getOrDefault(player, 0L);
    }

    /** Adds to the lifetime sales and returns the new total. */
    public long addTotalSales(UUID player, long amount) {
        long total = getTotalSales(player) + amount;
        totalSales.put(player, total);
        setDirty();
        return total;
    }

    /** The player's queued returns, oldest first; an empty list when there are none. */
    public List<FleaReturnEntry> getReturns(UUID player) {
        // When entries exist this is the stored list itself; otherwise it is List.of(), which
        // cannot be added to, so new entries go through addReturn.
        return returns.getOrDefault(player, List.of());
    }

    public void addReturn(UUID player, FleaReturnEntry entry) {
        returns.computeIfAbsent(player, k -> new ArrayList<>()).add(entry);
        setDirty();
    }

    public void removeReturn(UUID player, UUID entryId) {
        List<FleaReturnEntry> list = returns.get(player);
        if (list == null) return;
        list.removeIf(entry -> entry.getEntryId().equals(entryId));
        if (list.isEmpty()) returns.remove(player);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag offerList = new ListTag();
        for (FleaOffer offer : offers.values()) offerList.add(offer.save(registries));
        tag.put("offers", offerList);

        ListTag accounts = new ListTag();
        // The union lists a player once even when present in several maps; absent values are
        // written as 0 or an empty list.
        java.util.Set<UUID> players = new java.util.HashSet<>(pendingBalances.keySet());
        players.addAll(totalSales.keySet());
        players.addAll(returns.keySet());
        for (UUID player : players) {
            CompoundTag account = new CompoundTag();
            account.putUUID("player", player);
            account.putLong("pending", getPendingBalance(player));
            account.putLong("sales", getTotalSales(player));
            ListTag returnList = new ListTag();
            for (FleaReturnEntry entry : getReturns(player)) returnList.add(entry.save(registries));
            account.put("returns", returnList);
            accounts.add(account);
        }
        tag.put("accounts", accounts);
        return tag;
    }

    private static FleaMarketData load(CompoundTag tag, HolderLookup.Provider registries) {
        FleaMarketData data = new FleaMarketData();
        // Offers whose item no longer exists load as null and are dropped together with their
        // units.
        for (Tag t : tag.getList("offers", Tag.TAG_COMPOUND)) {
            FleaOffer offer = FleaOffer.load((CompoundTag) t, registries);
            if (offer != null) data.offers.put(offer.getOfferId(), offer);
        }
        for (Tag t : tag.getList("accounts", Tag.TAG_COMPOUND)) {
            CompoundTag account = (CompoundTag) t;
            UUID player = account.getUUID("player");
            // As in setPendingBalance, only positive values are put back into the maps.
            if (account.getLong("pending") > 0) data.pendingBalances.put(player, account.getLong("pending"));
            if (account.getLong("sales") > 0) data.totalSales.put(player, account.getLong("sales"));
            for (Tag r : account.getList("returns", Tag.TAG_COMPOUND)) {
                FleaReturnEntry entry = FleaReturnEntry.load((CompoundTag) r, registries);
                if (entry != null) data.returns.computeIfAbsent(player, k -> new ArrayList<>()).add(entry);
            }
        }
        return data;
    }
}
