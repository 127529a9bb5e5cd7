package syvilor.items.firearm;

import java.util.List;

/**
 * Vityaz SMG: the Saiga-9 with full auto.
 */
public class VityazItem extends Saiga9Item {

    public VityazItem(Properties properties) {
        super(properties);
    }

    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE, FiringMode.AUTO); }
}
