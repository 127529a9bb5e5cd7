package syvilor.client.sound;

import syvilor.sounds.ModSounds;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Looping positional C-130 flyover sound that follows the plane and switches
 * to a different recording depending on the listener's distance.
 */
public class C130SoundInstance extends AbstractTickableSoundInstance {

    /** A distance tier: the farthest distance at which this recording is used. */
    private record Tier(double maxDistance, Supplier<SoundEvent> sound) {}

    /** Nearest to farthest. */
    private static final Tier[] TIERS = {
            new Tier(80.0,   ModSounds.C130_CLOSE),
            new Tier(180.0,  ModSounds.C130_MID),
            new Tier(400.0,  ModSounds.C130_FAR),
            new Tier(Double.MAX_VALUE, ModSounds.C130_DISTANT),
    };
    /**
     * Volume at distance 0 and at FALLOFF_DISTANCE; tick() eases between the two.
     */
    private static final float CLOSE_VOLUME = 2.0F;
    private static final float FAR_VOLUME = 0.6F;
    /** Distance at which volume and pitch reach their far values. */
    private static final float FALLOFF_DISTANCE = 1500.0F;
    private static final float NEAR_PITCH = 1.0F;
    private static final float FAR_PITCH = 0.82F;
    /** Instances waiting to be started on the next client tick. */
    private static final Queue<C130SoundInstance> PENDING = new ArrayDeque<>();

    private final int planeId;
    private final double dirX, dirZ;
    private final double speed;

    /**
     * Passed on to each replacement, so the whole flyover lasts flightTicks across hand-offs.
     */
    private int ticksLeft;
    private final int tierIndex;
    /**
     * Set once a replacement is queued; stops this instance from moving or queueing another.
     */
    private boolean handedOver = false;

    public C130SoundInstance(int planeId, double x, double y, double z,
                             double dirX, double dirZ, double speed, int flightTicks) {
        // Tier comes from the listener's distance at creation; with no player the distance is 0,
        // giving the closest tier.
        this(planeId, x, y, z, dirX, dirZ, speed, flightTicks, tierFor(distanceFrom(x, y, z)));
    }

    private C130SoundInstance(int planeId, double x, double y, double z,
                              double dirX, double dirZ, double speed, int flightTicks, int tierIndex) {
        // Needs a loaded client level, since its random source is read here.
        super(TIERS[tierIndex].sound().get(), SoundSource.AMBIENT, Minecraft.getInstance().level.getRandom());
        this.planeId = planeId;
        this.dirX = dirX;
        this.dirZ = dirZ;
        this.speed = speed;
        this.ticksLeft = flightTicks;
        this.tierIndex = tierIndex;

        this.looping = true;
        this.delay = 0;
        // Starts at full close volume; the first tick() sets the distance-based value.
        this.volume = CLOSE_VOLUME;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
    }

    /** Runs from a client tick. */
    static void startPending() {
        Minecraft mc = Minecraft.getInstance();
        while (!PENDING.isEmpty()) {
            C130SoundInstance next = PENDING.poll();
            // With no level loaded, queued instances are dropped, not kept for later.
            if (next != null && mc.level != null) {
                mc.getSoundManager().play(next);
            }
        }
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (handedOver) {
            return; // a replacement instance for the new tier has taken over
        }
        // Counts down the remaining flight; also stops as soon as there is no player.
        if (mc.player == null || --ticksLeft <= 0) {
            stop();
            return;
        }

        // Follow the plane entity while it's loaded; otherwise extrapolate
        // along its heading.
        Entity plane = (mc.level == null) ? null : mc.level.getEntity(this.planeId);
        if (plane != null && plane.isAlive()) {
            this.x = plane.getX();
            this.y = plane.getY();
            this.z = plane.getZ();
        } else {
            // Extrapolation is horizontal only, speed blocks per tick along the heading; y keeps
            // its last known value.
            this.x += this.dirX * this.speed;
            this.z += this.dirZ * this.speed;
        }

        double distance = distanceFrom(this.x, this.y, this.z);
        int nowTier = tierFor(distance);

        // Hand off to the recording for the new distance tier.
        if (nowTier != this.tierIndex) {
            handedOver = true;
            stop();
            PENDING.add(new C130SoundInstance(this.planeId, this.x, this.y, this.z,
                    this.dirX, this.dirZ, this.speed, ticksLeft, nowTier));
            return;
        }

        // Ease volume and pitch from their near to far values with distance.
        double t = Math.min(1.0, distance / FALLOFF_DISTANCE);
        // Example: distance 750 gives t 0.5, eased 0.5, volume 1.3 and pitch 0.91.
        double eased = t * t * (3.0 - 2.0 * t); // smoothstep
        this.volume = (float) (CLOSE_VOLUME - eased * (CLOSE_VOLUME - FAR_VOLUME));
        this.pitch = (float) (NEAR_PITCH - eased * (NEAR_PITCH - FAR_PITCH));
    }

    private static double distanceFrom(double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return 0.0D;
        }
        double dx = mc.player.getX() - x;
        double dy = mc.player.getY() - y;
        double dz = mc.player.getZ() - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static int tierFor(double distance) {
        for (int i = 0; i < TIERS.length; i++) {
            // Bounds are inclusive: exactly 80 still uses the closest tier.
            if (distance <= TIERS[i].maxDistance()) {
                return i;
            }
        }
        // Reached only when distance is NaN, since the last tier's bound is Double.MAX_VALUE.
        return TIERS.length - 1;
    }
}
