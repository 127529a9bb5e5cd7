// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted before a sound is played in a level; listeners may swap the sound, or cancel it. */
public abstract class PlayLevelSoundEvent extends Event implements ICancellableEvent {
    private Holder<SoundEvent> sound;

    protected PlayLevelSoundEvent(Holder<SoundEvent> sound) {
        this.sound = sound;
    }

    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public void setSound(Holder<SoundEvent> sound) {
        this.sound = sound;
    }

    /** A sound played at an entity. */
    public static class AtEntity extends PlayLevelSoundEvent {
        public AtEntity(Holder<SoundEvent> sound) {
            super(sound);
        }
    }

    /** A sound played at a position. */
    public static class AtPosition extends PlayLevelSoundEvent {
        public AtPosition(Holder<SoundEvent> sound) {
            super(sound);
        }
    }
}
