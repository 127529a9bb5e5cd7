/*
 * Handles a client reload request on the server. It finds the weapon where the packet says it
 * sits, marks the weapon as reloading, moves ammunition into it at once, and schedules a later
 * tick that clears the reloading flag and resyncs the player. The weapon is reached through a Ctx,
 * which for rig, backpack and pouch sources holds the container stack and its decoded grid; that
 * grid must be written back with persistWeaponContainer after any change to the weapon. A magazine
 * swap is tried first, taking the fullest compatible magazine from the rig and then from the
 * pockets; if none is found, loose rounds are taken from the rig, the pockets and the vanilla
 * inventory.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.discovery.ItemUseGate;
import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.sounds.PositionalAudio;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stateless; every method is static, and the only state carried between the immediate reload and
 * the delayed clear is what the scheduled lambda captures.
 */
public class ReloadPacketHandler {

    /**
     * Base radius, in blocks, of the look-only alert sent to nearby scavs after a loose-ammo
     * reload; it is multiplied by the player's covert equipment noise factor before use.
     */
    private static final double RELOAD_ALERT_RADIUS = 10.0;
    /**
     * Where the weapon lives. For RIG, BACKPACK and POUCH, containerStack is the equipped
     * container and inv is the grid decoded from it, so changes to items in inv reach the
     * container only after persistWeaponContainer. For STASH, POCKET and EQUIPMENT both are null
     * and nothing needs writing back.
     */
    private record Ctx(DragSource src, ItemStack containerStack, GridInventory inv) {}
    // ── Main handle ───────────────────────────────────────────────────────────

