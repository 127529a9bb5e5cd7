package syvilor.loot.search;

import syvilor.loot.LootContainerType;
import syvilor.sounds.ModSounds;

import net.minecraft.sounds.SoundEvent;

/**
 * The rummaging sound repeated while the slots of a container are searched, chosen by the
 * container's material.
 */
public final class SearchAmbientSoundConfig {

    private SearchAmbientSoundConfig() {}

    public static SoundEvent ambientSoundFor(LootContainerType type) {
        // Rummaging sounds like opening the same material.
        return ContainerOpenSoundConfig.openSoundFor(type);
    }

    public static SoundEvent groundContainerAmbientSound() {
        return ModSounds.JACKET_OPEN.get();
    }
}
