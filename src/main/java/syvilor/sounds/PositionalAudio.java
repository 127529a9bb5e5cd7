package syvilor.sounds;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Sends sounds to players one by one, so that each listener gets its own volume and position.
 * The client only attenuates a sound over 16 blocks, so a distant source is sent from a point a
 * few blocks from the listener, in the source's direction, with the distance folded into the
 * volume instead.
 */
public final class PositionalAudio {

    /** How far from the listener a relocated sound is placed. */
    private static final double PAN_DISTANCE = 4.0;
    /** Distance within which {@link #distanceVolume} adds its close-range boost. */
    private static final double CLOSE_RANGE = 16.0;
    /** Height difference at which the vertical effect is strongest. */
    private static final double VERTICAL_RANGE = 32.0;

    private PositionalAudio() {}

    /** Volume and pitch changes for a source above or below the listener. */
    public record VerticalAudio(float volumeMultiplier, float pitchDelta) {}

    /** Sends the sound to this player only, played at {@code pos}. */
    public static void sendSound(ServerPlayer player, Vec3 pos, SoundEvent sound, SoundSource source,
                                 float volume, float pitch) {
        player.connection.send(new ClientboundSoundPacket(Holder.direct(sound), source,
                pos.x, pos.y, pos.z, volume, pitch, player.getRandom().nextLong()));
    }

    /**
     * Plays the sound to every player of the level within {@code range} of {@code pos}, except
     * {@code except}. The volume falls off linearly to 0 at the range.
     */
    public static void playPositional(ServerLevel level, Vec3 pos, SoundEvent sound, SoundSource source,
                                      @Nullable Player except, float volume, float pitch, double range) {
        for (ServerPlayer player : level.players()) {
            if (player == except) continue;
            double dist = player.getEyePosition().distanceTo(pos);
            if (dist > range) continue;
            float scaled = volume * (float) (1.0 - dist / range);
            sendSound(player, exaggeratePan(player, pos, 0.0), sound, source, scaled, pitch);
        }
    }

    /**
     * Volume factor for a sound heard {@code dist} blocks away, 0 at {@code maxDistance}. The
     * falloff is quadratic, scaled by {@code headroom}, plus {@code closeBoost} fading out over
     * the first 16 blocks.
     */
    public static float distanceVolume(double dist, double maxDistance, float headroom, float closeBoost) {
        if (dist >= maxDistance) return 0f;
        double falloff = 1.0 - dist / maxDistance;
        double near = Math.max(0.0, 1.0 - dist / CLOSE_RANGE);
        return (float) (headroom * falloff * falloff + closeBoost * near);
    }

    /**
     * A source above or below the listener is heard a little quieter, and higher or lower in
     * pitch, the more so up to a height difference of 32 blocks.
     */
    public static VerticalAudio computeVerticalAudio(Vec3 origin, Vec3 listener) {
        double dy = Mth.clamp((origin.y - listener.y) / VERTICAL_RANGE, -1.0, 1.0);
        return new VerticalAudio((float) (1.0 - 0.2 * Math.abs(dy)), (float) (0.05 * dy));
    }

    /**
     * The point a sound from {@code origin} is sent from: at most 4 blocks from the listener's
     * eyes, in the source's direction, with the sideways part of that direction scaled up by
     * {@code sharpness} so left and right read more clearly. A source nearer than that is used
     * as is.
     */
    public static Vec3 exaggeratePan(ServerPlayer player, Vec3 origin, double sharpness) {
        Vec3 ear = player.getEyePosition();
        Vec3 toSource = origin.subtract(ear);
        double dist = toSource.length();
        if (dist <= PAN_DISTANCE) return origin;
        Vec3 dir = toSource.scale(1.0 / dist);
        Vec3 look = player.getLookAngle();
        Vec3 side = dir.subtract(look.scale(dir.dot(look)));
        Vec3 panned = dir.add(side.scale(sharpness)).normalize();
        return ear.add(panned.scale(PAN_DISTANCE));
    }
}
