/*
 * Gathers a dead player's or scav's identity, position, rotation, killer, damage source, hit
 * direction and pose into CorpseData. Each factory computes the hit direction once and passes it
 * both into the snapshot and to selectDeathPose, so the stored direction and the chosen pose
 * always come from the same vector.
 */
package syvilor.event;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseData;
import syvilor.entity.ScavEntity;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Builds the death snapshot used to spawn corpses. A crouching victim gets the crouch death pose;
 * otherwise the pose depends on the horizontal direction of the hit relative to where the victim looked.
 */
public final class DeathHandler {
    /**
     * 20 * 60 * 10 is 12,000 ticks, which is ten minutes at 20 ticks per second.
     */
    public static final int RAID_CORPSE_LIFETIME_TICKS = 20 * 60 * 10;

    private DeathHandler() {
    }

    public static CorpseData createPlayerCorpseData(ServerPlayer player, CharacterData character, DamageSource source, LivingEntity killer) {
        Vec3 hitDirection = incomingDirection(player, killer);
        // The side name falls back to UNKNOWN when there is no character or the character has no
        // side.
        return CorpseData.player(
                player.getUUID(),
                player.getGameProfile().getName(),
                character == null || character.getSide() == null ? "UNKNOWN" : character.getSide().name(),
                player.position(),
                player.getYRot(),
                player.getXRot(),
                killerUuid(killer),
                damageSourceName(source),
                hitDirection,
                selectDeathPose(player, hitDirection)
        );
    }

    public static CorpseData createScavCorpseData(ScavEntity scav, DamageSource source) {
        // A source without a living entity leaves the killer null. That makes the hit direction
        // zero, so the pose is DEFAULT_DEATH unless the scav is crouching.
        LivingEntity killer = source.getEntity() instanceof LivingEntity living ? living : null;
        Vec3 hitDirection = incomingDirection(scav, killer);
        return CorpseData.scav(
                scav.getUUID(),
                scav.getName().getString(),
                scav.position(),
                scav.getYRot(),
                scav.getXRot(),
                killerUuid(killer),
                damageSourceName(source),
                hitDirection,
                selectDeathPose(scav, hitDirection)
        );
    }

    /** Crouch has priority over direction; otherwise falling follows the attacker/source. */
    public static CorpseData.DeathPose selectDeathPose(LivingEntity victim, Vec3 incomingDirection) {
        if (victim.isShiftKeyDown()) {
            return CorpseData.DeathPose.CROUCH_DEATH;
        }
        if (incomingDirection == null || incomingDirection.lengthSqr() < 0.0001D) {
            return CorpseData.DeathPose.DEFAULT_DEATH;
        }

        Vec3 look = victim.getLookAngle();
        Vec3 horizontalLook = new Vec3(look.x, 0.0D, look.z);
        Vec3 horizontalHit = new Vec3(incomingDirection.x, 0.0D, incomingDirection.z);
        // This catches a victim looking straight up or down, or an attacker directly above or
        // below, where only the vertical component is left.
        if (horizontalLook.lengthSqr() < 0.0001D || horizontalHit.lengthSqr() < 0.0001D) {
            return CorpseData.DeathPose.DEFAULT_DEATH;
        }

        horizontalLook = horizontalLook.normalize();
        horizontalHit = horizontalHit.normalize();
        // The hit direction points from the attacker to the victim. For a victim looking +Z with
        // the attacker behind it, the direction is (0,0,1), forwardDot is 1, and the pose is
        // FALL_FORWARD.
        double forwardDot = horizontalLook.dot(horizontalHit);
        // The look is rotated a quarter turn in the horizontal plane, so a look of +Z gives
        // viewRight (-1, 0, 0).
        Vec3 viewRight = new Vec3(-horizontalLook.z, 0.0D, horizontalLook.x);
        double sideDot = viewRight.dot(horizontalHit);

        // Ties go to forward or back. With a look of +Z and a hit of (0.707, 0, 0.707), forwardDot
        // is 0.707 and sideDot is -0.707, so the magnitudes are equal and the pose is
        // FALL_FORWARD.
        if (Math.abs(sideDot) > Math.abs(forwardDot)) {
            return sideDot > 0.0D ? CorpseData.DeathPose.FALL_RIGHT : CorpseData.DeathPose.FALL_LEFT;
        }
        return forwardDot > 0.0D ? CorpseData.DeathPose.FALL_FORWARD : CorpseData.DeathPose.FALL_BACK;
    }

    private static Vec3 incomingDirection(LivingEntity victim, LivingEntity attacker) {
        if (victim == null || attacker == null) {
            return Vec3.ZERO;
        }
        // The vector points from attacker to victim. Positions closer than 0.01 blocks give ZERO
        // instead of normalizing a near-zero vector.
        Vec3 direction = victim.position().subtract(attacker.position());
        return direction.lengthSqr() < 0.0001D ? Vec3.ZERO : direction.normalize();
    }

    private static UUID killerUuid(LivingEntity killer) {
        // Only player and scav killers are recorded; any other killer, or none, stores a null
        // UUID.
        return killer instanceof Player || killer instanceof ScavEntity ? killer.getUUID() : null;
    }

    private static String damageSourceName(DamageSource source) {
        // A null source is stored as an empty name.
        return source == null ? "" : source.getMsgId();
    }
}
