package syvilor.items.weaponmod;

/**
 * B-11 handguard for the AKS-74U, replacing the wooden one.
 */
public class AKS74UB11HandguardItem extends WeaponModItem {

    public static final float ERGONOMICS = 7.0f;

    public AKS74UB11HandguardItem(Properties properties) {
        super(properties, "AKS-74U B-11 handguard", "handguard", 0.150f, ERGONOMICS, "syvilor:aks74u");
    }
}
