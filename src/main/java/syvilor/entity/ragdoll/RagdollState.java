package syvilor.entity.ragdoll;

import syvilor.entity.CorpseData;
import syvilor.entity.CorpseEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

/**
 * A corpse toppling over: the body pivots at its feet from upright to lying flat, in the
 * direction its death pose names, speeding up under gravity and settling with a small rebound.
 * Once settled (or frozen) it is inactive and keeps its final tilt.
 */
public class RagdollState {

    /** Angular acceleration in degrees per tick squared. */
    private static final float GRAVITY_DEG = 1.6f;
    private static final float LYING_ANGLE = 90.0f;
    /** Share of angular speed kept when the body hits the ground. */
    private static final float REBOUND = 0.25f;
    private static final float SETTLE_SPEED = 1.0f;

    private boolean active;
    /** Yaw, in degrees, of the direction the body falls toward. */
    private float fallYaw;
    /** Tilt from upright, 0 to 90 degrees. */
    private float angle;
    private float angularSpeed;
    /** Horizontal slide from the initial velocity, blocks per tick. */
    private Vec3 slide = Vec3.ZERO;

    public void initialize(CorpseEntity corpse, CorpseData data, Vec3 initialVelocity) {
        float yaw = data.getDeathYaw();
        fallYaw = switch (data.getDeathPose()) {
            case FALL_BACK -> yaw + 180.0f;
            case FALL_LEFT -> yaw - 90.0f;
            case FALL_RIGHT -> yaw + 90.0f;
            default -> yaw;
        };
        angle = data.getDeathPose() == CorpseData.DeathPose.CROUCH_DEATH ? 30.0f : 0.0f;
        angularSpeed = 0.0f;
        slide = new Vec3(initialVelocity.x, 0.0, initialVelocity.z);
        active = true;
    }

    public void tick(CorpseEntity corpse) {
        if (!active) return;
        angularSpeed += GRAVITY_DEG;
        angle += angularSpeed;
        if (slide.lengthSqr() > 1.0e-6) {
            corpse.setPos(corpse.getX() + slide.x, corpse.getY(), corpse.getZ() + slide.z);
            slide = slide.scale(0.6);
        }
        if (angle >= LYING_ANGLE) {
            angle = LYING_ANGLE;
            angularSpeed = -angularSpeed * REBOUND;
            if (Math.abs(angularSpeed) < SETTLE_SPEED) freeze();
        }
    }

    public boolean isActive() {
        return active;
    }

    /** Stops the simulation where it is. */
    public void freeze() {
        active = false;
        angularSpeed = 0.0f;
        slide = Vec3.ZERO;
    }

    public float getFallYaw() {
        return fallYaw;
    }

    public float getAngle() {
        return angle;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Active", active);
        tag.putFloat("FallYaw", fallYaw);
        tag.putFloat("Angle", angle);
        tag.putFloat("AngularSpeed", angularSpeed);
        return tag;
    }

    public void load(CompoundTag tag) {
        active = tag.getBoolean("Active");
        fallYaw = tag.getFloat("FallYaw");
        angle = tag.getFloat("Angle");
        angularSpeed = tag.getFloat("AngularSpeed");
        slide = Vec3.ZERO;
    }
}
