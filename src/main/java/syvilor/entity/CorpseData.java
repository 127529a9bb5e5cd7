/*
 * Plain record of a death. It is built through the player and scav factories, which both go
 * through create. create turns a null string, position, hit direction or pose into an empty or
 * default value and stamps the wall-clock time. save writes every field to an NBT compound under
 * fixed keys and load reads the same keys back, so the two must stay in step. Both UUIDs are
 * optional: each is written only when present and read back as null when absent.
 */
package syvilor.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * What is known about a death: whose body it is, their faction, where and when they died, how
 * they were facing, who killed them with what, the direction of the killing hit and the pose the
 * body falls into.
 */
public class CorpseData {

    /**
     * Saved by constant name, but load only recognises SCAV; any other stored string comes back as
     * PLAYER.
     */
    public enum CorpseType { PLAYER, SCAV }

    /** How the body falls; saved by constant name. */
    public enum DeathPose { DEFAULT_DEATH, CROUCH_DEATH, FALL_BACK, FALL_FORWARD, FALL_LEFT, FALL_RIGHT }

    private CorpseType corpseType = CorpseType.PLAYER;
    /**
     * May be null; getOwnerUuid hands it out as an Optional.
     */
    @Nullable private UUID ownerUuid;
    private String name = "";
    private String faction = "";
    private Vec3 deathPosition = Vec3.ZERO;
    private float deathYaw;
    private float deathPitch;
    @Nullable private UUID killerUuid;
    private String damageSource = "";
    private Vec3 hitDirection = Vec3.ZERO;
    private DeathPose deathPose = DeathPose.DEFAULT_DEATH;
    /**
     * Milliseconds since the epoch from System.currentTimeMillis, not game ticks.
     */
    private long deathTimestamp;

    /**
     * The caller's faction is kept; null becomes an empty string in create.
     */
    public static CorpseData player(@Nullable UUID ownerUuid, String name, String faction, Vec3 deathPosition,
                                    float deathYaw, float deathPitch, @Nullable UUID killerUuid, String damageSource,
                                    @Nullable Vec3 hitDirection, DeathPose deathPose) {
        return create(CorpseType.PLAYER, ownerUuid, name, faction, deathPosition, deathYaw, deathPitch,
                killerUuid, damageSource, hitDirection, deathPose);
    }

    /**
     * The faction is always the string SCAV, whatever the caller passes.
     */
    public static CorpseData scav(@Nullable UUID ownerUuid, String name, Vec3 deathPosition, float deathYaw,
                                  float deathPitch, @Nullable UUID killerUuid, String damageSource,
                                  @Nullable Vec3 hitDirection, DeathPose deathPose) {
        return create(CorpseType.SCAV, ownerUuid, name, "SCAV", deathPosition, deathYaw, deathPitch,
                killerUuid, damageSource, hitDirection, deathPose);
    }

    /**
     * Although not marked nullable, every reference parameter except type may be null. Strings,
     * position, hit direction and pose get defaults, while the UUIDs are stored as given.
     */
    private static CorpseData create(CorpseType type, UUID ownerUuid, String name, String faction, Vec3 deathPosition,
                                     float deathYaw, float deathPitch, UUID killerUuid, String damageSource,
                                     Vec3 hitDirection, DeathPose deathPose) {
        CorpseData data = new CorpseData();
        data.corpseType = type;
        data.ownerUuid = ownerUuid;
        data.name = name == null ? "" : name;
        data.faction = faction == null ? "" : faction;
        data.deathPosition = deathPosition == null ? Vec3.ZERO : deathPosition;
        data.deathYaw = deathYaw;
        data.deathPitch = deathPitch;
        data.killerUuid = killerUuid;
        data.damageSource = damageSource == null ? "" : damageSource;
        data.hitDirection = hitDirection == null ? Vec3.ZERO : hitDirection;
        data.deathPose = deathPose == null ? DeathPose.DEFAULT_DEATH : deathPose;
        data.deathTimestamp = System.currentTimeMillis();
        return data;
    }

    public CorpseType getCorpseType() { return corpseType; }
    public Optional<UUID> getOwnerUuid() { return Optional.ofNullable(ownerUuid); }
    public String getFaction() { return faction; }
    public float getDeathYaw() { return deathYaw; }
    public float getDeathPitch() { return deathPitch; }
    public DeathPose getDeathPose() { return deathPose; }
    public long getDeathTimestamp() { return deathTimestamp; }

    /**
     * CompoundTag getters return 0 or an empty string for a missing key. Renaming a key here
     * without changing load would make old records load with those values.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", corpseType.name());
        // The key is omitted when the owner is null, and load's hasUUID check then restores null.
        if (ownerUuid != null) tag.putUUID("Owner", ownerUuid);
        tag.putString("Name", name);
        tag.putString("Faction", faction);
        tag.putDouble("X", deathPosition.x);
        tag.putDouble("Y", deathPosition.y);
        tag.putDouble("Z", deathPosition.z);
        tag.putFloat("Yaw", deathYaw);
        tag.putFloat("Pitch", deathPitch);
        if (killerUuid != null) tag.putUUID("Killer", killerUuid);
        tag.putString("DamageSource", damageSource);
        tag.putDouble("HitX", hitDirection.x);
        tag.putDouble("HitY", hitDirection.y);
        tag.putDouble("HitZ", hitDirection.z);
        tag.putString("Pose", deathPose.name());
        tag.putLong("Time", deathTimestamp);
        return tag;
    }

    /** Replaces every field with the saved values; unknown enum names fall back to the defaults. */
    public void load(CompoundTag tag) {
        // Only an exact SCAV matches; a missing, empty or unknown Type becomes PLAYER.
        corpseType = "SCAV".equals(tag.getString("Type")) ? CorpseType.SCAV : CorpseType.PLAYER;
        ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        name = tag.getString("Name");
        faction = tag.getString("Faction");
        // Missing coordinates read as 0, so an absent position loads as the origin.
        deathPosition = new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        deathYaw = tag.getFloat("Yaw");
        deathPitch = tag.getFloat("Pitch");
        killerUuid = tag.hasUUID("Killer") ? tag.getUUID("Killer") : null;
        damageSource = tag.getString("DamageSource");
        hitDirection = new Vec3(tag.getDouble("HitX"), tag.getDouble("HitY"), tag.getDouble("HitZ"));
        // valueOf throws for an empty or unknown name, for example one saved from a renamed
        // constant; the catch falls back to DEFAULT_DEATH.
        try {
            deathPose = DeathPose.valueOf(tag.getString("Pose"));
        } catch (IllegalArgumentException e) {
            deathPose = DeathPose.DEFAULT_DEATH;
        }
        // A missing Time reads as 0.
        deathTimestamp = tag.getLong("Time");
    }
}
