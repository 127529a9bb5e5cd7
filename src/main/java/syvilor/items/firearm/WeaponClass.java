package syvilor.items.firearm;

/**
 * Weapon classes. The constant names are also used in stat keys, so renaming one loses the stats
 * saved under it.
 */
public enum WeaponClass {
    PISTOL,
    SMG,
    SHOTGUN,
    ASSAULT_CARBINE,
    ASSAULT_RIFLE,
    DMR,
    SNIPER,
    MACHINE_GUN
}
