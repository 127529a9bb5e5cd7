/*
 * Handles a client request to reload a firearm, either with a magazine or with a stack of loose
 * rounds. It checks the player, the raid guard and the reach to any container. It then builds a
 * Ctx for where the weapon lives and one for where the magazine lives, sharing a single Ctx when
 * both are in the same grid, and reads both stacks. A magazine swap marks the weapon as reloading
 * and schedules a tick callback to clear that flag. It then takes the new magazine from its
 * source, loads its rounds and sends any old magazine to the rig, backpack, pouch, pockets or the
 * ground. Each edited host is written back through persistContainer, then slots, pockets and the
 * stash are synced to the client.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.entity.LootContainerBlockEntity;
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
import syvilor.items.ammo.AmmoItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.ContainerLayouts;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Holds only static methods; every piece of state passes through arguments or the per-request Ctx
 * objects.
 */
public class ReloadWithMagPacketHandler {

    // -------------------------------------------------------------------------
    // Context holding where one item lives and how to persist it
    // -------------------------------------------------------------------------

    private static final class Ctx {
        /**
         * Selects the branch taken in each switch that resolves, removes or persists an item.
         */
        final DragSource       src;
        final ItemStack        containerStack;    // non-null only for RIG/BACKPACK/POUCH
        /**
         * Decoded grid for RIG, BACKPACK, POUCH and CONTAINER, and null for EQUIPMENT, STASH and
         * POCKET; edits to it are written back to containerStack or the loot container only
         * through persistContainer.
         */
        final GridInventory    inv;
        final LootContainerBlockEntity lootContainer; // non-null only for CONTAINER
        final BlockPos lootPos;                       // non-null only for CONTAINER

        /**
         * Used for every source except CONTAINER, so lootContainer and lootPos stay null.
         */
        Ctx(DragSource src, ItemStack cs, GridInventory inv) {
            this(src, cs, inv, null, null);
        }
        Ctx(DragSource src, ItemStack cs, GridInventory inv,
            LootContainerBlockEntity lootContainer, BlockPos lootPos) {
            this.src            = src;
            this.containerStack = cs;
            this.inv            = inv;
            this.lootContainer  = lootContainer;
            this.lootPos        = lootPos;
        }
    }

    // -------------------------------------------------------------------------
    // Main handler
    // -------------------------------------------------------------------------

    public static void handle(ReloadWithMagPacket packet, IPayloadContext context) {
        // Queued onto the server thread, so player data and block entities are touched outside the
        // network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // A block on either source rejects the whole request, even when only one side is in a
            // guarded stash.
            if (RaidStashGuard.blocks(player, packet.magSource())
                    || RaidStashGuard.blocks(player, packet.weaponSource()))   return;
            // Only CONTAINER sources can fail here; the check also ensures a CONTAINER position is
            // non-null before buildCtx calls getBlockEntity with it.
            if (!withinReach(player, packet.magSource(), packet.magContainerPos())
                    || !withinReach(player, packet.weaponSource(), packet.weaponContainerPos())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData     stashData = player.getData(ModAttachments.STASH.get());

            // Resolve active weapon slot if the packet doesn't specify one
            EquipmentSlotType eqSlot = packet.weaponEquipmentSlot();
            // Only an EQUIPMENT weapon needs a slot; if the packet leaves it out, the active
            // weapon slot is used, and resolveWeapon aborts if that is null too.
            if (packet.weaponSource() == DragSource.EQUIPMENT && eqSlot == null)
                eqSlot = character.getActiveWeaponSlot();

            // ── Resolve weapon context ───────────────────────────────────
            Ctx weaponCtx = buildCtx(packet.weaponSource(), packet.weaponContainerPos(), player, character);
            // Null when the rig, backpack or pouch slot is empty or holds the wrong item type,
            // when no loot container is at the position, and for every corpse or nested source.
            if (weaponCtx == null) return;

            ItemStack weaponStack = resolveWeapon(weaponCtx, packet, eqSlot, character, stashData);
            // Rejects an empty slot or cell, and any non-firearm, before anything is changed.
            if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem gun)) return;

            if (!ItemUseGate.allow(player, weaponStack)) return;
            // Stops a second reload while the scheduled flag-clear from an earlier one is still
            // pending.
            if (gun.isReloading(weaponStack)) return; // already reloading

