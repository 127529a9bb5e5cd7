/*
 * Maps ammo items to six effectiveness ratings, one per armor class, all loaded once by the static
 * initializer through put. Lookups key on the item's built-in registry id string, so put prefixes
 * each short name with "syvilor:" to match. rating(Item, int) rejects a null round or an
 * out-of-range class, then reads the stored row; the ItemStack overload screens null and empty
 * stacks first and then delegates. isRated only tests whether a row exists. put is private and
 * called only from the static block, so the map is not altered after class initialization.
 */
package syvilor.items.ammo;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Armor-class effectiveness ratings (0-6) for ammo items against armor classes 1-6. Keys use the
 * full registry id string (e.g. {@code "syvilor:9x19_pbp_gzh"}).
 */
public final class AmmoEffectiveness {
	/**
	 * Also the upper bound that rating applies to armorClass, so armor classes and ratings both
	 * top out at 6.
	 */
	public static final int MAX_RATING = 6;
	/** Returned when the round or armor class is invalid or the round has no rating. */
	public static final int UNKNOWN = -1;

	// rating row indexed by armor class 1..6 (stored and read as [classNumber - 1])
	private static final Map<String, int[]> RATINGS = new HashMap<>();

	static {
		// 9x19 rounds
		put("9x19_rip", 0, 0, 0, 0, 0, 0);
		// Each row lists ratings for classes 1 through 6 in order: this round rates 6 against
		// class 1, 1 against class 2 and 0 from class 3 up.
		put("9x19_quakemaker", 6, 1, 0, 0, 0, 0);
		put("9x19_pso_gzh", 6, 2, 0, 0, 0, 0);
		put("9x19_luger_cci", 6, 2, 0, 0, 0, 0);
		put("9x19_green_tracer", 6, 3, 1, 0, 0, 0);
		put("9x19_m882", 6, 5, 2, 0, 0, 0);
		put("9x19_pst_gzh", 6, 6, 2, 0, 0, 0);
		put("9x19_ap_6_3", 6, 6, 6, 4, 2, 1);
		put("9x19_pbp_gzh", 6, 6, 6, 5, 4, 3);
		// 5.45x39 rounds
		put("5_45x39_hp", 5, 0, 0, 0, 0, 0);
		put("5_45x39_prs", 6, 1, 0, 0, 0, 0);
		put("5_45x39_sp", 6, 2, 0, 0, 0, 0);
		put("5_45x39_us", 6, 5, 1, 0, 0, 0);
		put("5_45x39_t", 6, 6, 1, 0, 0, 0);
		put("5_45x39_fmj", 6, 6, 3, 2, 0, 0);
		put("5_45x39_ps", 6, 6, 5, 3, 1, 0);
		put("5_45x39_pp", 6, 6, 6, 4, 3, 1);
		put("5_45x39_bt", 6, 6, 6, 5, 3, 2);
		put("5_45x39_7n40", 6, 6, 6, 6, 4, 3);
		put("5_45x39_bp", 6, 6, 6, 6, 5, 4);
		put("5_45x39_bs", 6, 6, 6, 6, 6, 5);
		put("5_45x39_ppbs", 6, 6, 6, 6, 6, 6);
		// 5.56x45 rounds
		put("5_56x45_warmageddon", 1, 0, 0, 0, 0, 0);
		put("5_56x45_hp", 4, 0, 0, 0, 0, 0);
		put("5_56x45_mk255", 6, 1, 0, 0, 0, 0);
		put("5_56x45_m856", 6, 5, 1, 0, 0, 0);
		put("5_56x45_shelldrop", 6, 6, 4, 1, 0, 0);
		put("5_56x45_m855", 6, 6, 5, 3, 2, 0);
		put("5_56x45_mk318", 6, 6, 6, 4, 2, 1);
		put("5_56x45_m856a1", 6, 6, 6, 5, 3, 2);
		put("5_56x45_m855a1", 6, 6, 6, 6, 5, 4);
		put("5_56x45_m995", 6, 6, 6, 6, 6, 5);
		put("5_56x45_ssa_ap", 6, 6, 6, 6, 6, 5);
		// 7.62x39 rounds
		put("7_62x39_hp", 6, 4, 1, 0, 0, 0);
		put("7_62x39_sp", 6, 6, 2, 0, 0, 0);
		put("7_62x39_fmj", 6, 6, 4, 1, 0, 0);
		put("7_62x39_us", 6, 6, 5, 3, 1, 0);
		put("7_62x39_t45m", 6, 6, 6, 3, 1, 0);
		put("7_62x39_ps", 6, 6, 6, 5, 3, 2);
		put("7_62x39_pp", 6, 6, 6, 6, 4, 3);
		put("7_62x39_bp", 6, 6, 6, 6, 5, 4);
		put("7_62x39_mai_ap", 6, 6, 6, 6, 6, 5);
		// 7.62x51 rounds
		put("7_62x51_ultra_nosler", 6, 4, 0, 0, 0, 0);
		put("7_62x51_tcw_sp", 6, 6, 6, 3, 2, 0);
		put("7_62x51_bcp_fmj", 6, 6, 6, 5, 4, 2);
		put("7_62x51_m62", 6, 6, 6, 6, 5, 4);
		put("7_62x51_m80", 6, 6, 6, 6, 6, 5);
		put("7_62x51_m80a1", 6, 6, 6, 6, 6, 5);
		put("7_62x51_ball_11", 6, 6, 6, 6, 6, 6);
		put("7_62x51_m61", 6, 6, 6, 6, 6, 6);
		put("7_62x51_m993", 6, 6, 6, 6, 6, 6);
		// .366 rounds
		put("366_tkm_geksa", 6, 3, 0, 0, 0, 0);
		put("366_tkm_fmj", 6, 6, 4, 1, 0, 0);
		put("366_tkm_eko", 6, 6, 6, 3, 1, 0);
		put("366_tkm_ap_m", 6, 6, 6, 6, 5, 4);
		// 12/70 rounds
		put("12x70_buckshot", 3, 3, 3, 3, 3, 3);
		put("12x70_lead_slug", 6, 4, 1, 0, 0, 0);
		put("12x70_525_buckshot", 3, 3, 3, 3, 3, 3);
		put("12x70_65_express_buckshot", 3, 3, 3, 3, 3, 3);
		put("12x70_7mm_buckshot", 3, 3, 3, 3, 3, 3);
		put("12x70_piranha", 6, 6, 5, 4, 4, 4);
		put("12x70_flechette", 6, 6, 6, 5, 5, 5);
		put("12x70_rip", 0, 0, 0, 0, 0, 0);
		put("12x70_superformance_hp_slug", 0, 0, 0, 0, 0, 0);
		put("12x70_grizzly_40_slug", 6, 2, 0, 0, 0, 0);
		put("12x70_copper_sabot_premier_hp_slug", 6, 3, 1, 0, 0, 0);
		put("12x70_poleva_3_slug", 6, 5, 1, 0, 0, 0);
		put("12x70_dual_sabot_slug", 6, 5, 2, 0, 0, 0);
		put("12x70_ftx_custom_lite_slug", 6, 6, 2, 0, 0, 0);
		put("12x70_poleva_6u_slug", 6, 6, 2, 0, 0, 0);
		put("12x70_makeshift_50_bmg_slug", 6, 6, 5, 3, 1, 0);
		put("12x70_ap_20_slug", 6, 6, 6, 5, 4, 3);
		// 7.62x54R
		put("7_62x54r_lps", 6, 6, 6, 6, 4, 3);
	}

