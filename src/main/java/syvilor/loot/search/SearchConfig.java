package syvilor.loot.search;

import syvilor.loot.LootContainerType;

/**
 * Central tuning config for the timed-search system.
 *
 * Keep search timing here so ground containers and corpses stay aligned.
 */
public class SearchConfig {

	/** Ticks to search one item slot. */
	private static final int SLOT_DURATION_TICKS = 40;

	/** Max distance (blocks) between player and container before the search cancels. */
	public static double maxSearchDistance = 6.0;
	/** Max distance the player may move from the search start position before the search cancels. */
	public static double moveCancelThreshold = 0.35;

	/**
	 * All settings are static; instances carry no state.
	 */
	public SearchConfig() {
	}

	/**
	 * Every container type currently shares one slot duration: 40 ticks, or 2 seconds at 20 ticks
	 * per second.
	 */
	public static int slotDurationTicksFor(LootContainerType lootType) {
		return SLOT_DURATION_TICKS;
	}

	public static int groundContainerSlotDurationTicks() {
		return SLOT_DURATION_TICKS;
	}

	public static int corpseSlotDurationTicks() {
		return SLOT_DURATION_TICKS;
	}

}
