package syvilor.medical;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Picks the body part a damage source hits: the point the damage comes from (a projectile, an
 * attacker's chest height, an explosion centre) is moved onto the victim's box and resolved by
 * {@link BodyPartKinematics}. Damage with no position (fire, hunger, generic) hits the thorax.
 */
public final class HitboxResolver {

    private HitboxResolver() {}

    public static BodyPart resolve(LivingEntity victim, DamageSource source) {
        Vec3 from = source.getSourcePosition();
        Entity direct = source.getDirectEntity();
        if (direct != null && direct != victim) {
            from = direct instanceof LivingEntity attacker
                    ? new Vec3(attacker.getX(), attacker.getY() + attacker.getBbHeight() * 0.6, attacker.getZ())
                    : direct.position();
        }
        if (from == null) return BodyPart.THORAX;
        AABB box = victim.getBoundingBox();
        Vec3 onBox = new Vec3(
                Mth.clamp(from.x, box.minX, box.maxX),
                Mth.clamp(from.y, box.minY, box.maxY),
                Mth.clamp(from.z, box.minZ, box.maxZ));
        return BodyPartKinematics.resolve(victim, onBox);
    }
}