            // ── Resolve mag context ──────────────────────────────────────
            // When weapon and mag are in the same container, reuse the weapon context
            // so both edits apply to the same inventory instance.
            boolean sameContainer = packet.magSource() == packet.weaponSource()
                    && weaponCtx.inv != null
                    && !(packet.magSource() == DragSource.CONTAINER
                            && !packet.magContainerPos().equals(packet.weaponContainerPos()));
            // Example: a weapon and a magazine both in the rig share weaponCtx. Both CONTAINER at
            // the same position also share it, while two different positions build separate
            // contexts. STASH, POCKET and EQUIPMENT have a null inv, so they always build a fresh
            // Ctx.
            Ctx magCtx = sameContainer ? weaponCtx
                    : buildCtx(packet.magSource(), packet.magContainerPos(), player, character);
            if (magCtx == null) return;

            // resolveMag has no EQUIPMENT case; such a Ctx has a null inv, so a magazine from
            // EQUIPMENT resolves to null and the request ends.
            ItemStack magStack = resolveMag(magCtx, packet, character, stashData);
            if (magStack == null || magStack.isEmpty()) return;

            // ── Loose round loading: ammo stack instead of magazine ──────
            if (magStack.getItem() instanceof AmmoItem) {
                // The loose-round path does its own persisting, sound and syncing, so the magazine
                // logic below must not run after it.
                loadLooseRounds(player, character, stashData, packet,
                        weaponCtx, magCtx, weaponStack, gun, magStack);
                return;
            }

            // Checked after the ammo branch, so loose rounds never need to pass the magazine
            // compatibility test.
            if (!gun.isCompatibleMagazine(magStack)) return;

            // ── Snapshot old state ───────────────────────────────────────
            boolean       hadMagazine   = gun.hasMagazineLoaded(weaponStack);
            // Snapshots are taken before setMagazineRounds and setLoadedMagazineItem overwrite
            // them, because returnOldMag rebuilds the old magazine from these values.
            Item          oldMagazineItem = gun.getLoadedMagazineItem(weaponStack);
            List<String>  oldRounds     = new ArrayList<>(gun.getMagazineRounds(weaponStack));
            // Copied now, while the magazine is still in its source, because removeMag runs before
            // the rounds are written to the weapon.
            List<String>  newRounds     = new ArrayList<>(M9A3Mag17Item.getRounds(magStack));
            // Example: 40 base ticks with a 0.8 skill multiplier gives round(32.0) = 32 ticks.
            // Math.max keeps it at least 1, so even a zero multiplier clears the flag a tick later
            // rather than at once.
            int           reloadTicks   = Math.max(1, Math.round(gun.getReloadTicks(weaponStack)
                                              * SkillEffects.reloadTicksMultiplier(player, gun.getWeaponClass())));

            // ── Grant weapon-class mastery XP for this reload ────────────
            Skill weaponSkill = SkillXpRules.forWeaponClass(gun.getWeaponClass());
            // Weapon classes with no mastery skill mapped get no XP. The XP is granted here,
            // before any item is moved.
            if (weaponSkill != null) {
                int xp = SkillEffects.weaponMasteryXp(player, gun.getWeaponClass(), 1);
                SkillManager.award(player, weaponSkill, xp);
            }

            // ── Apply state changes immediately ─────────────────────────
            gun.setReloading(weaponStack, true);
            // The reloading flag and slide release are saved at once, so the stored weapon carries
            // the flag before the callback is scheduled.
            gun.setSlideLocked(weaponStack, false);
            persistWeapon(weaponCtx, player);

            // ── Clear the reloading flag once the reload time has passed ──
            int clearAt = player.getServer().getTickCount() + reloadTicks;
            // eqSlot was reassigned above, so the lambda needs this effectively final copy.
            EquipmentSlotType clearEqSlot = eqSlot;
            // The callback does not hold onto weaponStack. At the target tick it rebuilds the Ctx
            // from the packet and re-reads whatever sits at the weapon's location, clearing the
            // flag only if that item is a firearm.
            ReloadPacketHandler.runAtTick(player.getServer(), clearAt, () -> {
                Ctx fresh = buildCtx(packet.weaponSource(), packet.weaponContainerPos(), player, character);
                if (fresh == null) return;
                ItemStack fs = resolveWeapon(fresh, packet, clearEqSlot, character, stashData);
                if (fs != null && fs.getItem() instanceof FirearmItem fg) {
                    fg.setReloading(fs, false);
                    persistWeapon(fresh, player);
                }
                // Sync runs even when the weapon could not be found again, so the client still
                // receives the current slots, pockets and stash.
                syncTouchedState(player, character, stashData, packet);
            });

