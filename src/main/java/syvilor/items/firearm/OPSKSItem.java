package syvilor.items.firearm;

import java.util.List;

/**
 * OP-SKS: the SKS with a "mount" slot for the dovetail optic mount.
 */
public class OPSKSItem extends SKSItem {

    public OPSKSItem(Properties properties) {
        super(properties);
    }

    @Override
    public List<String> getModSlots() {
        return List.of("muzzle", "sight", "mount", "tactical", "ammo");
    }
}
