/*
 * Holds one character's state: the creation flag, type and side, worn clothing, the unlocked
 * clothing sets, one equipment slot per EquipmentSlotType, the active weapon slot and the pocket
 * inventory. save writes all of it into an NBT compound keyed by enum names, and load reads that
 * compound back into the same object. Because load overwrites fields in place, it can be called on
 * an instance already in use, and slots missing from the tag are cleared rather than left stale.
 */
package syvilor.character;

import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.uniform.LowerClothing;
import syvilor.uniform.UpperClothing;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class CharacterData {

	private boolean created = false;
	private CharacterType type = CharacterType.PMC;
	private CharacterSide side = CharacterSide.USEC;
	private UpperClothing upperClothing = UpperClothing.DEFAULT;
	private LowerClothing lowerClothing = LowerClothing.DEFAULT;
	// Unlocked clothing variants. DEFAULT is always unlocked.
	private final java.util.Set<UpperClothing> unlockedUpper =
			java.util.EnumSet.of(UpperClothing.DEFAULT);
	private final java.util.Set<LowerClothing> unlockedLower =
			java.util.EnumSet.of(LowerClothing.DEFAULT);
	/**
	 * Has one entry for every EquipmentSlotType, filled by the constructor and topped up by load,
	 * so getSlot with a non-null type never returns null.
	 */
	private final Map<EquipmentSlotType, EquipmentSlotData> slots = new EnumMap<>(EquipmentSlotType.class);
	/**
	 * Starts at HOLSTER; setActiveWeaponSlot only accepts slots in the WEAPON category.
	 */
	private EquipmentSlotType activeWeaponSlot = EquipmentSlotType.HOLSTER;
	private final PocketInventory pocketInventory = new PocketInventory();

	public CharacterData() {
		for (EquipmentSlotType type : EquipmentSlotType.values()) {
			slots.put(type, new EquipmentSlotData(type));
		}
	}

	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}

	public CharacterType getType() {
		return type;
	}

	public void setType(CharacterType type) {
		this.type = type;
	}

	public CharacterSide getSide() {
		return side;
	}

	public void setSide(CharacterSide side) {
		this.side = side;
	}

	public UpperClothing getUpperClothing() {
		return upperClothing;
	}

	public void setUpperClothing(UpperClothing upperClothing) {
		this.upperClothing = upperClothing;
	}

	public java.util.Set<UpperClothing> getUnlockedUpper() {
		return unlockedUpper;
	}

	public java.util.Set<LowerClothing> getUnlockedLower() {
		return unlockedLower;
	}

	/**
	 * DEFAULT counts as unlocked even if it has been removed from the mutable set returned by
	 * getUnlockedUpper.
	 */
	public boolean isUpperUnlocked(UpperClothing clothing) {
		return clothing == UpperClothing.DEFAULT || unlockedUpper.contains(clothing);
	}

	public boolean isLowerUnlocked(LowerClothing clothing) {
		return clothing == LowerClothing.DEFAULT || unlockedLower.contains(clothing);
	}

	/** @return true if newly unlocked (false if already owned) */
	public boolean unlockUpper(UpperClothing clothing) {
		// Null returns false without touching the set, since an EnumSet throws
		// NullPointerException on add(null).
		return clothing != null && unlockedUpper.add(clothing);
	}

	/** @return true if newly unlocked (false if already owned) */
	public boolean unlockLower(LowerClothing clothing) {
		return clothing != null && unlockedLower.add(clothing);
	}

	public LowerClothing getLowerClothing() {
		return lowerClothing;
	}

	public void setLowerClothing(LowerClothing lowerClothing) {
		this.lowerClothing = lowerClothing;
	}

	public EquipmentSlotData getSlot(EquipmentSlotType id) {
		return slots.get(id);
	}

	public EquipmentSlotType getActiveWeaponSlot() {
		return activeWeaponSlot;
	}

	public void setActiveWeaponSlot(EquipmentSlotType slot) {
		// A non-weapon slot is ignored silently, leaving the previous active slot in place.
		if (slot.getCategory() == EquipmentSlotType.Category.WEAPON) {
			this.activeWeaponSlot = slot;
		}
	}

	public PocketInventory getPocketInventory() {
		return pocketInventory;
	}

	public void save(CompoundTag tag, HolderLookup.Provider provider) {
		CompoundTag slotsTag = new CompoundTag();
		for (Map.Entry<EquipmentSlotType, EquipmentSlotData> entry : slots.entrySet()) {
			CompoundTag slotTag = new CompoundTag();
			entry.getValue().save(slotTag, provider);
			slotsTag.put(entry.getKey().name(), slotTag);
		}
		tag.put("slots", slotsTag);
		// Pockets are stored as their own compound, built by PocketInventory.saveNBT.
		tag.put("pockets", pocketInventory.saveNBT(provider));
		tag.putBoolean("created", created);
		tag.putString("type", type.name());
		tag.putString("side", side.name());
		tag.putString("upperClothing", upperClothing.name());
		tag.putString("lowerClothing", lowerClothing.name());
		tag.putString("activeWeaponSlot", activeWeaponSlot.name());
		tag.put("unlockedUpper", namesToList(unlockedUpper));
		tag.put("unlockedLower", namesToList(unlockedLower));
	}

	/**
	 * Names are written in EnumSet iteration order, which is the enum's declaration order.
	 */
	private static <T extends Enum<T>> net.minecraft.nbt.ListTag namesToList(java.util.Set<T> values) {
		net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
		for (T value : values) {
			list.add(net.minecraft.nbt.StringTag.valueOf(value.name()));
		}
		return list;
	}

	public CompoundTag saveNBT(HolderLookup.Provider provider) {
		CompoundTag tag = new CompoundTag();
		save(tag, provider);
		return tag;
	}

	public void load(CompoundTag tag, HolderLookup.Provider provider) {
		for (EquipmentSlotType type : EquipmentSlotType.values()) {
			// Ensures every slot exists before the tag is read, so slots.get below never returns
			// null for a valid key.
			slots.computeIfAbsent(type, EquipmentSlotData::new);
		}
		CompoundTag slotsTag = tag.getCompound("slots");
		// Records which slots appeared in the tag, so the loop below can clear every slot the tag
		// did not mention. For example, if the tag has only HOLSTER, every other slot is emptied.
		java.util.Set<EquipmentSlotType> seen = java.util.EnumSet.noneOf(EquipmentSlotType.class);
		for (String key : slotsTag.getAllKeys()) {
			// A slot name that is not an EquipmentSlotType (renamed/removed) is skipped.
			EquipmentSlotType type;
			try {
				type = EquipmentSlotType.valueOf(key);
			} catch (IllegalArgumentException ignored) {
				continue;
			}
			EquipmentSlotData slot = slots.get(type);
			slot.load(slotsTag.getCompound(key), provider);
			seen.add(type);
		}
		for (Map.Entry<EquipmentSlotType, EquipmentSlotData> entry : slots.entrySet()) {
			if (!seen.contains(entry.getKey())) {
				entry.getValue().clear();
			}
		}
		// Without a "pockets" key, the pocket inventory keeps its current contents.
		if (tag.contains("pockets")) {
			pocketInventory.loadNBT(tag.getCompound("pockets"), provider);
		}
		// A missing key reads as false.
		created = tag.getBoolean("created");
		if (tag.contains("type")) {
			// Unlike slot names and unlocked lists, an unknown name here makes valueOf throw
			// IllegalArgumentException, which is not caught.
			type = CharacterType.valueOf(tag.getString("type"));
		}
		if (tag.contains("side")) {
			side = CharacterSide.valueOf(tag.getString("side"));
		}
		if (tag.contains("upperClothing")) {
			upperClothing = UpperClothing.valueOf(tag.getString("upperClothing"));
		}
		if (tag.contains("lowerClothing")) {
			lowerClothing = LowerClothing.valueOf(tag.getString("lowerClothing"));
		}
		if (tag.contains("activeWeaponSlot")) {
			// A renamed or removed slot name keeps the current active slot.
			try {
				activeWeaponSlot = EquipmentSlotType.valueOf(tag.getString("activeWeaponSlot"));
			} catch (IllegalArgumentException ignored) {
			}
		}
		// Absent key: only DEFAULT stays unlocked.
		unlockedUpper.clear();
		// Clearing first makes load replace the unlocked set rather than merge into it; DEFAULT is
		// re-added before the saved names.
		unlockedUpper.add(UpperClothing.DEFAULT);
		loadNames(tag, "unlockedUpper", UpperClothing.class, unlockedUpper);
		unlockedLower.clear();
		unlockedLower.add(LowerClothing.DEFAULT);
		loadNames(tag, "unlockedLower", LowerClothing.class, unlockedLower);
	}

	private static <T extends Enum<T>> void loadNames(CompoundTag tag, String key,
													  Class<T> enumClass, java.util.Set<T> out) {
		if (!tag.contains(key)) {
			return;
		}
		net.minecraft.nbt.ListTag list = tag.getList(key, net.minecraft.nbt.Tag.TAG_STRING);
		for (int i = 0; i < list.size(); i++) {
			try {
				// Duplicate names in the list collapse, because the target is a set.
				out.add(Enum.valueOf(enumClass, list.getString(i)));
			} catch (IllegalArgumentException ignored) {
				// Unknown variant (renamed/removed) - drop the entry
			}
		}
	}

	public PlacedItem getEquippedItem(EquipmentSlotType type) {
		EquipmentSlotData slot = slots.get(type);
		// Returns null only when no slot is mapped for the type, such as a null type; otherwise it
		// returns whatever the slot holds.
		return slot == null ? null : slot.getItem();
	}

	public boolean hasItem(EquipmentSlotType type) {
		EquipmentSlotData slot = slots.get(type);
		// False both for an unmapped type and for an empty slot.
		return slot != null && !slot.isEmpty();
	}
}
