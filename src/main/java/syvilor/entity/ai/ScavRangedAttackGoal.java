/*
 * Runs a Scav's gunfight against its current target while it holds a firearm that can fire and the
 * target is alive and within the weapon's preferred maximum range. Each tick it turns the Scav
 * toward the target and then either holds still for the aim window before a shot, or moves.
 * Movement means backing off when too close, peeking from cover when chosen as the suppressor
 * among Scavs sharing the target, or otherwise flanking or taking cover. A single cooldown counter
 * paces both aiming and firing, and each shot, burst or lost-sight check resets it together with
 * the aim window. While sight is lost the Scav heads for the last seen position and drops the
 * target after a fixed count of failed checks.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.FiringMode;
import syvilor.items.firearm.WeaponClass;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Custom ranged-attack goal for Scavs.
 *
 * <ul>
 *   <li><b>Flank-by-default:</b> when not the designated suppressor, Scavs move to flanking
 *       offsets around the target.</li>
 *   <li><b>Midfight cover:</b> Scavs occasionally relocate to mid-fight cover instead of
 *       flanking.</li>
 *   <li><b>Suppressor roles:</b> when several Scavs attack the same target, the lowest-id one
 *       suppresses from cover while the others flank.</li>
 *   <li><b>Peek / lean:</b> suppressors alternate between peeking out of cover and returning
 *       to it.</li>
 * </ul>
 */
public class ScavRangedAttackGoal extends Goal {

    private final int repositionMinTicks;
    private final double strafeMoveSpeed;
    private final float coverRelocateChance;
    private final int coverSearchAttempts;
    private final int coverSearchRadius;
    private final int coverSearchVerticalRange;
    private final double suppressionAllyRadius;
    private final double flankAngleMinDeg;
    private final double flankAngleMaxDeg;
    private final double flankRadiusMin;
    private final double flankRadiusMax;
    private final int flankCommitMinTicks;
    private final int flankCommitMaxTicks;

    private final int reactionMinTicks;
    private final int reactionMaxTicks;
    private final int aimMinTicks;
    private final int aimMaxTicks;

    private final double peekDistance;
    private final int peekOutMinTicks;
    private final int peekOutMaxTicks;
    private final int peekCoverMinTicks;
    private final int peekCoverMaxTicks;

    private final ScavEntity scav;

    /**
     * Ticks until the next shot attempt; it drops by one per tick, and the Scav stands still once
     * it is at or below aimTicks.
     */
    private int cooldown;
    /**
     * Countdown before a non-suppressor picks a new flank or cover destination.
     */
    private int repositionCooldown;

    /**
     * Cover position for the suppressor's peek loop; null means none is chosen yet, and the
     * flanking path clears it so the next suppressor turn finds fresh cover.
     */
    private @Nullable Vec3 coverAnchor;
    private boolean peekingOut;
    private int peekCycleTicks;

    private int aimTicks;
    /**
     * Shots left in the current burst; zero or less makes the next shot start a new burst.
     */
    private int burstShotsRemaining;
    /**
     * Index passed to the gun's per-shot cooldown, so later shots in a burst or auto string can be
     * timed differently.
     */
    private int burstShotIndex;

    /**
     * Counts failed line-of-sight checks, not ticks; with the 5-tick pause between checks, 60
     * checks take about 300 ticks.
     */
    private int lostSightTicks;
    private @Nullable Vec3 lastSeenTargetPos;
    private static final int LOST_SIGHT_FORGET_TICKS = 60;

    /** Ticks between re-evaluating whether this Scav is the designated suppressor for its target. */
    private static final int SUPPRESSOR_RECHECK_TICKS = 10;
    /**
     * Cached result of the suppressor check, valid only for this target and until
     * nextSuppressorCheckTick.
     */
    private @Nullable LivingEntity cachedSuppressorTarget;
    private boolean cachedSuppressing;
    private long nextSuppressorCheckTick;

