/*
 * Server side of a magazine-detach request. It first finds where the firearm sits (buildCtx, then
 * resolveStack) and checks that the player may use the weapon. Guns with an internal magazine are
 * passed to UnloadMagPacketHandler. For a detachable magazine it marks the gun as reloading and
 * schedules a later tick task that clears the flag. It then moves the rounds into a new magazine
 * stack and tries placement targets in order, dropping the stack at the player if none fits.
 * Changes to a gun held in a container are written back through persistWeaponContainer, and
 * syncTouchedState pushes slots, pockets and stash to the client.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.discovery.ItemUseGate;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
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
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DetachMagPacketHandler {

    /** Where the firearm lives: its host container stack and grid, or a loot container. */
    private record Ctx(DragSource src, ItemStack containerStack, GridInventory inv,
                       ContainerHandle loot, BlockPos lootPos) {
        /**
         * Leaves the loot handle null and lootPos at BlockPos.ZERO; only the CONTAINER case of
         * buildCtx uses the full constructor.
         */
        Ctx(DragSource src, ItemStack containerStack, GridInventory inv) {
            this(src, containerStack, inv, null, BlockPos.ZERO);
        }
    }

    public static void handle(final DetachMagPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;
            // Refuse when the raid stash guard blocks this source.
            if (RaidStashGuard.blocks(player, packet.source())) return;

            var character = player.getData(ModAttachments.CHARACTER.get());
            var stashData = player.getData(ModAttachments.STASH.get());

            EquipmentSlotType eqSlot = packet.equipmentSlot();
            // An EQUIPMENT request with no slot, as DetachMagPacket.activeWeapon sends, targets
            // the character's active weapon slot.
            if (packet.source() == DragSource.EQUIPMENT && eqSlot == null) {
                eqSlot = character.getActiveWeaponSlot();
            }

            // buildCtx returns null when the source's host is missing (such as RIG with an empty
            // rig slot), when a loot cell isn't revealed, or when the source is unsupported; the
            // request then ends with no change.
            Ctx ctx = buildCtx(packet, player, character);
            if (ctx == null) return;

            // ── Phase 0: resolve the firearm ──────────────────────────────────
            ItemStack weaponStack = resolveStack(ctx, packet, eqSlot, character, stashData);
            if (weaponStack == null) return;
            if (!(weaponStack.getItem() instanceof FirearmItem gun)) return;

            // The player must be allowed to use this weapon.
            if (!ItemUseGate.allow(player, weaponStack)) return;

            // Internal-magazine guns have no magazine item to eject. The unload handler deals with
            // the rounds, and the flag tells it whether the gun came from the stash. Then the host
            // container is saved and the state synced, and phases 1–3 are skipped.
            if (gun.usesInternalMagazine()) {
                UnloadMagPacketHandler.unloadInternalMagazine(player, character, stashData, gun, weaponStack,
                        packet.source() == DragSource.STASH);
                persistWeaponContainer(ctx, player);
                syncTouchedState(player, character, stashData, packet.source(), eqSlot);
                return;
            }

            // Nothing loaded, or the gun is already mid-reload → there's no magazine to pull.
            if (!gun.hasMagazineLoaded(weaponStack)) return;
            // A gun already reloading is refused, so a second detach can't start while the first
            // one's scheduled clear is still pending.
            if (gun.isReloading(weaponStack)) return;

            // Capture the loaded mag's item BEFORE we clear state — we need
            // to construct the return stack. Fall back to the gun's default
            // magazine item.
            Item loadedMagazineItem = gun.getLoadedMagazineItem(weaponStack);
            // If neither the loaded item nor the default exists, the method returns before
            // anything on the gun has changed.
            if (loadedMagazineItem == null) loadedMagazineItem = gun.getMagazineItem();
            if (loadedMagazineItem == null) return;

            // ── Phase 1: mark the gun as reloading ────────────────────────────
            gun.setReloading(weaponStack, true);
            // For RIG, BACKPACK and POUCH sources, weaponStack belongs to the grid held in ctx, so
            // the reloading flag reaches the host stack only once that grid is saved.
            persistWeaponContainer(ctx, player);

            // ── Phase 2: schedule state-clear after unload ticks ──────────────
            int clearAt = player.getServer().getTickCount() + gun.getUnloadTicks(weaponStack);
            final EquipmentSlotType clearEqSlot = eqSlot;
            ReloadPacketHandler.runAtTick(player.getServer(), clearAt, () -> {
                // The callback rebuilds the context and looks the gun up again at that tick, so it
                // acts on whatever the packet's coordinates point to then. If that is no longer a
                // firearm, only the sync runs.
                Ctx freshCtx = buildCtx(packet, player, character);
                if (freshCtx == null) return;
                ItemStack freshWeapon = resolveStack(freshCtx, packet, clearEqSlot, character, stashData);
                if (freshWeapon != null && freshWeapon.getItem() instanceof FirearmItem freshGun) {
                    freshGun.setReloading(freshWeapon, false);
                    persistWeaponContainer(freshCtx, player);
                }
                syncTouchedState(player, character, stashData, packet.source(), clearEqSlot);
            });

            // ── Phase 3: eject the mag item ────────────────────────────────────
            // Snapshot the loaded rounds so they move with the ejected magazine.
            List<String> rounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));
            gun.setMagazineRounds(weaponStack, List.of());
            gun.setMagazineLoaded(weaponStack, false);
            // This second save writes the emptied, unloaded magazine state of a gun held in a
            // container.
            persistWeaponContainer(ctx, player);

            ItemStack magStack = new ItemStack(loadedMagazineItem);
            // magStack carries the rounds snapshot; it is also the stack dropped at the player if
            // no placement succeeds.
            M9A3Mag17Item.setRounds(magStack, rounds);

            // The magazine's grid footprint decides which placement paths apply: the rig's
            // first-fit add and the pockets take only 1x1.
            GridItemSizeRegistry.ItemSize magSize = GridItemSizeRegistry.getSize(loadedMagazineItem);
            GridItem magItem = new GridItem(magStack, magSize.width(), magSize.height());

            // Placement priority:
            //  1. the firearm's own source grid, if a CONTAINER gun,
            //  2. tactical rig grid, 3. backpack grid,
            //  4. pockets (1x1), 5. stash — STASH source, or EQUIPMENT source
            //     while the stash is reachable (never mid-raid),
            //  6. ground drop.
            boolean placed = false;
            // A gun in a loot container gets its magazine back in that same grid, and the save
            // resends the loot view to the client.
            if (packet.source() == DragSource.CONTAINER && ctx.inv() != null) {
                if (ctx.inv().addItem(magItem)) {
                    persistWeaponContainer(ctx, player);
                    placed = true;
                }
            }
            // Each later stage runs only while placed is false, so the first target that accepts
            // the magazine wins.
            EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (!placed && rigSlot != null && !rigSlot.isEmpty()) {
                ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                if (rigStack.getItem() instanceof RigItem rig) {
                    GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                    // 1x1 mags use the rig's first-fit add.
                    if (magItem.getWidth() == 1 && magItem.getHeight() == 1) {
                        if (inv.addItem(magItem)) {
                            RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                            placed = true;
                        }
                    } else {
                        // Larger mags: scan each layout slot the mag fits in for
                        // the first free placement.
                        for (RigSlot slot : rig.getLayout()) {
                            // Layout slots too small for the magazine are skipped. Example: a 1x2
                            // magazine in a 2x3 slot at (2,0) tries (2,0), (3,0), (2,1) and (3,1),
                            // in that order.
                            if (magItem.getWidth() > slot.width() || magItem.getHeight() > slot.height()) continue;
                            for (int dy = 0; dy <= slot.height() - magItem.getHeight(); dy++) {
                                for (int dx = 0; dx <= slot.width() - magItem.getWidth(); dx++) {
                                    int px = slot.x() + dx;
                                    int py = slot.y() + dy;
                                    if (inv.canPlace(magItem, px, py)) {
                                        inv.placeItem(new PlacedItem(magItem, px, py));
                                        RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                                        placed = true;
                                        // This break leaves only the dx loop; the checks after the
                                        // dy loop and the layout loop stop the outer scans.
                                        break;
                                    }
                                }
                                if (placed) break;
                            }
                            if (placed) break;
                        }
                    }
                }
            }
            if (!placed) {
                EquipmentSlotData backpackSlot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (backpackSlot != null && !backpackSlot.isEmpty()) {
                    ItemStack backpackStack = backpackSlot.getItem().getItem().getStack();
                    if (backpackStack.getItem() instanceof BackpackItem backpack) {
                        GridInventory bpInv = BackpackUtils.getInventory(backpackStack, backpack.getGridWidth(), backpack.getGridHeight(), player.registryAccess());
                        // Backpack placement uses the grid's own first-fit add, with no layout
                        // scan.
                        if (bpInv.addItem(magItem)) {
                            BackpackUtils.saveInventory(backpackStack, bpInv, player.registryAccess());
                            placed = true;
                        }
                    }
                }
            }
            // Only 1x1 magazines go into pockets. Indices 0 to 3 are checked for the first empty
            // one, and the item is stored at grid position 0,0.
            if (!placed && magItem.getWidth() == 1 && magItem.getHeight() == 1) {
                PocketInventory pockets = character.getPocketInventory();
                for (int i = 0; i < 4; i++) {
                    if (pockets.getItem(i) == null) {
                        pockets.setItem(i, new PlacedItem(magItem, 0, 0));
                        placed = true;
                        break;
                    }
                }
            }
            // Stash is an implicit secondary inventory, but ONLY while it's
            // reachable: a STASH-sourced gun or a worn-gear one outside an
            // active raid. Mid-raid an EQUIPMENT-sourced gun must NOT deposit
            // its mag into the stash — it falls through to the ground drop.
            boolean stashReachable = packet.source() == DragSource.STASH
                    || (packet.source() == DragSource.EQUIPMENT
                        && !syvilor.network.stash.RaidStashGuard.blocks(player));
            if (!placed && stashReachable) {
                GridInventory stashInv = stashData.getStash();
                // A null stash grid counts as full, and the magazine falls through to the ground
                // drop.
                if (stashInv != null && stashInv.addItem(magItem)) {
                    placed = true;
                }
            }

            if (!placed) {
                // Drop the magazine from the player.
                player.drop(magStack, false);
            }

            // The final sync runs for every detachable-magazine outcome, including a ground drop.
            syncTouchedState(player, character, stashData, packet.source(), eqSlot);
        });
    }

    /**
     * Works out the weapon's own equipment slot from its source, then syncs that slot with the rig
     * and backpack slots, the pockets and the whole stash.
     */
    private static void syncTouchedState(ServerPlayer player, CharacterData character, StashData stashData, DragSource weaponSource, EquipmentSlotType weaponEqSlot) {
        // Sync the firearm's own slot (if any), plus TACTICAL_RIG and BACKPACK
        // where the ejected magazine may have landed, then pockets and stash.
        EquipmentSlotType eqSlotForSource = switch (weaponSource) {
            // EQUIPMENT uses the resolved slot, which is null only if no slot was found.
            case EQUIPMENT -> weaponEqSlot;
            case RIG -> EquipmentSlotType.TACTICAL_RIG;
            case BACKPACK -> EquipmentSlotType.BACKPACK;
            case POUCH -> EquipmentSlotType.POUCH;
            // Stash, pocket, loot and corpse sources map to null, leaving rig, backpack, pockets
            // and stash as the synced parts.
            case STASH, POCKET, CONTAINER,
                 CORPSE_EQUIP, CORPSE_POCKET, CORPSE_STORAGE_CELL, NESTED_CONTAINER,
                 CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> null;
        };
        CharacterSyncUtil.syncSlots(player, character, eqSlotForSource,
            EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK);
        CharacterSyncUtil.syncPockets(player, character);
        // The full stash NBT is resent on every call, whatever the source was.
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
    }

    private static Ctx buildCtx(DetachMagPacket p, ServerPlayer player, CharacterData character) {
        DragSource src = p.source();
        return switch (src) {
            // These sources need no host grid; resolveStack reads them straight from the character
            // or stash data.
            case EQUIPMENT, STASH, POCKET -> new Ctx(src, null, null);

            case RIG -> {
                var slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                // An empty or missing host slot yields null, which ends the handler, or the
                // scheduled clear, with nothing done.
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                yield cs.getItem() instanceof RigItem rig
                    ? new Ctx(src, cs, RigUtils.getInventory(cs, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess()))
                    : null;
            }
            case BACKPACK -> {
                var slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                yield cs.getItem() instanceof BackpackItem bp
                    ? new Ctx(src, cs, BackpackUtils.getInventory(cs, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess()))
                    : null;
            }
            case POUCH -> {
                var slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                yield cs.getItem() instanceof PouchItem pouch
                    ? new Ctx(src, cs, PouchUtils.getInventory(cs, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess()))
                    : null;
            }
            case CONTAINER -> {
                ContainerHandle container = ContainerResolver.resolve(player, p.containerPos());
                if (container == null) yield null;
                // The requested cell must already have been revealed by searching that container;
                // unrevealed cells are refused.
                if (!SearchManager.isRevealed(p.containerPos(), p.gridX(), p.gridY())) yield null;
                yield new Ctx(src, null, container.getInventory(), container, p.containerPos());
            }
            // Any other source, such as the corpse and nested-container ones, yields null, so
            // detach isn't handled for them.
            default -> null;
        };
    }

    /**
     * For CONTAINER it marks the loot container changed and resends its whole view with
     * OpenLootContainerPayload. For RIG, BACKPACK and POUCH it writes the grid back onto the host
     * stack. EQUIPMENT, STASH and POCKET carry no host stack or grid, so the null check returns
     * early for them.
     */
    private static void persistWeaponContainer(Ctx ctx, ServerPlayer player) {
        if (ctx.src() == DragSource.CONTAINER) {
            if (ctx.loot() == null) return;
            ctx.loot().setChanged();
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                ctx.lootPos(),
                ctx.loot().getInventory().saveNBT(player.registryAccess()),
                ctx.loot().typeName(),
                ctx.loot().gridWidth(),
                ctx.loot().gridHeight(),
                ctx.loot().layout()
            ));
            return;
        }
        if (ctx.containerStack() == null || ctx.inv() == null) return;
        switch (ctx.src()) {
            case RIG    -> RigUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case BACKPACK -> BackpackUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case POUCH    -> PouchUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            default -> {}
        }
    }

    /**
     * EQUIPMENT reads the given slot, STASH reads the stash cell at gridX/gridY, and POCKET reads
     * the pocketSlot index. Every other source reads the ctx grid at gridX/gridY, and a null grid
     * yields null.
     */
    private static ItemStack resolveStack(Ctx ctx, DetachMagPacket p, EquipmentSlotType eqSlot,
                                          CharacterData character, StashData stashData) {
        return switch (ctx.src()) {
            case EQUIPMENT -> {
                if (eqSlot == null) yield null;
                var slot = character.getSlot(eqSlot);
                yield (slot == null || slot.isEmpty()) ? null : slot.getItem().getItem().getStack();
            }
            case STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(p.gridX(), p.gridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            case POCKET -> {
                PlacedItem pi = character.getPocketInventory().getItem(p.pocketSlot());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            default -> {
                if (ctx.inv() == null) yield null;
                PlacedItem pi = ctx.inv().getItemAt(p.gridX(), p.gridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
        };
    }
}
