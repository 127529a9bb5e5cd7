package syvilor.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cargo plane flyover. Flies a straight, non-colliding line at a fixed altitude,
 * optionally drifting sideways toward one player during the first half of the
 * route, releases ONE air-drop crate after a delay, then despawns.
 */
public class C130Entity extends Entity {

    /** Fallback flight speed (blocks/tick) when setup is given a non-positive speed. */
    private static final double DEFAULT_SPEED = 1.2;

    /** Hard cap on flight time: a flyover that still exists after this is despawned. */
    private static final int MAX_LIFETIME_TICKS = 1800; // 90 s

    /** Optional player the C-130 will bias towards (may be null). */
    private UUID targetPlayer;
    /** Ticks until the crate is released; -1 once it has been dropped. */
    private int dropInTicks = -1;
    /** Horizontal flight heading (already normalised). */
    private double dirX;
    /**
     * Together with dirX this is a unit vector on the horizontal plane. Both stay fixed after
     * setup(); the tracking drift never changes them.
     */
    private double dirZ;
    /** Actual flight speed (blocks/tick) for this flyover. */
    private double speed = DEFAULT_SPEED;
    /** Flight ticks elapsed; the flyover despawns at {@link #MAX_LIFETIME_TICKS}. */
    private int flightTicks;
    /** Distance still to travel along the heading. */
    private double remaining;
    /** Full route length; player tracking only applies during its first half. */
    private double totalDistance;

    /** Maximum sideways shift (blocks) per tick toward the tracked player. */
    private static final double TRACK_CORRECTION = 0.35;

    public C130Entity(EntityType<? extends C130Entity> type, Level level) {
        super(type, level);
        this.noCulling = true;
        // With noPhysics the plane moves straight through blocks, so the route length alone
        // decides where it ends.
        this.noPhysics = true; // flies through terrain - NO collision, period
    }

    public void setTarget(UUID closestPlayer) { this.targetPlayer = closestPlayer; }

    public void setDropDelay(int ticks) {
        // 0 releases on the first server tick that gets past the despawn checks, and 20 on the
        // 21st. A negative value never releases. If the route ends before the delay runs out, no
        // crate is dropped.
        this.dropInTicks = ticks;
    }

    /** Place the plane and fix its flight line - called once at spawn.
     *  Only the horizontal part of {@code pathHeading} is used. */
    public void setup(Vec3 start, Vec3 pathHeading, double travelDistance, double speedPerTick) {
        this.setPos(start.x, start.y, start.z);
        Vec3 flat = new Vec3(pathHeading.x, 0, pathHeading.z).normalize();
        this.dirX = flat.x;
        this.dirZ = flat.z;
        // Zero or negative speed falls back to DEFAULT_SPEED, so the plane always moves.
        this.speed = speedPerTick > 0 ? speedPerTick : DEFAULT_SPEED;
        // A negative distance becomes 0, which makes the plane despawn on its first server tick.
        this.remaining = Math.max(0, travelDistance);
        this.totalDistance = this.remaining;
        // Body yaw follows the heading so it isn't flying sideways
        this.setYRot((float) Math.toDegrees(Math.atan2(flat.x, flat.z)));
        // Matching the old yaw stops the first rendered frame from turning in from the default
        // rotation.
        this.yRotO = this.getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Nothing to sync.
    }

    @Override
    public void tick() {
        this.baseTick();
        if (this.level().isClientSide) return; // purely visual on the client

        // Nobody left to see it - vanish rather than fly on into the void.
        if (this.level().players().isEmpty()) {
            // The crate is not released in this case.
            this.discard();
            return;
        }

        // Despawn at the end of the route or once the lifetime cap is passed.
        if (++this.flightTicks > MAX_LIFETIME_TICKS || this.remaining <= 0) {
            this.discard();
            return;
        }

        // Release the air-drop crate once the delay runs out.
        if (dropInTicks >= 0 && --dropInTicks < 0) {
            releaseCrate();
        }

        // The final step is capped so the plane stops exactly at the route end. With speed 1.2 and
        // 0.5 remaining, the step is 0.5.
        double step = Math.min(this.speed, this.remaining);
        this.remaining -= step;
        double newX = this.getX() + this.dirX * step;
        double newZ = this.getZ() + this.dirZ * step;

        // Optional, gentle tracking - bias sideways toward the intended player
        // during the first half of the route.
        if (this.targetPlayer != null && this.remaining > this.totalDistance / 2) {
            Player p = this.level().getPlayerByUUID(this.targetPlayer);
            if (p != null) {
                // Perpendicular to the heading.
                double perpX = -this.dirZ;
                double perpZ = this.dirX;
                // This is the signed distance of the player from the flight line, measured along
                // the left-hand perpendicular.
                double offset = (p.getX() - newX) * perpX + (p.getZ() - newZ) * perpZ;
                // A player 10 blocks off the line still moves the plane only 0.35 blocks per tick,
                // which is at most 35 blocks over 100 ticks.
                double correction = Math.max(-TRACK_CORRECTION, Math.min(TRACK_CORRECTION, offset));
                newX += perpX * correction;
                newZ += perpZ * correction;
            }
        }

        // Y is fixed for the whole flyover - straight and level from entry to exit.
        this.setPos(newX, this.getY(), newZ);
    }

    private static final Logger LOGGER = LogManager.getLogger();

    /** Spawns the one scheduled crate at the release point and lets it fall. */
    private void releaseCrate() {
        AirDropEntity drop = new AirDropEntity(ModEntities.AIR_DROP.get(), this.level());
        drop.setPos(this.getX(), this.getY() - 2, this.getZ()); // just below the plane
        drop.stampCurrentRaid();
        // The result is only logged. dropInTicks is already -1, so a failed spawn is not retried.
        boolean added = this.level().addFreshEntity(drop);
        LOGGER.info("[Flyover] Crate released at {}, {}, {} (spawned={})",
                (int) drop.getX(), (int) drop.getY(), (int) drop.getZ(), added);
    }

    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean isPickable()    { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isAttackable()  { return false; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.dirX = tag.getDouble("DirX");
        this.dirZ = tag.getDouble("DirZ");
        this.speed = tag.getDouble("Speed");
        this.remaining = tag.getDouble("Remaining");
        // Floored at remaining, so a tag without TotalDistance cannot put the plane past the
        // tracking half.
        this.totalDistance = Math.max(this.remaining, tag.getDouble("TotalDistance"));
        this.flightTicks = tag.getInt("FlightTicks");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putDouble("DirX", this.dirX);
        tag.putDouble("DirZ", this.dirZ);
        tag.putDouble("Speed", this.speed);
        tag.putDouble("Remaining", this.remaining);
        tag.putDouble("TotalDistance", this.totalDistance);
        tag.putInt("FlightTicks", this.flightTicks);
    }
}
