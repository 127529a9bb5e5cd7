/*
 * A ten-use balm; counting, storage and the rule of staying at zero come from ItemPills.
 */
package syvilor.items.medical;

/**
 * Painkilling balm.
 */
public class GoldenStarBalmItem extends ItemPills {

    public static final int MAX_USES = 10;

    public GoldenStarBalmItem(Properties properties) {
        super(properties, MAX_USES);
    }
}
