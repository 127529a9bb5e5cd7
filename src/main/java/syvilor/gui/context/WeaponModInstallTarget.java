package syvilor.gui.context;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.weaponmod.ModInstallTarget;
import syvilor.network.firearm.WeaponModSlotPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The weapon a mod picked from a context menu goes on: the first equipped weapon (sling, back,
 * holster, scabbard) with a slot for it, else the first such weapon in the stash, with the slot
 * that ModInstallTarget chose.
 *
 * @param weaponSource  EQUIPMENT or STASH
 * @param gridX         stash cell of the weapon (0 for equipment)
 * @param gridY         stash cell of the weapon (0 for equipment)
 * @param equipmentSlot the weapon's slot (null for the stash)
 * @param target        the mod slot and host mod slot on that weapon
 */
public record WeaponModInstallTarget(DragSource weaponSource, int gridX, int gridY,
                                     EquipmentSlotType equipmentSlot, ModInstallTarget target) {

    private static final EquipmentSlotType[] WEAPON_SLOTS = {
            EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK,
            EquipmentSlotType.HOLSTER, EquipmentSlotType.SCABBARD
    };

    /** Null when the player has no weapon that takes this mod. */
    public static WeaponModInstallTarget find(ItemStack modStack) {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character != null) {
            for (EquipmentSlotType slot : WEAPON_SLOTS) {
                EquipmentSlotData data = character.getSlot(slot);
                if (data == null || data.isEmpty()) continue;
                ModInstallTarget target = ModInstallTarget.resolve(data.getItem().getItem().getStack(), modStack);
                if (target != null) return new WeaponModInstallTarget(DragSource.EQUIPMENT, 0, 0, slot, target);
            }
        }
        for (PlacedItem placed : ClientPlayerData.getStash().getStash().getItems()) {
            ModInstallTarget target = ModInstallTarget.resolve(placed.getItem().getStack(), modStack);
            if (target != null) {
                return new WeaponModInstallTarget(DragSource.STASH, placed.getGridX(), placed.getGridY(), null, target);
            }
        }
        return null;
    }

    /** Asks the server to install the mod found at {@code modSource} on the weapon find picks. */
    public static void install(ItemStack modStack, ContextItemSource modSource) {
        WeaponModInstallTarget weapon = find(modStack);
        if (weapon == null) return;
        PacketDistributor.sendToServer(new WeaponModSlotPacket(WeaponModSlotPacket.Action.INSTALL,
                weapon.target().modSlot(), weapon.weaponSource(), weapon.gridX(), weapon.gridY(), -1,
                BlockPos.ZERO, weapon.equipmentSlot(), modSource.source(), modSource.gridX(),
                modSource.gridY(), modSource.pocketSlot(), modSource.containerPos(),
                weapon.target().hostModSlot()));
    }
}
