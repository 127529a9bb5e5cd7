package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.discovery.ItemUseGate;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.firearm.FirearmItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.skill.SkillEffects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of racking the active weapon. A plain rack ejects the chambered round and feeds the
 * next one from the magazine. On a jammed weapon the rack clears the malfunction instead, after
 * the fix time (shortened by Troubleshooting), and then cycles the action the same way.
 */
public class RackSlidePacketHandler {

    /** Base ticks to clear a malfunction; the client holds other actions for the same time. */
    private static final int JAM_CLEAR_TICKS = 12;

    public static void handle(RackSlidePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotType activeSlot = character.getActiveWeaponSlot();
            ItemStack weaponStack = activeWeapon(character, activeSlot);
            if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem gun)) return;
            if (!ItemUseGate.allow(player, weaponStack)) return;
            if (gun.isReloading(weaponStack)) return;

            if (gun.isJammed(weaponStack)) {
                int fixTicks = Math.max(1, Math.round(JAM_CLEAR_TICKS * SkillEffects.malfunctionFixTicksMultiplier(player)));
                int clearAt = player.getServer().getTickCount() + fixTicks;
                ReloadPacketHandler.runAtTick(player.getServer(), clearAt, () -> {
                    // Looked up again: the weapon may have been switched or moved meanwhile.
                    ItemStack fresh = activeWeapon(character, activeSlot);
                    if (fresh == null || !(fresh.getItem() instanceof FirearmItem freshGun)) return;
                    if (!freshGun.isJammed(fresh)) return;
                    freshGun.clearJam(fresh);
                    // Elite Troubleshooting halves the chance of the next malfunction.
                    if (SkillEffects.hasEliteTroubleshooting(player)) {
                        freshGun.protectAgainstRepeatMalfunction(fresh);
                    }
                    rack(player, character, activeSlot, freshGun, fresh);
                });
                return;
            }

            // Racking needs a round in the magazine or the chamber, as on the client.
            if (gun.isMagazineEmpty(weaponStack) && !gun.hasChamberRound(weaponStack)) return;
            rack(player, character, activeSlot, gun, weaponStack);
        });
    }

    /**
     * Ejects the chambered round, chambers the next one and locks the slide open when nothing is
     * left. The ejected round falls to the ground after the weapon's eject delay.
     */
    private static void rack(ServerPlayer player, CharacterData character, EquipmentSlotType slot,
                             FirearmItem gun, ItemStack weaponStack) {
        String ejected = gun.popFirstRound(weaponStack);
        gun.chamberFromMag(weaponStack);
        gun.setSlideLocked(weaponStack, gun.isCompletelyEmpty(weaponStack));
        CharacterSyncUtil.syncSlot(player, character, slot);
        if (ejected == null) return;

        Item roundItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ejected));
        if (roundItem == null || roundItem == Items.AIR) return;
        int dropAt = player.getServer().getTickCount() + gun.getUnchamberEjectDelayTicks();
        ReloadPacketHandler.runAtTick(player.getServer(), dropAt, () -> {
            if (player.isAlive()) player.drop(new ItemStack(roundItem), false);
        });
    }

    private static ItemStack activeWeapon(CharacterData character, EquipmentSlotType slotType) {
        if (slotType == null) return null;
        EquipmentSlotData slot = character.getSlot(slotType);
        return (slot == null || slot.isEmpty()) ? null : slot.getItem().getItem().getStack();
    }
}