            // Removal and its save happen after the reloading flag is persisted. When the contexts
            // are shared, this save writes both the flag and the removal.
            removeMag(magCtx, packet, character, stashData);
            persistContainer(magCtx, player);

            // The weapon's round list is replaced wholesale; the previous rounds now exist only in
            // the oldRounds snapshot.
            gun.setMagazineRounds(weaponStack, newRounds);
            gun.setLoadedMagazineItem(weaponStack, magStack.getItem());
            // A round already chambered is kept; only an empty chamber is filled from the new
            // magazine.
            if (!gun.hasChamberRound(weaponStack)) gun.chamberFromMag(weaponStack);
            gun.setMagazineLoaded(weaponStack, true);
            // Second save of the weapon's host, now with the new rounds and the loaded flag. With
            // shared contexts it also re-saves the grid minus the removed magazine.
            persistWeapon(weaponCtx, player);

            // An old magazine is rebuilt only when one was loaded and its item type is known.
            if (hadMagazine && oldMagazineItem != null) {
                // A weapon reloaded from EQUIPMENT sends the old magazine only to the rig, then
                // pockets, then the ground; other sources also try backpack and pouch.
                boolean includeBackpackAndPouch = packet.weaponSource() != DragSource.EQUIPMENT;
                returnOldMag(player, character, oldRounds, includeBackpackAndPouch, oldMagazineItem);
            }

