/*
 * Handles, on the server, a request to install or remove a weapon mod in one slot of a firearm or
 * of a mod nested inside it. handle runs the work on the main thread and finds the weapon through
 * buildCtx and resolve. For a nested host it follows the mod path and edits a copy, checks slot,
 * gear, raid and size rules, then moves the stacks. The character and stash attachments are the
 * shared state. Container inventories are decoded into a Ctx and reach their container stack only
 * through persist, so persist runs before returnOldMod and sync read those containers again.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.DynamicGridSize;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModPath;
import syvilor.loot.ContainerLayouts;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class WeaponModSlotPacketHandler {

    /**
     * Where an item lives. For RIG, BACKPACK and POUCH it holds the equipped container stack and
     * the inventory read from it. For STASH, POCKET and EQUIPMENT both are null and lookups go
     * straight to the attachments.
     */
    private record Ctx(DragSource src, ItemStack containerStack, GridInventory inv) {}

    public static void handle(final WeaponModSlotPacket msg, final IPayloadContext ctx) {
        // enqueueWork moves everything below onto the main server thread, where the attachment
        // data can be changed.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The weapon's location is always guarded. The item location is guarded only for
            // installs, because a removal takes nothing from it.
            if (RaidStashGuard.blocks(player, msg.weaponSource())) return;
            if (msg.action() != WeaponModSlotPacket.Action.REMOVE
                    && RaidStashGuard.blocks(player, msg.itemSource())) return;

            CharacterData charData = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            Ctx weaponCtx = buildCtx(msg.weaponSource(), player, charData);
            if (weaponCtx == null) return;

            ItemStack weaponStack = resolve(weaponCtx, msg.weaponGridX(), msg.weaponGridY(), msg.weaponPocketSlot(), msg.weaponEquipmentSlot(), charData, stashData);
            ModHost weaponHost = ModHost.of(weaponStack);
            if (weaponHost == null) return;

            // Runs before any mod path is read, so the path lookup and the slot checks see the
            // migrated layout.
            FirearmItem.migrateLegacyParts(weaponStack);

            List<String> hostPath = ModPath.split(msg.hostModSlot());
            // An empty path makes the weapon its own host, edited in place. Otherwise the nested
            // stack is resolved and copied, and an empty result aborts the request.
            ItemStack hostStack = hostPath.isEmpty() ? weaponStack : ModPath.resolve(weaponStack, hostPath).copy();
            if (hostStack.isEmpty()) return;
            ModHost host = ModHost.of(hostStack);
            if (host == null) return;

            // Nested hosts are edited on a copy and written back into the weapon afterwards.
            ItemStack workingHost = hostStack;
            // For a top-level host workingHost is weaponStack itself, so there is nothing to write
            // back.
            ModHostWriteBack writeBack = hostPath.isEmpty() ? () -> {} : () -> ModPath.setAt(weaponStack, hostPath, workingHost);

            // The host must offer the slot, and the "magazine" slot is refused for both install
            // and removal.
            if (!host.getModSlots().contains(msg.modSlot()) || msg.modSlot().equals("magazine")) return;

            if (msg.action() == WeaponModSlotPacket.Action.REMOVE) {
                // Removal is refused only for required parts while in a raid dimension. Installs
                // never reach this check.
                if (isRaidLockedPart(player, weaponStack, hostPath, msg.modSlot())) return;
                ItemStack oldMod = host.removeMod(workingHost, msg.modSlot());
                // The nested copy is written into the weapon before persist, so the container save
                // includes the change.
                writeBack.apply();
                persist(weaponCtx, player);
                returnOldMod(player, charData, oldMod);
                playModSound(player, false);
                sync(player, charData, stashData, msg.weaponSource(), msg.itemSource(), msg.weaponEquipmentSlot());
                return;
            }

            // When both stacks come from the same container, the weapon's Ctx is reused. The item
            // removal and the mod install then hit one inventory object, and the weapon's later
            // persist keeps the removal instead of saving a separately decoded inventory without
            // it.
            Ctx itemCtx = (msg.itemSource() == msg.weaponSource() && weaponCtx.inv() != null)
                    ? weaponCtx : buildCtx(msg.itemSource(), player, charData);
            // An equipment slot cannot give up its item here, so it is not taken as an item source.
            if (itemCtx == null || itemCtx.src() == DragSource.EQUIPMENT) return;
            // No equipment slot is passed, because EQUIPMENT sources were already rejected.
            ItemStack itemStack = resolve(itemCtx, msg.itemGridX(), msg.itemGridY(), msg.itemPocketSlot(), null, charData, stashData);
            if (itemStack.isEmpty() || !host.canInstallMod(workingHost, msg.modSlot(), itemStack)) return;

            // Only a nested install into an M4A1 gets this extra veto from the weapon.
            if (!hostPath.isEmpty() && weaponStack.getItem() instanceof M4A1Item m4
                    && !m4.allowsNestedMod(weaponStack, msg.modSlot(), itemStack)) return;
            // The gear check runs on the host being edited, so a mod added to worn gear cannot
            // newly block an occupied slot.
            if (blocksWornGear(charData, workingHost, msg.modSlot(), itemStack)) return;
            // The whole weapon is simulated with the mod in place, so its new footprint can be
            // checked against where it sits.
            if (!hasRoomToGrow(weaponCtx, msg, charData, stashData, weaponStack, grownWith(weaponStack, hostPath, msg.modSlot(), itemStack))) return;

            // Copied before installMod replaces the slot, so the displaced mod survives and can be
            // returned. If the slot was empty this copy is empty and returnOldMod ignores it.
            ItemStack oldMod = host.getInstalledModStack(workingHost, msg.modSlot()).copy();
            // The mod leaves its source and that container is saved before the install. With a
            // shared Ctx, the weapon's persist below saves the same inventory again with both
            // changes.
            remove(itemCtx, msg.itemGridX(), msg.itemGridY(), msg.itemPocketSlot(), charData, stashData);
            persist(itemCtx, player);
            host.installMod(workingHost, msg.modSlot(), itemStack);
            writeBack.apply();
            persist(weaponCtx, player);
            returnOldMod(player, charData, oldMod);
            playModSound(player, true);
            sync(player, charData, stashData, msg.weaponSource(), msg.itemSource(), msg.weaponEquipmentSlot());
        });
    }

    /**
     * Returns true when installing the mod would make worn gear block a slot it did not block
     * before, and that slot holds an item. The install is tried on a copy. For example, if the
     * result blocks slot X, X was not blocked before, and X is occupied, the install is refused.
     * It returns false for null character data or a host that is not equipment.
     */
    private static boolean blocksWornGear(CharacterData charData, ItemStack weaponStack, String modSlot, ItemStack mod) {
        if (charData == null || !(weaponStack.getItem() instanceof EquipmentItem gear)) return false;
        ItemStack sim = weaponStack.copy();
        ModHost simHost = ModHost.of(sim);
        if (simHost == null) return false;
        simHost.installMod(sim, modSlot, mod);
        for (EquipmentSlotType blocked : gear.getBlockedSlots(sim)) {
            if (gear.getBlockedSlots(weaponStack).contains(blocked)) continue;
            EquipmentSlotData blockedSlot = charData.getSlot(blocked);
            if (blockedSlot != null && !blockedSlot.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Builds a copy of the whole weapon with the mod installed at the host path. It serves only
     * for measuring, and the live weapon is left unchanged.
     */
    private static ItemStack grownWith(ItemStack weaponStack, List<String> hostPath, String modSlot, ItemStack mod) {
        ItemStack grown = weaponStack.copy();
        if (hostPath.isEmpty()) {
            ModHost h = ModHost.of(grown);
            if (h != null) h.installMod(grown, modSlot, mod);
        } else {
            ModPath.mutate(grown, hostPath, hostStack -> {
                ModHost h = ModHost.of(hostStack);
                if (h != null) h.installMod(hostStack, modSlot, mod);
            });
        }
        return grown;
    }

    /**
     * An unchanged footprint always passes. A pocket holds only 1x1 items. Stash and container
     * placements are checked at the weapon's cell. A container Ctx without an inventory fails, and
     * any other source, such as an equipment slot, always passes.
     */
    private static boolean hasRoomToGrow(Ctx weaponCtx, WeaponModSlotPacket msg, CharacterData charData,
                                         StashData stashData, ItemStack beforeStack, ItemStack afterStack) {
        GridItemSizeRegistry.ItemSize before = DynamicGridSize.of(beforeStack);
        GridItemSizeRegistry.ItemSize after = DynamicGridSize.of(afterStack);
        if (before.equals(after)) return true;
        return switch (weaponCtx.src()) {
            case POCKET -> after.width() == 1 && after.height() == 1;
            case STASH -> fits(stashData.getStash(), msg.weaponGridX(), msg.weaponGridY(), afterStack);
            case RIG, BACKPACK, POUCH -> weaponCtx.inv() != null && fits(weaponCtx.inv(), msg.weaponGridX(), msg.weaponGridY(), afterStack);
            default -> true;
        };
    }

    /**
     * The packet cell can be any cell of the item, so the test uses the placed item's own origin
     * and rotation and ignores the item itself. For example, a rotated item at origin (2,1)
     * growing to 3x1 is rotated and tested at (2,1). An empty cell counts as fitting.
     */
    private static boolean fits(GridInventory inv, int gridX, int gridY, ItemStack stack) {
        PlacedItem placed = inv.getItemAt(gridX, gridY);
        if (placed == null) return true;
        GridItemSizeRegistry.ItemSize size = DynamicGridSize.of(stack);
        GridItem candidate = new GridItem(stack, size.width(), size.height());
        if (placed.getItem().isRotated()) candidate.rotate();
        return inv.canPlaceIgnoring(candidate, placed.getGridX(), placed.getGridY(), placed);
    }

    private static void playModSound(ServerPlayer player, boolean installed) {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.sounds.SoundEvent sound = installed ? ModSounds.M9A3_SLIDE_IN.get() : ModSounds.M9A3_SLIDE_OUT.get();
        // Pitch lies between 0.88 and just under 0.98.
        float pitch = 0.88f + player.getRandom().nextFloat() * 0.1f;
        // The same sound is sent twice: once aimed at the acting player at volume 0.8, and once
        // positionally in the level at 0.6 with a range argument of 10.
        PositionalAudio.sendSound(player, player.position(), sound, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, pitch);
        PositionalAudio.playPositional(level, player.position(), sound, net.minecraft.sounds.SoundSource.PLAYERS,
                player, 0.6f, pitch, 10.0);
    }

    private static boolean isRaidLockedPart(ServerPlayer player, ItemStack weaponStack, List<String> hostPath, String modSlot) {
        return RaidGameplayEvents.isRaidDimension(player.level())
                && FirearmItem.isRequiredPart(weaponStack, hostPath, modSlot);
    }

    /**
     * Stores the displaced mod in the first place that accepts it: rig, backpack, then one of four
     * pocket slots if it is 1x1, then the stash if not raid-blocked. Failing all of those, it is
     * dropped in the world. Size comes from the static registry, not the dynamic size. The rig
     * uses its layout-aware add and the backpack a plain add, and each saves its stack
     * immediately.
     */
    private static void returnOldMod(ServerPlayer player, CharacterData charData, ItemStack oldMod) {
        if (oldMod == null || oldMod.isEmpty()) return;
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(oldMod);
        GridItem gi = new GridItem(oldMod, size.width(), size.height());

        EquipmentSlotData rigSlot = charData.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot != null && !rigSlot.isEmpty()) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem ri) {
                GridInventory rigInv = RigUtils.getInventory(rigStack, ri.getGridWidth(), ri.getGridHeight(), player.registryAccess());
                if (ContainerLayouts.addItem(rigInv, GroundContainerUtil.getLayout(rigStack), gi)) {
                    RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
                    return;
                }
            }
        }

        EquipmentSlotData bpSlot = charData.getSlot(EquipmentSlotType.BACKPACK);
        if (bpSlot != null && !bpSlot.isEmpty()) {
            ItemStack bpStack = bpSlot.getItem().getItem().getStack();
            if (bpStack.getItem() instanceof BackpackItem bi) {
                GridInventory bpInv = BackpackUtils.getInventory(bpStack, bi.getGridWidth(), bi.getGridHeight(), player.registryAccess());
                if (bpInv.addItem(gi)) {
                    BackpackUtils.saveInventory(bpStack, bpInv, player.registryAccess());
                    return;
                }
            }
        }

        if (gi.getWidth() == 1 && gi.getHeight() == 1) {
            PocketInventory pocket = charData.getPocketInventory();
            for (int i = 0; i < 4; i++) {
                // Pockets are single-cell, so the item is placed at 0,0. syncPockets in sync sends
                // the change.
                if (pocket.getItem(i) == null) { pocket.setItem(i, new PlacedItem(gi, 0, 0)); return; }
            }
        }

        if (!RaidStashGuard.blocks(player)) {
            StashData sd = player.getData(ModAttachments.STASH.get());
            GridInventory stash = sd != null ? sd.getStash() : null;
            if (stash != null && stash.addItem(gi)) {
                // The stash is sent here because sync sends it only when a source was the stash.
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
                return;
            }
        }

        player.drop(oldMod, false);
    }

    /**
     * A deferred step that copies an edited nested host back into the weapon.
     */
    @FunctionalInterface
    private interface ModHostWriteBack { void apply(); }

    /**
     * Returns null when the requested container is not equipped or is not the expected item type,
     * and handle then aborts. An unlisted source also gives null.
     */
    private static Ctx buildCtx(DragSource src, ServerPlayer player, CharacterData charData) {
        switch (src) {
            case STASH, POCKET, EQUIPMENT -> { return new Ctx(src, null, null); }
            case RIG -> {
                EquipmentSlotData rigSlot = charData.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (rigSlot == null || rigSlot.isEmpty()) return null;
                ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem ri)) return null;
                GridInventory riInv = RigUtils.getInventory(rigStack, ri.getGridWidth(), ri.getGridHeight(), player.registryAccess());
                return new Ctx(src, rigStack, riInv);
            }
            case BACKPACK -> {
                EquipmentSlotData bpSlot = charData.getSlot(EquipmentSlotType.BACKPACK);
                if (bpSlot == null || bpSlot.isEmpty()) return null;
                ItemStack bpStack = bpSlot.getItem().getItem().getStack();
                if (!(bpStack.getItem() instanceof BackpackItem bi)) return null;
                GridInventory bpInv = BackpackUtils.getInventory(bpStack, bi.getGridWidth(), bi.getGridHeight(), player.registryAccess());
                return new Ctx(src, bpStack, bpInv);
            }
            case POUCH -> {
                EquipmentSlotData pouchSlot = charData.getSlot(EquipmentSlotType.POUCH);
                if (pouchSlot == null || pouchSlot.isEmpty()) return null;
                ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pi)) return null;
                GridInventory pouchInv = PouchUtils.getInventory(pouchStack, pi.getGridWidth(), pi.getGridHeight(), player.registryAccess());
                return new Ctx(src, pouchStack, pouchInv);
            }
            default -> { return null; }
        }
    }

    /**
     * Returns the live stack at the location, not a copy, or EMPTY when nothing is there. An
     * equipment lookup with no slot given falls back to the active weapon slot.
     */
    private static ItemStack resolve(Ctx ctx, int gridX, int gridY, int pocketSlot, EquipmentSlotType equipSlot,
                                     CharacterData charData, StashData stashData) {
        return switch (ctx.src()) {
            case POCKET -> {
                PlacedItem pi = charData.getPocketInventory().getItem(pocketSlot);
                yield pi == null ? ItemStack.EMPTY : pi.getItem().getStack();
            }
            case STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(gridX, gridY);
                yield pi == null ? ItemStack.EMPTY : pi.getItem().getStack();
            }
            case EQUIPMENT -> {
                EquipmentSlotType eqSlot = equipSlot != null ? equipSlot : charData.getActiveWeaponSlot();
                EquipmentSlotData eqSlotData = charData.getSlot(eqSlot);
                yield eqSlotData == null || eqSlotData.isEmpty() ? ItemStack.EMPTY : eqSlotData.getItem().getItem().getStack();
            }
            default -> {
                if (ctx.inv() == null) yield ItemStack.EMPTY;
                PlacedItem pi = ctx.inv().getItemAt(gridX, gridY);
                yield pi == null ? ItemStack.EMPTY : pi.getItem().getStack();
            }
        };
    }

    /**
     * Equipment sources are not removed from: they fall to the default case, whose inventory is
     * null. A pocket slot is cleared without checking what it held.
     */
    private static void remove(Ctx ctx, int gridX, int gridY, int pocketSlot, CharacterData charData, StashData stashData) {
        switch (ctx.src()) {
            case POCKET -> charData.getPocketInventory().setItem(pocketSlot, null);
            case STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(gridX, gridY);
                if (pi != null) stashData.getStash().removeItem(pi);
            }
            default -> {
                if (ctx.inv() == null) return;
                PlacedItem pi = ctx.inv().getItemAt(gridX, gridY);
                if (pi != null) ctx.inv().removeItem(pi);
            }
        }
    }

    /**
     * Only the three container types need a save. Stash, pocket and equipment data live directly
     * in the attachments.
     */
    private static void persist(Ctx ctx, ServerPlayer player) {
        if (ctx.containerStack() == null || ctx.inv() == null) return;
        switch (ctx.src()) {
            case RIG -> RigUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case BACKPACK -> BackpackUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case POUCH -> PouchUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            default -> {}
        }
    }

    private static void sync(ServerPlayer player, CharacterData charData, StashData stashData,
                             DragSource weaponSrc, DragSource itemSrc, EquipmentSlotType weaponEquipSlot) {
        // The rig, backpack and pouch are always synced because returnOldMod may have changed
        // them. The weapon's slot is synced only when the weapon was equipped, and null is passed
        // otherwise.
        CharacterSyncUtil.syncSlots(player, charData,
                weaponSrc == DragSource.EQUIPMENT ? weaponEquipSlot : null,
                EquipmentSlotType.TACTICAL_RIG,
                EquipmentSlotType.BACKPACK,
                EquipmentSlotType.POUCH);
        CharacterSyncUtil.syncPockets(player, charData);
        // Sent only when the stash was a source. A stash change from returnOldMod is sent there
        // instead.
        if (weaponSrc == DragSource.STASH || itemSrc == DragSource.STASH) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        }
    }
}
