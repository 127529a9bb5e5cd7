package syvilor.items.weaponmod;

/**
 * Factory wooden handguard of the AKS-74U. The AKS-74U needs it or the B-11 to fire.
 */
public class AKS74UWoodenHandguardItem extends WeaponModItem {

    public static final float ERGONOMICS = 5.0f;

    public AKS74UWoodenHandguardItem(Properties properties) {
        super(properties, "AKS-74U wooden handguard", "handguard", 0.116f, ERGONOMICS, "syvilor:aks74u");
    }
}
