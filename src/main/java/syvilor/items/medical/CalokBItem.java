package syvilor.items.medical;

/**
 * Hemostatic applicator for heavy bleeds, spent one use at a time like pills.
 */
public class CalokBItem extends ItemPills {

    public static final int MAX_USES = 3;

    public CalokBItem(Properties properties) {
        super(properties, MAX_USES);
    }
}