    public static void handle(ReloadPacket packet, IPayloadContext context) {
        // Deferred with enqueueWork so that the whole reload runs on the server thread rather than
        // the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (RaidStashGuard.blocks(player, packet.source())) return;
            // Any loot search in progress is cancelled before anything else changes, even if the
            // reload is later rejected.
            SearchManager.cancelSearchForPlayer(player, "reloaded");

            CharacterData characterData = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            Ctx ctx = buildCtx(packet.source(), player, characterData);
            // A null Ctx means the container named by the source is not equipped or is not the
            // expected item type, so the request is dropped.
            if (ctx == null) return;

            ItemStack weaponStack = resolveWeapon(ctx, packet, characterData, stashData);
            if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem gun)) return;
            if (!ItemUseGate.allow(player, weaponStack)) return;

            if (!gun.hasRequiredParts(weaponStack)) return;
            if (gun.isReloading(weaponStack)) return;
            // A reload goes ahead if the magazine is not full or the chamber is empty. For
            // example, a full magazine with an empty chamber still reloads, so a round can be
            // chambered.
            if (gun.isMagazineFull(weaponStack) && gun.hasChamberRound(weaponStack)) return;

            // Computed before the slide is unlocked on the next lines and before any ammo is
            // taken, because the SKS timing reads the slide-locked flag and counts the rounds
            // still in the inventory.
            int reloadTicks = reloadTicksForServer(player, characterData, weaponStack, gun);
            // XP is awarded once per accepted request, whether or not any magazine or round is
            // found afterwards.
            awardWeaponReloadXp(player, gun);
            gun.setReloading(weaponStack, true);
            gun.setSlideLocked(weaponStack, false);
            // Written back now so that the reloading flag is already stored in the container
            // before the tick is scheduled.
            persistWeaponContainer(ctx, player);

            // Absolute server tick at which the reloading flag is cleared. For example, at tick
            // count 1000 with 140 reload ticks, the task runs after the tick that reaches 1040.
            final int clearAt = player.getServer().getTickCount() + reloadTicks;
            runAtTick(player.getServer(), clearAt, () -> {
                // The Ctx and weapon are rebuilt, because the container grid and the weapon stack
                // captured now may have been replaced by later inventory changes before the
                // delayed tick runs.
                Ctx freshCtx = buildCtx(packet.source(), player, characterData);
                if (freshCtx == null) return;
                ItemStack freshWeaponStack = resolveWeapon(freshCtx, packet, characterData, stashData);
                if (freshWeaponStack != null && freshWeaponStack.getItem() instanceof FirearmItem freshGun) {
                    freshGun.setReloading(freshWeaponStack, false);
                    persistWeaponContainer(freshCtx, player);
                }
                // The slot sync, pocket sync and full stash sync run even when the weapon can no
                // longer be found, so the client still receives the current state.
                EquipmentSlotType weaponEqSlot = weaponEquipmentSlotFor(packet.source(), packet.equipmentSlot(), characterData);
                CharacterSyncUtil.syncSlots(player, characterData, weaponEqSlot, EquipmentSlotType.TACTICAL_RIG);
                CharacterSyncUtil.syncPockets(player, characterData);
                PacketDistributor.sendToPlayer(player,
                        new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            });

            // The ammo transfer happens at once; only the reloading flag waits for the scheduled
            // tick. Loose rounds are tried only when no compatible magazine holding ammo was
            // found.
            boolean magReloaded = tryMagazineReload(player, characterData, weaponStack, gun);
            if (!magReloaded) {
                looseAmmoReload(player, characterData, weaponStack, gun);
            }
            // Saved again because the magazine or loose-ammo reload changed the weapon stack held
            // inside ctx.inv. The rig is reread first, because the reload may have rewritten it.
            Ctx saveCtx = ctx;
            if (ctx.src() == DragSource.RIG) {
                saveCtx = buildCtx(packet.source(), player, characterData);
                ItemStack savedWeapon = saveCtx == null ? null : resolveWeapon(saveCtx, packet, characterData, stashData);
                // Copies every component change made to the old weapon stack onto the copy found
                // in the freshly decoded rig, so the save below keeps both the reloaded weapon and
                // the rig contents the reload removed.
                if (savedWeapon != null) savedWeapon.applyComponents(weaponStack.getComponentsPatch());
            }
            // saveCtx is null only when the rig could not be rebuilt; the save is then skipped.
            if (saveCtx != null) persistWeaponContainer(saveCtx, player);
        });
    }

    /** Runs the task after the server tick that brings the tick count to the given tick. */
    static void runAtTick(MinecraftServer server, int tick, Runnable task) {
        // Registers a one-off listener on the global event bus. It checks every post-tick event
        // and ignores events from any other server.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, new Consumer<ServerTickEvent.Post>() {
            @Override
            public void accept(ServerTickEvent.Post event) {
                // The comparison uses >= rather than ==, so the task still runs if the exact tick
                // is passed without a matching event.
                if (event.getServer() != server || server.getTickCount() < tick) return;
                // The listener is unregistered before the task runs, so a later tick cannot run it
                // a second time.
                NeoForge.EVENT_BUS.unregister(this);
                task.run();
            }
        });
    }

    // ── Context resolution ────────────────────────────────────────────────────

    private static Ctx buildCtx(DragSource src, ServerPlayer player, CharacterData character) {
        // Each container case reads the equipped slot and decodes its grid from the container
        // stack. A slot holding an item of the wrong type yields null instead of a Ctx without a
        // grid.
        return switch (src) {
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                yield cs.getItem() instanceof RigItem rig
                        ? new Ctx(src, cs, RigUtils.getInventory(cs, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess()))
                        : null;
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                yield cs.getItem() instanceof BackpackItem bp
                        ? new Ctx(src, cs, BackpackUtils.getInventory(cs, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess()))
                        : null;
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                yield cs.getItem() instanceof PouchItem pouch
                        ? new Ctx(src, cs, PouchUtils.getInventory(cs, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess()))
                        : null;
            }
            // These sources do not keep the weapon in a container grid, so the Ctx carries only
            // the source. resolveWeapon reads them from the character or stash data directly.
            case STASH, POCKET, EQUIPMENT -> new Ctx(src, null, null);
            // Every other source, such as corpse or nested containers, cannot be reloaded from
            // here, and the request is dropped.
            default -> null;
        };
    }

    private static ItemStack resolveWeapon(Ctx ctx, ReloadPacket p, CharacterData character, StashData stashData) {
        return switch (ctx.src()) {
            case EQUIPMENT -> {
                // Honor the client's hint if present; otherwise fall back to the
                // player's active weapon slot.
                EquipmentSlotType slotType = p.equipmentSlot() != null
                        ? p.equipmentSlot()
                        : character.getActiveWeaponSlot();
                // A slot type with no data or an empty slot gives a null weapon, which handle
                // treats as a rejected request.
                EquipmentSlotData slot = character.getSlot(slotType);
                yield (slot == null || slot.isEmpty()) ? null : slot.getItem().getItem().getStack();
            }
            case POCKET -> {
                // Indexed by the packet's pocket slot number. The grid coordinates are not used
                // for pockets.
                var pi = character.getPocketInventory().getItem(p.pocketSlot());
                yield pi == null ? null : pi.getItem().getStack();
            }
            case STASH -> {
                // Looks up the stash item at the packet's grid coordinates, which may be any cell
                // of the item and not just its corner, depending on getItemAt.
                var pi = stashData.getStash().getItemAt(p.gridX(), p.gridY());
                yield pi == null ? null : pi.getItem().getStack();
            }
            // Reached for RIG, BACKPACK and POUCH, where the weapon is looked up in the decoded
            // container grid at the packet's grid coordinates.
            default -> {
                if (ctx.inv() == null) yield null;
                var pi = ctx.inv().getItemAt(p.gridX(), p.gridY());
                yield pi == null ? null : pi.getItem().getStack();
            }
        };
    }

    /**
     * No-op for sources without a container. For containers it re-encodes the whole decoded grid
     * into the container stack, so any rig change saved elsewhere after this grid was decoded
     * would be overwritten.
     */
    private static void persistWeaponContainer(Ctx ctx, ServerPlayer player) {
        if (ctx.containerStack() == null || ctx.inv() == null) return;
        switch (ctx.src()) {
            case RIG      -> RigUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case BACKPACK -> BackpackUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case POUCH    -> PouchUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            default -> {}
        }
    }

    // ── Magazine reload ───────────────────────────────────────────────────────

    public static boolean tryMagazineReload(ServerPlayer player, CharacterData character,
                                             ItemStack weaponStack, FirearmItem gun) {
        // A gun that names no magazine item never swaps magazines, and the caller then falls back
        // to loose rounds.
        Item expectedMag = gun.getMagazineItem();
        if (expectedMag == null) return false;


        // The state of the current magazine is captured before it is overwritten. The rounds are
        // copied into a new list so the old magazine keeps its contents after setMagazineRounds
        // replaces them.
        boolean hadMagazine = gun.hasMagazineLoaded(weaponStack);
        Item oldMagazineItem = gun.getLoadedMagazineItem(weaponStack);
        java.util.List<String> oldRounds = new java.util.ArrayList<>(gun.getMagazineRounds(weaponStack));


        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot != null && !rigSlot.isEmpty()) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem rig) {
                GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                // The rig is searched before the pockets, and the fullest compatible magazine
                // there wins even if a pocket holds a fuller one.
                PlacedItem found = bestMag(inv, gun);
                if (found != null) {
                    ItemStack foundStack = found.getItem().getStack();
                    gun.setMagazineRounds(weaponStack, new java.util.ArrayList<>(M9A3Mag17Item.getRounds(foundStack)));
                    gun.setLoadedMagazineItem(weaponStack, foundStack.getItem());
                    inv.removeItem(found);
                    // The rig is saved right after the magazine is removed. returnOldMag then
                    // receives this same rigStack and grid, so the old magazine is added to the
                    // updated contents rather than to a stale copy.
                    RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                    // A round is chambered from the new magazine only when the chamber is empty,
                    // so a round already chambered is kept.
                    if (!gun.hasChamberRound(weaponStack)) gun.chamberFromMag(weaponStack);
                    gun.setMagazineLoaded(weaponStack, true);

                    if (hadMagazine && oldMagazineItem != null) {
                        returnOldMag(player, character, rigStack, inv, oldRounds, oldMagazineItem);
                    }
                    return true;
                }
            }
        }


        // bestPocketAmmo starts at 0 and the comparison is strict, so an empty magazine is never
        // chosen, and on a tie the lowest pocket index wins.
        int bestPocketSlot = -1, bestPocketAmmo = 0;
        PocketInventory pockets = character.getPocketInventory();
        // Scans pocket slots 0 to 6 for compatible magazines.
        for (int i = 0; i < 7; i++) {
            PlacedItem pocket = pockets.getItem(i);
            if (pocket == null) continue;
            ItemStack s = pocket.getItem().getStack();
            if (!gun.isCompatibleMagazine(s)) continue;
            int ammo = M9A3Mag17Item.getAmmo(s);
            if (ammo > bestPocketAmmo) { bestPocketAmmo = ammo; bestPocketSlot = i; }
        }

        if (bestPocketSlot != -1) {
            PlacedItem bestPocket = pockets.getItem(bestPocketSlot);
            ItemStack bestPocketStack = bestPocket.getItem().getStack();
            gun.setMagazineRounds(weaponStack, new java.util.ArrayList<>(M9A3Mag17Item.getRounds(bestPocketStack)));
            gun.setLoadedMagazineItem(weaponStack, bestPocketStack.getItem());
            // The pocket is cleared before the old magazine is returned, so returnOldMag can put
            // the old magazine into the slot the new one came from.
            pockets.setItem(bestPocketSlot, null);
            if (!gun.hasChamberRound(weaponStack)) gun.chamberFromMag(weaponStack);
            gun.setMagazineLoaded(weaponStack, true);

            if (hadMagazine && oldMagazineItem != null) {
                // Passing null for the rig makes returnOldMag decode the rig again itself.
                returnOldMag(player, character, null, null, oldRounds, oldMagazineItem);
            }
            return true;
        }

        // Reached when neither the rig nor the pockets hold a compatible magazine with at least
        // one round.
        return false;
    }

    private static void returnOldMag(ServerPlayer player, CharacterData character,
                                     ItemStack rigStack, GridInventory rigInv,
                                     java.util.List<String> oldRounds, Item magItem) {
        // Builds a fresh magazine stack of the old type, loaded with the rounds copied before the
        // swap, and sizes it on the grid from the size registry.
        ItemStack oldMag = new ItemStack(magItem);
        M9A3Mag17Item.setRounds(oldMag, oldRounds);
        GridItemSizeRegistry.ItemSize magSize = GridItemSizeRegistry.getSize(magItem);
        GridItem oldMagItem = new GridItem(oldMag, magSize.width(), magSize.height());

        // Try rig first
        if (rigStack == null) {
            EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot != null && !rigSlot.isEmpty()) {
                ItemStack rigItemStack = rigSlot.getItem().getItem().getStack();
                if (rigItemStack.getItem() instanceof RigItem rig) {
                    rigStack = rigItemStack;
                    rigInv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                }
            }
        }

        // Placement in the rig follows the rig's layout. The rig is saved only if the magazine
        // fits.
        if (rigStack != null && rigInv != null && ContainerLayouts.addItem(rigInv, GroundContainerUtil.getLayout(rigStack), oldMagItem)) {
            RigUtils.saveInventory(rigStack, rigInv, player.registryAccess());
            return;
        }

        // Try pockets
        if (oldMagItem.getWidth() == 1 && oldMagItem.getHeight() == 1) {
            PocketInventory pockets = character.getPocketInventory();
            for (int i = 0; i < 4; i++) {
                if (pockets.getItem(i) == null) {
                    pockets.setItem(i, new PlacedItem(oldMagItem, 0, 0));
                    return;
                }
            }
        }

        // The last fallback drops the magazine into the world, so the old magazine and its rounds
        // are never silently lost.
        player.drop(oldMag, false);
    }

    /**
     * Returns the compatible magazine with the most rounds. Magazines with zero rounds are
     * skipped, so the result is null when every compatible magazine is empty, and on a tie the
     * magazine iterated first wins.
     */
    private static PlacedItem bestMag(GridInventory inv, FirearmItem gun) {
        PlacedItem best = null;
        int bestAmmo = 0;
        for (PlacedItem placed : inv.getItems()) {
            ItemStack s = placed.getItem().getStack();
            if (!gun.isCompatibleMagazine(s)) continue;
            int ammo = M9A3Mag17Item.getAmmo(s);
            if (ammo > bestAmmo) { bestAmmo = ammo; best = placed; }
        }
        return best;
    }
    private static EquipmentSlotType weaponEquipmentSlotFor(DragSource src,
                                                             EquipmentSlotType packetSlot,
                                                             CharacterData character) {
        // Picks the equipment slot to resync after the reload: the weapon slot for EQUIPMENT, or
        // the container's own slot for container sources. Sources whose weapon is not in an
        // equipment slot yield null. The switch has no default, so adding a DragSource constant
        // will not compile until it is listed here.
        return switch (src) {
            case EQUIPMENT -> packetSlot != null ? packetSlot : character.getActiveWeaponSlot();
            case RIG -> EquipmentSlotType.TACTICAL_RIG;
            case BACKPACK -> EquipmentSlotType.BACKPACK;
            case POUCH -> EquipmentSlotType.POUCH;
            case STASH, POCKET, CONTAINER,
                 CORPSE_EQUIP, CORPSE_POCKET, CORPSE_STORAGE_CELL,
                 NESTED_CONTAINER, CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> null;
        };
    }
    public static void looseAmmoReload(ServerPlayer player, CharacterData character,
                                       ItemStack weaponStack, FirearmItem gun) {
        boolean isShotgun = weaponStack.getItem() instanceof MP133Item;
        boolean isMosin = weaponStack.getItem() instanceof MosinItem;
        boolean isSks = weaponStack.getItem() instanceof SKSItem;
        // Only the MP133 loads loose rounds one at a time. Every other gun needs a magazine
        // already loaded before loose rounds are added to it.
        boolean loadsLooseOneAtATime = isShotgun;
        
        if (!loadsLooseOneAtATime && !gun.hasMagazineLoaded(weaponStack)) return;
        
        // For the shotgun, min(1, deficit) caps each request at one shell. For example, a 6-shell
        // tube holding 4 needs 1, and a full tube needs 0. Other guns ask for the whole deficit,
        // such as 3 for 7 of 10.
        int ammoNeeded = loadsLooseOneAtATime
                ? Math.min(1, gun.getMaxMagazine() - gun.getMagazineAmmo(weaponStack))
                : gun.getMaxMagazine() - gun.getMagazineAmmo(weaponStack);

        // AKM and AK74 take no loose rounds at all. They reload only through the magazine swap, so
        // this method returns here for them.
        if (weaponStack.getItem() instanceof AKMItem || weaponStack.getItem() instanceof AK74Item) {
            return;
        }

        int ammoFound = 0;
        List<AmmoCandidate> candidates = ammoCandidatesFor(weaponStack);
        List<String> foundRounds = new ArrayList<>();
        // Candidates are used in list order, so the earlier ammo types are used up first. For
        // example, with 3 needed, 2 of the first type in the rig and 5 of the second in the
        // inventory, the rounds become two of the first key followed by one of the second.
        for (AmmoCandidate candidate : candidates) {
            if (ammoFound >= ammoNeeded) break;
            int found = 0;
            int remaining = ammoNeeded - ammoFound;
            
            // Each source gets only what is still missing: first the rig, then the pockets, then
            // the vanilla inventory slots.
            found += takeAmmoFromRig(player, character, candidate.item(), remaining - found);
            found += takeAmmoFromPockets(character, candidate.item(), remaining - found);

            for (ItemStack stack : player.getInventory().items) {
                if (found >= remaining) break;
                if (!stack.is(candidate.item())) continue;
                int toTake = Math.min(remaining - found, stack.getCount());
                stack.shrink(toTake);
                found += toTake;
            }
            if (found > 0) {
                ammoFound += found;
                for (int i = 0; i < found; i++) {
                    // One key is added per round taken, so the round list grows by exactly the
                    // number of rounds found.
                    foundRounds.add(candidate.key());
                }
            }
        }

        if (ammoFound > 0) {
            // Magazine-drill credit is given only for guns with an internal magazine, counting
            // each loose round loaded.
            if (gun.usesInternalMagazine()) {
                syvilor.skill.MagDrills.awardRounds(player, ammoFound);
            }
            java.util.List<String> existingRounds = new java.util.ArrayList<>(gun.getMagazineRounds(weaponStack));
            // New rounds are added after the rounds already loaded, so the existing order in the
            // list is kept.
            existingRounds.addAll(foundRounds);
            gun.setMagazineRounds(weaponStack, existingRounds);
            if (!gun.hasChamberRound(weaponStack)) gun.chamberFromMag(weaponStack);
            PositionalAudio.playPositional((ServerLevel) player.level(), player.position(),
                    gun.getReloadSound(), SoundSource.PLAYERS, player, 2.0f, 1.0f, 24.0);
            // The alert reaches nearby scavs only when at least one round was loaded. Its radius
            // is 10 blocks scaled by the player's covert noise multiplier.
            ScavSoundAlerts.lookOnly((ServerLevel) player.level(), player.position(),
                    RELOAD_ALERT_RADIUS * SkillEffects.covertEquipmentNoiseMultiplier(player));
        }
    }

    private static int reloadTicksForServer(ServerPlayer player, CharacterData character,
                                            ItemStack stack, FirearmItem gun) {
        // The SKS time is a start phase plus 25 ticks per round to load. Chambered: 27 with rounds
        // in the magazine, otherwise 30. Unchambered: 0 if the slide is locked, otherwise 27. For
        // example, chambered, empty magazine and 5 rounds gives 30 + 125 = 155 before scaling.
        if (stack.getItem() instanceof SKSItem) {
            int loadCount = looseLoadCountFor(player, character, stack, gun);
            boolean startsWithSlideOut = gun.getMagazineAmmo(stack) > 0;
            long startTicks = gun.hasChamberRound(stack)
                    ? (startsWithSlideOut ? 27L : 30L)
                    : (gun.isSlideLocked(stack) ? 0L : (startsWithSlideOut ? 27L : 27L));
            return scaleReloadTicks(player, gun, (int) (startTicks + 25L * loadCount));
        }
        if (stack.getItem() instanceof MosinItem) {
            int loadCount = looseLoadCountFor(player, character, stack, gun);
            // Mosin time is 18 + 25 per round + 13. For example, 3 rounds gives 18 + 75 + 13 = 106
            // ticks before scaling.
            return scaleReloadTicks(player, gun, (int) (18L + 25L * loadCount + 13L));
        }
        // Every other gun uses its own reload tick count, which is then scaled by the skill
        // multiplier.
        return scaleReloadTicks(player, gun, gun.getReloadTicks(stack));
    }

    private static int scaleReloadTicks(ServerPlayer player, FirearmItem gun, int baseTicks) {
        // Scales by the player's reload multiplier for the weapon class, rounds to the nearest
        // tick and never returns less than 1. For example, 155 × 0.9 = 139.5 becomes 140.
        return Math.max(1, Math.round(baseTicks * SkillEffects.reloadTicksMultiplier(
                player, gun.getWeaponClass())));
    }

    private static void awardWeaponReloadXp(ServerPlayer player, FirearmItem gun) {
        Skill skill = SkillXpRules.forWeaponClass(gun.getWeaponClass());
        // Weapon classes with no mapped skill give no XP.
        if (skill == null) return;
        int xp = SkillEffects.weaponMasteryXp(player, gun.getWeaponClass(), 1);
        SkillManager.award(player, skill, xp);
    }

    private static int looseLoadCountFor(ServerPlayer player, CharacterData character,
                                         ItemStack weaponStack, FirearmItem gun) {
        // Estimates how many rounds a loose reload will insert. Available rounds are summed over
        // every candidate type, across the rig, all seven pocket slots and the vanilla inventory.
        // The result is clamped to between 1 and the magazine size. For example, 7 of 10 loaded
        // with 2 available gives 2, and 0 available still gives 1.
        int needed = Math.max(1, gun.getMaxMagazine() - gun.getMagazineAmmo(weaponStack));
        int available = 0;
        for (AmmoCandidate candidate : ammoCandidatesFor(weaponStack)) {
            available += countAmmoInRig(player, character, candidate.item());
            available += countAmmoInPockets(character, candidate.item());
            for (ItemStack stack : player.getInventory().items) {
                if (stack.is(candidate.item())) available += stack.getCount();
            }
        }
        return Math.max(1, Math.min(gun.getMaxMagazine(), Math.min(needed, available)));
    }

    /**
     * List order is the priority in which ammo types are used up by looseAmmoReload. Each key is
     * the string stored in the weapon's round list for that type. Any gun that is not an MP133,
     * Mosin or SKS gets the 9x19 list.
     */
    private static List<AmmoCandidate> ammoCandidatesFor(ItemStack weaponStack) {
        if (weaponStack.getItem() instanceof MP133Item) {
            return List.of(
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_BUCKSHOT.get(), "syvilor:12x70_buckshot"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_525_BUCKSHOT.get(), "syvilor:12x70_525_buckshot"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT.get(), "syvilor:12x70_65_express_buckshot"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_7MM_BUCKSHOT.get(), "syvilor:12x70_7mm_buckshot"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_PIRANHA.get(), "syvilor:12x70_piranha"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_FLECHETTE.get(), "syvilor:12x70_flechette"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_RIP.get(), "syvilor:12x70_rip"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG.get(), "syvilor:12x70_superformance_hp_slug"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_GRIZZLY_40_SLUG.get(), "syvilor:12x70_grizzly_40_slug"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_COPPER_SABOT_SLUG.get(), "syvilor:12x70_copper_sabot_premier_hp_slug"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_POLEVA_3_SLUG.get(), "syvilor:12x70_poleva_3_slug"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_DUAL_SABOT_SLUG.get(), "syvilor:12x70_dual_sabot_slug"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG.get(), "syvilor:12x70_ftx_custom_lite_slug"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_POLEVA_6U_SLUG.get(), "syvilor:12x70_poleva_6u_slug"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG.get(), "syvilor:12x70_makeshift_50_bmg_slug"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_AP_20_SLUG.get(), "syvilor:12x70_ap_20_slug"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_LEAD_SLUG.get(), "syvilor:12x70_lead_slug")
            );
        }
        if (weaponStack.getItem() instanceof MosinItem) {
            return List.of(
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X54R_LPS.get(), "syvilor:7_62x54r_lps")
            );
        }
        if (weaponStack.getItem() instanceof SKSItem) {
            return List.of(
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_BP.get(), "syvilor:7_62x39_bp"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_FMJ.get(), "syvilor:7_62x39_fmj"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_HP.get(), "syvilor:7_62x39_hp"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_MAI_AP.get(), "syvilor:7_62x39_mai_ap"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_PP.get(), "syvilor:7_62x39_pp"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_PS.get(), "syvilor:7_62x39_ps"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_SP.get(), "syvilor:7_62x39_sp"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_T45M.get(), "syvilor:7_62x39_t45m"),
                    new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_US.get(), "syvilor:7_62x39_us")
            );
        }
        return List.of(
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_PST.get(), "syvilor:9x19_pst_gzh"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_M882.get(), "syvilor:9x19_m882"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_RIP.get(), "syvilor:9x19_rip"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_QUAKEMAKER.get(), "syvilor:9x19_quakemaker"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_PSO.get(), "syvilor:9x19_pso_gzh"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_LUGER_CCI.get(), "syvilor:9x19_luger_cci"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_GREEN_TRACER.get(), "syvilor:9x19_green_tracer"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_AP_6_3.get(), "syvilor:9x19_ap_6_3"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_PBP.get(), "syvilor:9x19_pbp_gzh")
        );
    }

    /**
     * Decodes the rig grid fresh on each call and sums the stack counts of the given ammo type. It
     * returns 0 when no rig item is equipped.
     */
    private static int countAmmoInRig(ServerPlayer player, CharacterData character, Item ammoType) {
        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot == null || rigSlot.isEmpty()) return 0;
        ItemStack rigStack = rigSlot.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rig)) return 0;
        GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
        int count = 0;
        for (PlacedItem placed : inv.getItems()) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(ammoType)) count += stack.getCount();
        }
        return count;
    }

    private static int countAmmoInPockets(CharacterData character, Item ammoType) {
        PocketInventory pockets = character.getPocketInventory();
        int count = 0;
        for (int i = 0; i < 7; i++) {
            PlacedItem pocket = pockets.getItem(i);
            if (pocket != null && pocket.getItem().getStack().is(ammoType)) {
                count += pocket.getItem().getStack().getCount();
            }
        }
        return count;
    }

    /**
     * Returns 0 without touching the rig when nothing is needed. The rig is saved only when at
     * least one round was removed, since the grid is decoded freshly here.
     */
    private static int takeAmmoFromRig(ServerPlayer player, CharacterData character, Item ammoType, int needed) {
        if (needed <= 0) return 0;
        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot == null || rigSlot.isEmpty()) return 0;
        ItemStack rigStack = rigSlot.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rig)) return 0;
        GridInventory inv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
        int taken = takeAmmoFromGrid(inv, ammoType, needed);
        if (taken > 0) RigUtils.saveInventory(rigStack, inv, player.registryAccess());
        return taken;
    }

    /**
     * Only pocket slots 0 to 3 are searched. A pocket is cleared when its stack is used up, so no
     * empty stack stays behind.
     */
    private static int takeAmmoFromPockets(CharacterData character, Item ammoType, int needed) {
        if (needed <= 0) return 0;
        PocketInventory pockets = character.getPocketInventory();
        int taken = 0;
        for (int i = 0; i < 4; i++) {
            if (taken >= needed) break;
            PlacedItem pocket = pockets.getItem(i);
            if (pocket == null) continue;
            ItemStack stack = pocket.getItem().getStack();
            if (!stack.is(ammoType)) continue;
            int toTake = Math.min(needed - taken, stack.getCount());
            stack.shrink(toTake);
            taken += toTake;
            if (stack.isEmpty()) pockets.setItem(i, null);
        }
        return taken;
    }

    /**
     * Pairs an ammo item with the round key written into the weapon's round list when that item is
     * loaded.
     */
    private record AmmoCandidate(Item item, String key) {}

    /**
     * Takes from the grid stacks in grid order until needed is reached, and removes any stack that
     * becomes empty.
     */
    private static int takeAmmoFromGrid(GridInventory inv, Item ammoType, int needed) {
        int taken = 0;
        // Walks a copy of the item list, so removing an emptied stack does not change the list
        // being iterated.
        for (PlacedItem placed : new ArrayList<>(inv.getItems())) {
            if (taken >= needed) break;
            ItemStack stack = placed.getItem().getStack();
            if (!stack.is(ammoType)) continue;
            int toTake = Math.min(needed - taken, stack.getCount());
            stack.shrink(toTake);
            taken += toTake;
            if (stack.isEmpty()) inv.removeItem(placed);
        }
        return taken;
    }
}