    /**
     * Tuning values are copied into final fields once here, while weapon behaviour is looked up
     * from the config on every use; the MOVE and LOOK flags keep other goals that need movement or
     * looking from running at the same time.
     */
    public ScavRangedAttackGoal(ScavEntity scav) {
        this.scav = scav;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        ScavAiConfig.Combat combat = ScavAiConfig.get().combat;
        ScavAiConfig.Cover cover = ScavAiConfig.get().cover;
        ScavAiConfig.Squad squad = ScavAiConfig.get().squad;
        this.repositionMinTicks = combat.repositionMinTicks;
        this.strafeMoveSpeed = combat.strafeMoveSpeed;
        this.coverRelocateChance = combat.coverRelocateChance;
        this.coverSearchAttempts = cover.midFightSearchAttempts;
        this.coverSearchRadius = cover.midFightSearchRadius;
        this.coverSearchVerticalRange = cover.midFightSearchVerticalRange;
        this.suppressionAllyRadius = squad.suppressionAllyRadius;
        this.flankAngleMinDeg = squad.flankAngleMinDeg;
        this.flankAngleMaxDeg = squad.flankAngleMaxDeg;
        this.flankRadiusMin = squad.flankRadiusMin;
        this.flankRadiusMax = squad.flankRadiusMax;
        this.flankCommitMinTicks = squad.flankCommitMinTicks;
        this.flankCommitMaxTicks = squad.flankCommitMaxTicks;
        this.reactionMinTicks = combat.reactionMinTicks;
        this.reactionMaxTicks = combat.reactionMaxTicks;
        this.aimMinTicks = combat.aimMinTicks;
        this.aimMaxTicks = combat.aimMaxTicks;
        this.peekDistance = cover.suppressorPeekDistance;
        this.peekOutMinTicks = cover.suppressorPeekOutMinTicks;
        this.peekOutMaxTicks = cover.suppressorPeekOutMaxTicks;
        this.peekCoverMinTicks = cover.suppressorPeekCoverMinTicks;
        this.peekCoverMaxTicks = cover.suppressorPeekCoverMaxTicks;
    }

    private ItemStack getGunStack() {
        return scav.getActiveFirearmStack();
    }

    /** Behaviour of the gun in the active slot, falling back to the pistol profile when no
     * firearm is held.
     */
    private ScavAiConfig.WeaponBehavior weaponBehavior() {
        // With no firearm in the active slot, gunItem is null and the pistol profile is used.
        FirearmItem gunItem = (getGunStack().getItem() instanceof FirearmItem g) ? g : null;
        return gunItem != null
                ? ScavAiConfig.get().getWeaponBehavior(gunItem.getWeaponClass())
                : ScavAiConfig.get().getWeaponBehavior(WeaponClass.PISTOL);
    }

    /**
     * Starting needs line of sight, but continuing does not, so the goal keeps running after sight
     * is lost and the lost-sight branch of tick can act.
     */
    @Override
    public boolean canUse() {
        LivingEntity target = scav.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (!(getGunStack().getItem() instanceof FirearmItem)) {
            return false;
        }
        if (!scav.canFireActiveWeapon()) {
            return false;
        }
        double distSqr = scav.distanceToSqr(target);
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();
        // Compares squared distances to avoid a square root; a preferred maximum of 30 allows a
        // squared distance of up to 900.
        if (distSqr > wb.preferredDistanceMax * wb.preferredDistanceMax) {
            return false;
        }
        return scav.hasLineOfSight(target);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = scav.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (!(getGunStack().getItem() instanceof FirearmItem)) {
            return false;
        }
        if (!scav.canFireActiveWeapon()) {
            return false;
        }
        double distSqr = scav.distanceToSqr(target);
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();
        return distSqr <= wb.preferredDistanceMax * wb.preferredDistanceMax;
    }

