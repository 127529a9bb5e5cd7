package syvilor.loot.search;

import syvilor.loot.LootContainerType;
import syvilor.sounds.ModSounds;

import net.minecraft.sounds.SoundEvent;

/**
 * The sound played once when a search of a container starts, chosen by the container's material.
 */
public final class ContainerOpenSoundConfig {

    private ContainerOpenSoundConfig() {}

    public static SoundEvent openSoundFor(LootContainerType type) {
        return switch (type) {
            case JACKET, SPORTS_BAG, SCAV_BODY, DUFFEL_BAG, MEDBAG_SMU06, GROUND_CACHE ->
                    ModSounds.JACKET_OPEN.get();
            case MED_CASE, PLASTIC_SUITCASE, PC, TS_CRATE, WEAPON_BOX_6X3, WEAPON_BOX_5X5, WEAPON_BOX_5X2,
                 WEAPON_BOX_4X4 -> ModSounds.PLASTIC_OPEN.get();
            case SAFE, TGSAFE, BANK_CASH_REGISTER, FILING_CABINET, TOOL_BOX, BURIED_BARREL_CACHE ->
                    ModSounds.SAFE_OPEN.get();
            default -> ModSounds.WOODBOX_OPEN.get();
        };
    }

    /** Ground and worn container items (bags, rigs) open like fabric. */
    public static SoundEvent groundContainerOpenSound() {
        return ModSounds.JACKET_OPEN.get();
    }
}
