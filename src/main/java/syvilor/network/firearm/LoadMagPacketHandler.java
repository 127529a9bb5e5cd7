/*
 * Handles, on the server, a request to move loose rounds into a magazine, where the ammo and the
 * magazine can each sit in the stash, a pocket, an equipped rig, backpack or pouch, or a loot
 * container block. handle builds a Ctx for each side and reads both stacks through it. It then
 * checks the use gates, the caliber and the free space, and moves rounds from the ammo stack into
 * the magazine one addRound at a time. Finally it writes changed grids back through persist and
 * syncs the stash, the affected equipment slots and the pockets to the client. When both sides
 * name the same container, one Ctx and one GridInventory are shared, so saving one side cannot
 * overwrite the other side's change.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.character.CharacterData;
import syvilor.discovery.ItemUseGate;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.skill.MagDrills;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class LoadMagPacketHandler {

    /**
     * Source codes as sent in the packet. Any other value makes buildCtx return null, and the
     * request is dropped.
     */
    private static final int SRC_STASH = 0;
    private static final int SRC_RIG = 2;
    private static final int SRC_BACKPACK = 3;
    private static final int SRC_POCKET = 4;
    private static final int SRC_POUCH = 5;
    private static final int SRC_CONTAINER = 6;

    public static void handle(LoadMagPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;
            // While the raid guard is active, only requests that read ammo or the magazine from
            // the stash are refused; the other sources still work.
            if (RaidStashGuard.blocks(player) && (packet.ammoSource() == SRC_STASH || packet.magSource() == SRC_STASH)) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            Ctx ammoCtx = buildCtx(packet.ammoSource(), packet.ammoContainerPos(), player, character, stashData);
            // Same-container case (both items in one backpack/container): reuse the
            // SAME GridInventory so placement/removal of one item is reflected when
            // persisting the other — otherwise two separate inventories would clobber
            // each other and re-spawn the removed ammo.
            Ctx magCtx = isSameContainer(packet.ammoSource(), packet.ammoContainerPos(),
                    packet.magSource(), packet.magContainerPos()) ? ammoCtx
                    : buildCtx(packet.magSource(), packet.magContainerPos(), player, character, stashData);
            // A null Ctx means the source can't be reached: the equipment slot is empty, it holds
            // the wrong item type, or the container is out of reach or is not a loot container.
            if (ammoCtx == null || magCtx == null) return;

            // The round changes below are made on these two stacks, and persist saves the Ctx
            // inventory they were read from.
            ItemStack ammoStack = resolveStack(ammoCtx, packet.ammoGridX(), packet.ammoGridY(), packet.ammoPocketSlot(), character, stashData);
            ItemStack magStack = resolveStack(magCtx, packet.magGridX(), packet.magGridY(), packet.magPocketSlot(), character, stashData);
            if (ammoStack == null || ammoStack.isEmpty()) return;
            if (magStack == null || magStack.isEmpty()) return;

            if (!ItemUseGate.allow(player, ammoStack)) return;
            if (!ItemUseGate.allow(player, magStack)) return;

            // Caliber guard: incompatible rounds must not load into the magazine.
            if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack, ammoStack)) return;

            // Capacity and round storage come from M9A3Mag17Item, so any other magazine type stops
            // here even if the caliber check passed.
            if (!(magStack.getItem() instanceof M9A3Mag17Item magItem)) return;

            int currentAmmo = M9A3Mag17Item.getAmmo(magStack);
            int space = magItem.getCapacity() - currentAmmo;
            if (space <= 0) return;

            String ammoId = BuiltInRegistries.ITEM.getKey(ammoStack.getItem()).toString();
            // Example: capacity 17 with 12 rounds gives space 5, and a stack of 30 rounds limits
            // toLoad to 5. With maxRounds 3 it becomes 3. A maxRounds of 0 or less sets no extra
            // limit.
            int toLoad = Math.min(space, ammoStack.getCount());
            if (packet.maxRounds() > 0) toLoad = Math.min(toLoad, packet.maxRounds());
            // Each loaded round is added separately and tagged with the ammo item's registry id.
            ammoStack.shrink(toLoad);
            for (int i = 0; i < toLoad; i++) {
                M9A3Mag17Item.addRound(magStack, ammoId);
            }
            // An emptied ammo stack is taken off its grid cell or pocket slot, so no zero-count
            // item stays placed.
            if (ammoStack.isEmpty()) {
                removeEmptyAmmo(ammoCtx, packet.ammoGridX(), packet.ammoGridY(), packet.ammoPocketSlot(), character, stashData);
            }

            // Stash and pocket sources live in the player's attachment data, so persist does
            // nothing for them. When the Ctx is shared, one save covers both stacks.
            persist(ammoCtx, player);
            if (magCtx != ammoCtx) {
                persist(magCtx, player);
            }
            // Skill XP for mag drills, based on the rounds loaded.
            MagDrills.awardRounds(player, toLoad);
            playLoadRoundSound(player);

            // The stash and the pockets are resent on every successful load. Equipment slots are
            // resent only for rig, backpack or pouch sources; for any other source
            // equipmentSlotFor gives null.
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlots(player, character, equipmentSlotFor(ammoCtx.src), equipmentSlotFor(magCtx.src));
            CharacterSyncUtil.syncPockets(player, character);
        });
    }

    /**
     * Pitch varies between 0.95 and 1.07. The loading player receives the sound directly at volume
     * 0.7, and the level also plays it positionally at volume 0.55.
     */
    private static void playLoadRoundSound(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        float pitch = 0.95f + player.getRandom().nextFloat() * 0.12f;
        PositionalAudio.sendSound(player, player.position(), ModSounds.LOAD_MAG_ROUND.get(),
                SoundSource.PLAYERS, 0.7f, pitch);
        PositionalAudio.playPositional(level, player.position(), ModSounds.LOAD_MAG_ROUND.get(),
                SoundSource.PLAYERS, player, 0.55f, pitch, 10f);
    }

    /**
     * Maps a source to the equipment slot whose item holds that grid. Stash, pocket and container
     * sources give null because no equipment item changed.
     */
    private static EquipmentSlotType equipmentSlotFor(int src) {
        if (src == SRC_RIG) return EquipmentSlotType.TACTICAL_RIG;
        if (src == SRC_BACKPACK) return EquipmentSlotType.BACKPACK;
        if (src == SRC_POUCH) return EquipmentSlotType.POUCH;
        return null;
    }

    /** True when both packet sources point to the same persisted container (backpack/container/rig), so the
     *  ammo and magazine must share ONE working inventory rather than each loading from/saving to their own copy. */
    private static boolean isSameContainer(int aSrc, BlockPos aPos, int bSrc, BlockPos bPos) {
        // For containers, the two sides share only if the positions match. For any other source,
        // the code alone picks a single inventory. Stash and pocket contexts carry no inventory,
        // so sharing them has no effect.
        if (aSrc != bSrc) return false;
        return aSrc == SRC_CONTAINER ? aPos.equals(bPos) : true;
    }

    /**
     * Uses the same lookup as resolveStack for each source, so the cell or slot that supplied the
     * stack is the one cleared.
     */
    private static void removeEmptyAmmo(Ctx ctx, int gx, int gy, int pocketSlot, CharacterData character, StashData stashData) {
        if (ctx.src == SRC_STASH) {
            PlacedItem p = stashData.getStash().getItemAt(gx, gy);
            if (p != null) stashData.getStash().removeItem(p);
        } else if (ctx.src == SRC_POCKET) {
            character.getPocketInventory().setItem(pocketSlot, null);
        } else {
            if (ctx.inv != null) {
                PlacedItem p = ctx.inv.getItemAt(gx, gy);
                if (p != null) ctx.inv.removeItem(p);
            }
        }
    }

    /**
     * Working state for one source. Rig, backpack and pouch sources keep the equipped item stack
     * and its inventory. Containers keep the block entity's inventory, the entity and its
     * position. Stash and pocket sources keep only src.
     */
    private static final class Ctx {
        final int src;
        final ItemStack containerStack;
        final GridInventory inv;
        final LootContainerBlockEntity lootContainer;
        final BlockPos lootContainerPos;

        Ctx(int src, ItemStack containerStack, GridInventory inv,
            LootContainerBlockEntity lootContainer, BlockPos lootContainerPos) {
            this.src = src;
            this.containerStack = containerStack;
            this.inv = inv;
            this.lootContainer = lootContainer;
            this.lootContainerPos = lootContainerPos;
        }
    }

    private static Ctx buildCtx(int src, BlockPos containerPos, ServerPlayer player, CharacterData character, StashData stashData) {
        if (src == SRC_STASH || src == SRC_POCKET) {
            return new Ctx(src, null, null, null, null);
        }
        if (src == SRC_CONTAINER) {
            // The container position must be present and must pass canInteractWithBlock with 4.0
            // as its distance argument; otherwise the request is dropped.
            if (containerPos == null || !player.canInteractWithBlock(containerPos, 4.0)) return null;
            BlockEntity be = player.level().getBlockEntity(containerPos);
            if (!(be instanceof LootContainerBlockEntity c)) return null;
            // The container's own inventory is used, and persist marks the block entity changed
            // instead of serialising it into an item.
            return new Ctx(src, null, c.getInventory(), c, containerPos);
        }
        if (src == SRC_RIG) {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (slot == null || slot.isEmpty()) return null;
            // The grid is read from the equipped item's data into a GridInventory. persist writes
            // it back with the matching saveInventory call.
            ItemStack stack = slot.getItem().getItem().getStack();
            if (!(stack.getItem() instanceof RigItem rig)) return null;
            GridInventory inv = RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            return new Ctx(src, stack, inv, null, null);
        }
        if (src == SRC_BACKPACK) {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return null;
            ItemStack stack = slot.getItem().getItem().getStack();
            if (!(stack.getItem() instanceof BackpackItem bp)) return null;
            GridInventory inv = BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
            return new Ctx(src, stack, inv, null, null);
        }
        if (src == SRC_POUCH) {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
            if (slot == null || slot.isEmpty()) return null;
            ItemStack stack = slot.getItem().getItem().getStack();
            if (!(stack.getItem() instanceof PouchItem pouch)) return null;
            GridInventory inv = PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
            return new Ctx(src, stack, inv, null, null);
        }
        return null;
    }

    /**
     * Returns null when nothing is found at the given grid cell or pocket slot, or when a grid
     * source has no inventory.
     */
    private static ItemStack resolveStack(Ctx ctx, int gx, int gy, int pocketSlot, CharacterData character, StashData stashData) {
        if (ctx.src == SRC_STASH) {
            PlacedItem p = stashData.getStash().getItemAt(gx, gy);
            return p != null ? p.getItem().getStack() : null;
        }
        if (ctx.src == SRC_POCKET) {
            PlacedItem p = character.getPocketInventory().getItem(pocketSlot);
            return p != null ? p.getItem().getStack() : null;
        }
        if (ctx.inv == null) return null;
        PlacedItem p = ctx.inv.getItemAt(gx, gy);
        return p != null ? p.getItem().getStack() : null;
    }

    /**
     * For containers, the block entity is marked changed and its grid is sent back to the player
     * in an OpenLootContainerPayload with an empty list, so the client receives the updated
     * contents.
     */
    private static void persist(Ctx ctx, ServerPlayer player) {
        if (ctx.src == SRC_STASH || ctx.src == SRC_POCKET) return;
        if (ctx.src == SRC_CONTAINER) {
            ctx.lootContainer.setChanged();
            CompoundTag gridNBT = ctx.inv.saveNBT(player.registryAccess());
            PacketDistributor.sendToPlayer(player,
                    new OpenLootContainerPayload(
                            ctx.lootContainerPos, gridNBT,
                            ctx.lootContainer.getContainerType().name(),
                            ctx.lootContainer.getContainerType().getGridWidth(),
                            ctx.lootContainer.getContainerType().getGridHeight(),
                            List.of()));
            return;
        }
        if (ctx.src == SRC_RIG) RigUtils.saveInventory(ctx.containerStack, ctx.inv, player.registryAccess());
        else if (ctx.src == SRC_BACKPACK) BackpackUtils.saveInventory(ctx.containerStack, ctx.inv, player.registryAccess());
        else if (ctx.src == SRC_POUCH) PouchUtils.saveInventory(ctx.containerStack, ctx.inv, player.registryAccess());
    }
}
