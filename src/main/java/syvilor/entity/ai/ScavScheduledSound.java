package syvilor.entity.ai;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;

/**
 * A sound queued to play at a position once its level's game time reaches {@code fireTick}.
 */
final class ScavScheduledSound {
    final ServerLevel level;
    final double x;
    final double y;
    final double z;
    final SoundEvent sound;
    final long fireTick;

    ScavScheduledSound(ServerLevel level, double x, double y, double z, SoundEvent sound, long fireTick) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.sound = sound;
        this.fireTick = fireTick;
    }
}
