/*
 * Handles, on the server, a request to detach a mounted part or the loaded magazine from a weapon
 * and place it in the player's stash grid at a given cell. The weapon can sit in an equipment
 * slot, the stash, a pocket, or an equipped rig, backpack or pouch. handle builds a Ctx for that
 * source, reads the weapon stack, and builds the detached stack with detachedStack. It then checks
 * that the stack fits at the target cell before removing anything from the weapon. After removal
 * it saves the container holding the weapon, places the item in the stash and syncs slots, pockets
 * and stash. If the placement check fails, the weapon stays untouched.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModPath;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PreviewSlotToStashPacketHandler {
    public static void handle(PreviewSlotToStashPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;
            // Raid blackout: no detaching into the stash.
            if (RaidStashGuard.blocks(player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            Ctx weaponCtx = buildCtx(packet.weaponSource(), player, character);
            if (weaponCtx == null) return;
            ItemStack weaponStack = resolveWeapon(weaponCtx, packet, character, stashData);
            // A weapon that can't be found comes back as ItemStack.EMPTY and stops here when
            // ModHost.of gives null.
            ModHost host = ModHost.of(weaponStack);
            if (host == null) return;
            // Runs before any mod path is read or changed below.
            FirearmItem.migrateLegacyParts(weaponStack);
            // gun is null for hosts that are not firearms. In that case the magazine case in
            // detachedStack returns EMPTY, so gun is never null when the magazine branch below
            // runs.
            FirearmItem gun = weaponStack.getItem() instanceof FirearmItem f ? f : null;

            ItemStack detached = detachedStack(packet.slotId(), weaponStack, host, gun);
            if (detached.isEmpty()) return;

            // The footprint comes from the size registry. placed is built here but only put into
            // the stash after the weapon has been changed and saved.
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(detached);
            GridItem gridItem = new GridItem(detached, size.width(), size.height());
            PlacedItem placed = new PlacedItem(gridItem, packet.targetGridX(), packet.targetGridY());
            if (!stashData.getStash().canPlace(gridItem, packet.targetGridX(), packet.targetGridY())) return;

            // Remove from slot only after confirming placement will succeed.
            if ("magazine".equals(packet.slotId())) {
                // The rounds were already copied into the detached magazine, so clearing them here
                // moves them rather than losing them.
                gun.setMagazineRounds(weaponStack, List.of());
                gun.setMagazineLoaded(weaponStack, false);
            } else {
                // Any other slot id is a mod path. The last segment is the child slot to remove,
                // and the rest leads to its parent host. For example, segments [a, b, c] remove
                // mod c from the host found at [a, b].
                List<String> path = ModPath.split(packet.slotId());
                String childSlot = path.get(path.size() - 1);
                ModPath.mutate(weaponStack, path.subList(0, path.size() - 1),
                        s -> { ModHost h = ModHost.of(s); if (h != null) h.removeMod(s, childSlot); });
            }

            // Only rig, backpack and pouch weapons need their container item saved. Equipment,
            // stash and pocket weapons are changed in place.
            persistWeaponContainer(weaponCtx, player);
            stashData.getStash().placeItem(placed);
            EquipmentSlotType eqSlotForSource = switch (packet.weaponSource()) {
                // Uses the same fallback as resolveWeapon, so the slot that was read is the slot
                // that is resynced.
                case EQUIPMENT -> packet.weaponEquipmentSlot() != null ? packet.weaponEquipmentSlot() : character.getActiveWeaponSlot();
                case RIG -> EquipmentSlotType.TACTICAL_RIG;
                case BACKPACK -> EquipmentSlotType.BACKPACK;
                case POUCH -> EquipmentSlotType.POUCH;
                default -> null;
            };
            // The rig, backpack and pouch slots are resent on every detach, alongside the weapon's
            // own slot.
            CharacterSyncUtil.syncSlots(player, character, eqSlotForSource, EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        });
    }

    /** Build the detached item for any mount id. The magazine keeps its
     *  loaded rounds; other slots are copied from the mod path. */
    private static ItemStack detachedStack(String slotId, ItemStack weaponStack, ModHost host, FirearmItem gun) {
        if ("magazine".equals(slotId)) {
            // Returns nothing unless the weapon is a firearm that has a magazine type and a loaded
            // magazine. The loaded magazine item is used if known, otherwise the default magazine
            // type.
            if (gun == null || gun.getMagazineItem() == null || !gun.hasMagazineLoaded(weaponStack)) {
                return ItemStack.EMPTY;
            }
            Item magItem = gun.getLoadedMagazineItem(weaponStack);
            if (magItem == null) magItem = gun.getMagazineItem();
            ItemStack magStack = new ItemStack(magItem);
            M9A3Mag17Item.setRounds(magStack, new ArrayList<>(gun.getMagazineRounds(weaponStack)));
            return magStack;
        }
        // Copied so the detached stack is separate from the weapon's stored part, which is removed
        // afterwards.
        return ModPath.resolve(weaponStack, ModPath.split(slotId)).copy();
    }

    /**
     * Weapon source, plus the equipped container stack and its inventory for rig, backpack and
     * pouch sources; both are null for the other sources.
     */
    private record Ctx(DragSource src, ItemStack containerStack, GridInventory inv) {}

    private static Ctx buildCtx(DragSource src, ServerPlayer player, CharacterData character) {
        switch (src) {
            // These sources need no container inventory. Any unlisted source returns null, and the
            // request is dropped.
            case EQUIPMENT, STASH, POCKET -> { return new Ctx(src, null, null); }
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) return null;
                ItemStack stack = slot.getItem().getItem().getStack();
                if (!(stack.getItem() instanceof RigItem rig)) return null;
                GridInventory inv = RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                return new Ctx(src, stack, inv);
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) return null;
                ItemStack stack = slot.getItem().getItem().getStack();
                if (!(stack.getItem() instanceof BackpackItem backpack)) return null;
                GridInventory inv = BackpackUtils.getInventory(stack, backpack.getGridWidth(), backpack.getGridHeight(), player.registryAccess());
                return new Ctx(src, stack, inv);
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) return null;
                ItemStack stack = slot.getItem().getItem().getStack();
                if (!(stack.getItem() instanceof PouchItem pouch)) return null;
                GridInventory inv = PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                return new Ctx(src, stack, inv);
            }
            default -> { return null; }
        }
    }

    private static ItemStack resolveWeapon(Ctx ctx, PreviewSlotToStashPacket p, CharacterData character, StashData stash) {
        switch (ctx.src()) {
            case EQUIPMENT -> {
                // A packet with no equipment slot falls back to the active weapon slot. An empty
                // or missing slot yields ItemStack.EMPTY.
                EquipmentSlotType eqSlot = p.weaponEquipmentSlot();
                if (eqSlot == null) eqSlot = character.getActiveWeaponSlot();
                EquipmentSlotData slot = character.getSlot(eqSlot);
                return slot == null || slot.isEmpty() ? ItemStack.EMPTY : slot.getItem().getItem().getStack();
            }
            case STASH -> {
                PlacedItem item = stash.getStash().getItemAt(p.weaponGridX(), p.weaponGridY());
                return item == null ? ItemStack.EMPTY : item.getItem().getStack();
            }
            case POCKET -> {
                PlacedItem item = character.getPocketInventory().getItem(p.weaponPocketSlot());
                return item == null ? ItemStack.EMPTY : item.getItem().getStack();
            }
            default -> {
                if (ctx.inv() == null) return ItemStack.EMPTY;
                PlacedItem item = ctx.inv().getItemAt(p.weaponGridX(), p.weaponGridY());
                return item == null ? ItemStack.EMPTY : item.getItem().getStack();
            }
        }
    }

    private static void persistWeaponContainer(Ctx ctx, ServerPlayer player) {
        // Returns without doing anything for sources that have no container item or inventory:
        // equipment, stash and pocket.
        if (ctx.containerStack() == null || ctx.inv() == null) return;
        switch (ctx.src()) {
            case RIG -> RigUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case BACKPACK -> BackpackUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case POUCH -> PouchUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            default -> {}
        }
    }

}
