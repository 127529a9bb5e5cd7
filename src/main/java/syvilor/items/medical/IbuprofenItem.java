/*
 * A fifteen-use pill; all use counting comes from ItemPills.
 */
package syvilor.items.medical;

/**
 * Painkiller pills.
 */
public class IbuprofenItem extends ItemPills {

    public static final int MAX_USES = 15;

    public IbuprofenItem(Properties properties) {
        super(properties, MAX_USES);
    }
}
