/*
 * A four-use pill; all use counting comes from ItemPills.
 */
package syvilor.items.medical;

/**
 * Painkiller pills.
 */
public class AnalginItem extends ItemPills {

    public static final int MAX_USES = 4;

    public AnalginItem(Properties properties) {
        super(properties, MAX_USES);
    }
}