            // A full stash snapshot is always sent on this path. syncTouchedState may send another
            // when either source is STASH.
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            syncTouchedState(player, character, stashData, packet);
        });
    }

    // -------------------------------------------------------------------------
    // Loose round loading (ammo stack → mag-fed weapon)
    // -------------------------------------------------------------------------

    private static void loadLooseRounds(ServerPlayer player, CharacterData character, StashData stashData,
                                        ReloadWithMagPacket packet,
                                        Ctx weaponCtx, Ctx magCtx, ItemStack weaponStack,
                                        FirearmItem gun, ItemStack ammoStack) {
        // Rejects ammo that this gun does not take as loose rounds, before any count is computed.
        if (!gun.acceptsLooseRound(ammoStack)) return;
        List<String> rounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));
        // Example: a max of 17 with 12 loaded gives space 5. A stack of 30 then loads 5, or 3 if
        // the packet asks for 3. A looseRounds of zero or less means no extra cap.
        int space    = gun.getMaxMagazine() - rounds.size();
        int toLoad   = Math.min(space, ammoStack.getCount());
        if (packet.looseRounds() > 0) toLoad = Math.min(toLoad, packet.looseRounds());
        // A full magazine, or a negative space, ends here with nothing changed.
        if (toLoad <= 0) return;

        // Each round is stored as the ammo item's registry id string, one entry per round, in the
        // same list setMagazineRounds uses for magazine rounds.
        String ammoKey = BuiltInRegistries.ITEM.getKey(ammoStack.getItem()).toString();
        for (int i = 0; i < toLoad; i++) rounds.add(ammoKey);
        // The source stack is reduced by exactly the number of rounds added.
        ammoStack.shrink(toLoad);

        gun.setMagazineRounds(weaponStack, rounds);
        if (!gun.hasChamberRound(weaponStack)) gun.chamberFromMag(weaponStack);
        // Loading loose rounds also releases a locked slide, as the magazine path does. No
        // reloading flag or timer is set, so this load is instant.
        gun.setSlideLocked(weaponStack, false);
        persistWeapon(weaponCtx, player);
        // The ammo stack leaves its grid only once emptied. A partial stack stays with its lower
        // count, so persistContainer still runs to save that count for grid hosts.
        if (ammoStack.isEmpty()) removeMag(magCtx, packet, character, stashData);
        persistContainer(magCtx, player);

        // Sound plays only when the player is in a ServerLevel. Both calls share one random pitch,
        // in the range 0.95 to 1.07.
        if (player.level() instanceof ServerLevel magLevel) {
            float pitch = 0.95f + player.getRandom().nextFloat() * 0.12f;
            PositionalAudio.sendSound(player, player.position(),
                    ModSounds.LOAD_MAG_ROUND.get(),
                    SoundSource.PLAYERS, 0.7f, pitch);
            PositionalAudio.playPositional(magLevel, player.position(),
                    ModSounds.LOAD_MAG_ROUND.get(),
                    SoundSource.PLAYERS, player, 0.55f, pitch, 10.0);
        }
        // The stash snapshot is sent here regardless of source, as in the magazine path.
        PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        syncTouchedState(player, character, stashData, packet);
    }

    // -------------------------------------------------------------------------
    // Sync helpers
    // -------------------------------------------------------------------------

    private static void syncTouchedState(ServerPlayer player, CharacterData character, StashData stashData,
                                         ReloadWithMagPacket packet) {
        // Maps each source to the equipment slot to resync, or null for grid-only sources. The
        // magazine side passes no packet slot, so an EQUIPMENT magazine falls back to the active
        // weapon slot.
        EquipmentSlotType weaponEqSlot = weaponEquipmentSlotFor(
                packet.weaponSource(), packet.weaponEquipmentSlot(), character);
        EquipmentSlotType magEqSlot    = weaponEquipmentSlotFor(packet.magSource(), null, character);
        // Rig, backpack and pouch are always resynced, because returnOldMag may have written into
        // any of them even when neither source was one of them.
        CharacterSyncUtil.syncSlots(player, character,
                weaponEqSlot,
                magEqSlot,
                EquipmentSlotType.TACTICAL_RIG,
                EquipmentSlotType.BACKPACK,
                EquipmentSlotType.POUCH);
        // Pockets are always resynced, since a pocket source or a returned 1×1 magazine may have
        // changed them.
        CharacterSyncUtil.syncPockets(player, character);

        // The stash is sent only when one side is STASH; the callers already sent one
        // unconditionally.
        if (packet.weaponSource() == DragSource.STASH || packet.magSource() == DragSource.STASH) {
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        }
    }

    /**
     * A switch expression with no default, so adding a DragSource constant will not compile until
     * it is mapped here.
     */
    private static EquipmentSlotType weaponEquipmentSlotFor(DragSource src,
                                                            EquipmentSlotType packetSlot,
                                                            CharacterData character) {
        return switch (src) {
            case EQUIPMENT -> packetSlot != null ? packetSlot : character.getActiveWeaponSlot();
            case RIG -> EquipmentSlotType.TACTICAL_RIG;
            case BACKPACK -> EquipmentSlotType.BACKPACK;
            case POUCH -> EquipmentSlotType.POUCH;
            case STASH, POCKET, CONTAINER, CORPSE_EQUIP, CORPSE_POCKET, CORPSE_STORAGE_CELL,
                    NESTED_CONTAINER, CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> null;
        };
    }

    // -------------------------------------------------------------------------
    // Old-mag return
    // -------------------------------------------------------------------------

    private static void returnOldMag(ServerPlayer player, CharacterData character,
                                     List<String> oldRounds, boolean includeBackpackAndPouch,
                                     Item magItem) {
        // The old magazine is a new stack of the recorded item type, carrying only the saved round
        // list.
        ItemStack oldMag = new ItemStack(magItem);
        M9A3Mag17Item.setRounds(oldMag, oldRounds);
        // The registry size sets the grid footprint, so rig, backpack and pouch placement test the
        // real width and height.
        GridItemSizeRegistry.ItemSize magSize = GridItemSizeRegistry.getSize(magItem);
        GridItem oldMagItem = new GridItem(oldMag, magSize.width(), magSize.height());

        // Tried in order: rig, then backpack and pouch when allowed, then pockets, then dropping.
        // The first success returns.
        if (tryStoreInRig(player, character, oldMagItem)) return;
        if (includeBackpackAndPouch) {
            if (tryStoreInBackpack(player, character, oldMagItem)) return;
            if (tryStoreInPouch(player, character, oldMagItem))    return;
        }

        // Pockets take only 1×1 items. Of slots 0 to 3, the first empty one is used, with the item
        // placed at cell 0,0.
        if (oldMagItem.getWidth() == 1 && oldMagItem.getHeight() == 1) {
            PocketInventory pockets = character.getPocketInventory();
            for (int i = 0; i < 4; i++) {
                if (pockets.getItem(i) == null) {
                    pockets.setItem(i, new PlacedItem(oldMagItem, 0, 0));
                    return;
                }
            }
        }

        // Reached when nothing had room; the player drops the rebuilt magazine.
        player.drop(oldMag, false);
    }

    private static boolean tryStoreInRig(ServerPlayer player, CharacterData character, GridItem oldMagItem) {
        // Any exception while reading or writing the rig counts as no room, so returnOldMag moves
        // on to the next option.
        try {
            EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot == null || rigSlot.isEmpty()) return false;
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rig)) return false;
            GridInventory inv = RigUtils.getInventory(
                    rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            // addItem follows the rig's layout. On failure nothing is saved, so the rig stack
            // keeps its previous contents.
            if (!ContainerLayouts.addItem(inv, GroundContainerUtil.getLayout(rigStack), oldMagItem)) return false;
            // The decoded grid must be written back to the rig stack, or the placed magazine would
            // not be kept on it.
            RigUtils.saveInventory(rigStack, inv, player.registryAccess());
            return true;
        } catch (Exception e) { return false; }
    }

    /**
     * Same steps as tryStoreInRig, for the backpack slot and its utilities.
     */
    private static boolean tryStoreInBackpack(ServerPlayer player, CharacterData character, GridItem oldMagItem) {
        try {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return false;
            ItemStack bpStack = slot.getItem().getItem().getStack();
            if (!(bpStack.getItem() instanceof BackpackItem bp)) return false;
            GridInventory inv = BackpackUtils.getInventory(
                    bpStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
            if (!ContainerLayouts.addItem(inv, GroundContainerUtil.getLayout(bpStack), oldMagItem)) return false;
            BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
            return true;
        } catch (Exception e) { return false; }
    }

    /**
     * Same steps as tryStoreInRig, for the pouch slot and its utilities.
     */
    private static boolean tryStoreInPouch(ServerPlayer player, CharacterData character, GridItem oldMagItem) {
        try {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
            if (slot == null || slot.isEmpty()) return false;
            ItemStack pouchStack = slot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouch)) return false;
            GridInventory inv = PouchUtils.getInventory(
                    pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
            if (!ContainerLayouts.addItem(inv, GroundContainerUtil.getLayout(pouchStack), oldMagItem)) return false;
            PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
            return true;
        } catch (Exception e) { return false; }
    }

    // -------------------------------------------------------------------------
    // Context helpers
    // -------------------------------------------------------------------------

    /**
     * Builds a Ctx describing where items of the given source live and how to persist them.
     * Returns null if the source's container is missing or unsupported.
     */
    private static Ctx buildCtx(DragSource src, BlockPos containerPos,
                                ServerPlayer player, CharacterData character) {
        return switch (src) {
            // These sources get no inv; resolveWeapon, resolveMag and removeMag reach their items
            // directly through character or stash data.
            case EQUIPMENT, STASH, POCKET -> new Ctx(src, null, null);
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                // An empty or missing rig slot gives null, which makes handle return before any
                // change.
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof RigItem rig)) yield null;
                yield new Ctx(src, cs, RigUtils.getInventory(cs, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess()));
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof BackpackItem bp)) yield null;
                yield new Ctx(src, cs, BackpackUtils.getInventory(cs, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess()));
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof PouchItem pouch)) yield null;
                yield new Ctx(src, cs, PouchUtils.getInventory(cs, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess()));
            }
            case CONTAINER -> {
                // containerPos is non-null here because withinReach already rejected a null
                // CONTAINER position.
                if (!(player.level().getBlockEntity(containerPos) instanceof LootContainerBlockEntity lc)) yield null;
                yield new Ctx(src, null, lc.getInventory(), lc, containerPos);
            }
            case CORPSE_EQUIP, CORPSE_POCKET, CORPSE_STORAGE_CELL,
                 NESTED_CONTAINER, CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> null; // not supported for reload packets
        };
    }

    /**
     * Finds the weapon's live stack. EQUIPMENT uses the given slot, STASH and POCKET use the
     * packet's weapon coordinates or pocket slot, and every other source looks in ctx.inv at the
     * weapon grid cell.
     */
    private static ItemStack resolveWeapon(Ctx ctx, ReloadWithMagPacket p,
                                           EquipmentSlotType eqSlot, CharacterData character,
                                           StashData stashData) {
        return switch (ctx.src) {
            case EQUIPMENT -> {
                // Without a slot there is no way to pick an equipment item, so the reload is
                // abandoned.
                if (eqSlot == null) yield null;
                EquipmentSlotData slot = character.getSlot(eqSlot);
                yield (slot == null || slot.isEmpty()) ? null
                        : slot.getItem().getItem().getStack();
            }
            case STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(p.weaponGridX(), p.weaponGridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            case POCKET -> {
                PlacedItem pi = character.getPocketInventory().getItem(p.weaponPocketSlot());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            default -> {
                if (ctx.inv == null) yield null;
                PlacedItem pi = ctx.inv.getItemAt(p.weaponGridX(), p.weaponGridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
        };
    }

    /**
     * For EQUIPMENT, STASH and POCKET this returns without writing anything, because those Ctx
     * have no containerStack or inv.
     */
    private static void persistWeapon(Ctx ctx, ServerPlayer player) {
        persistContainer(ctx, player);
    }

    /**
     * Sources other than CONTAINER need no reach check. A container needs a position within
     * interaction range, widened by the vanilla default buffer.
     */
    private static boolean withinReach(ServerPlayer player, DragSource src, BlockPos pos) {
        if (src != DragSource.CONTAINER) return true;
        return pos != null && player.canInteractWithBlock(pos, Container.DEFAULT_DISTANCE_BUFFER);
    }

    /**
     * Mirrors resolveWeapon but uses the magazine coordinates, and has no EQUIPMENT case.
     */
    private static ItemStack resolveMag(Ctx ctx, ReloadWithMagPacket p,
                                        CharacterData character, StashData stashData) {
        return switch (ctx.src) {
            case STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(p.magGridX(), p.magGridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            case POCKET -> {
                PlacedItem pi = character.getPocketInventory().getItem(p.magPocketSlot());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            default -> {
                if (ctx.inv == null) yield null;
                PlacedItem pi = ctx.inv.getItemAt(p.magGridX(), p.magGridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
        };
    }

    /**
     * Edits only the in-memory grid, stash or pockets; callers must then run persistContainer so
     * rig, backpack, pouch or loot-container grids are saved.
     */
    private static void removeMag(Ctx ctx, ReloadWithMagPacket p,
                                  CharacterData character, StashData stashData) {
        switch (ctx.src) {
            case STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(p.magGridX(), p.magGridY());
                if (pi != null) stashData.getStash().removeItem(pi);
            }
            // The pocket slot is cleared without checking what it held; callers have already
            // resolved the magazine or ammo there.
            case POCKET -> character.getPocketInventory().setItem(p.magPocketSlot(), null);
            default -> {
                if (ctx.inv == null) return;
                PlacedItem pi = ctx.inv.getItemAt(p.magGridX(), p.magGridY());
                if (pi != null) ctx.inv.removeItem(pi);
            }
        }
    }

    private static void persistContainer(Ctx ctx, ServerPlayer player) {
        // A loot container is marked changed and its refreshed grid is resent to this player in an
        // open-container payload, so the open screen shows the edit.
        if (ctx.src == DragSource.CONTAINER) {
            if (ctx.lootContainer != null && ctx.inv != null) {
                ctx.lootContainer.setChanged();
                CompoundTag gridNBT = ctx.inv.saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player,
                        new OpenLootContainerPayload(
                                ctx.lootPos, gridNBT,
                                ctx.lootContainer.getContainerType().name(),
                                ctx.lootContainer.getContainerType().getGridWidth(),
                                ctx.lootContainer.getContainerType().getGridHeight(),
                                List.of()));
            }
            return;
        }
        // EQUIPMENT, STASH and POCKET stop here, since their Ctx carry no containerStack or inv.
        if (ctx.containerStack == null || ctx.inv == null) return;
        switch (ctx.src) {
            case RIG       -> RigUtils.saveInventory(ctx.containerStack, ctx.inv, player.registryAccess());
            case BACKPACK  -> BackpackUtils.saveInventory(ctx.containerStack, ctx.inv, player.registryAccess());
            case POUCH     -> PouchUtils.saveInventory(ctx.containerStack, ctx.inv, player.registryAccess());
            default        -> {}
        }
    }
}
