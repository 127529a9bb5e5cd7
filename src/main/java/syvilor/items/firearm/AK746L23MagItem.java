package syvilor.items.firearm;

/**
 * 6L23 30-round magazine for the AK-74 family. Capacity, caliber and default BP fill are those of
 * AK74MagItem.
 */
public class AK746L23MagItem extends AK74MagItem {

    public AK746L23MagItem(Properties properties) {
        super(properties);
    }
}
