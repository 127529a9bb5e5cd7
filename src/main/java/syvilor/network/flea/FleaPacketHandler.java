/*
 * Server-side handlers for flea market packets. Each handler defers its work to the server thread
 * via enqueueWork, drops requests that are not from a ServerPlayer, calls FleaMarketManager for
 * the action, and answers with sync packets. Actions that change state reply with a
 * FleaResultPacket, then resend the player's own offers and/or account summary so the client's
 * views match the new state. Price-stat requests find the item in the stash, a pocket, a nested
 * container or another host before computing stats and a fee preview.
 */
package syvilor.network.flea;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.flea.FleaCategory;
import syvilor.flea.FleaCommission;
import syvilor.flea.FleaMarketManager;
import syvilor.flea.FleaMarketRules;
import syvilor.flea.FleaOfferView;
import syvilor.flea.FleaPriceService;
import syvilor.flea.FleaQuery;
import syvilor.flea.FleaResult;
import syvilor.flea.FleaReturnEntry;
import syvilor.flea.FleaSortMode;
import syvilor.flea.FleaSubCategory;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class FleaPacketHandler {
    private FleaPacketHandler() {}

    /**
     * Browsing requires FleaMarketManager.readAllowed; when it refuses, nothing is sent back, so
     * the client gets no reply at all. Otherwise the offers list goes out first, then the account
     * summary.
     */
    public static void handleRequestOffers(RequestFleaOffersPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!FleaMarketManager.readAllowed(player.getUUID())) {
                return;
            }
            sendOffers(player, packet.myOffers(), packet.page(), packet.pageSize(), packet.search(), packet.category(), packet.subCategory(), packet.itemId(), packet.sort());
            sendAccount(player);
        });
    }

    /**
     * Replies with one SyncFleaPriceStatsPacket keyed by the request's stashX/stashY, so the
     * client can match it to the slot it asked about. A refused read or a missing stash attachment
     * gets no reply.
     */
    public static void handleRequestPriceStats(RequestFleaPriceStatsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!FleaMarketManager.readAllowed(player.getUUID())) {
                return;
            }
            StashData stashData = player.getData(ModAttachments.STASH.get());
            if (stashData == null) {
                return;
            }
            PlacedItem placed = resolveSource(player, stashData, packet);
            // An empty slot still gets an answer: all stats and the fee are zero and sellable is
            // false, with the message in place of a rejection reason.
            if (placed == null) {
                PacketDistributor.sendToPlayer(player, new SyncFleaPriceStatsPacket(
                        packet.stashX(), packet.stashY(),
                        0, 0, 0, 0, 0, 0, false, "No item in that slot"));
                return;
            }
            ItemStack stack = placed.getItem().getStack();
            boolean sellable = FleaMarketRules.canSell(stack, player.registryAccess());
            // The rejection reason is only looked up for unsellable stacks; a sellable one sends
            // an empty reason.
            String reason = sellable ? "" : FleaMarketRules.rejectionReason(stack, player.registryAccess());
            FleaPriceService.PriceStats stats = FleaMarketManager.priceStats(player.server, stack);
            // Clamp the preview inputs before computing the commission fee.
            long price = Math.max(0L, Math.min(packet.pricePerUnit(), 1000000000L));
            int quantity = Math.max(0, Math.min(packet.quantity(), 9999));
            // The fee is zero when either clamped input is zero, so FleaCommission is not asked
            // about an empty listing. For example, price 500 with quantity 20000 is priced as 500
            // × 9999, and a negative price becomes 0 and yields fee 0.
            long fee = (price <= 0L || quantity <= 0)
                    ? 0L
                    : FleaCommission.feeFor(player, price, quantity);
            PacketDistributor.sendToPlayer(player, new SyncFleaPriceStatsPacket(
                    packet.stashX(), packet.stashY(),
                    stats.lowest(), stats.average(), stats.highest(), stats.sampleCount(), stats.traderPrice(),
                    fee, sellable, reason));
        });
    }

    /**
     * Locates the placed item the stats request refers to, from whichever storage zone
     * the client sent. An empty/null sourceZone uses the main stash grid.
     */
    private static PlacedItem resolveSource(ServerPlayer player, StashData stashData, RequestFleaPriceStatsPacket packet) {
        // A null zone becomes an empty string so the comparisons below cannot throw. CONTAINER and
        // the empty zone are resolved from the stash alone, before the character attachment is
        // read; every other zone returns null when there is no character data.
        String zone = packet.sourceZone() == null ? "" : packet.sourceZone();
        if ("CONTAINER".equals(zone)) {
            return resolveInContainer(player, stashData, packet);
        }
        if (zone.isEmpty()) {
            return stashData.getStash().getItemAt(packet.stashX(), packet.stashY());
        }
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        if (character == null) {
            return null;
        }
        if ("POCKET".equals(zone)) {
            // Pocket slots are addressed by itemX alone; itemY is ignored here.
            return character.getPocketInventory().getItem(packet.itemX());
        }
        // Any other zone name goes to ContainerHostResolver; an unresolved host yields null, which
        // the caller turns into the "No item" reply.
        ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, stashData, zone);
        return host == null ? null : host.inventory().getItemAt(packet.itemX(), packet.itemY());
    }

    /** Nested item — {@code (hostX, hostY)} container in the main grid, item inside it. */
    private static PlacedItem resolveInContainer(ServerPlayer player, StashData stashData, RequestFleaPriceStatsPacket packet) {
        // The host coordinates point into the main stash grid. Returns null when that cell is
        // empty, holds a non-container, or the container has no readable inventory.
        PlacedItem containerPlaced = stashData.getStash().getItemAt(packet.hostX(), packet.hostY());
        if (containerPlaced == null) {
            return null;
        }
        ItemStack containerStack = containerPlaced.getItem().getStack();
        if (!GroundContainerUtil.isContainer(containerStack)) {
            return null;
        }
        GridInventory nested = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
        return nested == null ? null : nested.getItemAt(packet.itemX(), packet.itemY());
    }

    /**
     * Creation is followed by the result, the refreshed own-offers list and the account summary,
     * since listing can change both.
     */
    public static void handleCreateOffer(CreateFleaOfferPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            FleaResult result = FleaMarketManager.createOffer(player, packet.stashX(), packet.stashY(), packet.quantity(), packet.pricePerUnit(), packet.durationHours());
            sendResult(player, result);
            sendMyOffers(player);
            sendAccount(player);
        });
    }

    public static void handleBuyOffer(BuyFleaOfferPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            FleaResult result = FleaMarketManager.buyOffer(player, packet.offerId(), packet.quantity());
            sendResult(player, result);
            // After a purchase the client's browse filters are not echoed back: it gets page 0 of
            // all categories, 30 per page, no search, sorted by ascending price. The account
            // summary is not resent here.
            sendOffers(player, false, 0, 30, "", FleaCategory.ALL.name(), "", "", FleaSortMode.PRICE_ASC.name());
        });
    }

    public static void handleCancelOffer(CancelFleaOfferPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            FleaResult result = FleaMarketManager.cancelOffer(player, packet.offerId());
            sendResult(player, result);
            sendMyOffers(player);
            sendAccount(player);
        });
    }

    public static void handleClaimBalance(ClaimFleaBalancePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            sendResult(player, FleaMarketManager.claimBalance(player));
            sendAccount(player);
        });
    }

    public static void handleClaimReturn(ClaimReturnedItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // When the all flag is set, null is passed in place of an entry id.
            FleaResult result = FleaMarketManager.claimReturn(player, packet.all() ? null : packet.entryId());
            sendResult(player, result);
            sendMyOffers(player);
            sendAccount(player);
        });
    }

    private static void sendResult(ServerPlayer player, FleaResult result) {
        PacketDistributor.sendToPlayer(player, new FleaResultPacket(result.success(), result.message()));
    }

    private static void sendMyOffers(ServerPlayer player) {
        List<FleaOfferView> mine = FleaMarketManager.myOffers(player.server, player.getUUID());
        // Own offers are sent unpaged: page 0 of 1 page, with the list size as the total.
        PacketDistributor.sendToPlayer(player, new SyncFleaOffersPacket(true, mine, 0, 1, mine.size()));
    }

    /**
     * When myOffers is set, the method sends the unpaged own-offers list and ignores every paging
     * and filter argument. Otherwise the raw strings go through the enum byName helpers into a
     * FleaQuery, and the page number the browse result reports is sent, not the requested one.
     */
    private static void sendOffers(ServerPlayer player, boolean myOffers, int page, int pageSize, String search, String category, String subCategory, String itemId, String sort) {
        if (myOffers) {
            sendMyOffers(player);
            return;
        }
        FleaQuery query = new FleaQuery(page, pageSize, search, FleaCategory.byName(category), FleaSubCategory.byName(subCategory), itemId, FleaSortMode.byName(sort));
        FleaMarketManager.BrowseResult result = FleaMarketManager.browse(player.server, player.getUUID(), query);
        PacketDistributor.sendToPlayer(player, new SyncFleaOffersPacket(false, result.rows(), result.page(), result.totalPages(), result.totalResults()));
    }

    /**
     * Public so other code can push the account view. Each return entry's prototype stack is
     * copied into its row, so the packet does not share the stack the entry holds.
     */
    public static void sendAccount(ServerPlayer player) {
        long pending = FleaMarketManager.pendingBalance(player.server, player.getUUID());
        List<FleaReturnEntry> entries = FleaMarketManager.returns(player.server, player.getUUID());
        List<SyncFleaAccountPacket.ReturnRow> rows = new ArrayList<>(entries.size());
        for (FleaReturnEntry entry : entries) {
            rows.add(new SyncFleaAccountPacket.ReturnRow(entry.getEntryId(), entry.getUnitPrototype().copy(), entry.getQuantity(), entry.getReason()));
        }
        PacketDistributor.sendToPlayer(player, new SyncFleaAccountPacket(
                pending,
                FleaMarketManager.totalSales(player.server, player.getUUID()),
                FleaMarketManager.activeOffers(player.server, player.getUUID()),
                FleaMarketManager.unlockedSlots(player.server, player.getUUID()),
                rows));
    }
}
