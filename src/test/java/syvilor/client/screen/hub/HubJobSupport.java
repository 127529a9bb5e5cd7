package syvilor.client.screen.hub;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.HubTestSupport;
import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.money.StashWallet;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.StashSync;
import syvilor.reputation.ReputationData;

import io.netty.buffer.Unpooled;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import standin.host.Host;

import java.util.concurrent.CompletableFuture;

/** Shared steps of T7's tests (traders, flea, hideout, quests, progress, friends, shop). */
public final class HubJobSupport {

    private HubJobSupport() {}

    /** A fresh USEC character in the hub. */
    public static Host hub(String name) throws Exception {
        return HubTestSupport.hub(name, 0);
    }

    /** Clicks a hub tab (nav strip or taskbar) by the label it draws. */
    public static void tab(Host host, String label) {
        HubTestSupport.click(host, label);
        host.tick(2);
    }

    public static GridInventory stash(Host host) {
        return stash(host.player());
    }

    public static GridInventory stash(ServerPlayer player) {
        return player.getData(ModAttachments.STASH.get()).getStash();
    }

    public static long roubles(Host host) {
        return StashWallet.count(stash(host));
    }

    /** How many of the item (by id path) the server-side stash holds, counting stack sizes. */
    public static int count(Host host, String itemPath) {
        return count(host.player(), itemPath);
    }

    public static int count(ServerPlayer player, String itemPath) {
        int n = 0;
        for (PlacedItem p : stash(player).getItems()) {
            if (BuiltInRegistries.ITEM.getKey(p.getItem().getStack().getItem()).getPath().equals(itemPath)) {
                n += p.getItem().getStack().getCount();
            }
        }
        return n;
    }

    /** Gives the logged-in player the XP of this level (as raids would have) and tells the client, as the server does. */
    public static void level(Host host, int level) {
        level(host.player(), level);
        host.tick(1);
    }

    public static void level(ServerPlayer player, int level) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        int xp = 0;
        for (int l = 1; l < level; l++) xp += ReputationData.calculateXpForNext(l);
        rep.setXp(xp);
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(0, 0f, rep));
    }

    /**
     * What a remote player's client sends: the payload, written and read with its codec, handed to the
     * server's handler with that player as the sender.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendAs(ServerPlayer sender, CustomPacketPayload payload) {
        NetworkRegistry.Entry entry = NetworkRegistry.get(PacketFlow.SERVERBOUND, payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), sender.registryAccess());
        entry.codec().encode(buf, payload);
        CustomPacketPayload received = (CustomPacketPayload) entry.codec().decode(buf);
        entry.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return sender;
            }

            @Override
            public PacketFlow flow() {
                return PacketFlow.SERVERBOUND;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    /** The first stash item of this id (by path). */
    public static PlacedItem find(ServerPlayer player, String itemPath) {
        for (PlacedItem p : stash(player).getItems()) {
            if (BuiltInRegistries.ITEM.getKey(p.getItem().getStack().getItem()).getPath().equals(itemPath)) return p;
        }
        throw new IllegalStateException("No " + itemPath + " in the stash");
    }

    /** Puts items into the stash as a raid would have brought them out (found in raid), and syncs it. */
    public static void bringOut(ServerPlayer player, String itemPath, int count) {
        for (int i = 0; i < count; i++) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("syvilor", itemPath)));
            stack.set(ModDataComponents.IN_RAID.get(), true);
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
            if (!stash(player).addItem(new GridItem(stack, size.width(), size.height()))) {
                throw new IllegalStateException("No room for " + itemPath);
            }
        }
        StashSync.sendFull(player, player.getData(ModAttachments.STASH.get()));
    }

    /** Waits out a real-time limit of the server's (the flea market allows one action per 250 ms). */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
