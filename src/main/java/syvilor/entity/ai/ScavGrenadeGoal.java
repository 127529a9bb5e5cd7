package syvilor.entity.ai;

import syvilor.entity.F1GrenadeProjectile;
import syvilor.entity.M67GrenadeProjectile;
import syvilor.entity.ModEntities;
import syvilor.entity.ScavEntity;
import syvilor.items.ModItems;
import syvilor.network.firearm.ScavFireAnimPayload;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Grenadier behaviour: a Scav carrying a grenade lobs it at a target standing
 * between the configured minimum and maximum range. All numeric tuning comes
 * from {@link ScavAiConfig} ({@code grenade} category).
 *
 * <p>The Scav stands still and winds up briefly, re-acquiring its aim point
 * during the wind-up because the target may move. Only a grenade it actually
 * carries is thrown, and only at a target within range. The throw spawns an
 * {@link F1GrenadeProjectile} (or M67) on a ballistic arc with a random aim
 * spread, plays the pin-pull sound and broadcasts {@link ScavFireAnimPayload}
 * to nearby players so clients play the throw animation.</p>
 */
public class ScavGrenadeGoal extends Goal {

    private final ScavEntity scav;

    // Tunables, read from ScavAiConfig when the goal is constructed.
    private final double minRange;
    private final double maxRange;
    private final double throwChance;
    private final double coverThrowChance;
    private final int windupTicks;
    private final int cooldownMinTicks;
    private final int cooldownMaxTicks;
    private final double aimSpreadRad;
    private final double minLaunchSpeed;
    private final double maxLaunchSpeed;

    /** Projectile gravity used to solve the lob arc. */
    private static final double GRAVITY = 0.03;
    /** Fixed lob elevation. */
    private static final double LAUNCH_ELEV_RAD = Math.toRadians(32.0);

    /** Ticks until this Scav may consider another lob. */
    private int cooldown;
    /** Wind-up ticks left. */
    private int windup;
    /** The throw decision for the current cycle has been made. */
    private boolean decided;
    /** The current cycle was committed to as a throw at a target out of sight. */
    private boolean coverCommitted;
    /** Aim point captured when the throw committed; refreshed during wind-up. */
    @Nullable
    private Vec3 aimPos;