	private AmmoEffectiveness() {
	}

	/**
	 * A repeated name would replace the earlier row, since HashMap.put overwrites; each call
	 * stores its own new array.
	 */
	private static void put(String itemName, int c1, int c2, int c3, int c4, int c5, int c6) {
		RATINGS.put("syvilor:" + itemName, new int[] { c1, c2, c3, c4, c5, c6 });
	}

	/**
	 * The rating for {@code round} vs {@code armorClass} (1-6), or {@link #UNKNOWN} when the round or
	 * class is invalid or the round has no rating.
	 */
	public static int rating(Item round, int armorClass) {
		// Bounding armorClass to 1..6 here is what keeps row[armorClass - 1] inside indices 0..5.
		if (round == null || armorClass < 1 || armorClass > MAX_RATING)
			return UNKNOWN;
		// Example: syvilor:9x19_pbp_gzh against class 4 reads row[3], which gives 5.
		int[] row = RATINGS.get(round.builtInRegistryHolder().key().location().toString());
		// row is null for any item whose id has no entry, including every item outside the syvilor
		// namespace.
		return row == null ? UNKNOWN : row[armorClass - 1];
	}

	public static int rating(ItemStack round, int armorClass) {
		// Null and empty stacks return UNKNOWN without touching the item; otherwise the stack's
		// item goes through the same checks.
		return round == null || round.isEmpty() ? UNKNOWN : rating(round.getItem(), armorClass);
	}

	public static boolean isRated(Item round) {
		// Tests presence only: an all-zero row such as 9x19_rip still counts as rated, while
		// rating returns 0, not UNKNOWN, for each class.
		return round != null && RATINGS.containsKey(round.builtInRegistryHolder().key().location().toString());
	}
}