    @Override
    public void start() {
        scav.getNavigation().stop();
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();
        // Initial reaction delay, inclusive of both ends: min 10 and max 20 give 10 to 20 ticks;
        // max must not be below min or nextInt fails.
        cooldown = wb.reactionMinTicks
                + scav.getRandom().nextInt((wb.reactionMaxTicks - wb.reactionMinTicks) + 1);
        // Clamped to the cooldown so the aim window can't be longer than the delay it sits inside.
        aimTicks = Math.min(cooldown, aimMinTicks
                + scav.getRandom().nextInt((aimMaxTicks - aimMinTicks) + 1));
        // Gives a value from repositionMinTicks to twice that minus one; repositionMinTicks must
        // be positive for nextInt.
        repositionCooldown = repositionMinTicks
                + scav.getRandom().nextInt(repositionMinTicks);
        coverAnchor = null;
        peekingOut = false;
        peekCycleTicks = 0;
        burstShotsRemaining = 0;
        burstShotIndex = 0;
        lostSightTicks = 0;
        scav.clearLatchedAim();
        LivingEntity target = scav.getTarget();
        lastSeenTargetPos = target != null ? target.position() : null;
        cachedSuppressorTarget = null;
        cachedSuppressing = false;
        // Zero forces the first suppressor check to run at once.
        nextSuppressorCheckTick = 0L;
    }

    @Override
    public void stop() {
        cooldown = 0;
        aimTicks = 0;
        repositionCooldown = 0;
        coverAnchor = null;
        peekingOut = false;
        peekCycleTicks = 0;
        burstShotsRemaining = 0;
        lostSightTicks = 0;
        scav.clearLatchedAim();
        lastSeenTargetPos = null;
        cachedSuppressorTarget = null;
        cachedSuppressing = false;
        nextSuppressorCheckTick = 0L;
        scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = scav.getTarget();
        if (target == null) {
            return;
        }

        faceTarget(target);
        // While fire is held, the Scav stops moving and the cooldown is not counted down.
        if (scav.isHoldingFire()) {
            scav.getNavigation().stop();
            return;
        }

        boolean suppressing = isDesignatedSuppressor(target);
        // With cooldown 12 and aimTicks 5, the Scav moves while cooldown runs from 12 to 6 and
        // stands still from 5 down to the shot.
        boolean aiming = cooldown <= aimTicks;

        if (aiming) {
            scav.getNavigation().stop();
        } else {
            updateCombatMovement(target, suppressing);
        }

        // A cooldown that reaches zero this tick falls through and shoots on the same tick; one
        // already at zero shoots at once.
        if (cooldown > 0) {
            cooldown--;
            if (cooldown > 0) {
                return;
            }
        }

        // Line of sight is checked only when a shot is due.
        if (scav.hasLineOfSight(target)) {
            lostSightTicks = 0;
            lastSeenTargetPos = target.position();
            fire(target);
            scav.recordShotFired();
            FirearmItem gunItem = (getGunStack().getItem() instanceof FirearmItem g) ? g : null;
            // Auto fire keeps the burst open with a single remaining shot and keeps raising the
            // shot index, so each shot takes the gun's cooldown for its place in the string;
            // aimTicks 0 lets the Scav keep moving between shots.
            if (gunItem != null && gunItem.getSelectedFiringMode(getGunStack()) == FiringMode.AUTO) {
                cooldown = gunItem.getCooldownTicksForShot(burstShotIndex++);
                burstShotsRemaining = 1;
                aimTicks = 0;
                return;
            }

            ScavAiConfig.WeaponBehavior wb = weaponBehavior();
            // Semi-auto shotguns use their own burst size range.
            boolean semiAutoShotgun = gunItem != null
                    && gunItem.getWeaponClass() == WeaponClass.SHOTGUN && !gunItem.isPumpAction();
            if (burstShotsRemaining <= 0) {
                int burstMin = semiAutoShotgun ? wb.semiAutoBurstSizeMin : wb.burstSizeMin;
                int burstMax = semiAutoShotgun ? wb.semiAutoBurstSizeMax : wb.burstSizeMax;
                // Burst size from burstMin to burstMax inclusive, e.g. 2 to 4; the Math.max keeps
                // the nextInt bound positive, so a max below the min gives exactly burstMin.
                burstShotsRemaining = burstMin
                        + scav.getRandom().nextInt(Math.max(1, burstMax - burstMin + 1));
                burstShotIndex = 0;
            }
            // Counts the shot just fired against the burst.
            burstShotsRemaining--;
            if (burstShotsRemaining > 0) {
                // Gap to the next shot in the burst: the gun's per-shot cooldown, or a random
                // interval from the behaviour when no gun is found.
                cooldown = gunItem != null
                        ? gunItem.getCooldownTicksForShot(burstShotIndex)
                        : wb.burstIntervalMinTicks
                        + scav.getRandom().nextInt(wb.burstIntervalMaxTicks - wb.burstIntervalMinTicks + 1);
                burstShotIndex++;
                aimTicks = 0;
                return;
            }

            scav.onBurstFinished();
            int gunCooldown = gunItem != null ? gunItem.getCooldownTicks() : 20;
            // Semi-auto shotguns wait the full burst interval before the next burst.
            int baseCooldown = semiAutoShotgun ? wb.burstIntervalMaxTicks : Math.max(10, gunCooldown);
            if (suppressing) {
                // Suppressors fire sooner: half the base, at least 6, plus 0 to 5; a base of 20
                // gives 10 to 15 ticks.
                cooldown = Math.max(6, baseCooldown / 2) + scav.getRandom().nextInt(6);
            } else {
                // Others wait the full base plus 0 to 9 ticks, or 0 to 3 for a semi-auto shotgun.
                cooldown = baseCooldown + scav.getRandom().nextInt(semiAutoShotgun ? 4 : 10);
            }
            aimTicks = Math.min(cooldown, aimMinTicks
                    + scav.getRandom().nextInt((aimMaxTicks - aimMinTicks) + 1));
        } else {
            lostSightTicks++;
            // Approach the last known position so we can reacquire line of sight
            if (lastSeenTargetPos != null) {
                scav.getNavigation().moveTo(
                        lastSeenTargetPos.x, lastSeenTargetPos.y, lastSeenTargetPos.z, strafeMoveSpeed);
            }
            if (lostSightTicks >= LOST_SIGHT_FORGET_TICKS) {
                // Been out of sight long enough -- forget the target but remember where it was seen
                if (lastSeenTargetPos != null) {
                    scav.rememberLastKnownTargetPos(lastSeenTargetPos);
                }
                // Clearing the target makes canContinueToUse return false, which ends the goal.
                scav.setTarget(null);
                return;
            }
            // Short pause before trying to re-engage
            cooldown = 5;
            aimTicks = 0;
        }
    }

