/*
 * Gives a new character a fixed USEC starting loadout. apply first puts rubles and a long list of
 * loose items into the stash, then fills the pouch and scabbard equipment slots and sets the
 * character's upper clothing. Every item is built fresh from a ModItems entry, and the existing
 * contents of the stash or slots are never checked. Calling apply a second time therefore adds
 * another full set of items and another 1,500,000 rubles.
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
 * Starter kit that stocks the stash with rubles, gear, food, medicine, weapons and ammo,
 * and equips the pouch, scabbard and upper clothing.
 */
public class UsecStarterKit implements StarterKit {

	/**
	 * Both arguments are changed in place and neither may be null, since methods are called on
	 * each without a check. The stash calls are independent of one another, so reordering them
	 * only changes the order in which addItem receives the items.
	 */
	@Override
	public void apply(CharacterData character, StashData stash) {
		// Currency is passed to addRubles as a plain count, not as a grid item, so it takes no
		// stash cells.
		stash.getStash().addRubles(1500000);
		// Each copy is its own GridItem around its own single-count ItemStack. Three lines
		// therefore make three separate entries rather than one stack of three. The two trailing
		// integers are the same for every copy of an item, and they are passed to GridItem
		// unchanged.
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.USEC_CAP_COYOTE.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.USEC_CAP_COYOTE.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.USEC_CAP_COYOTE.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BERKUT.get()), 4,5));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BERKUT.get()), 4,5));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BERKUT.get()), 4,5));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.PACA.get()), 3,3));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.PACA.get()), 3,3));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.PACA.get()), 3,3));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMMANDO.get()), 4,3));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMMANDO.get()), 4,3));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMMANDO.get()), 4,3));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMTAC_2.get()), 2,2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMTAC_2.get()), 2,2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMTAC_2.get()), 2,2));
		// Food and drink come three of each: MREs first, then water bottles.
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MRE.get()), 1,2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MRE.get()), 1,2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MRE.get()), 1,2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.WATER_BOTTLE.get()), 1,2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.WATER_BOTTLE.get()), 1,2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.WATER_BOTTLE.get()), 1,2));
		// Medical supply counts are uneven: three each of analgin and splints, and one each of
		// augmentin, ibuprofen and the two balms. Car first aid kits, bandages, tourniquets and
		// AI2 come four each.
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AUGMENTIN.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.IBUPROFEN.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.VASELINE_BALM.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.GOLDENSTAR_BALM.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
		// Each firearm stack is first passed through FirearmItem.withDefaultMods, and the stack
		// returned by that call is what the GridItem holds. Magazines and ammunition are added
		// later as separate stash entries, not loaded into the weapon.
		stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.M9A3.get())), 2, 1));
		stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.M9A3.get())), 2, 1));
		stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.M9A3.get())), 2, 1));
		// Three 17-round M9A3 magazines, one entry each, match the three pistols above.
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3_MAG_17.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3_MAG_17.get()), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3_MAG_17.get()), 1, 1));
		// The second ItemStack argument sets the stack count, so each entry is one stack of 99
		// rounds. The three entries give 297 rounds of 9x19 PST in total.
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 99), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 99), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 99), 1, 1));
		// Three AK74M rifles and then three MP5s follow, each also passed through withDefaultMods.
		stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.AK74M.get())), 5, 2));
		stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.AK74M.get())), 5, 2));
		stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.AK74M.get())), 5, 2));
		stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.MP5.get())), 4, 2));
		stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.MP5.get())), 4, 2));
		stash.getStash().addItem(new GridItem(FirearmItem.withDefaultMods(new ItemStack(ModItems.MP5.get())), 4, 2));
		// Three MP5 magazines and then three AK74 magazines are added, all with the same trailing
		// integers, 1 and 2.
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5_MAG_30.get()), 1, 2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5_MAG_30.get()), 1, 2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5_MAG_30.get()), 1, 2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74_6L23_MAG_30.get()), 1, 2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74_6L23_MAG_30.get()), 1, 2));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74_6L23_MAG_30.get()), 1, 2));
		// Five entries of 60 rounds each give 300 rounds of 5.45x39 SP.
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
		stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));

		// Equipment goes into character slots, not the stash. The container is wrapped first in a
		// GridItem and then in a PlacedItem, which is the type the slot's setItem takes.
		character.getSlot(EquipmentSlotType.POUCH).setItem(new PlacedItem(
			new GridItem(new ItemStack(ModItems.SECURE_CONTAINER_ALPHA.get()), 2, 2)));
		// The bayonet gets the same GridItem-then-PlacedItem wrapping as the pouch, but with its
		// own trailing integers, 2 and 1.
		character.getSlot(EquipmentSlotType.SCABBARD).setItem(new PlacedItem(
			new GridItem(new ItemStack(ModItems.SIX_KH5_BAYONET.get()), 2, 1)));
		// Upper clothing is not a slot item. It is set directly on the character using the DEFAULT
		// constant.
		character.setUpperClothing(UpperClothing.DEFAULT);
	}
}