    public ScavGrenadeGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        var g = ScavAiConfig.get().grenade;
        this.minRange = g.minRange;
        this.maxRange = g.maxRange;
        this.throwChance = g.throwChance;
        this.coverThrowChance = g.coverThrowChance;
        this.windupTicks = g.windupTicks;
        this.cooldownMinTicks = g.cooldownMinTicks;
        this.cooldownMaxTicks = g.cooldownMaxTicks;
        this.aimSpreadRad = g.aimSpreadRad;
        this.minLaunchSpeed = g.minLaunchSpeed;
        this.maxLaunchSpeed = g.maxLaunchSpeed;
    }

    @Override
    public boolean canUse() {
        // Cheap gates first.
        if (cooldown > 0) {
            // The cooldown counts down once per canUse() poll, so it measures polls rather than
            // ticks. It keeps counting down even while holding fire or carrying no grenade.
            cooldown--;
            return false;
        }
        if (scav.isHoldingFire()) return false;
        if (!scav.hasGrenade() || !(scav.level() instanceof ServerLevel)) {
            // A cycle decided earlier is dropped here, so a Scav that regains a grenade rolls
            // afresh.
            resetCycle(); // nothing to throw — never decide on throwing empty-handed
            return false;
        }
        // The roll happens once per cycle. Once decided, later polls skip it until resetCycle()
        // runs, so a blocked aim is retried without re-rolling.
        if (!decided && !startDecision()) return false;
        Vec3 aim = resolveAim();
        // decided stays true on a null aim, so the next poll goes straight back to resolveAim().
        if (aim == null) return false;
        aimPos = aim;
        return true;
    }

    /**
     * Once per throw cycle, decide WHETHER to throw. A live target in range
     * but out of sight is thrown at with the cover-shot chance; otherwise the
     * regular throw chance applies. A failed roll starts a new cooldown.
     */
    private boolean startDecision() {
        LivingEntity target = scav.getTarget();

        if (target != null && target.isAlive()) {
            double dist = scav.distanceTo(target);
            if (dist >= minRange && dist <= maxRange && !scav.hasLineOfSight(target)) {
                // Target in range but behind cover: roll the cover-shot chance.
                if (scav.getRandom().nextDouble() < coverThrowChance) {
                    decided = true;
                    coverCommitted = true;
                    return true;
                }
                // nextInt needs a positive bound, so cooldownMaxTicks must not be below
                // cooldownMinTicks. For example, min 40 and max 100 give 40..100 inclusive.
                cooldown = cooldownMinTicks
                        + scav.getRandom().nextInt(cooldownMaxTicks - cooldownMinTicks + 1);
                return false;
            }
        }

        // Regular case: roll the plain throw chance.
        if (scav.getRandom().nextDouble() >= throwChance) {
            cooldown = cooldownMinTicks
                    + scav.getRandom().nextInt(cooldownMaxTicks - cooldownMinTicks + 1);
            return false;
        }
        decided = true;
        coverCommitted = false;
        return true;
    }

    /**
     * Current aim point for the committed throw, or null to abort: a live
     * target outside the range band, a live target out of sight without a
     * committed cover shot, or no live target and no last known position in
     * range.
     */
    @Nullable
    private Vec3 resolveAim() {
        LivingEntity target = scav.getTarget();
        if (target != null && target.isAlive()) {
            double dist = scav.distanceTo(target);
            // Even a committed throw aborts if the target leaves the band during wind-up.
            if (dist < minRange || dist > maxRange) return null;
            if (!scav.hasLineOfSight(target)) {
                // Without line of sight only a committed cover shot may continue.
                if (!coverCommitted) {
                    return null;
                }
            }
            return target.position().add(0.0, 0.3, 0.0); // chest, not feet
        }
        // No live target: fall back to the last known target position,
        // subject to the same range gate.
        Vec3 lastKnown = scav.getLastKnownTargetPos();
        if (lastKnown != null) {
            double distSqr = scav.distanceToSqr(lastKnown);
            double minSqr = minRange * minRange;
            double maxSqr = maxRange * maxRange;
            // This compares squared distances, which is the same band as the live-target check
            // without a square root.
            if (distSqr < minSqr || distSqr > maxSqr) return null;
            return lastKnown.add(0.0, 0.3, 0.0);
        }
        return null;
    }

    @Override
    public boolean canContinueToUse() {
        // windup reaches -1 only on the throwing tick. After that, stop() nulls aimPos, and that
        // is what ends the goal.
        return !scav.isHoldingFire() && windup >= 0 && aimPos != null;
    }

    @Override
    public void start() {
        windup = windupTicks;
        scav.getNavigation().stop();
        // The warning plays once per cycle, before any aim refresh.
        warnBeforeThrow();
    }

    /**
     * One-time warning sound at wind-up start, heard by players within 40
     * blocks.
     */
    private void warnBeforeThrow() {
        if (!(scav.level() instanceof ServerLevel serverLevel)) return;
        PositionalAudio.playPositional(
                serverLevel, scav.position(), ModSounds.SCAV_BOMB.get(),
                SoundSource.HOSTILE, null, 1.0f,
                0.9f + scav.getRandom().nextFloat() * 0.2f, 40.0);
    }

    @Override
    public void stop() {
        // Covers every abort path (range, target loss, hold-fire).
        resetCycle();
    }

    /** Returns the cycle state machine to its idle defaults; cooldown is untouched. */
    private void resetCycle() {
        windup = 0;
        decided = false;
        coverCommitted = false;
        aimPos = null;
    }

    @Override
    public void tick() {
        if (aimPos == null) {
            stop();
            return;
        }
        facePos(aimPos);
        // This is a post-decrement. With windupTicks = 10, ticks 1..10 wind up and the 11th tick
        // throws.
        if (windup-- > 0) {
            // Refresh the aim during wind-up; abort the throw if none resolves.
            Vec3 fresh = resolveAim();
            if (fresh == null) {
                stop();
                return;
            }
            aimPos = fresh;
            scav.getNavigation().stop(); // hold ground for the wind-up
            return;
        }
        throwGrenade(aimPos);
        stop();
    }

    /** Turns toward a point. */
    private void facePos(Vec3 pos) {
        double dx = pos.x - scav.getX();
        double dz = pos.z - scav.getZ();
        // atan2 measures from +X, but yaw 0 faces +Z, hence the -90. A target at dx 0, dz 1 gives
        // 90 - 90 = yaw 0.
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        scav.setYRot(yaw);
        scav.setYBodyRot(yaw);
        scav.setYHeadRot(yaw);
        scav.getLookControl().setLookAt(pos.x, pos.y + 1.0, pos.z);
    }

    /** Spawn the grenade projectile on a solved lob arc; consume one grenade. */
    private void throwGrenade(Vec3 aim) {
        // The type is read before consuming, since consuming may empty the stack. If consumption
        // fails, nothing is thrown and no cooldown is set, but stop() still ends the cycle.
        ItemStack grenadeStack = scav.peekGrenade();
        if (!scav.consumeGrenade()) return;

        // Throw the same kind of grenade the Scav carried; anything not M67 is thrown as an F-1.
        F1GrenadeProjectile grenade = grenadeStack.is(ModItems.M67_GRENADE.get())
                ? new M67GrenadeProjectile(ModEntities.M67_GRENADE.get(), scav, scav.level())
                : new F1GrenadeProjectile(ModEntities.F1_GRENADE.get(), scav, scav.level());
        // Per-type fuse: 100 ticks for the M67, 70 for the F-1.
        grenade.setRemainingFuse(grenadeStack.is(ModItems.M67_GRENADE.get()) ? 100 : 70);
        // The grenade leaves just below eye height, and the arc is solved from this same point.
        Vec3 start = new Vec3(scav.getX(), scav.getEyeY() - 0.1, scav.getZ());
        grenade.setPos(start.x, start.y, start.z);

        Vec3 vel = lobVelocity(start, aim);
        // With zero inaccuracy, the only spread is the bearing jitter from lobVelocity().
        grenade.shoot(vel.x, vel.y, vel.z, (float) vel.length(), 0.0f);
        scav.level().addFreshEntity(grenade);

        // Pin-pull sound at the throw.
        scav.level().playSound(null, scav.getX(), scav.getY(), scav.getZ(),
                ModSounds.F1_PIN_PULL.get(),
                SoundSource.HOSTILE, 1.0f, 1.0f);

        // Tell players within 300 blocks to play the throw animation.
        if (scav.level() instanceof ServerLevel sLevel) {
            ScavFireAnimPayload pkt = new ScavFireAnimPayload(scav.getId());
            // This compares squared distance against 300² to avoid a square root per player.
            for (ServerPlayer p : sLevel.getPlayers(p -> p.distanceToSqr(scav) < 300.0 * 300.0)) {
                PacketDistributor.sendToPlayer(p, pkt);
            }
        }

        // Start the cooldown before the next cycle.
        cooldown = cooldownMinTicks + scav.getRandom().nextInt(cooldownMaxTicks - cooldownMinTicks + 1);
    }

    /**
     * Launch vector for a ballistic lob from {@code from} to {@code to} at the
     * fixed elevation, with the bearing jittered by the aim spread. If no
     * speed within the tuning band reaches the target, falls back to a
     * straight throw at a range-scaled, clamped speed.
     */
    private Vec3 lobVelocity(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // A near-zero horizontal distance would make the bearing meaningless and the fallback
        // divide by almost zero.
        if (horiz < 0.0001) {
            // Target straight above or below — toss straight up at min speed.
            return new Vec3(0, 1, 0).scale(minLaunchSpeed);
        }
        // This assumes gravity-only flight at fixed elevation θ. Height at range h is h·tanθ −
        // g·h²/(2·vh²); setting it to dy gives vh² = g·h²/(2·denom). A denom of 0.05 or less means
        // the target is at or above the launch line, with no arc. For example, h = 10, dy = 0
        // gives denom ≈ 6.25, vh² ≈ 0.24, and v ≈ 0.49/0.848 ≈ 0.58.
        double denom = horiz * Math.tan(LAUNCH_ELEV_RAD) - dy;
        double vh2 = denom > 0.05 ? GRAVITY * horiz * horiz / (2.0 * denom) : -1.0;
        double v = vh2 > 0.0 ? Math.sqrt(vh2) / Math.cos(LAUNCH_ELEV_RAD) : -1.0;
        // The -1 sentinels fall through here via v < minLaunchSpeed for any non-negative minimum.
        if (v < minLaunchSpeed || v > maxLaunchSpeed || Double.isNaN(v)) {
            // No fitting arc — fall back to a straight throw toward the
            // target at a range-scaled speed.
            double dist = Math.sqrt(horiz * horiz + dy * dy);
            // For example, horiz 10 gives 0.6 + 0.5 = 1.1 before clamping to the tuning band. The
            // fallback has no bearing jitter.
            double speed = Mth.clamp(0.6 + 0.05 * horiz, minLaunchSpeed, maxLaunchSpeed);
            return new Vec3(dx / dist, dy / dist, dz / dist).scale(speed);
        }
        // Jitter the bearing by up to the aim spread either way so lobs aren't scripted.
        double bearing = Math.atan2(dz, dx)
                + (scav.getRandom().nextDouble() - 0.5) * 2.0 * aimSpreadRad;
        // Only the bearing is jittered; the solved speed and the 32° elevation are kept.
        double vh = v * Math.cos(LAUNCH_ELEV_RAD);
        double vv = v * Math.sin(LAUNCH_ELEV_RAD);
        return new Vec3(Math.cos(bearing) * vh, vv, Math.sin(bearing) * vh);
    }
}
