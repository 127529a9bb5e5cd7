package syvilor.sounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Plays the bullet whiz to players a shot passes close by.
 */
public final class BulletWhizHandler {

    /** Blocks from the bullet's path within which a player hears it pass. */
    private static final double WHIZ_RADIUS = 3.0;

    private BulletWhizHandler() {}

    /**
     * Every player whose eyes are within 3 blocks of the segment from {@code from} to {@code to}
     * hears the whiz from the nearest point of the path, louder the closer it passed. The shooter
     * and the entity that was hit are skipped, as is a player the segment ends at, since the
     * bullet never passed them.
     */
    public static void checkFlybys(ServerLevel level, Vec3 from, Vec3 to, Entity shooter, @Nullable Entity hit) {
        Vec3 path = to.subtract(from);
        double lengthSqr = path.lengthSqr();
        if (lengthSqr < 1.0e-6) return;
        for (ServerPlayer player : level.players()) {
            if (player == shooter || player == hit || !player.isAlive()) continue;
            Vec3 ear = player.getEyePosition();
            double t = ear.subtract(from).dot(path) / lengthSqr;
            if (t <= 0.0 || t >= 1.0) continue;
            Vec3 closest = from.add(path.scale(t));
            double dist = closest.distanceTo(ear);
            if (dist > WHIZ_RADIUS) continue;
            float volume = (float) (1.0 - dist / WHIZ_RADIUS);
            float pitch = 0.9f + player.getRandom().nextFloat() * 0.2f;
            PositionalAudio.sendSound(player, closest, ModSounds.BULLET_WHIZ.get(), SoundSource.PLAYERS, volume, pitch);
        }
    }
}
