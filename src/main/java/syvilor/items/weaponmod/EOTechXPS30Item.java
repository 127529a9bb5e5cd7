package syvilor.items.weaponmod;

/**
 * The EOTech XPS3-0 holographic sight: an XPS3-2 variant with its own name and a shorter sighting range.
 */
public class EOTechXPS30Item extends EOTechXPS32Item {
    public static final int SIGHTING_RANGE = 200;

    public EOTechXPS30Item(Properties properties) {
        // It keeps the XPS3-2's slot, stats and host list; only the name and the 200 m range
        // differ.
        super(properties, "EOTech XPS3-0 holographic sight", SIGHTING_RANGE);
    }
}
