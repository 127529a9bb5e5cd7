package syvilor.items.firearm;

/**
 * Glock 17 magazine: 17 rounds of 9x19mm like the M9A3 magazine, as its own item so only the
 * Glock takes it.
 */
public class Glock17Mag17Item extends M9A3Mag17Item {

    public Glock17Mag17Item(Properties properties) {
        super(properties);
    }
}
