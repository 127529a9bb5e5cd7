/*
 * Server-side handling of two shop purchase requests: one picks a built-in product by its index in
 * a fixed list, the other a configured shop item by id. Both run queued on the game thread and
 * validate the request. They take BS coins from the player's grid stash first, then either raise
 * the stash height or place the bought item, and refund the coins if that step fails. Every
 * outcome that touched the stash resyncs stash and hideout to the client, and successful purchases
 * are logged through ShopLogApi.
 */
package syvilor.network.shop;

import syvilor.api.EditionApi;
import syvilor.api.ShopLogApi;
import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.config.ShopConfigManager;
import syvilor.config.ShopItemConfigManager;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.currency.BScoinItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.stash.StashSync;
import syvilor.stash.StashData;
import syvilor.trade.BarterConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ShopPurchasePacketHandler {
    /**
     * Ceiling for heights reached through row expansions; bundles set their height directly, and
     * applyStashHeight clamps separately at 194.
     */
    private static final int SHOP_STASH_MAX_HEIGHT = 80;

    private ShopPurchasePacketHandler() {}

    public static void handle(ShopPurchasePacket packet, IPayloadContext context) {
        // Work is queued so stash and hideout data are changed on the main server thread rather
        // than the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The index comes from the client, so anything outside PRODUCTS is dropped without a
            // message.
            if (packet.productIndex() < 0 || packet.productIndex() >= PRODUCTS.size()) return;

            ShopProduct product = PRODUCTS.get(packet.productIndex());
            int editionTier = EditionApi.tierOf(product.key());
            // Products with a nonzero edition tier are refused once the player's owned tier
            // already reaches that tier.
            if (editionTier > 0 && editionTier <= EditionApi.ownedTier(player.getUUID())) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fคุณมี " + product.name() + " แล้ว"));
                return;
            }
            if (!ShopConfigManager.enabled(product.key(), product.bsPurchasable())) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fสินค้านี้ถูกปิดขายอยู่"));
                return;
            }
            // Config may override the list price; a product is sold for coins only when it is
            // flagged bsPurchasable and the resulting price is positive.
            int priceBs = ShopConfigManager.priceBs(product.key(), product.priceBs());
            if (!product.bsPurchasable() || priceBs <= 0) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fสินค้านี้ซื้อด้วย BS coin ไม่ได้"));
                return;
            }

            StashData stashData = player.getData(ModAttachments.STASH.get());
            if (stashData == null || stashData.getStash() == null) return;
            GridInventory stash = stashData.getStash();
            HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());

            // The "stash_" prefix covers both bundles and row expansions, so once the 80/80 bundle
            // is bought every stash product is refused.
            if (isStashShopProduct(product) && stashData.hasPurchasedShopStashMaxBundle()) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fคุณซื้อ Stash Bundle 80/80 ไปแล้ว"));
                return;
            }

            if (isStashBundle(product) && stashData.hasPurchasedShopStashBundle()) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fStash Bundle ซื้อได้แค่ครั้งเดียว"));
                return;
            }

            // Coins are taken before anything is granted; each later failure path puts priceBs
            // back with addBsCoin and resyncs.
            if (!removeBsCoin(stash, priceBs)) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fBS coin ไม่พอ"));
                return;
            }

            if (product.targetStashHeight() > 0 || product.addStashRows() > 0) {
                // A row expansion must fit entirely under the ceiling: at height 78, x4 needs 4
                // rows but only 2 remain, so it is refunded rather than partially applied.
                if (product.addStashRows() > 0 && SHOP_STASH_MAX_HEIGHT - stash.getHeight() < product.addStashRows()) {
                    addBsCoin(stash, priceBs);
                    player.sendSystemMessage(Component.literal("§c[Shop] §fช่อง Stash ที่เหลือไม่พอสำหรับ " + product.name()));
                    syncPlayerStorage(player, stashData, hideout);
                    return;
                }

                // Bundles aim at their fixed height; expansions add rows to the current one, e.g.
                // 60 plus 2 gives 62.
                int targetHeight = product.targetStashHeight() > 0
                    ? product.targetStashHeight()
                    : Math.min(SHOP_STASH_MAX_HEIGHT, stash.getHeight() + product.addStashRows());
                boolean upgraded = applyStashHeight(stashData, hideout, targetHeight);
                if (!upgraded) {
                    addBsCoin(stash, priceBs);
                    player.sendSystemMessage(Component.literal("§c[Shop] §fStash ของคุณขนาดนี้อยู่แล้ว"));
                    syncPlayerStorage(player, stashData, hideout);
                    return;
                }
                // Only bundle keys set a purchase flag, and the 80/80 bundle has its own flag,
                // which the earlier stash-product check reads.
                if (isStashBundle(product)) {
                    if (isStashMaxBundle(product)) {
                        stashData.markShopStashMaxBundlePurchased();
                    } else {
                        stashData.markShopStashBundlePurchased();
                    }
                }
                syncPlayerStorage(player, stashData, hideout);
                ShopLogApi.record(player, product.key(), product.name(), priceBs, 1);
                player.sendSystemMessage(Component.literal("§a[Shop] §fซื้อ §e" + product.name() + " §fสำเร็จ"));
                return;
            }

            // The count is forced to at least 1, and the stack gets the firearm default mods
            // before its grid footprint is looked up.
            ItemStack reward = FirearmItem.withDefaultMods(new ItemStack(product.item().get(), Math.max(1, product.count())));
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(reward);
            boolean added = stash.addItem(new GridItem(reward, size.width(), size.height()));
            if (!added) {
                addBsCoin(stash, priceBs);
                player.sendSystemMessage(Component.literal("§c[Shop] §fStash เต็ม ไม่สามารถซื้อได้"));
                syncPlayerStorage(player, stashData, hideout);
                return;
            }

            syncPlayerStorage(player, stashData, hideout);
            ShopLogApi.record(player, product.key(), product.name(), priceBs, Math.max(1, product.count()));
            player.sendSystemMessage(Component.literal("§a[Shop] §fซื้อ §e" + product.name() + " §fสำเร็จ"));
        });
    }

    public static void handleItem(ShopBuyItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The item is looked up by the id the client sent; unknown or disabled entries are
            // refused before any coins are touched.
            ShopItemConfigManager.ShopItem shopItem =
                ShopItemConfigManager.get(packet.shopItemId());
            if (shopItem == null || !shopItem.enabled()) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fสินค้านี้ถูกปิดขายอยู่"));
                return;
            }

            ItemStack reward = BarterConfigManager.createOutputStack(shopItem.itemId(), shopItem.count());
            if (reward.isEmpty()) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fไม่พบไอเทมนี้"));
                return;
            }
            reward = FirearmItem.withDefaultMods(reward);
            // The display name is taken from the final stack and reused for both the log entry and
            // the chat message.
            String name = reward.getHoverName().getString();

            StashData stashData = player.getData(ModAttachments.STASH.get());
            if (stashData == null || stashData.getStash() == null) return;
            GridInventory stash = stashData.getStash();
            HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());

            // The price comes from the config entry alone; a price of zero or less makes
            // removeBsCoin succeed without taking coins.
            int priceBs = shopItem.priceBs();
            if (!removeBsCoin(stash, priceBs)) {
                player.sendSystemMessage(Component.literal("§c[Shop] §fBS coin ไม่พอ"));
                return;
            }

            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(reward);
            boolean added = stash.addItem(new GridItem(reward, size.width(), size.height()));
            if (!added) {
                addBsCoin(stash, priceBs);
                player.sendSystemMessage(Component.literal("§c[Shop] §fStash เต็ม ไม่สามารถซื้อได้"));
                syncPlayerStorage(player, stashData, hideout);
                return;
            }

            syncPlayerStorage(player, stashData, hideout);
            // Logged under "custom:" plus the config id so these entries stay apart from built-in
            // product keys; the quantity logged is the configured count.
            ShopLogApi.record(player, "custom:" + shopItem.id(), name, priceBs, shopItem.count());
            player.sendSystemMessage(Component.literal("§a[Shop] §fซื้อ §e" + name + " §fสำเร็จ"));
        });
    }

    /**
     * Order matters: the index in a ShopPurchasePacket selects the entry here, so inserting or
     * reordering entries changes what each index buys. cashOnly entries are flagged not
     * bsPurchasable, while stashTarget and stashRows entries are.
     */
    private static final List<ShopProduct> PRODUCTS = List.of(
        cashOnly("left_behind_edition", "Left Behind Edition", 0, ModItems.PILLBOX),
        cashOnly("prepare_for_extraction_edition", "Prepare for Extraction Edition", 0, ModItems.SCAVBACKPACK),
        cashOnly("edge_of_darkness_edition", "Edge of Darkness Edition", 0, ModItems.LUCKY_SCAV_JUNK_BOX),
        stashTarget("stash_bundle_80_80", "Stash Bundle 80/80", 10500, 80),
        stashTarget("stash_bundle_60_80", "Stash Bundle 60/80", 8100, 60),
        stashTarget("stash_bundle_40_80", "Stash Bundle 40/80", 5550, 40),
        stashTarget("stash_bundle_20_80", "Stash Bundle 20/80", 2850, 20),
        stashRows("stash_expansion_x4", "Stash Expansion x4", 600, 4),
        stashRows("stash_expansion_x2", "Stash Expansion x2", 300, 2),
        cashOnly("bs_coins_500", "500 BS Coins", 500, ModItems.BSCOIN),
        cashOnly("bs_coins_1100", "1,100 BS Coins", 1100, ModItems.BSCOIN),
        cashOnly("bs_coins_2300", "2,300 BS Coins", 2300, ModItems.BSCOIN),
        cashOnly("bs_coins_4000", "4,000 BS Coins", 4000, ModItems.BSCOIN),
        cashOnly("bs_coins_6000", "6,000 BS Coins", 6000, ModItems.BSCOIN),
        cashOnly("bs_coins_12500", "12,500 BS Coins", 12500, ModItems.BSCOIN)
    );

    private static ShopProduct product(String key, String name, int priceBs, Supplier<Item> item, int count) {
        return new ShopProduct(key, name, priceBs, item, count, 0, 0, true);
    }

    private static ShopProduct stashTarget(String key, String name, int priceBs, int targetHeight) {
        return new ShopProduct(key, name, priceBs, null, 0, targetHeight, 0, true);
    }

    private static ShopProduct stashRows(String key, String name, int priceBs, int addRows) {
        return new ShopProduct(key, name, priceBs, null, 0, 0, addRows, true);
    }

    private static ShopProduct cashOnly(String key, String name, int priceBs, Supplier<Item> item) {
        return new ShopProduct(key, name, priceBs, item, 1, 0, 0, false);
    }

    /**
     * targetStashHeight and addStashRows are zero for item products; handle treats either one
     * being positive as a stash upgrade and then never looks at item.
     */
    private record ShopProduct(String key, String name, int priceBs,
                               Supplier<Item> item, int count,
                               int targetStashHeight, int addStashRows,
                               boolean bsPurchasable) {}

    private static boolean isStashBundle(ShopProduct product) {
        return product.key().startsWith("stash_bundle_");
    }

    private static boolean isStashMaxBundle(ShopProduct product) {
        return "stash_bundle_80_80".equals(product.key());
    }

    private static boolean isStashShopProduct(ShopProduct product) {
        return product.key().startsWith("stash_");
    }

    /**
     * Also called on refund paths, since coins were removed and re-added and the client should see
     * the resulting stash.
     */
    private static void syncPlayerStorage(ServerPlayer player, StashData stashData, HideoutData hideout) {
        StashSync.send(player, stashData);
        if (hideout != null) {
            PacketDistributor.sendToPlayer(player, new SyncHideoutPacket(hideout.save(player.registryAccess())));
        }
    }

    /**
     * The target is capped at 194 and never falls below the current height, so a smaller bundle
     * cannot shrink the stash; at height 60 the 40 bundle asks for 60. After a change, the hideout
     * stash module level is matched to the new height.
     */
    private static boolean applyStashHeight(StashData stashData, HideoutData hideout, int targetHeight) {
        int normalizedTarget = Math.max(
            stashData.getStash().getHeight(),
            Math.min(194, targetHeight)
        );
        boolean upgraded = stashData.setStashHeight(normalizedTarget);
        if (!upgraded) return false;
        if (hideout != null) {
            hideout.setModuleLevel(HideoutModuleType.STASH, hideoutLevelForStashHeight(stashData.getStash().getHeight()));
        }
        return true;
    }

    /**
     * Heights up to 30 map to level 1, then one level per 14 rows rounded up: 44 gives 2, 45 gives
     * 3, and 80 gives 1 + ceil(50/14) = 5, finally clamped to the module's max level.
     */
    private static int hideoutLevelForStashHeight(int height) {
        if (height <= 30) return 1;
        int level = 1 + (int) Math.ceil((height - 30) / 14.0);
        return Math.max(1, Math.min(level, HideoutModuleType.STASH.getMaxLevel()));
    }

    /**
     * Sums the BS_COIN_AMOUNT component across coin stacks, so the balance is the coin value
     * rather than the number of stacks; a stack without the component counts as 0.
     */
    private static int countBsCoin(GridInventory stash) {
        int total = 0;
        for (PlacedItem item : stash.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (stack.is(ModItems.BSCOIN.get())) {
                total += stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    // ลบ coin ออกจาก stash ให้ครบ amount — ถ้ามีหลายกอง ตัดทีละกอง ถ้ามีไม่พอจะไม่ลบเลย
    private static boolean removeBsCoin(GridInventory stash, int amount) {
        if (amount <= 0) return true;
        // Checking the total first means a short balance leaves the stash unchanged.
        if (countBsCoin(stash) < amount) return false;

        List<PlacedItem> emptyStacks = new ArrayList<>();
        int remaining = amount;
        // Walks a copy in stash order, and emptied stacks are removed after the loop; paying 600
        // from stacks of 300 and 500 removes the first and leaves 200 in the second.
        for (PlacedItem item : new ArrayList<>(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = item.getItem().getStack();
            if (!stack.is(ModItems.BSCOIN.get())) continue;

            int current = stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
            int take = Math.min(current, remaining);
            current -= take;
            remaining -= take;
            if (current <= 0) {
                emptyStacks.add(item);
            } else {
                stack.set(ModDataComponents.BS_COIN_AMOUNT.get(), current);
            }
        }
        for (PlacedItem item : emptyStacks) {
            stash.removeItem(item);
        }
        return remaining <= 0;
    }

    /**
     * Puts the whole amount onto the first coin stack found, with no 10000 cap, and reports false
     * when the stash holds no coin stack.
     */
    private static boolean addToExistingBsCoin(GridInventory stash, int amount) {
        for (PlacedItem item : stash.getItems()) {
            ItemStack existing = item.getItem().getStack();
            if (existing.is(ModItems.BSCOIN.get())) {
                int current = existing.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
                existing.set(ModDataComponents.BS_COIN_AMOUNT.get(), current + amount);
                return true;
            }
        }
        return false;
    }

    // เพิ่ม coin กลับเข้า stash (ใช้ตอน rollback เมื่อซื้อไม่สำเร็จ)
    private static boolean addBsCoin(GridInventory stash, int amount) {
        // Coins come back as new 1x1 stacks of at most 10000 each. Whatever does not fit as a new
        // stack is added onto an existing coin stack; false is returned only if there is none.
        while (amount > 0) {
            // A refund of 25000, for example, is placed as new stacks of 10000, 10000 and 5000.
            int stackAmount = Math.min(amount, 10000);
            ItemStack stack = BScoinItem.create(stackAmount);
            boolean success = stash.addItem(new GridItem(stack, 1, 1));
            // Once a new stack does not fit, all of the remaining amount, not just this chunk,
            // goes to addToExistingBsCoin.
            if (!success) return addToExistingBsCoin(stash, amount);
            amount -= stackAmount;
        }
        return true;
    }
}
