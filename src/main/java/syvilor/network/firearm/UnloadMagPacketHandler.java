/*
 * Empties a magazine or a weapon's loaded rounds into the player's inventories on the server.
 * handle locates the item through buildCtx and resolveStack and tries unloadInternalMagazine for
 * firearms. Otherwise it reads the magazine's rounds and groups them by item id. Each group goes
 * to an ordered list of grid inventories, then pockets, and whatever is left is dropped. After the
 * stacks change, persist writes each grid back to its item stack or world container, and then the
 * stash, equipment slots and pockets are synced to the client. Ctx carries the source code, grid
 * and owning stack, shared between lookup, placement and saving.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.discovery.ItemUseGate;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.skill.MagDrills;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class UnloadMagPacketHandler {

    /**
     * These source codes match UnloadMagPacket.magSource. buildCtx, resolveStack, equipmentSlotFor
     * and persist all branch on these values.
     */
    private static final int SRC_STASH = 0;
    private static final int SRC_EQUIPMENT = 1;
    private static final int SRC_RIG = 2;
    private static final int SRC_BACKPACK = 3;
    private static final int SRC_POCKET = 4;
    private static final int SRC_POUCH = 5;
    private static final int SRC_CONTAINER = 6;

    /**
     * containerStack is the rig, backpack or pouch stack whose saved grid inv was loaded from.
     * loot and lootPos are set only for world containers. buildCtx gives stash, equipment and
     * pocket contexts no grid.
     */
    private record Ctx(int src, ItemStack containerStack, GridInventory inv, ContainerHandle loot, BlockPos lootPos) {
        /**
         * Used for sources that aren't world containers: no loot handle and a ZERO position.
         */
        Ctx(int src, ItemStack containerStack, GridInventory inv) {
            this(src, containerStack, inv, null, BlockPos.ZERO);
        }
    }

    public static void handle(UnloadMagPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread instead of the network thread, so
        // inventory state is only touched there.
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player)) return;
            // Stash unloads are refused while RaidStashGuard blocks the player. Other sources
            // still go ahead.
            if (RaidStashGuard.blocks(player) && packet.magSource() == SRC_STASH) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            // buildCtx returns null for an unknown source, an empty or mismatched equipped
            // container, an unresolved container, or an unrevealed cell. Any of these ends the
            // request.
            Ctx magCtx = buildCtx(packet, player, character, stashData);
            if (magCtx == null) return;

            ItemStack magStack = resolveStack(magCtx, packet, character, stashData);
            if (magStack == null || magStack.isEmpty()) return;
            if (!ItemUseGate.allow(player, magStack)) return;

            Item magItem = magStack.getItem();

            // Firearms are tried first. A gun with a chambered or internal round is unloaded and
            // the handler stops. A gun with nothing to unload returns false, then fails the
            // magazine check below.
            if (magItem instanceof FirearmItem gun && unloadInternalMagazine(player, character, stashData, magCtx, packet.magSource(), packet.equipmentSlot(), gun, magStack)) {
                return;
            }

            if (!(magStack.getItem() instanceof M9A3Mag17Item)) return;

            List<String> rounds = new ArrayList<>(M9A3Mag17Item.getRounds(magStack));
            if (rounds.isEmpty()) {
                // Older magazines only stored a round count; treat those rounds as the default type
                int legacy = magStack.getOrDefault(ModDataComponents.MAGAZINE_AMMO.get(), 0);
                if (legacy > 0) {
                    for (int i = 0; i < legacy; i++) rounds.add("syvilor:9x19_pst_gzh");
                }
            }
            if (rounds.isEmpty()) return;

            // Rounds are counted per item id in first-seen order. For example, [A, B, A] becomes
            // {A=2, B=1}, so A is placed before B.
            Map<String, Integer> grouped = new LinkedHashMap<>();
            for (String key : rounds) grouped.merge(key, 1, Integer::sum);

            // The magazine's own context comes first, then the equipped backpack unless the
            // magazine came from it.
            List<Ctx> ctxOrder = buildCtxOrder(magCtx, packet.magSource(), character, player, stashData);

            for (var entry : grouped.entrySet()) {
                Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
                // An id that doesn't resolve to an item is skipped, so its rounds are neither
                // placed nor dropped. They are still counted below and cleared from the magazine.
                if (ammoItem == null || ammoItem == Items.AIR) continue;
                int remaining = entry.getValue();

                for (Ctx c : ctxOrder) {
                    if (remaining <= 0) break;
                    // Contexts with no grid are passed over here. For that reason, magazines from
                    // the stash, equipment or a pocket send their rounds to the backpack, pockets
                    // or the ground.
                    if (c.inv() != null) remaining = placeAmmoInGrid(c.inv(), ammoItem, remaining);
                }

                // When the magazine itself sits in a pocket, pockets are skipped for the leftover
                // rounds.
                if (remaining > 0 && packet.magSource() != SRC_POCKET) {
                    remaining = placeAmmoInPocket(character, ammoItem, remaining);
                }

                // Whatever is left is dropped as one stack of the leftover count.
                if (remaining > 0) player.drop(new ItemStack(ammoItem, remaining), false);
            }

            // The skill award uses the total number of rounds taken out, including any whose id
            // was skipped.
            MagDrills.awardRounds(player, rounds.size());

            // magStack is the stack inside the resolved inventory. For rig, backpack and pouch
            // grids, this emptying is written back to the owning stack by persist below.
            M9A3Mag17Item.setRounds(magStack, List.of());

            // This must come after every change: grids loaded from item stacks are saved into
            // those stacks only here.
            for (Ctx c : ctxOrder) persist(c, player);

            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            // Syncs the slot that held the magazine, which is null for stash, pocket and container
            // sources, and the backpack, which may have received rounds.
            CharacterSyncUtil.syncSlots(player, character,
                    equipmentSlotFor(magCtx.src(), packet.equipmentSlot()), EquipmentSlotType.BACKPACK);
            CharacterSyncUtil.syncPockets(player, character);
        });
    }

    /**
     * Maps a source code to the equipment slot whose contents changed. Stash, pocket, container
     * and the -1 code used by the public overloads give null.
     */
    private static EquipmentSlotType equipmentSlotFor(int src, EquipmentSlotType eqSlot) {
        if (src == SRC_EQUIPMENT) return eqSlot;
        if (src == SRC_RIG) return EquipmentSlotType.TACTICAL_RIG;
        if (src == SRC_BACKPACK) return EquipmentSlotType.BACKPACK;
        if (src == SRC_POUCH) return EquipmentSlotType.POUCH;
        return null;
    }

    /**
     * Starts with the given context and appends the equipped backpack's grid unless the source is
     * the backpack itself, so the backpack is never listed twice.
     */
    private static List<Ctx> buildCtxOrder(Ctx magCtx, int magSrc, CharacterData character, ServerPlayer player, StashData stashData) {
        List<Ctx> ctxOrder = new ArrayList<>();
        ctxOrder.add(magCtx);

        if (magSrc != SRC_BACKPACK) {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (slot != null && !slot.isEmpty() && slot.getItem().getItem().getStack().getItem() instanceof BackpackItem bp) {
                ItemStack cs = slot.getItem().getItem().getStack();
                GridInventory inv = BackpackUtils.getInventory(cs, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                ctxOrder.add(new Ctx(SRC_BACKPACK, cs, inv));
            }
        }

        return ctxOrder;
    }

    /**
     * Entry point for callers that have a weapon stack but no packet. With no weapon context,
     * rounds go to the rig and backpack grids, and the stash only when allowed.
     */
    public static boolean unloadInternalMagazine(ServerPlayer player, CharacterData character, StashData stashData, FirearmItem gun, ItemStack weaponStack) {
        return unloadInternalMagazine(player, character, stashData, gun, weaponStack, false);
    }

    /**
     * fromStash maps to SRC_STASH, which adds the stash grid to the destinations. Otherwise the
     * source is -1, which no switch case matches.
     */
    public static boolean unloadInternalMagazine(ServerPlayer player, CharacterData character, StashData stashData, FirearmItem gun, ItemStack weaponStack, boolean fromStash) {
        return unloadInternalMagazine(player, character, stashData, null, fromStash ? SRC_STASH : -1, null, gun, weaponStack);
    }

    /**
     * Gathers the internal magazine rounds (only for guns that use one) plus the chambered round
     * and places them as handle does, but always tries pockets. Then it resets the weapon and
     * syncs. It returns false without changing anything when there is nothing to unload, such as a
     * gun without an internal magazine and with an empty chamber.
     */
    private static boolean unloadInternalMagazine(
            ServerPlayer player,
            CharacterData character,
            StashData stashData,
            Ctx weaponCtx,
            int weaponSource,
            EquipmentSlotType weaponEqSlot,
            FirearmItem gun,
            ItemStack weaponStack
    ) {
        boolean internal = gun.usesInternalMagazine();
        List<String> rounds = new ArrayList<>(internal ? gun.getMagazineRounds(weaponStack) : List.of());
        String chambered = gun.getChamberedRound(weaponStack);
        // The chambered round goes last. For example, internal [X, X] with Y chambered groups as
        // {X=2, Y=1}.
        if (chambered != null) rounds.add(chambered);
        if (rounds.isEmpty()) return false;

        Map<String, Integer> grouped = new LinkedHashMap<>();
        for (String key : rounds) grouped.merge(key, 1, Integer::sum);

        List<Ctx> ctxOrder = weaponCtx != null
                ? buildCtxOrder(weaponCtx, weaponSource, character, player, stashData)
                : buildLooseAmmoCtxOrder(character, player, stashData, weaponSource == SRC_STASH);

        for (var entry : grouped.entrySet()) {
            Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
            if (ammoItem == null || ammoItem == Items.AIR) continue;
            int remaining = entry.getValue();

            for (Ctx c : ctxOrder) {
                if (remaining <= 0) break;
                if (c.inv() != null) remaining = placeAmmoInGrid(c.inv(), ammoItem, remaining);
            }

            if (remaining > 0) remaining = placeAmmoInPocket(character, ammoItem, remaining);
            if (remaining > 0) player.drop(new ItemStack(ammoItem, remaining), false);
        }

        if (internal) {
            gun.setMagazineRounds(weaponStack, List.of());
            gun.setMagazineLoaded(weaponStack, true);
        }
        // Chamber clearing and slide release apply to every gun, whether or not it has an internal
        // magazine.
        gun.clearChamber(weaponStack);
        gun.setSlideLocked(weaponStack, false);

        for (Ctx c : ctxOrder) persist(c, player);
        if (weaponCtx != null && !ctxOrder.contains(weaponCtx)) persist(weaponCtx, player);

        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        // The sync covers every equipped container that can receive rounds here, plus the weapon's
        // own slot when it is known.
        CharacterSyncUtil.syncSlots(player, character,
                weaponCtx != null ? equipmentSlotFor(weaponCtx.src(), weaponEqSlot) : null,
                EquipmentSlotType.BACKPACK,
                EquipmentSlotType.TACTICAL_RIG,
                EquipmentSlotType.POUCH);
        CharacterSyncUtil.syncPockets(player, character);

        return true;
    }

    /**
     * The order for loose rounds is the rig grid, then the backpack grid, then the stash grid only
     * when allowed. persist skips the stash context, and the stash reaches the client through
     * SyncStashPacket instead.
     */
    private static List<Ctx> buildLooseAmmoCtxOrder(CharacterData character, ServerPlayer player, StashData stashData, boolean allowStash) {
        List<Ctx> ctxOrder = new ArrayList<>();

        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot != null && !rigSlot.isEmpty() && rigSlot.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            ctxOrder.add(new Ctx(SRC_RIG, rigStack, RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess())));
        }

        EquipmentSlotData backpackSlot = character.getSlot(EquipmentSlotType.BACKPACK);
        if (backpackSlot != null && !backpackSlot.isEmpty() && backpackSlot.getItem().getItem().getStack().getItem() instanceof BackpackItem backpack) {
            ItemStack backpackStack = backpackSlot.getItem().getItem().getStack();
            ctxOrder.add(new Ctx(SRC_BACKPACK, backpackStack, BackpackUtils.getInventory(backpackStack, backpack.getGridWidth(), backpack.getGridHeight(), player.registryAccess())));
        }

        if (allowStash) ctxOrder.add(new Ctx(SRC_STASH, null, stashData.getStash()));
        return ctxOrder;
    }

    /**
     * First tops up stacks of the same item, then adds new 1x1 stacks of up to the item's default
     * max size until the grid refuses one. Returns the leftover count. For example, with 50
     * rounds, max 60 and one existing stack of 55, 5 go to that stack and a new stack of 45 is
     * added. If that add fails, 45 is returned.
     */
    private static int placeAmmoInGrid(GridInventory inv, Item ammoItem, int remaining) {
        for (PlacedItem pi : inv.getItems()) {
            if (remaining <= 0) break;
            ItemStack existing = pi.getItem().getStack();
            if (existing.getItem() != ammoItem) continue;

            // Room in an existing stack comes from that stack's own max size, while new stacks use
            // the item's default max.
            int space = existing.getMaxStackSize() - existing.getCount();
            if (space <= 0) continue;

            int transfer = Math.min(space, remaining);
            existing.grow(transfer);
            remaining -= transfer;
        }

        int maxStack = ammoItem.getDefaultMaxStackSize();
        while (remaining > 0) {
            int count = Math.min(remaining, maxStack);
            GridItem gi = new GridItem(new ItemStack(ammoItem, count), 1, 1);
            boolean placed = inv.addItem(gi);
            // A refused add ends this grid's turn, and the count stays in remaining for the next
            // destination.
            if (!placed) break;
            remaining -= count;
        }
        return remaining;
    }

    /**
     * Pockets are slots 0 to 3, each holding one item at position 0,0. Matching stacks are topped
     * up first, then empty slots get new stacks. For example, 70 rounds with max 60 and all slots
     * empty put 60 in slot 0 and 10 in slot 1.
     */
    private static int placeAmmoInPocket(CharacterData character, Item ammoItem, int remaining) {
        PocketInventory pocket = character.getPocketInventory();
        int maxStack = ammoItem.getDefaultMaxStackSize();

        for (int i = 0; i < 4 && remaining > 0; i++) {
            PlacedItem pi = pocket.getItem(i);
            if (pi == null) continue;
            ItemStack existing = pi.getItem().getStack();
            if (existing.getItem() != ammoItem) continue;

            int space = existing.getMaxStackSize() - existing.getCount();
            if (space <= 0) continue;

            int transfer = Math.min(space, remaining);
            existing.grow(transfer);
            remaining -= transfer;
        }

        for (int i = 0; i < 4 && remaining > 0; i++) {
            if (pocket.getItem(i) != null) continue;
            int count = Math.min(remaining, maxStack);
            ItemStack newStack = new ItemStack(ammoItem, count);
            GridItem gi = new GridItem(newStack, 1, 1);
            PlacedItem placed = new PlacedItem(gi, 0, 0);
            pocket.setItem(i, placed);
            remaining -= count;
        }

        return remaining;
    }

    /**
     * Rig, backpack and pouch sources require the matching item type in their slot, and their grid
     * is loaded from that stack. A container source must resolve for this player at the packet
     * position.
     */
    private static Ctx buildCtx(UnloadMagPacket p, ServerPlayer player, CharacterData character, StashData stashData) {
        return switch (p.magSource()) {
            case SRC_STASH, SRC_EQUIPMENT, SRC_POCKET -> new Ctx(p.magSource(), null, null);
            case SRC_RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof RigItem rig)) yield null;
                GridInventory inv = RigUtils.getInventory(cs, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                yield new Ctx(p.magSource(), cs, inv);
            }
            case SRC_BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof BackpackItem bp)) yield null;
                GridInventory inv = BackpackUtils.getInventory(cs, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                yield new Ctx(p.magSource(), cs, inv);
            }
            case SRC_POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof PouchItem pouch)) yield null;
                GridInventory inv = PouchUtils.getInventory(cs, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                yield new Ctx(p.magSource(), cs, inv);
            }
            case SRC_CONTAINER -> {
                ContainerHandle ch = ContainerResolver.resolve(player, p.containerPos());
                if (ch == null) yield null;
                // A cell not yet revealed by search yields null, so hidden items can't be
                // unloaded.
                if (!SearchManager.isRevealed(p.containerPos(), p.magGridX(), p.magGridY())) yield null;
                yield new Ctx(SRC_CONTAINER, null, ch.getInventory(), ch, p.containerPos());
            }
            default -> null;
        };
    }

    /**
     * Finds the stack at the packet's location: the stash by grid x/y, equipment by slot, and a
     * pocket by slot index. Null means nothing is there.
     */
    private static ItemStack resolveStack(Ctx ctx, UnloadMagPacket p, CharacterData character, StashData stashData) {
        return switch (ctx.src()) {
            case SRC_STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(p.magGridX(), p.magGridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            case SRC_EQUIPMENT -> {
                EquipmentSlotType eqSlot = p.equipmentSlot();
                if (eqSlot == null) yield null;
                EquipmentSlotData slot = character.getSlot(eqSlot);
                yield (slot != null && !slot.isEmpty()) ? slot.getItem().getItem().getStack() : null;
            }
            case SRC_POCKET -> {
                PocketInventory pocket = character.getPocketInventory();
                PlacedItem pi = pocket.getItem(p.magPocketSlot());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            // Rig, backpack, pouch and container sources share this branch and read the context's
            // grid at the packet coordinates.
            default -> {
                if (ctx.inv() == null) yield null;
                PlacedItem pi = ctx.inv().getItemAt(p.magGridX(), p.magGridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
        };
    }

    /**
     * Stash and pocket data are not saved here. Containers are marked changed and their whole grid
     * is resent to the player. Rig, backpack and pouch grids are serialized back into their item
     * stacks. Contexts without a stack or grid are left alone.
     */
    private static void persist(Ctx ctx, ServerPlayer player) {
        if (ctx.src() == SRC_STASH || ctx.src() == SRC_POCKET) return;
        if (ctx.src() == SRC_CONTAINER) {
            if (ctx.loot() == null) return;
            ctx.loot().setChanged();
            // The full container state, including size and layout, is sent so the player's view of
            // it shows the changed contents.
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                    ctx.lootPos(),
                    ctx.loot().getInventory().saveNBT(player.registryAccess()),
                    ctx.loot().typeName(), ctx.loot().gridWidth(), ctx.loot().gridHeight(),
                    ctx.loot().layout()
            ));
            return;
        }
        if (ctx.containerStack() == null || ctx.inv() == null) return;
        switch (ctx.src()) {
            case SRC_RIG -> RigUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case SRC_BACKPACK -> BackpackUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case SRC_POUCH -> PouchUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
        }
    }
}
