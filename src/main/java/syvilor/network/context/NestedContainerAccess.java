package syvilor.network.context;

import syvilor.character.CharacterData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.loot.search.SearchManager;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Resolves an item nested ONE level deep inside a container that lives in a
 * host zone, so the grid handlers can move/drop it WITHOUT first extracting
 * the container to the cursor.
 */
public final class NestedContainerAccess {

    private NestedContainerAccess() {}

    /**
     * A nested item plus everything needed to take + persist it.
     * {@code take()} removes the item from the nested grid and writes the
     * host container item back.
     */
    public record Target(GridInventory nested, ItemStack containerStack,
                         PlacedItem item, Runnable saveHost) {

        /**
         * This returns the live stack, not a copy. Callers copy it before take() if they need it
         * afterwards.
         */
        public ItemStack stack() {
            return item.getItem().getStack();
        }

        /**
         * The order matters: the item leaves the nested grid first, then saveHost writes that grid
         * into the container stack and persists the host.
         */
        public void take() {
            nested.removeItem(item);
            saveHost.run();
        }
    }

    /** Resolves with {@link BlockPos#ZERO} as the host container position. */
    public static Target resolve(ServerPlayer player, CharacterData character,
                                 StashData stashData, String hostZone,
                                 int hostX, int hostY, int itemX, int itemY) {
        // The host position is BlockPos.ZERO, so a CONTAINER host would be looked up at that
        // position.
        return resolve(player, character, stashData, hostZone, hostX, hostY, itemX, itemY, BlockPos.ZERO);
    }

    /**
     * {@code hostContainerPos} is the container coordinate, used to resolve
     * {@code CONTAINER} hosts and check that the host cell is revealed.
     */
    public static Target resolve(ServerPlayer player, CharacterData character,
                                 StashData stashData, String hostZone,
                                 int hostX, int hostY, int itemX, int itemY,
                                 BlockPos hostContainerPos) {
        // A null or empty host zone resolves to nothing.
        if (hostZone == null || hostZone.isEmpty()) return null;

        // CONTAINER hosts (a crate/locker) are resolved through the container
        // handle instead of a player host zone.
        if ("CONTAINER".equals(hostZone)) {
            ContainerHandle crate = ContainerResolver.resolve(player, hostContainerPos);
            if (crate == null) return null;
            // Only the host cell is checked for reveal. The item cell inside the nested container
            // is not checked against SearchManager.
            if (!SearchManager.isRevealed(hostContainerPos, hostX, hostY)) return null;
            GridInventory hostInv = crate.getInventory();
            Runnable saveHost = () -> {
                // Mark the container changed and resend it to the opener
                crate.setChanged();
                PacketDistributor.sendToPlayer(player,
                        new OpenLootContainerPayload(
                                hostContainerPos,
                                hostInv.saveNBT(player.registryAccess()),
                                crate.typeName(), crate.gridWidth(), crate.gridHeight(), crate.layout()));
            };
            PlacedItem containerPlaced = hostInv.getItemAt(hostX, hostY);
            if (containerPlaced == null) return null;
            ItemStack containerStack = containerPlaced.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return null;
            GridInventory nested2 = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (nested2 == null) return null;
            PlacedItem item2 = nested2.getItemAt(itemX, itemY);
            if (item2 == null) return null;
            // The nested grid is written into the container stack before the crate is marked
            // changed and resent. That way the payload carries the updated container.
            Runnable saveCrate = () -> {
                GroundContainerUtil.saveInventory(containerStack, nested2, player.registryAccess());
                saveHost.run();
            };
            return new Target(nested2, containerStack, item2, saveCrate);
        }

        ContainerHostResolver.Host host = ContainerHostResolver.resolve(
                player, character, stashData, hostZone);
        if (host == null) return null;

        GridInventory hostInv = host.inventory();
        // The save callback comes from the host resolver and persists whichever zone the host
        // belongs to.
        Runnable saveHost = host.save();

        PlacedItem containerPlaced = hostInv.getItemAt(hostX, hostY);
        if (containerPlaced == null) return null;
        ItemStack containerStack = containerPlaced.getItem().getStack();
        if (!GroundContainerUtil.isContainer(containerStack)) return null;

        GridInventory nested = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
        if (nested == null) return null;

        PlacedItem item = nested.getItemAt(itemX, itemY);
        if (item == null) return null;

        // As in the crate branch, the container stack is updated first and the host is saved
        // afterwards.
        Runnable save = () -> {
            GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
            saveHost.run();
        };
        return new Target(nested, containerStack, item, save);
    }

    /** Send the right sync packet for a STASH host after mutation. */
    public static void syncHost(ServerPlayer player, StashData stashData,
                                String hostZone, Target t) {
        // Only STASH hosts get a packet here. The stashData null check makes this a no-op when no
        // stash is supplied.
        if ("STASH".equals(hostZone) && stashData != null) {
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(
                            stashData.getStash().saveNBT(player.registryAccess())));
        }
    }
}
