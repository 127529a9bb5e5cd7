package syvilor.gui.playerinventory;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.gui.stash.StashHoverDetector;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModInstallTarget;
import syvilor.network.firearm.ReloadWithMagPacket;
import syvilor.network.firearm.WeaponModSlotPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Inventory screen over a StashMenu. It also resolves drops that load, reload or modify items in
 * place rather than moving them.
 */
public class PlayerInventoryScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider {

    // ── Drag state ─────────────────────────────────────────────────────
    protected PlacedItem draggedItem;

    // ── Scroll state ──────────────────────────────────────────────────────
    protected static int rightPanelScroll = 0;

    // ── Pocket drag source tracking ─────────────────────────────────────
    protected int draggedPocketSlot = -1;

    public final MagLoadingState magLoading = new MagLoadingState();

    // ── Hover detector ──────────────────────────────────────────────────
    protected StashHoverDetector hoverDetector;

    /** Where the dragged item was picked up from. */
    protected DragSource dragSource;

    /**
     * Try to interpret the current drag as an ammo-into-magazine,
     * mod-into-firearm or mag/round-into-firearm interaction.
     * Returns true if the drag was handled; on success this method clears
     * {@link #draggedItem} and {@link #dragSource}.
     */
    protected boolean tryAmmoOrMagInteraction(double mouseX, double mouseY) {

        // ── Ammo into a magazine: rig, then backpack, pouch, pocket and
        //    finally the open container.
        if (M9A3Mag17Item.isCompatibleAmmo(draggedItem.getItem().getStack())) {
            // magSrc stays -1 and magPocket -1 until a target is found. The grid coordinates stay
            // 0 for a pocket target, and magContainerPos stays ZERO unless the target is in the
            // open container.
            PlacedItem magTarget = null;
            int magSrc = -1, magGx = 0, magGy = 0, magPocket = -1;
            BlockPos magContainerPos = BlockPos.ZERO;

            PlacedItem rigMag = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            if (rigMag != null && rigMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                magTarget = rigMag;
                magSrc = 2;
                magGx = rigMag.getGridX(); magGy = rigMag.getGridY();
            }
            if (magTarget == null) {
                PlacedItem bpMag = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
                if (bpMag != null && bpMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                    magTarget = bpMag;
                    magSrc = 3;
                    magGx = bpMag.getGridX(); magGy = bpMag.getGridY();
                }
            }
            if (magTarget == null) {
                PlacedItem pouchMag = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
                if (pouchMag != null && pouchMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                    magTarget = pouchMag;
                    magSrc = 5;
                    magGx = pouchMag.getGridX(); magGy = pouchMag.getGridY();
                }
            }
            if (magTarget == null) {
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                // Pocket items are addressed by slot index, not grid position, so magGx and magGy
                // are left at 0 for this source.
                if (ps != -1) {
                    PlacedItem pocketMag = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketMag != null && pocketMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                        magTarget = pocketMag;
                        magSrc = 4;
                        magPocket = ps;
                    }
                }
            }
            if (magTarget == null) {
                PlacedItem containerMag = getContainerItemForMagLoad(mouseX, mouseY);
                if (containerMag != null && containerMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                    magTarget = containerMag;
                    // The container source is encoded as an ordinal, the same way ammoSrc is
                    // encoded below, so reordering DragSource changes the value passed on.
                    magSrc = DragSource.CONTAINER.ordinal();
                    magGx = containerMag.getGridX(); magGy = containerMag.getGridY();
                    magContainerPos = getActiveContainerPos();
                }
            }
            // Capacity comes from the target item itself. It is 0 when there is no magazine
            // target.
            int magTargetCapacity = (magTarget != null
                    && magTarget.getItem().getStack().getItem() instanceof M9A3Mag17Item magTargetItem)
                    ? magTargetItem.getCapacity()
                    : 0;
            // This checks compatibility with this particular magazine and requires room for at
            // least one round. If either fails, the drop falls through, and ammo may still be
            // loaded into a firearm as a loose round further down.
            if (magTarget != null && M9A3Mag17Item.isCompatibleAmmoForMagazine(
                    magTarget.getItem().getStack(), draggedItem.getItem().getStack())
                    && M9A3Mag17Item.getAmmo(magTarget.getItem().getStack()) < magTargetCapacity) {
                int ammoSrc = dragSource.ordinal();
                int ammoGx = draggedItem.getGridX();
                int ammoGy = draggedItem.getGridY();
                int ammoPocket = (dragSource == DragSource.POCKET) ? draggedPocketSlot : -1;
                BlockPos ammoContainerPos = (dragSource == DragSource.CONTAINER)
                        ? getActiveContainerPos() : BlockPos.ZERO;
                // Rounds moved are limited by free space and by the dragged stack size. For
                // example, capacity 15 holding 12 gives space 3, so a stack of 8 loads 3 and a
                // stack of 2 loads 2.
                int space = magTargetCapacity
                        - M9A3Mag17Item.getAmmo(magTarget.getItem().getStack());
                int total = Math.min(space, draggedItem.getItem().getStack().getCount());
                // Nothing is sent to the server here. Loading is handed to both the screen's own
                // state and ClientMagLoadingState, with the same target and count.
                magLoading.start(ammoSrc, ammoGx, ammoGy, ammoPocket, ammoContainerPos,
                        magSrc, magGx, magGy, magPocket, magContainerPos, total);
                ClientMagLoadingState.start(magSrc, magGx, magGy, magPocket, total);
                // Clearing the drag state marks the drop as consumed for the caller.
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }

        // ── Mod install into a firearm ──────────────────────────────────────
        if (ModHost.isInstallable(draggedItem.getItem().getStack())
                && dragSource != DragSource.CONTAINER) {
            int modGx = draggedItem.getGridX(), modGy = draggedItem.getGridY();
            int modPocket = (dragSource == DragSource.POCKET) ? draggedPocketSlot : -1;
            ItemStack modStack = draggedItem.getItem().getStack();
            // Check character slots first
            CharacterSlot hoveredWeapon = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (hoveredWeapon != null) {
                // An equipped weapon is taken from the client's character data and is addressed by
                // its slot type. Grid coordinates, pocket and container position are therefore
                // sent as 0, 0, -1 and ZERO.
                EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(hoveredWeapon.type());
                if (weaponSlotData != null && !weaponSlotData.isEmpty()
                        && canInstallModOn(weaponSlotData.getItem().getItem().getStack(), modStack)) {
                    // The resolved target gives both the mod slot and the host mod slot, so the
                    // server can tell whether the mod goes on the weapon or onto an already
                    // installed mod.
                    ModInstallTarget target = ModInstallTarget.resolve(
                            weaponSlotData.getItem().getItem().getStack(), modStack);
                    PacketDistributor.sendToServer(new WeaponModSlotPacket(
                            WeaponModSlotPacket.Action.INSTALL, target.modSlot(),
                            DragSource.EQUIPMENT, 0, 0, -1, BlockPos.ZERO, hoveredWeapon.type(),
                            dragSource, modGx, modGy, modPocket, BlockPos.ZERO, target.hostModSlot()));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            // Check storage weapons
            PlacedItem weaponTarget = null;
            DragSource weaponSrc = null;
            int weaponGx = 0, weaponGy = 0, weaponPocket = -1;
            PlacedItem rigGun = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            if (rigGun != null && canInstallModOn(rigGun.getItem().getStack(), modStack)) {
                weaponTarget = rigGun; weaponSrc = DragSource.RIG;
                weaponGx = rigGun.getGridX(); weaponGy = rigGun.getGridY();
            }
            if (weaponTarget == null) {
                PlacedItem bpGun = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
                if (bpGun != null && canInstallModOn(bpGun.getItem().getStack(), modStack)) {
                    weaponTarget = bpGun; weaponSrc = DragSource.BACKPACK;
                    weaponGx = bpGun.getGridX(); weaponGy = bpGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                PlacedItem pouchGun = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
                if (pouchGun != null && canInstallModOn(pouchGun.getItem().getStack(), modStack)) {
                    weaponTarget = pouchGun; weaponSrc = DragSource.POUCH;
                    weaponGx = pouchGun.getGridX(); weaponGy = pouchGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                if (ps != -1) {
                    PlacedItem pocketGun = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketGun != null && canInstallModOn(pocketGun.getItem().getStack(), modStack)) {
                        weaponTarget = pocketGun; weaponSrc = DragSource.POCKET;
                        weaponPocket = ps;
                    }
                }
            }
            if (weaponTarget != null) {
                ModInstallTarget target = ModInstallTarget.resolve(
                        weaponTarget.getItem().getStack(), modStack);
                PacketDistributor.sendToServer(new WeaponModSlotPacket(
                        WeaponModSlotPacket.Action.INSTALL, target.modSlot(),
                        weaponSrc, weaponGx, weaponGy, weaponPocket, BlockPos.ZERO, null,
                        dragSource, modGx, modGy, modPocket, BlockPos.ZERO, target.hostModSlot()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }

        // ── Magazine or loose round into a firearm ──────────────────────────
        // A hovered weapon character slot is preferred; otherwise the hovered
        // storage firearm is used (RIG / BACKPACK / POUCH / POCKET / CONTAINER).
        if (isMagOrLooseRound(draggedItem.getItem().getStack())) {
            int gx = draggedItem.getGridX(), gy = draggedItem.getGridY();
            int p = (dragSource == DragSource.POCKET) ? draggedPocketSlot : -1;
            BlockPos pos = (dragSource == DragSource.CONTAINER) ? getActiveContainerPos() : BlockPos.ZERO;

            // Try character slot first
            CharacterSlot hoveredWeapon = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (hoveredWeapon != null) {
                EquipmentSlotType weaponType = hoveredWeapon.type();
                // Only these four slot types are checked for a reloadable weapon. Hovering any
                // other character slot goes straight to the storage search.
                if (weaponType == EquipmentSlotType.ON_SLING || weaponType == EquipmentSlotType.HOLSTER
                        || weaponType == EquipmentSlotType.ON_BACK || weaponType == EquipmentSlotType.SCABBARD) {
                    EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(weaponType);
                    if (weaponSlotData != null && !weaponSlotData.isEmpty()
                            && canReloadWith(weaponSlotData.getItem().getItem().getStack(), draggedItem.getItem().getStack())) {
                        ItemStack weaponStack = weaponSlotData.getItem().getItem().getStack();
                        ItemStack draggedStack = draggedItem.getItem().getStack();
                        // Loose rounds go through startLooseRoundLoad with a count of 1. Anything
                        // else is treated as a magazine swap.
                        if (draggedStack.getItem() instanceof AmmoItem) {
                            startLooseRoundLoad(
                                    new ReloadWithMagPacket(dragSource, gx, gy, p, pos,
                                            DragSource.EQUIPMENT, 0, 0, -1, BlockPos.ZERO,
                                            weaponType, 1),
                                    weaponStack, draggedStack);
                        } else {
                            // Only a holster reload closes this screen, and it does so before the
                            // client-side trigger and the packet.
                            if (weaponType == EquipmentSlotType.HOLSTER) {
                                Minecraft.getInstance().setScreen(null);
                            }
                            // The client-side reload is triggered before the packet is sent.
                            ClientFirearmHandler.triggerReloadWithMag(weaponType);
                            PacketDistributor.sendToServer(
                                    new ReloadWithMagPacket(dragSource, gx, gy, p, pos, weaponType));
                        }
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }
                }
            }

            // Fall back to the storage panels, then the open container
            PlacedItem weaponTarget = null;
            DragSource weaponSrc = null;
            int weaponGx = 0, weaponGy = 0, weaponPocket = -1;
            BlockPos weaponContainerPos = BlockPos.ZERO;

            PlacedItem rigGun = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            if (rigGun != null && canReloadWith(rigGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                weaponTarget = rigGun; weaponSrc = DragSource.RIG;
                weaponGx = rigGun.getGridX(); weaponGy = rigGun.getGridY();
            }
            if (weaponTarget == null) {
                PlacedItem bpGun = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
                if (bpGun != null && canReloadWith(bpGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                    weaponTarget = bpGun; weaponSrc = DragSource.BACKPACK;
                    weaponGx = bpGun.getGridX(); weaponGy = bpGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                PlacedItem pouchGun = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
                if (pouchGun != null && canReloadWith(pouchGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                    weaponTarget = pouchGun; weaponSrc = DragSource.POUCH;
                    weaponGx = pouchGun.getGridX(); weaponGy = pouchGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                if (ps != -1) {
                    PlacedItem pocketGun = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketGun != null && canReloadWith(pocketGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                        weaponTarget = pocketGun; weaponSrc = DragSource.POCKET;
                        weaponPocket = ps;
                    }
                }
            }
            if (weaponTarget == null) {
                PlacedItem containerGun = getContainerItemForMagLoad(mouseX, mouseY);
                if (containerGun != null && canReloadWith(
                        containerGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                    weaponTarget = containerGun; weaponSrc = DragSource.CONTAINER;
                    weaponGx = containerGun.getGridX(); weaponGy = containerGun.getGridY();
                    weaponContainerPos = getActiveContainerPos();
                }
            }
            if (weaponTarget != null) {
                ItemStack draggedStack = draggedItem.getItem().getStack();
                if (draggedStack.getItem() instanceof AmmoItem) {
                    startLooseRoundLoad(
                            new ReloadWithMagPacket(dragSource, gx, gy, p, pos,
                                    weaponSrc, weaponGx, weaponGy, weaponPocket, weaponContainerPos,
                                    null, 1),
                            weaponTarget.getItem().getStack(), draggedStack);
                } else {
                    // A null slot type is passed both to the client trigger and to the packet,
                    // because the weapon is not equipped.
                    ClientFirearmHandler.triggerReloadWithMag(null);
                    PacketDistributor.sendToServer(new ReloadWithMagPacket(dragSource, gx, gy, p, pos,
                            weaponSrc, weaponGx, weaponGy, weaponPocket, weaponContainerPos, null));
                }
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }

        // No interaction matched. draggedItem and dragSource are left as they were.
        return false;
    }

}