    /**
     * Returns true if this Scav is the currently designated suppressor for its target.
     * When multiple Scavs attack the same target, we pick the one with the lowest entity ID
     * as the "anchor". Other Scavs flank instead.
     *
     * <p>This is cheap because it uses entity IDs as a stable tie-break rather than needing
     * any explicit squad registry.</p>
     */
    private boolean isDesignatedSuppressor(LivingEntity target) {
        // Off the server there is no entity query, so the Scav never suppresses.
        if (!(scav.level() instanceof ServerLevel level)) {
            return false;
        }
        long now = level.getGameTime();
        // Reuses the cached answer for up to SUPPRESSOR_RECHECK_TICKS ticks while the target is
        // unchanged.
        if (target == cachedSuppressorTarget && now < nextSuppressorCheckTick) {
            return cachedSuppressing;
        }
        double allyRadius = suppressionAllyRadius;
        AABB area = scav.getBoundingBox().inflate(allyRadius);

        // The Scav suppresses only if at least one living Scav in the radius shares its target and
        // none of them has a lower id; a lone Scav flanks, and of ids 7 and 12, 7 suppresses.
        boolean hasAlly = false;
        boolean suppressing = true;
        for (ScavEntity other : level.getEntitiesOfClass(ScavEntity.class, area)) {
            if (other == scav || !other.isAlive()) {
                continue;
            }
            if (other.getTarget() != target) {
                continue;
            }
            hasAlly = true;
            if (other.getId() < scav.getId()) {
                suppressing = false;
                break;
            }
        }
        cachedSuppressorTarget = target;
        cachedSuppressing = hasAlly && suppressing;
        nextSuppressorCheckTick = now + SUPPRESSOR_RECHECK_TICKS;
        return cachedSuppressing;
    }

