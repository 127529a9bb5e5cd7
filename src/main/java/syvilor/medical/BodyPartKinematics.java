package syvilor.medical;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Maps a world-space hit point on a living entity to the body part it struck, from the point's
 * height within the entity's box and its side relative to the body's facing. A box lower than
 * it is wide lies flat (prone), so the part is read along the facing axis instead.
 */
public final class BodyPartKinematics {

    /** Height fractions (of the box, from the feet) where each band starts when upright. */
    private static final double HEAD_FROM = 0.83;
    private static final double THORAX_FROM = 0.62;
    private static final double STOMACH_FROM = 0.48;
    /** Sideways distance from the body's centre line beyond which a torso-height hit is an arm. */
    private static final double ARM_OFFSET = 0.22;

    private BodyPartKinematics() {}

    public static BodyPart resolve(LivingEntity target, Vec3 hitPos) {
        double yawRad = target.yBodyRot * Mth.DEG_TO_RAD;
        // Facing for yaw 0 is +Z; the right-hand side is then -X.
        double fx = -Math.sin(yawRad), fz = Math.cos(yawRad);
        double rx = -Math.cos(yawRad), rz = -Math.sin(yawRad);
        double dx = hitPos.x - target.getX();
        double dz = hitPos.z - target.getZ();
        double lateral = dx * rx + dz * rz;
        boolean right = lateral >= 0;

        double height = target.getBbHeight();
        if (height < target.getBbWidth()) {
            // Prone: head forward, legs behind, measured along the facing axis over an assumed
            // body length of 1.8.
            double forward = (dx * fx + dz * fz) / 1.8 + 0.5;
            return byBand(Mth.clamp(forward, 0.0, 1.0), lateral, right);
        }
        double fraction = height > 0 ? (hitPos.y - target.getY()) / height : 0.5;
        return byBand(Mth.clamp(fraction, 0.0, 1.0), lateral, right);
    }

    private static BodyPart byBand(double fraction, double lateral, boolean right) {
        if (fraction >= HEAD_FROM) return BodyPart.HEAD;
        if (fraction >= STOMACH_FROM) {
            if (Math.abs(lateral) > ARM_OFFSET) return right ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
            return fraction >= THORAX_FROM ? BodyPart.THORAX : BodyPart.STOMACH;
        }
        return right ? BodyPart.RIGHT_LEG : BodyPart.LEFT_LEG;
    }
}
