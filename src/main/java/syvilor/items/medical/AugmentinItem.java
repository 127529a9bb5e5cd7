/*
 * A one-use pill: the first consumeUse stores 0 and returns true.
 */
package syvilor.items.medical;

/**
 * Antibiotic painkiller pill.
 */
public class AugmentinItem extends ItemPills {

    public static final int MAX_USES = 1;

    public AugmentinItem(Properties properties) {
        super(properties, MAX_USES);
    }
}
