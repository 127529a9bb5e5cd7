/*
 * Gives a new BEAR character a fixed starting loadout; StarterKitConfigManager uses it as the
 * fallback when the configured BEAR kit is disabled or has no items. It credits 1,500,000 rubles
 * to the stash, then adds each item with its own addItem call, each wrapping a single-item
 * ItemStack with a hard-coded width and height; only the ammo entries carry a count above one.
 * Firearms pass through FirearmItem.withDefaultMods before they are wrapped. Finally it puts a
 * secure container and a bayonet straight into the POUCH and SCABBARD equipment slots, not the
 * stash, and sets the default upper clothing.
 */
package syvilor.character.starter;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.stash.StashData;
import syvilor.uniform.UpperClothing;

import net.minecraft.world.item.ItemStack;

/**
 * Has no fields: every call to apply builds fresh ItemStacks, so StarterKitConfigManager can
 * create a throwaway instance for each fallback.
 */
public class BearStarterKit implements StarterKit {

    /**
     * Changes both arguments in place and checks nothing first, so a second call on the same
     * character adds every stash item again and calls setItem on the same two slots again.
     */
    @Override
    public void apply(CharacterData character, StashData stash) {
        // เงินเริ่มต้น
        stash.getStash().addRubles(1500_000);

        // --- bear cap x3 (1x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BEAR_CAP_BLK.get()), 1, 1));
        // Three separate one-item GridItems rather than one stack of three, each with a 1-by-1
        // footprint.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BEAR_CAP_BLK.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BEAR_CAP_BLK.get()), 1, 1));

        // --- berkut x3 (4x5) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BERKUT.get()), 4, 5));
        // Width comes first, then height, the same order StarterKitConfigManager passes from
        // GridItemSizeRegistry: 4 by 5 is 20 cells per berkut, 60 for all three, the largest
        // footprint in this kit.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BERKUT.get()), 4, 5));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BERKUT.get()), 4, 5));

        // --- paca x3 (3x3) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.PACA.get()), 3, 3));
        // At 3 by 3, each paca covers 9 cells, 27 for the three.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.PACA.get()), 3, 3));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.PACA.get()), 3, 3));

        // --- commando x3 (4x3) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMMANDO.get()), 4, 3));
        // 4 wide by 3 high gives 12 cells each, 36 for the three.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMMANDO.get()), 4, 3));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMMANDO.get()), 4, 3));

        // --- comtac 2 x3 (2x2) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMTAC_2.get()), 2, 2));
        // Each headset is a 2-by-2 square of 4 cells.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMTAC_2.get()), 2, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMTAC_2.get()), 2, 2));

        // --- MRE x3 (1x2) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MRE.get()), 1, 2));
        // One column wide and two rows tall, the same shape used below for water bottles and both
        // rifle magazine types.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MRE.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MRE.get()), 1, 2));

        // --- water bottle x3 (1x2) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.WATER_BOTTLE.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.WATER_BOTTLE.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.WATER_BOTTLE.get()), 1, 2));

        // --- analgin x3 (1x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1));
        // Like the caps, these are plain single-item stacks, with no count passed to ItemStack.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1));

        // --- augmentin x1 ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AUGMENTIN.get()), 1, 1));

        // --- ibuprofen x1 ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.IBUPROFEN.get()), 1, 1));

        // --- vaseline balm x1 ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.VASELINE_BALM.get()), 1, 1));

        // --- goldenstar balm x1 ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.GOLDENSTAR_BALM.get()), 1, 1));

        // --- splint x3 (1x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1));
        // Three splints, each in a 1-by-1 footprint.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1));

        // --- car first aid kit x4 (2x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
        // 2 wide by 1 high, the reverse of the 1-by-2 MRE; swapping the two numbers changes the
        // shape the kit takes in the stash.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));

        // --- bandage x4 (1x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
        // Four bandages, one per GridItem, not one stack of four.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));

        // --- tourniquet x4 (1x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
        // Four separate tourniquets, each 1 by 1.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));

        // --- ai2 x4 (1x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
        // Four separate 1-by-1 entries, matching the count of four used in the config manager's
        // default list.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));

        // --- m9a3 x3 (2x1) ---
        stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.M9A3.get())), 2, 1));
        // Each pistol stack goes through FirearmItem.withDefaultMods on its own, and the GridItem
        // wraps the stack that call returns.
        stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.M9A3.get())), 2, 1));
        stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.M9A3.get())), 2, 1));

        // --- m9a3 mag x3 (1x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3_MAG_17.get()), 1, 1));
        // Magazines are plain ItemStacks; only the weapons themselves go through withDefaultMods.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3_MAG_17.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3_MAG_17.get()), 1, 1));

        // --- 9x19 pst ammo x99 x3 (1x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 99), 1, 1));
        // The second ItemStack argument puts 99 rounds in one stack, so three 1-by-1 entries hold
        // 297 rounds in 3 cells.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 99), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 99), 1, 1));

        // --- mp5 x3 (4x2) ---
        stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.MP5.get())), 4, 2));
        // Each MP5 is 4 wide by 2 high, 8 cells, and also gets its stack from withDefaultMods.
        stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.MP5.get())), 4, 2));
        stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.MP5.get())), 4, 2));

        // --- mp5 mag x3 (1x2) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5_MAG_30.get()), 1, 2));
        // Same 1-by-2 shape as the other magazines.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5_MAG_30.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5_MAG_30.get()), 1, 2));

        // --- ak74m x3 (5x2) ---
        stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.AK74M.get())), 5, 2));
        // 5 by 2 is 10 cells per rifle, 30 for the three, the widest item here.
        stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.AK74M.get())), 5, 2));
        stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.AK74M.get())), 5, 2));

        // --- ak74 6l23 mag x3 (1x2) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74_6L23_MAG_30.get()), 1, 2));
        // Three 30-round rifle magazines, 1 wide and 2 tall, added empty as plain stacks.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74_6L23_MAG_30.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74_6L23_MAG_30.get()), 1, 2));

        // --- 5.45x39 sp ammo x60 x5 (1x1) ---
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
        // Five stacks of 60 rounds, 300 rounds in 5 cells, unlike the pistol ammo's three stacks
        // of 99.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
        // Fifth and last stash entry; everything after this goes into equipment slots or clothing.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));

        // --- secure container อัลฟ่า empty (2x2) ใน POUCH ---
        character.getSlot(EquipmentSlotType.POUCH)
                .setItem(new PlacedItem(new GridItem(new ItemStack(ModItems.SECURE_CONTAINER_ALPHA.get()), 2, 2)));

        // --- six kh-5 bayonet ใน SCABBARD (2x1) ---
        character.getSlot(EquipmentSlotType.SCABBARD)
                .setItem(new PlacedItem(new GridItem(new ItemStack(ModItems.SIX_KH5_BAYONET.get()), 2, 1)));

        // --- default upper clothing ---
        character.setUpperClothing(UpperClothing.DEFAULT);
    }
}
