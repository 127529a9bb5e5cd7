package syvilor.entity.ai;

import syvilor.entity.F1GrenadeProjectile;
import syvilor.entity.ScavEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Cover alarm response: the scav runs to a spot the threat cannot see (or straight away from
 * it), holds there for a moment, then peeks toward the threat and fires a short burst if its
 * target is visible. A scav also raises its own alarm when it spots a live grenade close by.
 * A new alarm while running re-plans the route; the whole response is time-limited, longer when
 * a leg is hurt.
 */
public class ScavTakeCoverGoal extends Goal {

    private final ScavEntity scav;
    private final ScavAiConfig.Cover cover;
    private final ScavAiConfig.Perception perception;

    private enum Phase { RUN, HOLD, PEEK }

    private Phase phase = Phase.RUN;
    @Nullable private Vec3 threat;
    @Nullable private Vec3 destination;
    private int handledThreatEvent;
    private int ticks;
    private int maxTicks;
    private int holdTicks;
    private int shotsLeft;
    private int shotCooldown;
    private int grenadeScanCooldown;

    public ScavTakeCoverGoal(ScavEntity scav) {
        this.scav = scav;
        this.cover = ScavAiConfig.get().cover;
        this.perception = ScavAiConfig.get().perception;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        spotGrenades();
        return scav.hasCoverAlarm() && scav.getLastThreatPos() != null;
    }

    /** Every few ticks, a live grenade within the near radius raises the cover alarm. */
    private void spotGrenades() {
        if (grenadeScanCooldown-- > 0) return;
        grenadeScanCooldown = perception.grenadeSpotCheckTicks;
        AABB box = scav.getBoundingBox().inflate(perception.grenadeSpotRadius);
        double nearSqr = perception.grenadeNearRadius * perception.grenadeNearRadius;
        for (F1GrenadeProjectile grenade : scav.level().getEntitiesOfClass(F1GrenadeProjectile.class, box)) {
            if (grenade.isAlive() && grenade.distanceToSqr(scav) <= nearSqr && scav.hasLineOfSight(grenade)) {
                scav.alertThreat(grenade.position());
                return;
            }
        }
    }

    @Override
    public boolean canContinueToUse() {
        return scav.isAlive() && ticks < maxTicks && phase != null;
    }

    @Override
    public void start() {
        ticks = 0;
        boolean hobbled = scav.isLegFractured() || scav.isBothLegsDestroyed();
        maxTicks = hobbled ? cover.panicMaxDurationTicksHobbled : cover.panicMaxDurationTicks;
        plan(hobbled);
    }

    /** Picks the destination for the current threat and starts running there. */
    private void plan(boolean hobbled) {
        handledThreatEvent = scav.getThreatEventId();
        threat = scav.getLastThreatPos();
        phase = Phase.RUN;
        if (threat == null) return;
        destination = ScavCoverEvaluator.findBestCover(scav, threat,
                hobbled ? cover.panicSearchRadiusHobbled : cover.panicSearchRadius,
                cover.panicSearchAttempts, cover.panicSearchVerticalRange, true);
        if (destination == null) {
            // No cover: run directly away from the threat.
            Vec3 away = scav.position().subtract(threat);
            Vec3 flat = new Vec3(away.x, 0, away.z);
            flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : flat.normalize();
            destination = scav.position().add(flat.scale(hobbled ? cover.panicSearchRadiusHobbled : cover.panicSearchRadius));
        }
        scav.getNavigation().moveTo(destination.x, destination.y, destination.z, cover.panicMoveSpeed);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        ticks++;
        if (scav.getThreatEventId() != handledThreatEvent && phase == Phase.RUN) {
            plan(scav.isLegFractured() || scav.isBothLegsDestroyed());
        }
        if (threat == null || destination == null) {
            phase = null;
            return;
        }
        switch (phase) {
            case RUN -> {
                if (scav.distanceToSqr(destination) <= cover.panicArriveDistSqr || scav.getNavigation().isDone()) {
                    scav.getNavigation().stop();
                    holdTicks = cover.coverHoldMinTicks
                            + scav.getRandom().nextInt(Math.max(1, cover.coverHoldMaxTicks - cover.coverHoldMinTicks + 1));
                    phase = Phase.HOLD;
                }
            }
            case HOLD -> {
                scav.getLookControl().setLookAt(threat.x, threat.y + 1.5, threat.z);
                if (--holdTicks <= 0) startPeek();
            }
            case PEEK -> peek();
        }
    }

    /** Steps toward the threat to look out, if there is a live target to shoot at. */
    private void startPeek() {
        LivingEntity target = scav.getTarget();
        if (target == null || !target.isAlive() || !scav.canFireActiveWeapon() || scav.isHoldingFire()) {
            finish();
            return;
        }
        Vec3 toward = threat.subtract(destination);
        Vec3 flat = new Vec3(toward.x, 0, toward.z);
        if (flat.lengthSqr() > 1.0e-4) {
            Vec3 peekPos = destination.add(flat.normalize().scale(cover.peekDistance));
            scav.getNavigation().moveTo(peekPos.x, peekPos.y, peekPos.z, cover.panicMoveSpeed);
        }
        shotsLeft = cover.peekBurstMinShots
                + scav.getRandom().nextInt(Math.max(1, cover.peekBurstMaxShots - cover.peekBurstMinShots + 1));
        shotCooldown = 0;
        phase = Phase.PEEK;
    }

    private void peek() {
        LivingEntity target = scav.getTarget();
        if (target == null || !target.isAlive() || shotsLeft <= 0) {
            finish();
            return;
        }
        scav.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (shotCooldown-- > 0) return;
        if (!scav.hasLineOfSight(target)) return;
        if (!scav.canFireActiveWeapon()) {
            finish();
            return;
        }
        ScavCombatUtils.fire(scav, target);
        scav.recordShotFired();
        shotsLeft--;
        shotCooldown = cover.shotIntervalTicks;
    }

    /** The alarm has been dealt with; other goals take over. */
    private void finish() {
        scav.clearCoverAlarm();
        phase = null;
    }

    @Override
    public void stop() {
        scav.getNavigation().stop();
        threat = null;
        destination = null;
        phase = Phase.RUN;
    }
}