    /**
     * Moves to a combat position: backs off if too close (unless this Scav hunts its target),
     * peeks/retreats if designated suppressor, or flanks/relocates otherwise.
     */
    private void updateCombatMovement(LivingEntity target, boolean suppressing) {
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();

        // Too close: retreat unless this Scav hunts its target, ahead of both the suppressor and
        // flanking paths.
        if (!scav.huntsTarget() && scav.distanceToSqr(target) < wb.preferredDistanceMin * wb.preferredDistanceMin) {
            Vec3 retreat = fallbackAwayFrom(target);
            scav.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, strafeMoveSpeed);
            return;
        }

        if (suppressing) {
            updatePeekAndRetreat(target);
            return;
        }

        // Non-suppressor: flank to diversify angles, occasionally relocating to mid-fight cover.
        coverAnchor = null;
        // Post-decrement means a new destination is picked only once the counter was already zero
        // or less, then it is held for the commit time.
        if (repositionCooldown-- > 0) {
            return;
        }

        // flankCommitMaxTicks must not be below flankCommitMinTicks, or nextInt fails.
        repositionCooldown = flankCommitMinTicks
                + scav.getRandom().nextInt(flankCommitMaxTicks - flankCommitMinTicks + 1);

        Vec3 dest = flankOffset(target);
        // With chance coverRelocateChance, a found cover spot replaces the flank point; if no
        // cover is found the flank point stands.
        if (scav.getRandom().nextFloat() < coverRelocateChance) {
            Vec3 coverDest = findNewCoverSpot(target.position());
            if (coverDest != null) {
                dest = coverDest;
            }
        }
        if (dest != null) {
            scav.getNavigation().moveTo(dest.x, dest.y, dest.z, strafeMoveSpeed);
        }
    }

    /**
     * Peek-from-cover loop for the designated suppressor. Finds a cover spot, peeks out toward
     * the target for a short window, then returns to cover, repeating.
     */
    private void updatePeekAndRetreat(LivingEntity target) {
        // First suppressor tick picks cover, or the current position if none is found, and starts
        // in the in-cover phase.
        if (coverAnchor == null) {
            Vec3 spot = findNewCoverSpot(target.position());
            coverAnchor = spot != null ? spot : scav.position();
            peekingOut = false;
            peekCycleTicks = peekCoverMinTicks
                    + scav.getRandom().nextInt(peekCoverMaxTicks - peekCoverMinTicks + 1);
            scav.getNavigation().moveTo(
                    coverAnchor.x, coverAnchor.y, coverAnchor.z, strafeMoveSpeed);
            return;
        }

        // Waits out the current phase before switching between peeking and cover.
        if (peekCycleTicks-- > 0) {
            return;
        }

        peekingOut = !peekingOut;
        Vec3 dest;
        if (peekingOut) {
            peekCycleTicks = peekOutMinTicks
                    + scav.getRandom().nextInt(peekOutMaxTicks - peekOutMinTicks + 1);
            // Peek point is peekDistance along the flat direction from anchor to target: anchor
            // (0,64,0), target (3,64,4) gives length 5 and unit (0.6, 0.8), so a distance of 2
            // gives (1.2, 64, 1.6).
            Vec3 toward = target.position().subtract(coverAnchor);
            double flatLen = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
            // Target straight above or below the anchor has no flat direction, so the Scav peeks
            // in place.
            if (flatLen < 0.0001) {
                dest = coverAnchor;
            } else {
                dest = coverAnchor.add(
                        (toward.x / flatLen) * peekDistance,
                        0,
                        (toward.z / flatLen) * peekDistance);
            }
        } else {
            peekCycleTicks = peekCoverMinTicks
                    + scav.getRandom().nextInt(peekCoverMaxTicks - peekCoverMinTicks + 1);
            dest = coverAnchor;
        }
        scav.getNavigation().moveTo(dest.x, dest.y, dest.z, strafeMoveSpeed);
    }

    /**
     * Computes a flanking position offset from the target at a configurable angle
     * from the current line-of-sight.
     */
    private Vec3 flankOffset(LivingEntity target) {
        Vec3 targetPos = target.position();
        Vec3 fromTarget = scav.position().subtract(targetPos);
        double flatX = fromTarget.x;
        double flatZ = fromTarget.z;
        double flatLenSqr = flatX * flatX + flatZ * flatZ;
        // Scav directly above or below the target: use +x as the base direction to avoid dividing
        // by zero.
        if (flatLenSqr < 0.0001) {
            flatX = 1.0;
            flatZ = 0.0;
            flatLenSqr = 1.0;
        }
        double flatLen = Math.sqrt(flatLenSqr);

        // Random angle offset from current line-of-sight direction
        double angleDeg = flankAngleMinDeg
                + scav.getRandom().nextDouble() * (flankAngleMaxDeg - flankAngleMinDeg);
        // Alternate flank side by entity ID to avoid two Scavs picking the same flank
        double sign = (scav.getId() % 2 == 0) ? 1.0 : -1.0;
        // Rotates the target-to-Scav vector by the angle; a Scav 10 blocks on +x, an even id and
        // 90 degrees give (0, 10).
        double rad = Math.toRadians(angleDeg * sign);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double rotX = flatX * cos - flatZ * sin;
        double rotZ = flatX * sin + flatZ * cos;

        double radius = flankRadiusMin
                + scav.getRandom().nextDouble() * (flankRadiusMax - flankRadiusMin);
        // Rescales the rotated vector to the chosen radius: length 10 and radius 8 give scale 0.8,
        // so the point is 8 blocks from the target at the Scav's own height.
        double scale = radius / flatLen;
        return new Vec3(
                targetPos.x + rotX * scale,
                scav.position().y,
                targetPos.z + rotZ * scale);
    }

    /**
     * Computes a position away from the target when too close.
     */
    private Vec3 fallbackAwayFrom(LivingEntity target) {
        Vec3 away = scav.position().subtract(target.position());
        double flatLen = Math.sqrt(away.x * away.x + away.z * away.z);
        if (flatLen < 0.0001) {
            away = new Vec3(1.0, 0, 0);
            flatLen = 1.0;
        }
        ScavAiConfig.WeaponBehavior wb = weaponBehavior();
        // Moves at least 4 blocks, or preferredDistanceMin plus 2: a minimum of 6 gives a point 8
        // blocks out from the Scav's own position, directly away from the target.
        double distance = Math.max(4.0, wb.preferredDistanceMin + 2.0);
        return scav.position().add((away.x / flatLen) * distance, 0,
                (away.z / flatLen) * distance);
    }

    private Vec3 findNewCoverSpot(Vec3 threat) {
        return ScavCoverEvaluator.findBestCover(scav, threat, coverSearchRadius,
                coverSearchAttempts, coverSearchVerticalRange, false);
    }

    /**
     * Snap-aims the body and head at the target.
     */
    private void faceTarget(LivingEntity target) {
        double dx = target.getX() - scav.getX();
        double dz = target.getZ() - scav.getZ();
        // atan2 gives the angle from +x; subtracting 90 converts it to Minecraft yaw, where 0
        // faces +z, so a target straight along +z gives 90 - 90 = 0.
        float yaw = (float)(Mth.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
        scav.setYRot(yaw);
        scav.setYBodyRot(yaw);
        scav.setYHeadRot(yaw);
        scav.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
    }

    private void fire(LivingEntity target) {
        ScavCombatUtils.fire(scav, target);
    }
}
