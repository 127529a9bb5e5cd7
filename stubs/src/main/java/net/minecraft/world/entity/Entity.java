// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityEvent;

/**
 * An entity holds its id, UUID, level, position, motion, rotation, bounding box, persistent data and
 * data attachments.
 * Movement is plain: move() adds the motion and lands on the first non-air block below.
 */
public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    public float fallDistance;
    public float walkDist;
    public float walkDistO;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean hurtMarked;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.scalable(0.6F, 1.8F) : type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.bb = dimensions.makeBoundingBox(position);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public EntityType<?> getType() { return type; }

    /**
     * Custom names are not looked at here, unlike Minecraft, where a custom name takes the place
     * of the type's name.
     */
    public Component getName() {
        return type == null ? Component.literal(getClass().getSimpleName()) : type.getDescription();
    }

    public Component getDisplayName() { return getName(); }

    public String getScoreboardName() { return uuid.toString(); }

    // ---- level ----

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }

    // ---- ticking and removal ----

    /** Called by the level before tick(): keeps the previous position and rotation. */
    public void setOldPosAndRot() {
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        this.xOld = xo;
        this.yOld = yo;
        this.zOld = zo;
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void tick() {
        baseTick();
    }

    /**
     * Only the walk distance is carried over here; Minecraft's base tick also handles fire, water,
     * portals, air and falling out of the world.
     */
    public void baseTick() {
        this.walkDistO = walkDist;
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        if (level != null) {
            level.removeEntityFromWorld(this);
        }
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void handleEntityEvent(byte id) {
    }

    // ---- position, motion, rotation ----

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return Mth.floor(position.x); }
    public int getBlockY() { return Mth.floor(position.y); }
    public int getBlockZ() { return Mth.floor(position.z); }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setOldPosAndRot();
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    /**
     * Adds the motion; with physics, landing on the first non-air block below stops the fall, and where no block is
     * below at all (the maps' ground is not in the repository) the entity keeps its height, as on the ground.
     */
    public void move(MoverType type, Vec3 motion) {
        // The mover type is ignored and sideways motion passes through blocks, unlike Minecraft,
        // which clips the motion against block and entity collision boxes on every axis.
        double nx = getX() + motion.x, ny = getY() + motion.y, nz = getZ() + motion.z;
        boolean landed = false;
        if (!noPhysics && level != null && motion.y <= 0) {
            BlockPos below = BlockPos.containing(nx, ny, nz);
            if (!level.getBlockState(below).isAir()) {
                ny = below.getY() + 1;
                landed = true;
            } else if (level.isVoidBelow(BlockPos.containing(nx, getY(), nz))) {
                ny = getY();
                landed = true;
            }
        }
        this.walkDist += (float) Math.sqrt(motion.x * motion.x + motion.z * motion.z) * 0.6F;
        setPos(nx, ny, nz);
        if (landed) {
            setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
        }
        this.onGround = landed;
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /** The mouse look: turns by the mouse's move in pixels, 0.15 of a degree a pixel; the pitch stays between straight up and down. */
    public void turn(double yRot, double xRot) {
        // Minecraft also shifts yRotO and xRotO by the same turn so that interpolated rendering
        // does not jump; this stub leaves them unchanged.
        setYRot(this.yRot + (float) yRot * 0.15F);
        setXRot(Mth.clamp(this.xRot + (float) xRot * 0.15F, -90.0F, 90.0F));
    }

    /**
     * The partial tick is ignored in both of these; Minecraft blends from yRotO and xRotO toward
     * the current rotation when the partial tick is below 1.
     */
    public float getViewYRot(float partialTick) { return yRot; }
    public float getViewXRot(float partialTick) { return xRot; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yHeadRot) { }
    public void setYBodyRot(float yBodyRot) { }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yaw), sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch), sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public double getEyeY() { return getY() + eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partialTick) {
        double x = xo + (getX() - xo) * partialTick;
        double y = yo + (getY() - yo) * partialTick + eyeHeight;
        double z = zo + (getZ() - zo) * partialTick;
        return new Vec3(x, y, z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public boolean teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        return true;
    }

    // ---- size ----

    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    public EntityDimensions getDimensions(Pose pose) {
        return type == null ? dimensions : type.getDimensions();
    }

    /** Takes the size for the pose, as EntityEvent.Size listeners leave it. */
    public void refreshDimensions() {
        this.dimensions = NeoForge.EVENT_BUS.post(new EntityEvent.Size(this, getDimensions(Pose.STANDING))).getNewSize();
        this.eyeHeight = dimensions.eyeHeight();
        this.bb = makeBoundingBox();
    }

    // ---- flags ----

    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    /**
     * These always give false here, while Minecraft reads them from the entity's swimming flag,
     * its water contact and its vehicle.
     */
    public boolean isSwimming() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isInWater() { return false; }
    public boolean isPassenger() { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isAttackable() { return true; }

    /** Whether the level would write this entity to disk. */
    public boolean shouldBeSaved() {
        return removalReason == null;
    }
    /**
     * Does nothing here, since no entity in this stub ever has a vehicle.
     */
    public void stopRiding() { }

    // ---- save ----

    /**
     * What the game writes of the entity (a player's goes to its playerdata file): place, rotation, NeoForge's
     * persistent data and the attachments that have a serializer, then the entity's own data.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Minecraft also writes motion, UUID, fall distance, fire, air and several flags; this
        // stub writes none of them, so they are lost across a save and load.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attachments = serializeAttachments(registryAccess());
        if (attachments != null) tag.put("neoforge:attachments", attachments);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads back what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (pos.size() == 3 && rotation.size() == 2) {
            moveTo(((NumericTag) pos.get(0)).getAsDouble(), ((NumericTag) pos.get(1)).getAsDouble(),
                    ((NumericTag) pos.get(2)).getAsDouble(), ((NumericTag) rotation.get(0)).getAsFloat(),
                    ((NumericTag) rotation.get(1)).getAsFloat());
        }
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        if (tag.contains("neoforge:attachments")) deserializeAttachments(registryAccess(), tag.getCompound("neoforge:attachments"));
        readAdditionalSaveData(tag);
    }

    // ---- tags, data, sound ----

    /** NeoForge's per-entity data that the mod may freely use; saved under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (level != null) {
            // Minecraft skips the sound for a silent entity; this stub has no silent flag and
            // plays it whenever a level is set.
            level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
        }
    }

    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        playSound(state.getSoundType().getStepSound(), state.getSoundType().getVolume() * 0.15F, state.getSoundType().getPitch());
    }

    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", " + position + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
