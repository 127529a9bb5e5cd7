/*
 * Implements a scav NPC on top of the vanilla zombie, adding server AI goals, a per-tick
 * bookkeeping pass, a body-part health model and grid-based gear storage. Items enter through
 * tryStoreOrEquip and go into the equipment map, the rig or backpack grids kept in item custom
 * data, or four 1x1 pockets. Every change that goes through syncEquipmentToClients is sent to
 * tracking clients as a full equipment snapshot. Damage enters through applyBodyPartDamage, which
 * updates bodyParts and then sets vanilla health from the thorax fraction. The blackboard holds
 * timed threat, suspicious and lost-contact memories that the goals read. On the client, a single
 * GeckoLib controller picks animations from synced flags and a client-side animation clock.
 */
package syvilor.entity;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.ai.ScavBlackboard;
import syvilor.entity.ai.ScavExploreLandmarkGoal;
import syvilor.entity.ai.ScavExtractGoal;
import syvilor.entity.ai.ScavGrenadeGoal;
import syvilor.entity.ai.ScavGroupFollowGoal;
import syvilor.entity.ai.ScavHealGoal;
import syvilor.entity.ai.ScavHuntGoal;
import syvilor.entity.ai.ScavLootAirDropGoal;
import syvilor.entity.ai.ScavLootBlockContainerGoal;
import syvilor.entity.ai.ScavLootGroundContainerGoal;
import syvilor.entity.ai.ScavLostContactGoal;
import syvilor.entity.ai.ScavOutOfAmmoGoal;
import syvilor.entity.ai.ScavPickupItemGoal;
import syvilor.entity.ai.ScavRangedAttackGoal;
import syvilor.entity.ai.ScavReloadGoal;
import syvilor.entity.ai.ScavSearchLootGoal;
import syvilor.entity.ai.ScavSplintGoal;
import syvilor.entity.ai.ScavSuspiciousGoal;
import syvilor.entity.ai.ScavTakeCoverGoal;
import syvilor.event.BodyPartsHandler;
import syvilor.event.DeathHandler;
import syvilor.event.EatingHandler;
import syvilor.event.FootstepNoiseHandler;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.items.medical.MedkitItem;
import syvilor.loot.ContainerLootGenerator;
import syvilor.medical.BleedLevel;
import syvilor.medical.BleedTable;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.medical.DamageOverflow;
import syvilor.medical.FractureChance;
import syvilor.network.scav.SyncScavEquipmentPacket;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;
import syvilor.stance.StanceType;
import syvilor.util.ArmorUtil;
import syvilor.util.SpeedModifierUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreakDoorGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Scav entity. Extends vanilla zombie for behavior and uses GeckoLib
 * for its animations.
 */
public class ScavEntity extends Zombie implements GeoAnimatable {
    /**
     * Used only to report exceptions from the hurt-feedback call, the animation controller and
     * getTick, so one bad frame or hit is logged instead of crashing.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ScavEntity.class);

    // ---- Geckolib animations ----
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle_stand");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("walk_stand");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run_stand");
    private static final RawAnimation ANIM_IDLE_HELD = RawAnimation.begin().thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_WALK_HELD = RawAnimation.begin().thenLoop("walk_held_holster");
    private static final RawAnimation ANIM_RUN_HELD = RawAnimation.begin().thenLoop("run_held_holster");
    private static final RawAnimation ANIM_IDLE_HELD_SLING = RawAnimation.begin().thenLoop("idle_held_sling");
    private static final RawAnimation ANIM_WALK_HELD_SLING = RawAnimation.begin().thenLoop("walk_held_sling");
    private static final RawAnimation ANIM_RUN_HELD_SLING = RawAnimation.begin().thenLoop("run_held_sling");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");
    /**
     * Plays the empty-reload clip once and then settles into the sling idle loop.
     * movementController uses it only while reloading a slung weapon that hasReloadClip accepts.
     */
    private static final RawAnimation ANIM_RELOAD_SLING =
        RawAnimation.begin().thenPlay("reload_empty_sw").thenLoop("idle_held_sling");
    private static final RawAnimation ANIM_IDLE_CROUCH = RawAnimation.begin().thenLoop("idle_crouch");
    private static final RawAnimation ANIM_IDLE_HELD_CROUCH = RawAnimation.begin().thenLoop("idle_held_crouch");
    private static final RawAnimation ANIM_IDLE_HELD_CROUCH_SLING =
        RawAnimation.begin().thenLoop("idle_held_crouch_sling");
    private static final RawAnimation ANIM_WALK_CROUCH = RawAnimation.begin().thenLoop("walk_crouch");
    private static final RawAnimation ANIM_WALK_HELD_CROUCH = RawAnimation.begin().thenLoop("walk_held_crouch");
    private static final RawAnimation ANIM_WALK_HELD_CROUCH_SLING =
        RawAnimation.begin().thenLoop("walk_held_crouch_sling");
    private static final RawAnimation ANIM_IDLE_PRONE = RawAnimation.begin().thenLoop("idle_prone");
    private static final RawAnimation ANIM_CRAWL_PRONE = RawAnimation.begin().thenLoop("crawl_prone");
    private static final RawAnimation ANIM_IDLE_HELD_PRONE = RawAnimation.begin().thenLoop("idle_held_prone");
    private static final RawAnimation ANIM_CRAWL_HELD_PRONE = RawAnimation.begin().thenLoop("crawl_held_prone");
    private static final RawAnimation ANIM_IDLE_HELD_PRONE_SLING =
        RawAnimation.begin().thenLoop("idle_held_prone_sling");
    private static final RawAnimation ANIM_CRAWL_HELD_PRONE_SLING =
        RawAnimation.begin().thenLoop("crawl_held_prone_sling");
    /**
     * The A and B fire animations are built the same way. movementController picks between them on
     * alternate shots using fireAnimToggle.
     */
    private static final RawAnimation ANIM_HELD_HOLSTER_FIRE_A =
        RawAnimation.begin().thenPlay("held_holster_fire").thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_HELD_HOLSTER_FIRE_B =
        RawAnimation.begin().thenPlay("held_holster_fire").thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_HELD_SLING_FIRE_A =
        RawAnimation.begin().thenPlay("held_sling_fire").thenLoop("idle_held_sling");
    private static final RawAnimation ANIM_HELD_SLING_FIRE_B =
        RawAnimation.begin().thenPlay("held_sling_fire").thenLoop("idle_held_sling");
    private static final RawAnimation ANIM_IDLE_HEAD_LOOK =
        RawAnimation.begin().thenPlay("idle_head_look").thenLoop("idle_stand");
    private static final RawAnimation ANIM_IDLE_HEAD_LOOK_HELD =
        RawAnimation.begin().thenPlay("idle_held_head_look").thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_IDLE_WEAPON_CHECK =
        RawAnimation.begin().thenPlay("idle_held_weapon_check").thenLoop("idle_held_holster");
    // Continuous fire window — re-triggered each shot, clock ends it.
    private static final long SHOOT_ANIM_WINDOW = 4L;
    /**
     * Volatile because triggerFireAnim writes it and the animation controller reads it. Starting
     * at -1000 puts the first check far outside the 4-tick fire window, so a newly spawned scav
     * does not play a fire animation.
     */
    private volatile long fireTick = -1000L;
    private volatile boolean fireAnimToggle = false;
    /**
     * Client animation tick at which the next fidget (head look or weapon check) may start.
     * Starting at -1000 allows the first fidget as soon as the other idle conditions hold.
     */
    private volatile long nextIdleActionTick = -1000L;
    /**
     * The gap between fidgets is drawn from 240 up to, but not including, 480 client ticks by
     * scheduleNextIdleAction.
     */
    private static final long IDLE_ACTION_MIN_INTERVAL = 240L;
    private static final long IDLE_ACTION_MAX_INTERVAL = 480L;

    /**
     * Based on the vanilla walk-animation state rather than raw velocity, so it matches what the
     * leg animation shows.
     */
    public boolean isAnimMoving() { return this.walkAnimation.isMoving(); }
    /**
     * Stamps the shot with the client animation clock, not game time, because movementController
     * compares it against that same clock. Flipping the toggle makes each shot switch between the
     * A and B fire animations.
     */
    public void triggerFireAnim() {
        this.fireTick = syvilor.client.ClientAnimClock.tick;
        this.fireAnimToggle = !this.fireAnimToggle;
    }
    public long getFireTick() { return fireTick; }
    public boolean isFireAnimToggle() { return fireAnimToggle; }
    public static long getShootAnimWindow() { return SHOOT_ANIM_WINDOW; }

    /**
     * Added and removed only by updateSprintState. With ADD_MULTIPLIED_TOTAL and a bonus of 0.30,
     * the base speed of 0.23 becomes 0.23 × 1.3 = 0.299 while sprinting.
     */
    private static final ResourceLocation SPRINT_SPEED_MODIFIER_ID =
        ResourceLocation.fromNamespaceAndPath("syvilor", "scav_sprint_speed");
    private static final double SPRINT_SPEED_BONUS = 0.30D;
    private static final float LOW_HEALTH_FLEE_FRACTION = 0.30F;
    /** Ticks since the last light / heavy bleed tick. */
    private int lightBleedTickCounter  = 0;
    /**
     * Counts up every server tick. tickBleeding resets it at 80 for heavy bleeds, while the light
     * counter resets at 120.
     */
    private int heavyBleedTickCounter  = 0;
    /**
     * Ticks left before tickFootstepNoise may emit another step. It is set only when a step is
     * actually emitted.
     */
    private int footstepCooldown = 0;

    // ---- Sustained-fire tracker ----
    private LivingEntity sustainedFireTarget;
    private int   sustainedFireShotCount = 0;
    private long  lastSustainedFireTick  = -1000L;
    /**
     * Idle gap, in game ticks, after which the shot count starts over.
     */
    private static final long SUSTAINED_FIRE_RESET_TICKS = 60L;

    /**
     * Returns the number of consecutive shots fired at {@code target} within
     * the last {@link #SUSTAINED_FIRE_RESET_TICKS} ticks (inclusive of this shot).
     * Resets if the target changes or if the shooter went idle long enough.
     */
    public int registerSustainedFireShot(LivingEntity target) {
        // Example: shots at game times 100 and 110 at the same target return 1 and then 2. A shot
        // at 200 finds a 90-tick gap, which is more than 60, so the count resets and returns 1.
        long now = this.level().getGameTime();
        if (this.sustainedFireTarget != target
                || (now - this.lastSustainedFireTick) > SUSTAINED_FIRE_RESET_TICKS) {
            this.sustainedFireShotCount = 0;
            this.sustainedFireTarget    = target;
        }
        this.sustainedFireShotCount++;
        this.lastSustainedFireTick = now;
        return this.sustainedFireShotCount;
    }
    /** Cooldown (ticks) between leg-fracture screams. */
    private int legFractureCryTicks = 0;
    /**
     * Ticks between cries. At 20 ticks per second this matches the trailing note.
     */
    private static final int LEG_FRACTURE_CRY_INTERVAL = 100; // ~5 seconds

    // ---- Per-entity / per-block loot tracking (in-memory, not saved) ----
    /** Entity IDs that this scav has already searched. */
    private final java.util.Set<Integer> lootedEntityIds = new java.util.HashSet<>();
    /** Block positions that this scav has already searched. */
    private final java.util.Set<BlockPos> lootedBlockPositions = new java.util.HashSet<>();

    /** True if this scav has already looted / evaluated the entity with this ID. */
    public boolean hasLooted(net.minecraft.world.entity.Entity e) {
        return lootedEntityIds.contains(e.getId());
    }
    /** Mark the entity as searched. */
    public void markLooted(net.minecraft.world.entity.Entity e) {
        lootedEntityIds.add(e.getId());
    }
    /** True if this scav has already searched the block at {@code pos}. */
    public boolean hasLooted(BlockPos pos) {
        return lootedBlockPositions.contains(pos);
    }
    /** Mark the block as searched. */
    public void markLooted(BlockPos pos) {
        lootedBlockPositions.add(pos);
    }

    // ---- Geckolib cache ----
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    // ---- Data ----
    protected final BodyPartHpData bodyParts = new BodyPartHpData();
    /**
     * The eleven slots that get an EquipmentSlotData in the constructor. Save, sync load and the
     * slot-blocking check walk this array, so a slot left out here is never stored or restored.
     */
    private static final EquipmentSlotType[] TRACKED_SLOTS = {
        EquipmentSlotType.BACKPACK, EquipmentSlotType.TACTICAL_RIG,
        EquipmentSlotType.BODY_ARMOR, EquipmentSlotType.HEADWEAR,
        EquipmentSlotType.EARPIECE, EquipmentSlotType.EYEWEAR,
        EquipmentSlotType.FACE_COVER, EquipmentSlotType.ON_SLING,
        EquipmentSlotType.ON_BACK, EquipmentSlotType.HOLSTER,
        EquipmentSlotType.SCABBARD
    };
    /**
     * EnumMap filled once per tracked slot in the constructor. Entries are cleared but never
     * removed, so get() on a tracked slot never returns null.
     */
    private final Map<EquipmentSlotType, EquipmentSlotData> equipment = new EnumMap<>(EquipmentSlotType.class);
    /**
     * Pockets have four indexed slots. tryStoreOrEquip only places items that measure 1x1 into
     * them.
     */
    private static final int POCKET_SLOTS = 4;
    private final PocketInventory pockets = new PocketInventory();
    /**
     * Saved as LootGenerated, so a scav reloaded from disk does not roll a second set of starting
     * gear.
     */
    private boolean lootGenerated = false;
    /**
     * Re-entrancy guards around this entity's own hurt() calls. isApplyingBodyPartKill exposes
     * both, so damage handlers can tell these self-inflicted calls apart from real hits.
     */
    private boolean applyingBodyPartKill = false;
    private boolean applyingBodyPartFeedback = false;
    /**
     * Holds the timed threat, suspicious and lost-contact memories. customServerAiStep ticks it
     * once per server tick through tickAll.
     */
    private final ScavBlackboard blackboard = new ScavBlackboard();
    /**
     * Set by hearGunshot, cleared by hearFootstep and by acquiring a target.
     * isInvestigatingGunshot also requires an active investigation, so a stale true does nothing
     * on its own.
     */
    private boolean investigatingGunshot = false;

    // ---- Dialogue / voice state ----
    /** True while the scav had a target last tick — used for edge-detecting contact. */
    private boolean hadTarget = false;
    /** Ticks until the next idle chatter line may fire. */
    private int idleChatterCooldown = 0;
    /** Ticks until the next idle singing line may fire. */
    private int idleSingCooldown = 200;
    /** Ticks until this scav can relay its current target to nearby squad mates. */
    private int targetRelayCooldown = 0;
    /**
     * targetRelayCooldown is drawn from 40 to 80 ticks inclusive: MIN plus nextInt(MAX - MIN + 1).
     */
    private static final int TARGET_RELAY_MIN_TICKS = 40;
    private static final int TARGET_RELAY_MAX_TICKS = 80;
    @Nullable
    private Vec3 patrolAnchor;
    /**
     * Read and written only through the accessor pair, by whichever code drives landmark
     * exploration.
     */
    private boolean exploringLandmark = false;

    // ---- Procedural flinch animation ----
    /** Ticks remaining in the current flinch pulse. */
    private int flinchTicks = 0;
    /**
     * isFlinching stays true for this many server AI ticks after each hit.
     */
    private static final int FLINCH_DURATION = 14;
    /**
     * Countdown to the delayed squad alert after first contact. updateContactCallout sets it to 4
     * to 10 ticks.
     */
    private int contactReactionTicks = 0;
    /**
     * Seven seconds at 20 ticks per second: how long a scav holds fire while shouting at a lone
     * player.
     */
    private static final int STANDOFF_WINDOW_TICKS = 7 * 20;
    private static final int STANDOFF_SHOUT_INTERVAL = 45;
    /**
     * Inflation applied to each side of the scav's bounding box when isOneOnOneWith looks for
     * other scavs and players.
     */
    private static final double STANDOFF_ALONE_RADIUS = 24.0D;
    private static final double STANDOFF_LEAVE_DISTANCE = 22.0D;
    /**
     * Squared so it can be compared directly with distanceToSqr. A shot heard within 6 blocks of
     * the standoff player ends the standoff.
     */
    private static final double STANDOFF_SHOT_FROM_TARGET_RADIUS_SQR = 6.0D * 6.0D;
    private int standoffTicks = 0;
    private int standoffShoutTicks = 0;
    @Nullable
    private UUID standoffPlayerId;
    /**
     * Players who have already had their standoff with this scav. Entries are added in endStandoff
     * and nothing here removes them, so each player gets at most one standoff from this instance.
     */
    private final Set<UUID> standoffSettled = new HashSet<>();

    private boolean medkitInUse = false;

    /** Whether this scav is currently using a first-aid kit — synced so the client can show it. */
    private static final EntityDataAccessor<Boolean> DATA_HEALING =
        SynchedEntityData.defineId(ScavEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_RELOADING =
        SynchedEntityData.defineId(ScavEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Only consulted by needsReload(int) when the active weapon is not a FirearmItem. startReload
     * resets it to zero.
     */
    private int shotsSinceReload    = 0;
    /**
     * Server-side reload countdown. When it reaches zero the actual reload is performed, and
     * DATA_RELOADING mirrors whether it is above zero.
     */
    private int reloadTicksRemaining = 0;

    // ---- Constants ----
    /** Corpse disappears after 10 minutes (12000 ticks). */
    private static final int SCAV_CORPSE_LIFETIME_TICKS = 12000;
    /**
     * updateSightRange swaps FOLLOW_RANGE between these two values depending on whether the active
     * firearm has an optic.
     */
    private static final double BASE_FOLLOW_RANGE = 100.0D;
    private static final double SCOPED_FOLLOW_RANGE = 150.0D;

    // ---- Constructor ----

    public ScavEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // Every tracked slot gets an empty holder up front, so later code can fetch and fill slots
        // without creating them.
        for (EquipmentSlotType slot : TRACKED_SLOTS) {
            equipment.put(slot, new EquipmentSlotData(slot));
        }
    }

    /** Server authoritative: render barrel smoke from the entity once the carried gun is warm. */
    @Override
    public void tick() {
        // Runs only on the server and only on even game ticks, so WeaponHeat.tick advances at half
        // the game tick rate. One smoke particle is sent 0.55 blocks ahead of the eyes along the
        // look direction while heat is at least 1.
        super.tick();
        if (!(this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;
        if ((serverLevel.getGameTime() & 1L) != 0L) return;
        ItemStack weapon = getActiveFirearmStack();
        if (!(weapon.getItem() instanceof syvilor.items.firearm.FirearmItem)) return;
        int heat = syvilor.items.firearm.WeaponHeat.tick(weapon);
        if (heat < 1) return;
        Vec3 look = this.getLookAngle();
        Vec3 muzzle = this.getEyePosition().add(look.scale(0.55D));
        serverLevel.sendParticles(
            syvilor.particle.ModParticles.MUZZLE_SMOKE.get(),
            muzzle.x, muzzle.y, muzzle.z,
            1, 0.018, 0.018, 0.018, 0.008);
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Both flags start false on the client and server until syncHealingState or
        // syncReloadingState writes them.
        b.define(DATA_HEALING, false);
        b.define(DATA_RELOADING, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The 60 max health only sets the scale. Vanilla health is then driven by the thorax
        // fraction times this value, so half thorax HP shows as 30.
        return Zombie.createAttributes()
            .add(Attributes.MAX_HEALTH, 60.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.23D)
            .add(Attributes.ATTACK_DAMAGE, 3.0D)
            .add(Attributes.ARMOR, 2.0D)
            .add(Attributes.FOLLOW_RANGE, BASE_FOLLOW_RANGE);
    }

    // ---- Zombie overrides ----

    public boolean isSunSensitive() { return false; }
    public boolean isBoss() { return false; }
    /**
     * Turns off vanilla item pickup. Pickup is handled by the goal registered in registerGoals
     * instead.
     */
    public boolean canPickUpLoot() { return false; } // we do our own pickup via ScavPickupItemGoal

    @Override @Nullable
    public SpawnGroupData finalizeSpawn(
        ServerLevelAccessor level, DifficultyInstance difficulty,
        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData
    ) {
        // The zombie's spawn setup can give vanilla armor or a held item. Every vanilla slot is
        // then emptied and its drop chance set to zero, so all gear lives in the custom equipment
        // map.
        SpawnGroupData result = super.finalizeSpawn(
            level, difficulty, spawnType, spawnGroupData);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.setItemSlot(slot, ItemStack.EMPTY);
            this.setDropChance(slot, 0.0F);
        }
        // Door breaking is turned off but door opening on, matching the OpenDoorGoal added in
        // registerGoals.
        this.setCanBreakDoors(false);
        if (this.getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
        }
        if (this.isPassenger()) this.stopRiding();
        // Body parts are configured before loot is rolled, so subclass HP tweaks are in place
        // before any gear is equipped.
        configureBodyParts();
        generateLoot();
        return result;
    }

    /**
     * Empty hook that subclasses override to change body-part HP before loot is generated.
     */
    protected void configureBodyParts() {}

    private void generateLoot() {
        // Idempotent: finalizeSpawn and dropCustomDeathLoot both call this, and the flag (which is
        // saved) keeps gear from being rolled twice.
        if (this.lootGenerated) return;
        this.lootGenerated = true;
        Random rand = new Random();
        // tryStoreOrEquip's result is ignored, so a rolled item that fits nowhere is simply not
        // kept.
        for (ItemStack stack : rollStartingLoot(rand)) {
            tryStoreOrEquip(stack);
        }
        syncEquipmentToClients();
    }

    /**
     * Overridable loot roll. By default it uses the shared scav body-loot table with the Random
     * passed in.
     */
    protected java.util.List<ItemStack> rollStartingLoot(java.util.Random rand) {
        return ContainerLootGenerator.rollScavBodyLoot(rand);
    }

    @Nullable
    public EquipmentSlotData getEquipmentSlot(EquipmentSlotType type) {
        return equipment.get(type);
    }

    /**
     * Returns the stack held inside the holster's placed item, or EMPTY when the holster is unset
     * or empty.
     */
    public ItemStack getHolsteredGunStack() {
        EquipmentSlotData holster = this.equipment.get(EquipmentSlotType.HOLSTER);
        if (holster == null || holster.isEmpty()) return ItemStack.EMPTY;
        return holster.getItem().getItem().getStack();
    }

    /**
     * Priority is holster, then sling, then back. The scabbard is never checked here, so a scav
     * carrying only a scabbard item is armed per isArmed but has an empty firearm stack.
     */
    public ItemStack getActiveFirearmStack() {
        ItemStack holstered = getHolsteredGunStack();
        if (!holstered.isEmpty()) return holstered;

        EquipmentSlotData sling = this.equipment.get(EquipmentSlotType.ON_SLING);
        if (sling != null && !sling.isEmpty()) {
            return sling.getItem().getItem().getStack();
        }

        EquipmentSlotData back = this.equipment.get(EquipmentSlotType.ON_BACK);
        if (back != null && !back.isEmpty()) {
            return back.getItem().getItem().getStack();
        }

        return ItemStack.EMPTY;
    }

    /**
     * Same priority as getActiveFirearmStack with the scabbard as a last resort. Returns null when
     * all four are empty, which isArmed relies on.
     */
    public EquipmentSlotType getActiveWeaponSlot() {
        EquipmentSlotData holster = this.equipment.get(EquipmentSlotType.HOLSTER);
        if (holster != null && !holster.isEmpty()) return EquipmentSlotType.HOLSTER;
        EquipmentSlotData sling = this.equipment.get(EquipmentSlotType.ON_SLING);
        if (sling != null && !sling.isEmpty()) return EquipmentSlotType.ON_SLING;
        EquipmentSlotData back = this.equipment.get(EquipmentSlotType.ON_BACK);
        if (back != null && !back.isEmpty()) return EquipmentSlotType.ON_BACK;
        EquipmentSlotData scabbard = this.equipment.get(EquipmentSlotType.SCABBARD);
        if (scabbard != null && !scabbard.isEmpty()) return EquipmentSlotType.SCABBARD;
        return null;
    }

    public PocketInventory getPockets() { return pockets; }

    public boolean hasGrenade() { return !peekGrenade().isEmpty(); }

    /**
     * Searches the pockets by index and then the rig grid in placement order. The backpack is not
     * searched, so a grenade stored only there does not count.
     */
    public ItemStack peekGrenade() {
        for (int i = 0; i < POCKET_SLOTS; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item != null && EatingHandler.isThrowableGrenade(item.getItem().getStack())) {
                return item.getItem().getStack();
            }
        }

        EquipmentSlotData rig = this.equipment.get(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null || rig.isEmpty()) return ItemStack.EMPTY;
        ItemStack rigStack = rig.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return ItemStack.EMPTY;
        GridInventory inv = RigUtils.getInventory(
            rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), this.registryAccess());
        for (PlacedItem item : inv.getItems()) {
            if (item != null && EatingHandler.isThrowableGrenade(item.getItem().getStack())) {
                return item.getItem().getStack();
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Follows the same search order as peekGrenade, so it removes the grenade that peekGrenade
     * would have returned.
     */
    public boolean consumeGrenade() {
        for (int i = 0; i < POCKET_SLOTS; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item != null && EatingHandler.isThrowableGrenade(item.getItem().getStack())) {
                pockets.removeItem(i);
                return true;
            }
        }

        EquipmentSlotData rig = this.equipment.get(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null || rig.isEmpty()) return false;
        ItemStack rigStack = rig.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return false;
        GridInventory inv = RigUtils.getInventory(
            rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), this.registryAccess());
        for (PlacedItem item : inv.getItems()) {
            if (item != null && EatingHandler.isThrowableGrenade(item.getItem().getStack())) {
                inv.removeItem(item);
                // The grid is a working copy built from the rig stack. Without writing it back,
                // the grenade would still be there the next time the rig is read.
                RigUtils.saveInventory(rigStack, inv, this.registryAccess());
                return true;
            }
        }
        return false;
    }

    /**
     * Order: the first empty valid equipment slot that passes the blocking check, then the rig,
     * then the backpack, then a pocket for 1x1 items only. Equipment that cannot be worn falls
     * through to storage. Only the equip path sends a client sync itself.
     */
    public boolean tryStoreOrEquip(ItemStack stack) {
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        GridItem gridItem = new GridItem(stack, size.width(), size.height());

        if (stack.getItem() instanceof EquipmentItem eq) {
            for (EquipmentSlotType candidate : eq.getValidSlots()) {
                EquipmentSlotData slot = equipment.get(candidate);
                if (slot != null && slot.isEmpty() && isEquipmentSlotCompatible(candidate, eq, stack)) {
                    slot.setItem(new PlacedItem(gridItem, 0, 0));
                    syncEquipmentToClients();
                    return true;
                }
            }
        }

        if (tryPlaceInRig(gridItem)) return true;
        if (tryPlaceInBackpack(gridItem)) return true;
        return size.width() == 1 && size.height() == 1 && tryPlaceInPocket(gridItem);
    }

    /**
     * The check works both ways. The new item is refused if any worn item blocks the target slot,
     * or if the new item would block a slot that is already occupied. Example: a worn helmet that
     * lists FACE_COVER as blocked stops any face cover from being equipped.
     */
    private boolean isEquipmentSlotCompatible(EquipmentSlotType slotType, EquipmentItem newItem, ItemStack newStack) {
        for (EquipmentSlotType other : TRACKED_SLOTS) {
            if (other == slotType) continue;
            EquipmentSlotData otherSlot = equipment.get(other);
            if (otherSlot == null || otherSlot.isEmpty()) continue;
            ItemStack otherItem = otherSlot.getItem().getItem().getStack();
            if (!(otherItem.getItem() instanceof EquipmentItem worn)) continue;
            if (worn.getBlockedSlots(otherItem).contains(slotType)) return false;
            if (newItem.getBlockedSlots(newStack).contains(other)) return false;
        }
        return true;
    }

    /**
     * Uses the first free index from 0 to 3. The size check is left to the caller.
     */
    private boolean tryPlaceInPocket(GridItem gridItem) {
        for (int i = 0; i < POCKET_SLOTS; i++) {
            if (pockets.getItem(i) == null) {
                pockets.setItem(i, new PlacedItem(gridItem, 0, 0));
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the item as it is, then rotated. On total failure it rotates back, so tryStoreOrEquip
     * hands the backpack attempt the item in its original orientation.
     */
    private boolean tryPlaceInRig(GridItem gridItem) {
        EquipmentSlotData rigSlot = equipment.get(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot == null || rigSlot.isEmpty()) return false;
        ItemStack rigStack = rigSlot.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return false;

        GridInventory inv = RigUtils.getInventory(
            rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), this.registryAccess());
        java.util.List<RigSlot> layout = rigItem.getLayout();

        // The lambda limits placement to positions that lie inside the rig's layout rectangles,
        // beyond the grid's own occupancy check.
        if (tryAddWithLayout(inv, gridItem, (x, y, w, h) -> RigUtils.fitsInLayout(layout, x, y, w, h))) {
            RigUtils.saveInventory(rigStack, inv, this.registryAccess());
            return true;
        }

        gridItem.rotate();
        if (tryAddWithLayout(inv, gridItem, (x, y, w, h) -> RigUtils.fitsInLayout(layout, x, y, w, h))) {
            RigUtils.saveInventory(rigStack, inv, this.registryAccess());
            return true;
        }

        gridItem.rotate();
        return false;
    }

    /**
     * Same as the rig path, but the grid is read from and saved to the backpack's custom data
     * through the local helpers.
     */
    private boolean tryPlaceInBackpack(GridItem gridItem) {
        EquipmentSlotData bpSlot = equipment.get(EquipmentSlotType.BACKPACK);
        if (bpSlot == null || bpSlot.isEmpty()) return false;
        ItemStack bpStack = bpSlot.getItem().getItem().getStack();
        if (!(bpStack.getItem() instanceof BackpackItem bpItem)) return false;

        GridInventory inv = getBackpackInventory(
            bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), this.registryAccess());
        java.util.List<BackpackSlot> layout = bpItem.getLayout();

        if (tryAddWithLayout(inv, gridItem, (x, y, w, h) -> fitsInBackpackLayout(layout, x, y, w, h))) {
            saveBackpackInventory(bpStack, inv, this.registryAccess());
            return true;
        }

        gridItem.rotate();
        if (tryAddWithLayout(inv, gridItem, (x, y, w, h) -> fitsInBackpackLayout(layout, x, y, w, h))) {
            saveBackpackInventory(bpStack, inv, this.registryAccess());
            return true;
        }

        gridItem.rotate();
        return false;
    }

    /**
     * A missing or unrecognised container counts as not full, so this is false for a scav with
     * neither.
     */
    public boolean hasFullRigOrBackpack() {
        return isRigFull() || isBackpackFull();
    }

    /**
     * Full means every cell covered by a layout rectangle is occupied. Example: a single 2x2 slot
     * at (0,0) checks four cells, and one empty cell makes the rig not full.
     */
    private boolean isRigFull() {
        EquipmentSlotData rigSlot = equipment.get(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot == null || rigSlot.isEmpty()) return false;
        ItemStack rigStack = rigSlot.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return false;
        GridInventory inv = RigUtils.getInventory(
            rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), this.registryAccess());
        for (RigSlot slot : rigItem.getLayout()) {
            for (int x = slot.x(); x < slot.x() + slot.width(); x++) {
                for (int y = slot.y(); y < slot.y() + slot.height(); y++) {
                    if (inv.getItemAt(x, y) == null) return false;
                }
            }
        }
        return true;
    }

    private boolean isBackpackFull() {
        EquipmentSlotData bpSlot = equipment.get(EquipmentSlotType.BACKPACK);
        if (bpSlot == null || bpSlot.isEmpty()) return false;
        ItemStack bpStack = bpSlot.getItem().getItem().getStack();
        if (!(bpStack.getItem() instanceof BackpackItem bpItem)) return false;
        GridInventory inv = getBackpackInventory(
            bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), this.registryAccess());
        for (BackpackSlot slot : bpItem.getLayout()) {
            for (int x = slot.x(); x < slot.x() + slot.width(); x++) {
                for (int y = slot.y(); y < slot.y() + slot.height(); y++) {
                    if (inv.getItemAt(x, y) == null) return false;
                }
            }
        }
        return true;
    }

    /**
     * Scans row by row, top-left first, and places at the first position that both the grid and
     * the layout accept. The result of placeItem is returned as is.
     */
    private static boolean tryAddWithLayout(GridInventory inv, GridItem item, LayoutFit layoutFit) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y) && layoutFit.fits(x, y, item.getWidth(), item.getHeight())) {
                    return inv.placeItem(new PlacedItem(item, x, y));
                }
            }
        }
        return false;
    }

    /**
     * The item must lie entirely inside one layout rectangle. Example: a slot at x=0 with width 3
     * accepts an item at x=1 with width 2 (1+2=3), but not one with width 3 (1+3=4).
     */
    private static boolean fitsInBackpackLayout(java.util.List<BackpackSlot> layout,
                                                int startX, int startY, int w, int h) {
        for (BackpackSlot slot : layout) {
            if (startX >= slot.x() && startX + w <= slot.x() + slot.width()
                && startY >= slot.y() && startY + h <= slot.y() + slot.height()) {
                return true;
            }
        }
        return false;
    }

    // ---- Zombie overrides ----

    public boolean isBaby() { return false; }
    /**
     * Together with isBaby, this cancels the zombie's baby chance, so every scav is adult-sized.
     */
    public void setBaby(boolean baby) { /* no babies */ }

    protected void dropCustomDeathLoot(ServerLevel serverLevel,
        DamageSource source, boolean recentlyHit) {
        // Makes sure gear exists even if finalizeSpawn never ran for this scav.
        generateLoot();
        Vec3 pos = this.position();

        CharacterData snapshot = new CharacterData();
        // The snapshot is filled before the slots are cleared below. Reversing these steps would
        // produce an empty corpse.
        for (Map.Entry<EquipmentSlotType, EquipmentSlotData> e : equipment.entrySet()) {
            if (!e.getValue().isEmpty()) {
                snapshot.getSlot(e.getKey()).setItem(e.getValue().getItem());
            }
        }
        PocketInventory snapshotPockets = snapshot.getPocketInventory();
        for (int i = 0; i < POCKET_SLOTS; i++) {
            snapshotPockets.setItem(i, pockets.getItem(i));
        }

        // The corpse is spawned half a block above the death position, carries the gear snapshot,
        // and despawns after the corpse lifetime.
        CorpseEntity corpse = CorpseEntity.create(serverLevel,
            pos.x, pos.y + 0.5, pos.z,
            snapshot, "Scav", SCAV_CORPSE_LIFETIME_TICKS,
            DeathHandler.createScavCorpseData(this, source));
        serverLevel.addFreshEntity(corpse);

        // The scav's own slots and pockets are emptied after the corpse has the gear, so the gear
        // now lives only on the corpse.
        for (EquipmentSlotData slot : equipment.values()) {
            slot.clear();
        }
        for (int i = 0; i < POCKET_SLOTS; i++) {
            pockets.removeItem(i);
        }
    }

    /** Scavs never despawn. */
    public boolean removeWhenFarAway(double distanceSq) { return false; }
    /**
     * Works with removeWhenFarAway to keep scavs loaded and saved rather than despawned.
     */
    public boolean requiresCustomPersistence() { return true; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("LootGenerated", lootGenerated);
        // Saves the same per-slot tag that is sent to clients, so loading can reuse the network
        // loader.
        tag.put("Equipment", buildEquipmentTag());
        tag.put("Pockets", pockets.saveNBT(this.registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        lootGenerated = tag.getBoolean("LootGenerated");
        if (tag.contains("Equipment")) {
            // Slots missing from the saved tag are cleared by the loader. If the whole Equipment
            // tag is absent, the slots are left as the constructor made them.
            loadEquipmentFromNetwork(tag.getCompound("Equipment"));
        }
        if (tag.contains("Pockets")) {
            pockets.loadNBT(tag.getCompound("Pockets"), this.registryAccess());
        }
    }

    /**
     * Public entry point to the same snapshot the sync packet carries.
     */
    public net.minecraft.nbt.CompoundTag buildEquipmentTagForSync() { return buildEquipmentTag(); }

    private net.minecraft.nbt.CompoundTag buildEquipmentTag() {
        net.minecraft.nbt.CompoundTag equipTag = new net.minecraft.nbt.CompoundTag();
        for (Map.Entry<EquipmentSlotType, EquipmentSlotData> entry : equipment.entrySet()) {
            // Empty slots are left out, and loadEquipmentFromNetwork reads a missing key as "clear
            // this slot".
            if (!entry.getValue().isEmpty()) {
                net.minecraft.nbt.CompoundTag slotTag = new net.minecraft.nbt.CompoundTag();
                entry.getValue().save(slotTag, this.registryAccess());
                equipTag.put(entry.getKey().name(), slotTag);
            }
        }
        return equipTag;
    }

    /**
     * Treats the tag as a complete snapshot rather than a delta: each tracked slot is either
     * loaded from its enum-named key or cleared.
     */
    public void loadEquipmentFromNetwork(net.minecraft.nbt.CompoundTag equipTag) {
        for (EquipmentSlotType slotType : TRACKED_SLOTS) {
            EquipmentSlotData slot = equipment.get(slotType);
            if (slot == null) continue;
            if (equipTag.contains(slotType.name())) {
                slot.load(equipTag.getCompound(slotType.name()), this.registryAccess());
            } else {
                slot.clear();
            }
        }
    }

    private void updateSightRange() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance follow =
            this.getAttribute(Attributes.FOLLOW_RANGE);
        if (follow == null) return;

        ItemStack weapon = getActiveFirearmStack();
        // 150 blocks with an optic on the active firearm, otherwise 100. The base value is written
        // only when it differs.
        boolean scoped = syvilor.items.weaponmod.WeaponModItem.hasOptic(weapon);
        double target = scoped ? SCOPED_FOLLOW_RANGE : BASE_FOLLOW_RANGE;
        if (follow.getBaseValue() != target) {
            follow.setBaseValue(target);
        }
    }

    // Suppresses the poof-particle entity event.
    @Override
    public void handleEntityEvent(byte id) {
        // Returning before super stops the superclass from handling this event id.
        if (id == 60) return;
        super.handleEntityEvent(id);
    }

    private void syncEquipmentToClients() {
        // The sight range is recalculated first on both sides. The packet then goes only from the
        // server to players tracking this entity.
        updateSightRange();
        if (this.level().isClientSide || !(this.level() instanceof ServerLevel)) return;
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(
            this,
            new SyncScavEquipmentPacket(this.getId(), buildEquipmentTag())
        );
    }

    // ---- Line of sight through see-through cover ----

    public boolean hasLineOfSight(net.minecraft.world.entity.Entity target) {
        if (target.level() != this.level()) return false;
        Level level = this.level();
        Vec3 eyePos  = new Vec3(this.getX(),   this.getEyeY(),   this.getZ());
        Vec3 targetPos = new Vec3(target.getX(), target.getEyeY(), target.getZ());
        double maxRange = 128.0D;
        if (targetPos.distanceTo(eyePos) > maxRange) return false;

        Vec3 from = eyePos;
        Vec3 to   = targetPos;
        double remaining = to.subtract(from).length();
        // The scav and target are at the same point, so there is nothing in between.
        if (remaining < 1e-5) return true;
        Vec3 direction = to.subtract(from).normalize();
        final int MAX_BLOCKS = 32;

        for (int i = 0; i < MAX_BLOCKS; i++) {
            BlockHitResult hit = level.clip(new ClipContext(
                from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
            ));
            if (hit.getType() == HitResult.Type.MISS) return true;
            BlockState state = level.getBlockState(hit.getBlockPos());
            if (!isSeeThroughCover(state)) return false;
            // Restarting 0.05 blocks past the hit point keeps the next clip from hitting the same
            // block face again.
            from = hit.getLocation().add(direction.scale(0.05D));
            // Stepping through the last see-through block has brought the ray to within 0.05 of
            // the target's eyes.
            if (from.distanceTo(to) < 0.05D) return true;
        }
        return false;
    }

    /**
     * Fences and fence gates count by tag. Any block in any namespace whose registry path contains
     * "glass" or "iron_bars" also counts, for example glass panes and tinted glass.
     */
    public static boolean isSeeThroughCover(BlockState state) {
        if (state.is(net.minecraft.tags.BlockTags.FENCES)
            || state.is(net.minecraft.tags.BlockTags.FENCE_GATES)) return true;
        ResourceLocation blockKey = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = blockKey.getPath();
        return path.contains("glass") || path.contains("iron_bars");
    }

    @Override @Nullable
    protected net.minecraft.sounds.SoundEvent getAmbientSound() { return null; }
    @Override @Nullable
    protected net.minecraft.sounds.SoundEvent getHurtSound(
        net.minecraft.world.damagesource.DamageSource damageSource) { return null; }
    @Override @Nullable
    protected net.minecraft.sounds.SoundEvent getDeathSound() { return null; }

    @Override
    protected void playStepSound(
        net.minecraft.core.BlockPos pos,
        net.minecraft.world.level.block.state.BlockState state
    ) {
        // Steps are played at 15% of the block's normal volume, and not at all on liquid block
        // states.
        net.minecraft.world.level.block.SoundType soundType = state.getSoundType();
        if (!state.liquid()) {
            this.playSound(soundType.getStepSound(),
                soundType.getVolume() * 0.15F, soundType.getPitch());
        }
    }

    @Override public int getMaxHeadXRot() { return 0; }
    @Override public int getMaxHeadYRot() { return 0; }

    @Override
    protected void registerGoals() {
        // super registers the zombie goal set. Its door-breaking and melee goals are then removed
        // by type, which also covers subclasses of MeleeAttackGoal.
        super.registerGoals();
        this.goalSelector.getAvailableGoals()
            .removeIf(wrapped -> wrapped.getGoal() instanceof BreakDoorGoal);
        this.goalSelector.getAvailableGoals()
            .removeIf(wrapped -> wrapped.getGoal() instanceof MeleeAttackGoal);

        this.goalSelector.addGoal(1, new OpenDoorGoal(this, true));

        // GoalSelector favours lower numbers. Cover-taking runs at 0, above healing, reloading and
        // firing, and only for variants that break for cover.
        if (breaksForCover()) {
            this.goalSelector.addGoal(0, new ScavTakeCoverGoal(this));
        }
        this.goalSelector.addGoal(1, new ScavSplintGoal(this));
        this.goalSelector.addGoal(1, new ScavHealGoal(this));
        this.goalSelector.addGoal(2, new ScavReloadGoal(this));
        this.goalSelector.addGoal(3, new ScavGrenadeGoal(this));
        this.goalSelector.addGoal(4, new ScavRangedAttackGoal(this));
        this.goalSelector.addGoal(5, new ScavOutOfAmmoGoal(this));
        this.goalSelector.addGoal(6, new ScavHuntGoal(this));
        this.goalSelector.addGoal(10, new ScavLostContactGoal(this));
        this.goalSelector.addGoal(11, new ScavSuspiciousGoal(this));
        this.goalSelector.addGoal(20, new ScavPickupItemGoal(this));
        this.goalSelector.addGoal(21, new ScavSearchLootGoal(this));
        this.goalSelector.addGoal(22, new ScavLootGroundContainerGoal(this));
        this.goalSelector.addGoal(23, new ScavLootBlockContainerGoal(this));
        // The air-drop goal is added last but sits at 19, ahead of the other looting goals at 20
        // to 23.
        this.goalSelector.addGoal(19, new ScavLootAirDropGoal(this));
        if (leavesTheRaid()) {
            this.goalSelector.addGoal(24, new ScavExtractGoal(this));
        }
        this.goalSelector.addGoal(25, new ScavGroupFollowGoal(this));
        this.goalSelector.addGoal(26, new ScavExploreLandmarkGoal(this));
        // Adds a target goal for any hostile mob that is not a scav: 10 is the random check
        // interval, line of sight is required, and reachability is not.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
            this,
            Mob.class,
            10,
            true,
            false,
            mob -> mob instanceof net.minecraft.world.entity.monster.Enemy && !(mob instanceof ScavEntity)
        ));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The first AI tick fixes the patrol anchor to the current position.
        if (patrolAnchor == null) patrolAnchor = this.position();
        // Sprint is decided before the standoff update, so the state of the previous tick is used
        // here.
        updateSprintState();
        updatePmcStandoff();
        updateContactCallout();
        updateTargetRelay();
        updateIdleChatter();
        updateIdleSing();
        // All blackboard memory timers advance here, once per server AI tick.
        blackboard.tickAll();
        // Tick flinch cooldown down.
        if (flinchTicks > 0) flinchTicks--;
        updateContactReaction();
        tickBleeding();
        tickLegFractureCry();
        tickFootstepNoise();
        // A retreating or leg-fractured scav in view of its threat raises a threat alarm so
        // hasCoverAlarm becomes true. The last remembered threat position is used, or the target's
        // position. The !hasCoverAlarm check keeps this from re-arming every tick while an alarm
        // is active.
        if (breaksForCover() && !hasCoverAlarm() && isAlive() && (isRetreating() || isLegFractured()) && !isBehindCover()) {
            Vec3 threatPos = blackboard.threat.getPos() != null
                ? blackboard.threat.getPos()
                : getTarget() != null ? getTarget().position() : null;
            if (threatPos != null) alertThreat(threatPos);
        }
    }

    /**
     * Overridable multiplier on aim spread. The base scav uses 1.0.
     */
    public double getAimInaccuracyMultiplier() { return 1.0D; }

    /** Whether this scav takes cover when threatened. */
    protected boolean breaksForCover() { return true; }

    /** False for scavs that must never extract from the raid. */
    protected boolean leavesTheRaid() { return true; }

    /**
     * Base scavs do not hunt. Subclasses may return true.
     */
    public boolean huntsTarget() { return false; }

    /** Positive values stretch gunshot investigation with distance; -1 by default. */
    public double gunshotHearRadius() { return -1; }

    /**
     * Example: 100 of 400 total body HP gives 0.25, which is below 0.30, so the scav counts as
     * retreating.
     */
    public boolean isRetreating() { return getOverallHealthFraction() < 0.30f; }

    /**
     * Sums every part's HP against the summed maximum. A zero maximum is treated as full health,
     * which avoids dividing by zero.
     */
    public float getOverallHealthFraction() {
        float max = bodyParts.totalMaxHp();
        return max > 0 ? bodyParts.totalHp() / max : 1f;
    }

    /**
     * Only HP is checked, so a part that bleeds at full HP does not count as injured.
     */
    private boolean hasAnyInjury() {
        for (BodyPart p : BodyPart.values()) {
            if (bodyParts.get(p) < bodyParts.getMax(p)) return true;
        }
        return false;
    }

    /**
     * Applies at most one treatment per call, from the pockets first, then the rig, then the
     * backpack. The container grid is written back only when something was used.
     */
    public boolean tryHealWithMedkit() {
        if (!hasAnyInjury()) return false;

        if (tryHealFromPockets()) return true;
        for (EquipmentSlotType slotType : MEDKIT_CONTAINER_SLOTS) {
            GridInventory inv = getEquipmentContainerInventory(slotType);
            if (inv == null) continue;
            if (tryHealFromInventory(inv)) {
                saveEquipmentContainerInventory(slotType, inv);
                return true;
            }
        }
        return false;
    }

    /**
     * For each item a medkit is tried first, then a pill. It returns right after any removal, so
     * the item list is not read again after it changes.
     */
    private boolean tryHealFromInventory(GridInventory inv) {
        for (PlacedItem item : inv.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (stack.getItem() instanceof MedkitItem medkit) {
                if (healFirstInjuredPartWithMedkit(stack, medkit)) {
                    if (medkit.medkitUses(stack) <= 0) inv.removeItem(item);
                    return true;
                }
            }
            // Reached when the item is not a medkit or the medkit found nothing to heal.
            if (tryHealWithPill(inv, item, stack)) return true;
        }
        return false;
    }

    private boolean tryHealFromPockets() {
        for (int i = 0; i < POCKET_SLOTS; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item == null) continue;
            ItemStack stack = item.getItem().getStack();
            if (stack.getItem() instanceof MedkitItem medkit) {
                if (healFirstInjuredPartWithMedkit(stack, medkit)) {
                    if (medkit.medkitUses(stack) <= 0) pockets.removeItem(i);
                    return true;
                }
            }
            if (tryHealWithPill(pockets, item, stack)) return true;
        }
        return false;
    }

    /**
     * Takes either inventory type as Object so the pocket and grid paths can share it. Each of the
     * five pill types uses one charge, applies painkiller for its own tick count, and removes the
     * item once no uses are left. A pill with no uses returns false so the caller keeps scanning.
     */
    private boolean tryHealWithPill(Object inv, PlacedItem item, ItemStack stack) {
        if (stack.getItem() instanceof syvilor.items.medical.AnalginItem) {
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) return false;
            ((syvilor.items.medical.ItemPills) stack.getItem()).consumeUse(stack);
            applyPillEffects(1900);
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) {
                if (inv instanceof GridInventory gi) gi.removeItem(item);
                else if (inv instanceof PocketInventory pi) pi.removeItem(pocketIndexOf(pi, item));
            }
            return true;
        }
        if (stack.getItem() instanceof syvilor.items.medical.AugmentinItem) {
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) return false;
            ((syvilor.items.medical.ItemPills) stack.getItem()).consumeUse(stack);
            applyPillEffects(3100);
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) {
                if (inv instanceof GridInventory gi) gi.removeItem(item);
                else if (inv instanceof PocketInventory pi) pi.removeItem(pocketIndexOf(pi, item));
            }
            return true;
        }
        if (stack.getItem() instanceof syvilor.items.medical.IbuprofenItem) {
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) return false;
            ((syvilor.items.medical.ItemPills) stack.getItem()).consumeUse(stack);
            applyPillEffects(5800);
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) {
                if (inv instanceof GridInventory gi) gi.removeItem(item);
                else if (inv instanceof PocketInventory pi) pi.removeItem(pocketIndexOf(pi, item));
            }
            return true;
        }
        if (stack.getItem() instanceof syvilor.items.medical.VaselineBalmItem) {
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) return false;
            ((syvilor.items.medical.ItemPills) stack.getItem()).consumeUse(stack);
            applyPillEffects(7000);
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) {
                if (inv instanceof GridInventory gi) gi.removeItem(item);
                else if (inv instanceof PocketInventory pi) pi.removeItem(pocketIndexOf(pi, item));
            }
            return true;
        }
        if (stack.getItem() instanceof syvilor.items.medical.GoldenStarBalmItem) {
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) return false;
            ((syvilor.items.medical.ItemPills) stack.getItem()).consumeUse(stack);
            applyPillEffects(7400);
            if (((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) <= 0) {
                if (inv instanceof GridInventory gi) gi.removeItem(item);
                else if (inv instanceof PocketInventory pi) pi.removeItem(pocketIndexOf(pi, item));
            }
            return true;
        }
        return false;
    }

    /**
     * Matches by identity because the stored PlacedItem instances are compared, not their
     * contents.
     */
    private int pocketIndexOf(PocketInventory pi, PlacedItem item) {
        for (int i = 0; i < POCKET_SLOTS; i++) {
            if (pi.getItem(i) == item) return i;
        }
        return -1;
    }

    /**
     * Sets the painkiller attachment, then clears LIGHT bleeds in both the BODY_PARTS attachment
     * and this entity's bodyParts field. HEAVY bleeds are left alone. The attachment is written
     * back only if one of its parts changed.
     */
    private void applyPillEffects(int painkillerTicks) {
        this.setData(ModAttachments.PAINKILLER_TICKS, painkillerTicks);
        BodyPartHpData data = this.getData(ModAttachments.BODY_PARTS);
        boolean changed = false;
        for (BodyPart part : BodyPart.values()) {
            if (data.getBleedLevel(part) == BleedLevel.LIGHT) {
                data.setBleedLevel(part, BleedLevel.NONE);
                changed = true;
            }
            if (bodyParts.getBleedLevel(part) == BleedLevel.LIGHT) bodyParts.setBleedLevel(part, BleedLevel.NONE);
        }
        if (changed) this.setData(ModAttachments.BODY_PARTS, data);
        applyLimbEffects();
    }

    /**
     * Treats the first injured part in BodyPart order. HP comes first from the available uses,
     * then a bleed (heavy before light) from what is left, then a fracture from the remainder if
     * the kit can set one (fracture cost 0 or more).
     */
    private boolean healFirstInjuredPartWithMedkit(ItemStack medkitStack, MedkitItem medkit) {
        int usesAvailable = medkit.medkitUses(medkitStack);
        if (usesAvailable <= 0) return false;

        for (BodyPart part : BodyPart.values()) {
            float missing = bodyParts.getMax(part) - bodyParts.get(part);
            if (missing <= 0f) continue;
            // Example: missing 6.4 HP with 10 uses gives 6 HP of healing. Missing 0.3 rounds to 0,
            // so that part is skipped and the next part is tried.
            int healHp = Math.min(Math.round(missing), usesAvailable);
            if (healHp <= 0) continue;

            BleedLevel bleed = bodyParts.getBleedLevel(part);
            // Continuing that example with a heavy-bleed cost of 3 and a fracture cost of 2: the
            // spare is 4, so the bleed is cleared and the total becomes 9. The 1 use left is below
            // 2, so the fracture stays.
            int spare = usesAvailable - healHp;
            boolean clearingHeavyBleed = medkit.medkitClearsHeavyBleed()
                && bleed == BleedLevel.HEAVY
                && spare >= medkit.medkitHeavyBleedCost();
            boolean clearingLightBleed = !clearingHeavyBleed
                && medkit.medkitClearsLightBleed()
                && bleed == BleedLevel.LIGHT
                && spare >= medkit.medkitLightBleedCost();
            int totalConsumed = healHp
                + (clearingHeavyBleed ? medkit.medkitHeavyBleedCost() : 0)
                + (clearingLightBleed ? medkit.medkitLightBleedCost() : 0);
            boolean settingFracture = medkit.medkitFractureCost() >= 0
                && bodyParts.isFractured(part)
                && usesAvailable - totalConsumed >= medkit.medkitFractureCost();
            if (settingFracture) {
                totalConsumed += medkit.medkitFractureCost();
            }

            bodyParts.set(part, Math.min(bodyParts.getMax(part), bodyParts.get(part) + healHp));
            if (clearingHeavyBleed || clearingLightBleed) {
                bodyParts.setBleedLevel(part, BleedLevel.NONE);
                // Clearing a heavy bleed leaves a fresh wound on the part for 9600 ticks.
                if (clearingHeavyBleed) bodyParts.setFreshWound(part, 9_600);
            }
            if (settingFracture) {
                bodyParts.setFractured(part, false);
            }

            medkit.medkitConsume(medkitStack, totalConsumed);

            // Vanilla health follows the thorax fraction, with a floor of 0.5 so this rewrite
            // cannot kill the entity.
            float thoraxHp = bodyParts.get(BodyPart.THORAX);
            this.setHealth(Math.max(0.5f,
                (thoraxHp / bodyParts.getMax(BodyPart.THORAX)) * this.getMaxHealth()));
            applyLimbEffects();
            return true;
        }
        return false;
    }

    /**
     * Clip-fed guns for which movementController plays the slung empty-reload animation. The M4A1
     * matches by class and the others by exact item.
     */
    private static boolean hasReloadClip(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return stack.getItem() instanceof syvilor.items.firearm.M4A1Item
            || stack.is(syvilor.items.ModItems.VPO_101.get())
            || stack.is(syvilor.items.ModItems.AKM.get())
            || stack.is(syvilor.items.ModItems.AKMS.get())
            || stack.is(syvilor.items.ModItems.VPO_136.get())
            || stack.is(syvilor.items.ModItems.VPO_209.get())
            || stack.is(syvilor.items.ModItems.AK74.get())
            || stack.is(syvilor.items.ModItems.AK74M.get())
            || stack.is(syvilor.items.ModItems.AK103.get())
            || stack.is(syvilor.items.ModItems.AK101.get())
            || stack.is(syvilor.items.ModItems.AK102.get())
            || stack.is(syvilor.items.ModItems.AK104.get())
            || stack.is(syvilor.items.ModItems.AK105.get())
            || stack.is(syvilor.items.ModItems.AKS_74U.get())
            || stack.is(syvilor.items.ModItems.SAIGA9.get())
            || stack.is(syvilor.items.ModItems.SAIGA12K.get())
            || stack.is(syvilor.items.ModItems.VITYAZ.get());
    }

    /** Whether this scav is currently healing — readable on client for render indicator. */
    public boolean isHealing() {
        return this.entityData.get(DATA_HEALING);
    }

    private void syncHealingState() {
        // Writes only on change, so unchanged values do not cause repeated data-tracker traffic.
        if (this.entityData.get(DATA_HEALING) != medkitInUse) {
            this.entityData.set(DATA_HEALING, medkitInUse);
        }
    }

    public void setMedkitInUse(boolean v) {
        this.medkitInUse = v;
        syncHealingState();
    }

    /**
     * No target counts as covered. Otherwise the result is the opposite of the custom see-through
     * line-of-sight check.
     */
    public boolean isBehindCover() {
        LivingEntity target = getTarget();
        return target == null || !hasLineOfSight(target);
    }

    /**
     * Order for the medkit, splint, ammo and magazine searches that loop over containers: rig
     * before backpack.
     */
    private static final EquipmentSlotType[] MEDKIT_CONTAINER_SLOTS = {
        EquipmentSlotType.TACTICAL_RIG,
        EquipmentSlotType.BACKPACK
    };
    private static final int INVESTIGATE_TICKS_PER_BLOCK = 8;

    /**
     * Pills count as well as medkits, and medkits need at least one use left. Unlike
     * tryHealWithMedkit, injuries are not checked here.
     */
    public boolean hasMedkit() {
        if (hasMedkitInPockets() || hasPillInPockets()) return true;
        for (EquipmentSlotType slotType : MEDKIT_CONTAINER_SLOTS) {
            GridInventory inv = getEquipmentContainerInventory(slotType);
            if (inv != null && (hasMedkit(inv) || hasPill(inv))) return true;
        }
        return false;
    }

    private boolean hasMedkit(GridInventory inv) {
        for (PlacedItem item : inv.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (stack.getItem() instanceof MedkitItem medkit && medkit.medkitUses(stack) > 0) return true;
        }
        return false;
    }

    private boolean hasMedkitInPockets() {
        for (int i = 0; i < POCKET_SLOTS; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item == null) continue;
            ItemStack stack = item.getItem().getStack();
            if (stack.getItem() instanceof MedkitItem medkit && medkit.medkitUses(stack) > 0) return true;
        }
        return false;
    }

    private boolean hasPill(GridInventory inv) {
        for (PlacedItem item : inv.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (stack.getItem() instanceof syvilor.items.medical.AnalginItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
            if (stack.getItem() instanceof syvilor.items.medical.AugmentinItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
            if (stack.getItem() instanceof syvilor.items.medical.IbuprofenItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
            if (stack.getItem() instanceof syvilor.items.medical.VaselineBalmItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
            if (stack.getItem() instanceof syvilor.items.medical.GoldenStarBalmItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
        }
        return false;
    }

    private boolean hasPillInPockets() {
        for (int i = 0; i < POCKET_SLOTS; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item == null) continue;
            ItemStack stack = item.getItem().getStack();
            if (stack.getItem() instanceof syvilor.items.medical.AnalginItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
            if (stack.getItem() instanceof syvilor.items.medical.AugmentinItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
            if (stack.getItem() instanceof syvilor.items.medical.IbuprofenItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
            if (stack.getItem() instanceof syvilor.items.medical.VaselineBalmItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
            if (stack.getItem() instanceof syvilor.items.medical.GoldenStarBalmItem && ((syvilor.items.medical.ItemPills) stack.getItem()).getUses(stack) > 0) return true;
        }
        return false;
    }

    private static boolean isSplintStack(ItemStack stack) {
        return stack.is(syvilor.items.ModItems.SPLINT.get())
            || stack.is(syvilor.items.ModItems.ALUMINUM_SPLINT.get())
            || stack.is(syvilor.items.ModItems.TIGZRESQ_SPLINT.get());
    }

    public boolean hasSplint() {
        if (hasSplintInPockets()) return true;
        for (EquipmentSlotType slotType : MEDKIT_CONTAINER_SLOTS) {
            GridInventory inv = getEquipmentContainerInventory(slotType);
            if (inv != null && hasSplintIn(inv)) return true;
        }
        return false;
    }

    private boolean hasSplintIn(GridInventory inv) {
        for (PlacedItem item : inv.getItems()) {
            if (isSplintStack(item.getItem().getStack())) return true;
        }
        return false;
    }

    private boolean hasSplintInPockets() {
        for (int i = 0; i < POCKET_SLOTS; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item != null && isSplintStack(item.getItem().getStack())) return true;
        }
        return false;
    }

    public boolean trySplintFracture() {
        // A zero mask means no part is fractured, so the per-part scan is skipped.
        if (bodyParts.getFractureMask() == 0) return false;
        BodyPart target = null;
        for (BodyPart part : BodyPart.values()) {
            if (bodyParts.isFractured(part)) {
                target = part;
                break;
            }
        }
        if (target == null) return false;

        for (int i = 0; i < POCKET_SLOTS; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item == null || !isSplintStack(item.getItem().getStack())) continue;
            // consumeSplintCharge returns true when the splint is spent. The fracture is set
            // either way, because a multi-use splint still worked.
            if (consumeSplintCharge(item.getItem().getStack())) pockets.removeItem(i);
            bodyParts.setFractured(target, false);
            applyLimbEffects();
            return true;
        }
        for (EquipmentSlotType slotType : MEDKIT_CONTAINER_SLOTS) {
            GridInventory inv = getEquipmentContainerInventory(slotType);
            if (inv == null) continue;
            for (PlacedItem item : inv.getItems()) {
                if (isSplintStack(item.getItem().getStack())) {
                    if (consumeSplintCharge(item.getItem().getStack())) inv.removeItem(item);
                    // Saved even when the splint stays, because using a charge changed its stack
                    // data inside the working copy of the grid.
                    saveEquipmentContainerInventory(slotType, inv);
                    bodyParts.setFractured(target, false);
                    applyLimbEffects();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True means the item should be removed. A plain splint is single-use, and the two multi-use
     * kinds report whether their last charge went.
     */
    private static boolean consumeSplintCharge(ItemStack stack) {
        if (stack.is(syvilor.items.ModItems.ALUMINUM_SPLINT.get())) return syvilor.items.medical.AluminumSplintItem.consumeUse(stack);
        if (stack.is(syvilor.items.ModItems.TIGZRESQ_SPLINT.get())) return syvilor.items.medical.TigzresqSplintItem.consumeUse(stack);
        return true;
    }

    @Nullable
    private GridInventory getEquipmentContainerInventory(EquipmentSlotType slotType) {
        EquipmentSlotData slot = equipment.get(slotType);
        if (slot == null || slot.isEmpty()) return null;
        ItemStack stack = slot.getItem().getItem().getStack();
        if (slotType == EquipmentSlotType.TACTICAL_RIG && stack.getItem() instanceof RigItem rigItem) {
            return RigUtils.getInventory(
                stack, rigItem.getGridWidth(), rigItem.getGridHeight(), this.registryAccess());
        }
        if (slotType == EquipmentSlotType.BACKPACK && stack.getItem() instanceof BackpackItem bpItem) {
            return getBackpackInventory(
                stack, bpItem.getGridWidth(), bpItem.getGridHeight(), this.registryAccess());
        }
        return null;
    }

    private void saveEquipmentContainerInventory(EquipmentSlotType slotType, GridInventory inv) {
        // Assumes the slot is occupied. Callers only reach here after
        // getEquipmentContainerInventory returned a grid for the same slot.
        ItemStack stack = equipment.get(slotType).getItem().getItem().getStack();
        if (slotType == EquipmentSlotType.TACTICAL_RIG) {
            RigUtils.saveInventory(stack, inv, this.registryAccess());
            return;
        }
        if (slotType == EquipmentSlotType.BACKPACK) {
            saveBackpackInventory(stack, inv, this.registryAccess());
        }
    }

    private static GridInventory getBackpackInventory(ItemStack stack, int width, int height,
                                                      net.minecraft.core.HolderLookup.Provider provider) {
        GridInventory inventory = new GridInventory(width, height);
        inventory.loadNBT(getBackpackInventoryTag(stack), provider);
        return inventory;
    }

    private static CompoundTag getBackpackInventoryTag(ItemStack stack) {
        // copyTag gives a copy, so adding the empty sub-tag does not touch the stack. A backpack
        // with no stored data loads as an empty grid.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = data.copyTag();
        if (!root.contains("backpack_inventory")) {
            root.put("backpack_inventory", new CompoundTag());
        }
        return root.getCompound("backpack_inventory");
    }

    private static void saveBackpackInventory(ItemStack stack, GridInventory inventory,
                                              net.minecraft.core.HolderLookup.Provider provider) {
        // Read-modify-write of the whole custom data, so other keys on the backpack stack are
        // kept.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = data.copyTag();
        root.put("backpack_inventory", inventory.saveNBT(provider));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    // ---- Firing and reloading ----

    public void recordShotFired() {
        // The fallback counter always advances. For a real firearm the spent chamber round is
        // cleared and the next one chambered from the magazine, then clients are synced.
        this.shotsSinceReload++;
        ItemStack before = getActiveFirearmStack();
        if (before.getItem() instanceof FirearmItem gun) {
            gun.clearChamber(before);
            gun.chamberFromMag(before);
            syncEquipmentToClients();
        }
    }

    public boolean needsReload(int magazineSize) {
        ItemStack stack = getActiveFirearmStack();
        // With a FirearmItem the answer depends only on the chamber. Otherwise the shot counter is
        // compared with the size, at least 1, so a size of 0 still needs a reload after one shot.
        if (stack.getItem() instanceof FirearmItem gun) return needsReload(gun);
        return shotsSinceReload >= Math.max(1, magazineSize);
    }

    public boolean canFireActiveWeapon() {
        ItemStack stack = getActiveFirearmStack();
        return stack.getItem() instanceof FirearmItem gun
            && gun.hasRequiredParts(stack)
            && gun.hasChamberRound(stack);
    }

    public boolean needsReload(FirearmItem gun) {
        ItemStack stack = getActiveFirearmStack();
        if (stack.isEmpty()) return false;
        return !gun.hasChamberRound(stack);
    }

    public boolean canReloadActiveWeapon(FirearmItem gun) {
        ItemStack stack = getActiveFirearmStack();
        if (stack.isEmpty()) return false;
        if (!gun.hasRequiredParts(stack)) return false;
        // Checks in order: chambering from a loaded magazine, swapping in a spare magazine, then
        // topping up a magazine that is not full with loose rounds of any candidate type. Example:
        // 30 of 30 loaded and chambered with no spare gives false.
        if (!gun.hasChamberRound(stack) && gun.getMagazineAmmo(stack) > 0) return true;
        if (hasSpareMagazine(gun)) return true;
        if (gun.getMagazineAmmo(stack) >= gun.getMaxMagazine(stack)) return false;
        for (AmmoCandidate candidate : reloadCandidatesFor(gun)) {
            if (countLooseAmmo(candidate.item()) > 0) return true;
        }
        return false;
    }

    public boolean isReloading() {
        // The client has no countdown and reads the synced flag. The server reads its own counter.
        return this.level().isClientSide
            ? this.entityData.get(DATA_RELOADING)
            : this.reloadTicksRemaining > 0;
    }

    private void syncReloadingState() {
        boolean reloading = this.reloadTicksRemaining > 0;
        if (this.entityData.get(DATA_RELOADING) != reloading) {
            this.entityData.set(DATA_RELOADING, reloading);
        }
    }

    public int getReloadTicksRemaining() { return reloadTicksRemaining; }

    public void startReload(int ticks) {
        this.shotsSinceReload = 0;
        // At least 1 tick, so a zero or negative request still finishes on the next countdown
        // step.
        this.reloadTicksRemaining = Math.max(1, ticks);
        syncReloadingState();
    }

    public void startReload(FirearmItem gun, int ticks) {
        startReload(ticks);
    }

    /**
     * The reload happens on the step that takes the counter from 1 to 0, and the synced flag is
     * then turned off.
     */
    public void tickReloadCountdown() {
        if (reloadTicksRemaining > 0) {
            reloadTicksRemaining--;
            if (reloadTicksRemaining == 0) {
                if (getActiveFirearmStack().getItem() instanceof FirearmItem gun) {
                    reloadActiveWeapon(gun);
                }
            }
            syncReloadingState();
        }
    }

    private void reloadActiveWeapon(FirearmItem gun) {
        ItemStack stack = getActiveFirearmStack();
        if (stack.isEmpty()) return;
        // Pump and bolt-fed guns of these types take one loose round per reload cycle instead of
        // filling the magazine at once.
        boolean loadsLooseOneAtATime = gun instanceof MP133Item
            || gun instanceof MosinItem
            || gun instanceof SKSItem;
        // Example: max 30 with 12 loaded gives 18. With an empty chamber and an empty magazine,
        // needed is raised to at least the full capacity.
        int needed = Math.max(0, gun.getMaxMagazine(stack) - gun.getMagazineAmmo(stack));
        if (!gun.hasChamberRound(stack) && gun.isMagazineEmpty(stack)) {
            needed = Math.max(needed, gun.getMaxMagazine(stack));
        }
        // A full magazine with an empty chamber only needs a round chambered.
        if (needed <= 0 && !gun.hasChamberRound(stack)) {
            gun.chamberFromMag(stack);
            syncEquipmentToClients();
            return;
        }
        if (needed <= 0 && gun.hasChamberRound(stack)) {
            return;
        }

        // A spare magazine is preferred over loose rounds and finishes the reload by itself.
        if (tryReloadFromSpareMagazine(stack, gun)) {
            return;
        }

        AmmoCandidate[] candidates = reloadCandidatesFor(gun);
        if (candidates.length == 0) {
            if (!gun.hasChamberRound(stack)) gun.chamberFromMag(stack);
            return;
        }

        ArrayList<String> rounds = new ArrayList<>(gun.getMagazineRounds(stack));
        // Example: an MP133 needing 4 loads 1 round this cycle. An AK needing 18 tries for all 18.
        // The floor of 1 means at least one round is always attempted.
        int remaining = Math.max(1, loadsLooseOneAtATime ? Math.min(1, needed) : needed);
        // Candidates are tried in listed order, so the first ammo type in a caliber's list is used
        // up before the next.
        for (AmmoCandidate candidate : candidates) {
            while (remaining > 0 && takeLooseAmmo(candidate.item(), 1) > 0) {
                rounds.add(candidate.key());
                remaining--;
            }
            if (remaining <= 0) break;
        }

        if (!rounds.equals(gun.getMagazineRounds(stack))) {
            gun.setMagazineRounds(stack, rounds);
        }
        if (!gun.hasChamberRound(stack)) {
            gun.chamberFromMag(stack);
        }
        syncEquipmentToClients();
    }

    private boolean hasSpareMagazine(FirearmItem gun) {
        return findBestSpareMagazine(gun) != null;
    }

    /**
     * Records the old magazine and its rounds, moves the spare's rounds and item onto the gun,
     * removes the spare from storage, and then stores the old magazine. Removing the spare first
     * frees its space for the old magazine.
     */
    private boolean tryReloadFromSpareMagazine(ItemStack weaponStack, FirearmItem gun) {
        SpareMagazine spare = findBestSpareMagazine(gun);
        if (spare == null) return false;

        boolean hadMagazine = gun.hasMagazineLoaded(weaponStack);
        net.minecraft.world.item.Item oldMagazineItem = gun.getLoadedMagazineItem(weaponStack);
        java.util.List<String> oldRounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));

        gun.setMagazineRounds(weaponStack,
            new ArrayList<>(M9A3Mag17Item.getRounds(spare.stack())));
        gun.setLoadedMagazineItem(weaponStack, spare.stack().getItem());
        gun.setMagazineLoaded(weaponStack, true);
        spare.remove();

        if (hadMagazine && oldMagazineItem != null) {
            storeOldMagazine(oldMagazineItem, oldRounds);
        }
        if (!gun.hasChamberRound(weaponStack)) {
            gun.chamberFromMag(weaponStack);
        }
        syncEquipmentToClients();
        return true;
    }

    @Nullable
    private SpareMagazine findBestSpareMagazine(FirearmItem gun) {
        if (gun.getMagazineItem() == null) return null;
        SpareMagazine best = null;
        best = bestSpareMagazineInContainer(EquipmentSlotType.TACTICAL_RIG, gun, best);
        best = bestSpareMagazineInPockets(gun, best);
        best = bestSpareMagazineInContainer(EquipmentSlotType.BACKPACK, gun, best);
        return best;
    }

    @Nullable
    private SpareMagazine bestSpareMagazineInPockets(FirearmItem gun,
                                                     @Nullable SpareMagazine currentBest) {
        SpareMagazine best = currentBest;
        int bestAmmo = best == null ? 0 : M9A3Mag17Item.getAmmo(best.stack());
        for (int i = 0; i < POCKET_SLOTS; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item == null) continue;
            ItemStack stack = item.getItem().getStack();
            if (!gun.isCompatibleMagazine(stack)) continue;

            int ammo = M9A3Mag17Item.getAmmo(stack);
            if (ammo > bestAmmo) {
                int slot = i;
                bestAmmo = ammo;
                // The pocket index is captured so the spare is removed only if
                // tryReloadFromSpareMagazine actually uses it.
                best = new SpareMagazine(stack, () -> pockets.setItem(slot, null));
            }
        }
        return best;
    }

    @Nullable
    private SpareMagazine bestSpareMagazineInContainer(
        EquipmentSlotType slotType,
        FirearmItem gun,
        @Nullable SpareMagazine currentBest
    ) {
        GridInventory inv = getEquipmentContainerInventory(slotType);
        if (inv == null) return currentBest;
        SpareMagazine best = currentBest;
        int bestAmmo = best == null ? 0 : M9A3Mag17Item.getAmmo(best.stack());
        for (PlacedItem item : inv.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (!gun.isCompatibleMagazine(stack)) continue;
            int ammo = M9A3Mag17Item.getAmmo(stack);
            if (ammo > bestAmmo) {
                bestAmmo = ammo;
                PlacedItem fitem = item;
                // The closure keeps the same working grid, so removing and saving later writes
                // back the state this search saw.
                best = new SpareMagazine(stack, () -> {
                    inv.removeItem(fitem);
                    saveEquipmentContainerInventory(slotType, inv);
                });
            }
        }
        return best;
    }

    private void storeOldMagazine(net.minecraft.world.item.Item magItem,
                                  java.util.List<String> oldRounds) {
        if (magItem == null) return;
        // The old magazine is rebuilt as a new stack with its saved rounds and goes through the
        // normal store path. If nothing has room, it is not kept.
        ItemStack oldMag = new ItemStack(magItem);
        M9A3Mag17Item.setRounds(oldMag, oldRounds);
        tryStoreOrEquip(oldMag);
    }

    private interface LayoutFit {
        boolean fits(int x, int y, int w, int h);
    }

    private record SpareMagazine(ItemStack stack, Runnable remove) {}
    /**
     * The key is the round identifier added to the magazine's round list when this ammo item is
     * loaded.
     */
    private record AmmoCandidate(net.minecraft.world.item.Item item, String key) {}

    private AmmoCandidate[] reloadCandidatesFor(FirearmItem gun) {
        // Chosen by caliber string. Any caliber not listed falls to the 9x19 set. Example:
        // "12x70mm" tries buckshot before slugs.
        return switch (gun.getCaliber()) {
            case "12x70mm" -> new AmmoCandidate[] {
                new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_BUCKSHOT.get(), "syvilor:12x70_buckshot"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_12X70_LEAD_SLUG.get(), "syvilor:12x70_lead_slug")
            };
            case "7.62x39mm" -> new AmmoCandidate[] {
                new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_PS.get(), "syvilor:7_62x39_ps"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_BP.get(), "syvilor:7_62x39_bp"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_FMJ.get(), "syvilor:7_62x39_fmj"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_HP.get(), "syvilor:7_62x39_hp"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_PP.get(), "syvilor:7_62x39_pp"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X39_T45M.get(), "syvilor:7_62x39_t45m")
            };
            case "5.45x39mm" -> new AmmoCandidate[] {
                new AmmoCandidate(syvilor.items.ModItems.AMMO_5_45X39_PS.get(), "syvilor:5_45x39_ps"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_5_45X39_BP.get(), "syvilor:5_45x39_bp"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_5_45X39_FMJ.get(), "syvilor:5_45x39_fmj"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_5_45X39_PP.get(), "syvilor:5_45x39_pp"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_5_45X39_BT.get(), "syvilor:5_45x39_bt")
            };
            case ".366 TKM" -> new AmmoCandidate[] {
                new AmmoCandidate(syvilor.items.ModItems.AMMO_366_TKM_FMJ.get(), "syvilor:366_tkm_fmj"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_366_TKM_GEKSA.get(), "syvilor:366_tkm_geksa"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_366_TKM_EKO.get(), "syvilor:366_tkm_eko"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_366_TKM_AP_M.get(), "syvilor:366_tkm_ap_m")
            };
            case "7.62x54mmR" -> new AmmoCandidate[] {
                new AmmoCandidate(syvilor.items.ModItems.AMMO_7_62X54R_LPS.get(), "syvilor:7_62x54r_lps")
            };
            default -> new AmmoCandidate[] {
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_PST.get(), "syvilor:9x19_pst_gzh"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_M882.get(), "syvilor:9x19_m882"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_PSO.get(), "syvilor:9x19_pso_gzh"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_LUGER_CCI.get(), "syvilor:9x19_luger_cci"),
                new AmmoCandidate(syvilor.items.ModItems.AMMO_9X19_GREEN_TRACER.get(), "syvilor:9x19_green_tracer")
            };
        };
    }

    private int takeLooseAmmo(net.minecraft.world.item.Item ammoType, int needed) {
        if (needed <= 0) return 0;
        // Draws from the pockets, then the rig, then the backpack, asking each later source only
        // for what is still missing. Returns the count actually taken, which can be less than
        // requested.
        int taken = takeLooseAmmoFromPockets(ammoType, needed);
        if (taken < needed) {
            taken += takeLooseAmmoFromContainer(EquipmentSlotType.TACTICAL_RIG, ammoType, needed - taken);
        }
        if (taken < needed) {
            taken += takeLooseAmmoFromContainer(EquipmentSlotType.BACKPACK, ammoType, needed - taken);
        }
        return taken;
    }

    private int countLooseAmmo(net.minecraft.world.item.Item ammoType) {
        int count = 0;
        for (int i = 0; i < POCKET_SLOTS; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item != null && item.getItem().getStack().is(ammoType)) {
                count += item.getItem().getStack().getCount();
            }
        }
        count += countLooseAmmoInContainer(EquipmentSlotType.TACTICAL_RIG, ammoType);
        count += countLooseAmmoInContainer(EquipmentSlotType.BACKPACK, ammoType);
        return count;
    }

    private int countLooseAmmoInContainer(EquipmentSlotType slotType, net.minecraft.world.item.Item ammoType) {
        GridInventory inv = getEquipmentContainerInventory(slotType);
        if (inv == null) return 0;
        int count = 0;
        for (PlacedItem item : inv.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (stack.is(ammoType)) count += stack.getCount();
        }
        return count;
    }

    private int takeLooseAmmoFromPockets(net.minecraft.world.item.Item ammoType, int needed) {
        int taken = 0;
        // Stacks shrink in place, and a pocket whose stack reaches zero is cleared.
        for (int i = 0; i < POCKET_SLOTS && taken < needed; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item == null) continue;
            ItemStack stack = item.getItem().getStack();
            if (!stack.is(ammoType)) continue;
            int toTake = Math.min(needed - taken, stack.getCount());
            stack.shrink(toTake);
            taken += toTake;
            if (stack.isEmpty()) pockets.removeItem(i);
        }
        return taken;
    }

    private int takeLooseAmmoFromContainer(EquipmentSlotType slotType,
                                           net.minecraft.world.item.Item ammoType, int needed) {
        GridInventory inv = getEquipmentContainerInventory(slotType);
        if (inv == null) return 0;
        int taken = 0;
        // Iterates a copy, because removing emptied stacks from the grid during the loop would
        // change the list being read.
        for (PlacedItem item : java.util.List.copyOf(inv.getItems())) {
            if (taken >= needed) break;
            ItemStack stack = item.getItem().getStack();
            if (!stack.is(ammoType)) continue;
            int toTake = Math.min(needed - taken, stack.getCount());
            stack.shrink(toTake);
            taken += toTake;
            if (stack.isEmpty()) inv.removeItem(item);
        }
        // The grid is written back once, and only if something was taken.
        if (taken > 0) saveEquipmentContainerInventory(slotType, inv);
        return taken;
    }

    public void alertThreat(Vec3 threatPos) {
        // Any threat ends a running standoff, which also marks that player as settled.
        endStandoff();
        blackboard.rememberThreat(
            threatPos,
            syvilor.entity.ai.ScavAiConfig.get().perception.coverAlarmDuration
        );
    }

    public void panicFromExplosion(Vec3 blastPos) {
        alertThreat(blastPos);
        // A blast alerts the squad to the position without giving them a target.
        alertNearbySquad(blastPos, null);
    }

    public int getThreatEventId() { return blackboard.getThreatEventId(); }

    public boolean hasCoverAlarm() { return blackboard.threat.isActive(); }
    public void clearCoverAlarm() { blackboard.threat.clearTimer(); }

    public void hearGunshot(Vec3 origin) {
        // A shot heard within 6 blocks of the standoff player ends the standoff, so the scav
        // treats the player as having fired.
        if (standoffTicks > 0 && standoffPlayerId != null) {
            LivingEntity target = getTarget();
            if (target != null
                && standoffPlayerId.equals(target.getUUID())
                && target.distanceToSqr(origin) <= STANDOFF_SHOT_FROM_TARGET_RADIUS_SQR) {
                endStandoff();
            }
        }
        if (getTarget() != null) return;
        investigatingGunshot = true;
        int duration = syvilor.entity.ai.ScavAiConfig.get().perception.gunshotDuration;
        // Example: with a positive hear radius, a shot 40 blocks away gives 320 ticks of suspicion
        // if that is longer than the configured duration.
        if (gunshotHearRadius() > 0.0D) {
            double dist = Math.sqrt(this.distanceToSqr(origin.x, origin.y, origin.z));
            duration = Math.max(duration, (int) (dist * 8.0D));
        }
        blackboard.rememberSuspicious(origin, duration, 0);
    }

    public void hearFootstep(Vec3 origin) {
        // Footsteps never override a target or a running investigation.
        if (getTarget() != null || isInvestigating()) return;
        investigatingGunshot = false;
        int duration = syvilor.entity.ai.ScavAiConfig.get().perception.footstepDuration;
        // A third of the duration, clamped to 5–20 ticks. Example: 90 gives 20, and 12 gives 5.
        int lookTicks = Math.min(20, Math.max(5, duration / 3));
        blackboard.rememberSuspicious(origin, duration, lookTicks);
    }

    public boolean isSuspicious() { return blackboard.suspicious.isActive(); }
    public boolean isInvestigating() { return blackboard.isInvestigating(); }
    public boolean isInvestigatingGunshot() { return investigatingGunshot && isInvestigating(); }
    @Nullable public Vec3 getSuspiciousPos() { return blackboard.suspicious.getPos(); }
    @Nullable public Vec3 getLastThreatPos() { return blackboard.threat.getPos(); }

    public void rememberLastKnownTargetPos(Vec3 pos) {
        blackboard.rememberLostContact(
            pos,
            syvilor.entity.ai.ScavAiConfig.get().perception.lostContactDuration
        );
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        LivingEntity previous = getTarget();
        // Dropping a target that is still alive records where it was for the lost-contact search.
        // A target that died leaves no such memory.
        if (target == null && previous != null && previous.isAlive()) {
            rememberLastKnownTargetPos(previous.position());
        } else if (target != null) {
            blackboard.lostContact.clearTimer();
            investigatingGunshot = false;
        }
        super.setTarget(target);
        // Acquiring a player may start a standoff right away, before the next AI tick.
        if (target instanceof Player player) {
            tryBeginPmcStandoff(player);
        }
    }

    public boolean isLostContact() { return blackboard.lostContact.isActive(); }
    @Nullable public Vec3 getLastKnownTargetPos() { return blackboard.lostContact.getPos(); }
    @Nullable public Vec3 getPatrolAnchor() { return patrolAnchor; }

    public boolean isHoldingFire() {
        return standoffTicks > 0;
    }

    private void updatePmcStandoff() {
        if (isBoss()) return;
        LivingEntity target = getTarget();
        if (!(target instanceof Player player) || !player.isAlive()
            || player.isSpectator() || player.isCreative()) {
            // A non-player, dead, spectator or creative target resets the standoff without calling
            // endStandoff, so the player is not marked as settled.
            standoffTicks = 0;
            standoffPlayerId = null;
            return;
        }

        UUID playerId = player.getUUID();
        if (standoffTicks > 0) {
            if (!playerId.equals(standoffPlayerId)) {
                endStandoff();
                return;
            }
            // A player who walks 22 blocks or more away is let go: the standoff ends and the
            // target is dropped.
            if (this.distanceTo(player) >= STANDOFF_LEAVE_DISTANCE) {
                endStandoff();
                setTarget(null);
                return;
            }
            standoffTicks--;
            if (standoffTicks <= 0) {
                endStandoff();
                return;
            }
            // Example: a 140-tick window with 45-tick shouts gives the opening shout plus shouts
            // after 45, 90 and 135 ticks, and the standoff ends at 140.
            standoffShoutTicks--;
            if (standoffShoutTicks <= 0) {
                shoutGetOut();
                standoffShoutTicks = STANDOFF_SHOUT_INTERVAL;
            }
            return;
        }

        tryBeginPmcStandoff(player);
    }

    private void tryBeginPmcStandoff(Player player) {
        if (isBoss() || standoffTicks > 0 || !this.isAlive()) return;
        if (!player.isAlive() || player.isSpectator() || player.isCreative()) return;
        UUID playerId = player.getUUID();
        // A settled player, an active threat alarm, or any other scav or player nearby prevents a
        // standoff.
        if (standoffSettled.contains(playerId) || hasCoverAlarm() || !isOneOnOneWith(player)) return;

        standoffPlayerId = playerId;
        standoffTicks = STANDOFF_WINDOW_TICKS;
        standoffShoutTicks = STANDOFF_SHOUT_INTERVAL;
        shoutGetOut();
    }

    private void endStandoff() {
        if (standoffPlayerId != null) {
            // Settling the player here is what makes each player get only one standoff.
            standoffSettled.add(standoffPlayerId);
        }
        standoffPlayerId = null;
        standoffTicks = 0;
        standoffShoutTicks = 0;
    }

    private void shoutGetOut() {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        PositionalAudio.playPositional(
            serverLevel,
            this.position(),
            ModSounds.PMC_GET_OUT.get(),
            SoundSource.HOSTILE,
            null,
            1.0f,
            0.95f + this.random.nextFloat() * 0.10f,
            40.0
        );
    }

    /**
     * Another living scav of any subclass, or another living player who is not a spectator or in
     * creative, inside the inflated box means the scav is not alone with this player.
     */
    private boolean isOneOnOneWith(Player player) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return false;
        AABB area = this.getBoundingBox().inflate(STANDOFF_ALONE_RADIUS);
        for (ScavEntity other : serverLevel.getEntitiesOfClass(ScavEntity.class, area)) {
            if (other != this && other.isAlive()) return false;
        }
        for (Player other : serverLevel.getEntitiesOfClass(Player.class, area)) {
            if (other != player && other.isAlive() && !other.isSpectator() && !other.isCreative()) {
                return false;
            }
        }
        return true;
    }

    // ---- Dialogue: contact callout and idle chatter ----

    /**
     * Plays a "contact" line the first server tick a living target is acquired,
     * then alerts the nearby squad after a short reaction delay. Damage-triggered
     * alerts are handled by applyBodyPartDamage() at hit time instead.
     */
    private void updateContactCallout() {
        boolean hasTarget = getTarget() != null && getTarget().isAlive();
        // The callout is skipped during a standoff, but hadTarget is still updated below, so the
        // callout does not play later when the standoff ends.
        if (hasTarget && !hadTarget && !isHoldingFire() && this.level() instanceof ServerLevel serverLevel) {
            PositionalAudio.playPositional(
                serverLevel, this.position(),
                ModSounds.SCAV_CONTACT.get(), SoundSource.HOSTILE,
                null, 1.0f, 0.9f + this.random.nextFloat() * 0.2f, 40.0
            );
            // The squad alert follows 4 to 10 ticks after the callout. The first relay waits 40 to
            // 80 ticks.
            contactReactionTicks = 4 + this.random.nextInt(7);
            targetRelayCooldown = TARGET_RELAY_MIN_TICKS
                + this.random.nextInt(TARGET_RELAY_MAX_TICKS - TARGET_RELAY_MIN_TICKS + 1);
        }
        hadTarget = hasTarget;
    }

    private void updateTargetRelay() {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            targetRelayCooldown = 0;
            return;
        }
        // During a standoff the cooldown keeps being re-rolled, so no relay goes out until the
        // scav may fire.
        if (isHoldingFire()) {
            targetRelayCooldown = TARGET_RELAY_MIN_TICKS
                + this.random.nextInt(TARGET_RELAY_MAX_TICKS - TARGET_RELAY_MIN_TICKS + 1);
            return;
        }
        if (targetRelayCooldown > 0) {
            targetRelayCooldown--;
            return;
        }
        // The relay needs current line of sight. Either way the cooldown is re-rolled, so a
        // blocked scav tries again later.
        if (this.level() instanceof ServerLevel serverLevel && this.hasLineOfSight(target)) {
            PositionalAudio.playPositional(
                serverLevel, this.position(),
                ModSounds.SCAV_CONTACT.get(), SoundSource.HOSTILE,
                null, 0.65f, 0.95f + this.random.nextFloat() * 0.15f, 28.0
            );
            alertNearbySquadToTarget(target);
        }
        targetRelayCooldown = TARGET_RELAY_MIN_TICKS
            + this.random.nextInt(TARGET_RELAY_MAX_TICKS - TARGET_RELAY_MIN_TICKS + 1);
    }

    private void updateContactReaction() {
        if (contactReactionTicks <= 0) return;
        contactReactionTicks--;
        // Fires once, on the tick the countdown reaches zero.
        if (contactReactionTicks > 0) return;
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        alertNearbySquadToTarget(target);
    }

    private void alertNearbySquadToTarget(LivingEntity attacker) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        AABB area = this.getBoundingBox().inflate(syvilor.entity.ai.ScavAiConfig.get().squad.alertRadius);
        for (ScavEntity other : serverLevel.getEntitiesOfClass(ScavEntity.class, area)) {
            if (other == this || !other.isAlive()) continue;
            // Squad mates that already have a target keep it, but every one gets the attacker's
            // position as a lost-contact memory.
            if (other.getTarget() == null) other.setTarget(attacker);
            other.blackboard.rememberLostContact(
                attacker.position(),
                syvilor.entity.ai.ScavAiConfig.get().perception.lostContactDuration
            );
        }
    }

    // ---- Flinch: starts a hit pulse ----

    /** Begins the damage flinch pulse. */
    public void triggerFlinch() {
        flinchTicks = FLINCH_DURATION;
    }

    public boolean isFlinching() { return flinchTicks > 0; }

    private void updateIdleChatter() {
        if (idleChatterCooldown > 0) {
            idleChatterCooldown--;
            return;
        }
        if (getTarget() == null && !hasCoverAlarm() && this.level() instanceof ServerLevel serverLevel) {
            // Idle chatter needs at least one other idle scav within 8 blocks. Without one the
            // cooldown stays at zero and the check repeats each tick.
            boolean hasIdleNeighbor = !serverLevel.getEntitiesOfClass(
                ScavEntity.class,
                this.getBoundingBox().inflate(8.0),
                other -> other != this && other.isAlive() && other.getTarget() == null && !other.hasCoverAlarm()
            ).isEmpty();
            if (!hasIdleNeighbor) return;
            PositionalAudio.playPositional(
                serverLevel, this.position(),
                ModSounds.SCAV_IDLE_CHATTER.get(), SoundSource.NEUTRAL,
                null, 1.0f, 0.9f + this.random.nextFloat() * 0.2f, 16.0
            );
            // After a line, chatter waits 400 to 799 ticks.
            idleChatterCooldown = 400 + this.random.nextInt(400);
        }
    }

    private void updateIdleSing() {
        if (idleSingCooldown > 0) {
            idleSingCooldown--;
            return;
        }
        if (getTarget() == null && !hasCoverAlarm() && this.level() instanceof ServerLevel serverLevel) {
            PositionalAudio.playPositional(
                serverLevel, this.position(),
                ModSounds.SCAV_SING.get(), SoundSource.NEUTRAL,
                null, 1.0f, 0.95f + this.random.nextFloat() * 0.10f, 16.0
            );
            // Singing needs no audience and waits 2400 to 5999 ticks between lines.
            idleSingCooldown = 2400 + this.random.nextInt(3600);
        }
    }

    private void updateSprintState() {
        // Damaged legs rule out sprinting. Otherwise an alarm, a gunshot investigation or a live
        // target makes the scav sprint.
        boolean shouldSprint = !isBothLegsDestroyed()
            && !isLegFractured()
            && (hasCoverAlarm()
            || isInvestigatingGunshot()
            || (getTarget() != null && getTarget().isAlive()));
        if (shouldSprint == isSprinting()) return;

        setSprinting(shouldSprint);
        net.minecraft.world.entity.ai.attributes.AttributeInstance speed =
            this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;

        // The modifier is removed before being re-added, so at most one sprint modifier is ever
        // present under this id.
        speed.removeModifier(SPRINT_SPEED_MODIFIER_ID);
        if (shouldSprint) {
            speed.addTransientModifier(new AttributeModifier(
                SPRINT_SPEED_MODIFIER_ID,
                SPRINT_SPEED_BONUS,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }
    }

    /** Alerts nearby scavs to a threat position and, if given, targets them on the attacker. */
    private void alertNearbySquad(Vec3 threatPos, @Nullable LivingEntity attacker) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        AABB area = this.getBoundingBox().inflate(syvilor.entity.ai.ScavAiConfig.get().squad.alertRadius);
        for (ScavEntity other : serverLevel.getEntitiesOfClass(ScavEntity.class, area)) {
            if (other == this || !other.isAlive()) continue;
            other.alertThreat(threatPos);
            // Unlike the target relay, this also raises each mate's threat alarm, and it hands
            // over the attacker only to mates with no target.
            if (attacker != null && attacker.isAlive() && other.getTarget() == null) {
                other.setTarget(attacker);
            }
        }
    }

    // ---- BodyPart HP ----

    public BodyPartHpData getBodyParts() { return bodyParts; }
    /**
     * True during both self-inflicted hurt calls in applyBodyPartDamage and tickBleeding, so
     * damage handlers can skip them.
     */
    public boolean isApplyingBodyPartKill() {
        return applyingBodyPartKill || applyingBodyPartFeedback;
    }

    /**
     * Each overload below passes on its arguments and fills the rest with zero, false or null,
     * ending in the full version.
     */
    public float applyBodyPartDamage(BodyPart part, float damage) {
        return applyBodyPartDamage(part, damage, null, null);
    }

    public float applyBodyPartDamage(BodyPart part, float damage, @Nullable Vec3 threatPos) {
        return applyBodyPartDamage(part, damage, threatPos, null);
    }

    public float applyBodyPartDamage(BodyPart part, float damage,
                                     @Nullable Vec3 threatPos,
                                     @Nullable LivingEntity attacker) {
        return applyBodyPartDamage(part, damage, threatPos, attacker, 0.0F);
    }

    public float applyBodyPartDamage(BodyPart part, float damage,
                                     @Nullable Vec3 threatPos,
                                     @Nullable LivingEntity attacker,
                                     float penetration) {
        return applyBodyPartDamage(part, damage, threatPos, attacker, penetration, 0.0F);
    }

    public float applyBodyPartDamage(BodyPart part, float damage,
                                     @Nullable Vec3 threatPos,
                                     @Nullable LivingEntity attacker,
                                     float penetration,
                                     float bleedChanceModifier) {
        return applyBodyPartDamage(part, damage, threatPos, attacker, penetration, bleedChanceModifier, 0.0F);
    }

    public float applyBodyPartDamage(BodyPart part, float damage,
                                     @Nullable Vec3 threatPos,
                                     @Nullable LivingEntity attacker,
                                     float penetration,
                                     float bleedChanceModifier,
                                     float heavyBleedChanceModifier) {
        return applyBodyPartDamage(part, damage, threatPos, attacker, penetration,
            bleedChanceModifier, heavyBleedChanceModifier, 0.0F);
    }

    public float applyBodyPartDamage(BodyPart part, float damage,
                                     @Nullable Vec3 threatPos,
                                     @Nullable LivingEntity attacker,
                                     float penetration,
                                     float bleedChanceModifier,
                                     float heavyBleedChanceModifier,
                                     float armorDamageModifier) {
        return applyBodyPartDamage(part, damage, threatPos, attacker, penetration,
            bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier, 0.0F, 0.0F, 0.0F);
    }

    public float applyBodyPartDamage(BodyPart part, float damage,
                                     @Nullable Vec3 threatPos,
                                     @Nullable LivingEntity attacker,
                                     float penetration,
                                     float bleedChanceModifier,
                                     float heavyBleedChanceModifier,
                                     float armorDamageModifier,
                                     float ricochetModifier,
                                     float fragmentChance,
                                     float fragmentDamageMultiplier) {
        return applyBodyPartDamage(part, damage, threatPos, attacker, penetration,
            bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier,
            ricochetModifier, fragmentChance, fragmentDamageMultiplier, false);
    }

    public float applyBodyPartDamage(BodyPart part, float damage,
                                     @Nullable Vec3 threatPos,
                                     @Nullable LivingEntity attacker,
                                     float penetration,
                                     float bleedChanceModifier,
                                     float heavyBleedChanceModifier,
                                     float armorDamageModifier,
                                     float ricochetModifier,
                                     float fragmentChance,
                                     float fragmentDamageMultiplier,
                                     boolean meleeStrike) {
        return applyBodyPartDamage(part, damage, threatPos, attacker, penetration,
            bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier,
            ricochetModifier, fragmentChance, fragmentDamageMultiplier, meleeStrike, null);
    }

    public float applyBodyPartDamage(BodyPart part, float damage,
                                     @Nullable Vec3 threatPos,
                                     @Nullable LivingEntity attacker,
                                     float penetration,
                                     float bleedChanceModifier,
                                     float heavyBleedChanceModifier,
                                     float armorDamageModifier,
                                     float ricochetModifier,
                                     float fragmentChance,
                                     float fragmentDamageMultiplier,
                                     boolean meleeStrike,
                                     @Nullable net.minecraft.world.item.Item round) {
        // Nothing is applied during the kill hurt call or once the entity is dying, which keeps
        // the kill from recursing.
        if (applyingBodyPartKill || this.isDeadOrDying()) return 0.0F;

        this.triggerFlinch();
        endStandoff();
        // Static, so the last hit part is shared by all scavs and overwritten by each hit.
        BodyPartsHandler.lastHitBodyPart = part;
        if (threatPos != null) {
            this.alertThreat(threatPos);
            this.alertNearbySquad(threatPos, attacker);
        }

        EquipmentSlotType armorSlotType = resolveArmorSlotType(part);
        // A head hit with no usable headwear becomes the head's full max HP, before the part's own
        // scaling below.
        boolean unarmoredHeadshot = part == BodyPart.HEAD && !hasUsableArmor(armorSlotType);
        boolean faceHit = part == BodyPart.HEAD && ArmorUtil.isFaceHit(this, threatPos);
        float armoredDamage = ArmorUtil.applyArmorReduction(
            part,
            damage,
            penetration,
            this.getEquipmentSlot(armorSlotType),
            faceHit,
            armorDamageModifier,
            ricochetModifier,
            this.random,
            null,
            round
        );
        // The hit counts as penetrating when armor removed nothing. Only penetrating hits can
        // throw fragments.
        boolean penetrated = armoredDamage >= damage;
        // Face hits take half of the armor-reduced damage.
        damage = faceHit ? armoredDamage * 0.5F
            : unarmoredHeadshot ? bodyParts.getMax(BodyPart.HEAD) : armoredDamage;

        DamageOverflow.apply(bodyParts, part, part.scaleIncomingDamage(damage));
        BleedTable.maybeStartBleed(
            bodyParts,
            part,
            damage,
            this.random,
            bleedChanceModifier,
            heavyBleedChanceModifier
        );
        if (!bodyParts.isFractured(part)) {
            // No second fracture roll on a part that is already fractured. Melee and gunfire use
            // different fracture rolls.
            boolean fractured = meleeStrike
                ? FractureChance.rollMeleeFracture(part, damage, this.random)
                : FractureChance.rollGunFracture(part, damage, penetration, this.random);
            if (fractured) {
                bodyParts.setFractured(part, true);
                boolean isLeg = part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
                if (this.level() instanceof ServerLevel fractureLevel) {
                    PositionalAudio.playPositional(
                        fractureLevel,
                        this.position(),
                        (isLeg ? ModSounds.LEG_BREAK : ModSounds.BONE_BREAK).get(),
                        SoundSource.HOSTILE,
                        null,
                        1.0F,
                        0.9F + this.random.nextFloat() * 0.2F,
                        24.0
                    );
                }
            }
        }
        // A fragment hits a random other part for the final damage times the multiplier, and can
        // start its own bleed.
        if (penetrated && fragmentChance > 0.0F && this.random.nextFloat() < fragmentChance) {
            BodyPart fragmentPart = BodyPart.randomOther(part, this.random);
            float fragmentDamage = damage * fragmentDamageMultiplier;
            DamageOverflow.apply(bodyParts, fragmentPart, fragmentPart.scaleIncomingDamage(fragmentDamage));
            BleedTable.maybeStartBleed(
                bodyParts,
                fragmentPart,
                fragmentDamage,
                this.random,
                bleedChanceModifier,
                heavyBleedChanceModifier
            );
        }

        float thoraxHp = bodyParts.get(BodyPart.THORAX);
        // Example: a thorax at 35 of 70 gives 0.5 × 60 = 30 vanilla health. The 0.5 floor means
        // this rewrite alone never kills.
        float vanillaHp = Math.max(0.5f,
            (thoraxHp / bodyParts.getMax(BodyPart.THORAX)) * this.getMaxHealth());
        this.setHealth(vanillaHp);

        applyingBodyPartFeedback = true;
        try {
            // A token 0.01 hurt runs vanilla's hurt reaction, with the feedback flag set so
            // handlers can ignore it. Health is set again afterwards because this call can lower
            // it.
            this.hurt(this.damageSources().generic(), 0.01f);
        } catch (Exception e) {
            LOGGER.error("ScavEntity hurt() feedback threw for {}", this, e);
        } finally {
            applyingBodyPartFeedback = false;
        }
        this.setHealth(vanillaHp);
        if (this.level() instanceof ServerLevel serverLevel) {
            PositionalAudio.playPositional(
                serverLevel,
                this.position(),
                ModSounds.PAIN_GROAN.get(),
                SoundSource.HOSTILE,
                null,
                1.0f,
                0.9f + this.random.nextFloat() * 0.2f,
                24.0
            );
        }

        // Losing the head or thorax is fatal: a genericKill of Float.MAX_VALUE is applied under
        // the kill flag so this method's own guard stops re-entry.
        if (bodyParts.get(BodyPart.HEAD) <= 0.0F || bodyParts.get(BodyPart.THORAX) <= 0.0F) {
            applyingBodyPartKill = true;
            try {
                this.hurt(this.damageSources().genericKill(), Float.MAX_VALUE);
            } finally {
                applyingBodyPartKill = false;
            }
        }

        applyLimbEffects();
        // Returns the damage after armor, face and headshot handling, before the per-part scaling
        // that DamageOverflow received.
        return damage;
    }

    private EquipmentSlotType resolveArmorSlotType(BodyPart part) {
        // Head hits use headwear. Every other part uses body armor if it is usable, else the rig
        // if usable, else the empty body-armor slot.
        if (part == BodyPart.HEAD) return EquipmentSlotType.HEADWEAR;
        if (hasUsableArmor(EquipmentSlotType.BODY_ARMOR)) return EquipmentSlotType.BODY_ARMOR;
        if (hasUsableArmor(EquipmentSlotType.TACTICAL_RIG)) return EquipmentSlotType.TACTICAL_RIG;
        return EquipmentSlotType.BODY_ARMOR;
    }

    private boolean hasUsableArmor(EquipmentSlotType slotType) {
        EquipmentSlotData slot = equipment.get(slotType);
        if (slot == null || slot.isEmpty()) return false;
        ItemStack stack = slot.getItem().getItem().getStack();
        // Armor counts only with a class above zero and durability left.
        return stack.getItem() instanceof EquipmentBaseItem armor
            && armor.getArmorClass() > 0
            && armor.getCurrentDurability(stack) > 0;
    }

    private void applyLimbEffects() {
        boolean leftGone = bodyParts.get(BodyPart.LEFT_LEG) <= 0.0F;
        boolean rightGone = bodyParts.get(BodyPart.RIGHT_LEG) <= 0.0F;
        // Destroyed legs take precedence: -30% for one, -50% for both, and the fracture slowdown
        // is removed so the two never stack.
        if (leftGone || rightGone) {
            double penalty = leftGone && rightGone ? -0.50D : -0.30D;
            SpeedModifierUtil.set(this, SpeedModifierUtil.LEG_BLACK, penalty);
            SpeedModifierUtil.remove(this, SpeedModifierUtil.LEG_FRACTURE);
        } else {
            SpeedModifierUtil.remove(this, SpeedModifierUtil.LEG_BLACK);

            // Fractured legs slow movement: -20% for one, -35% for both.
            boolean leftFx  = bodyParts.isFractured(BodyPart.LEFT_LEG);
            boolean rightFx = bodyParts.isFractured(BodyPart.RIGHT_LEG);
            if (leftFx || rightFx) {
                double fxPenalty = (leftFx && rightFx) ? -0.35D : -0.20D;
                SpeedModifierUtil.set(this, SpeedModifierUtil.LEG_FRACTURE, fxPenalty);
            } else {
                SpeedModifierUtil.remove(this, SpeedModifierUtil.LEG_FRACTURE);
            }
        }
    }

    public boolean isBothLegsDestroyed() {
        return bodyParts.get(BodyPart.LEFT_LEG) <= 0.0F
            && bodyParts.get(BodyPart.RIGHT_LEG) <= 0.0F;
    }

    public boolean isExploringLandmark() { return exploringLandmark; }
    public void setExploringLandmark(boolean v) { this.exploringLandmark = v; }

    public boolean isRightArmDestroyed() { return bodyParts.get(BodyPart.RIGHT_ARM) <= 0.0F; }

    public boolean isLeftArmDestroyed() { return bodyParts.get(BodyPart.LEFT_ARM) <= 0.0F; }

    public boolean isRightArmFractured() { return bodyParts.isFractured(BodyPart.RIGHT_ARM); }
    public boolean isLeftArmFractured() { return bodyParts.isFractured(BodyPart.LEFT_ARM); }
    public boolean isLegFractured() {
        return bodyParts.isFractured(BodyPart.LEFT_LEG) || bodyParts.isFractured(BodyPart.RIGHT_LEG);
    }

    /**
     * Continuous footstep emitter — cadence walk=8, sprint=5, crawl=14 ticks.
     * Skips while in the air outside water or while standing still.
     */
    private void tickFootstepNoise() {
        if (footstepCooldown > 0) {
            footstepCooldown--;
            return;
        }
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        if (!this.onGround() && !this.isInWater()) return;

        Vec3 delta = this.getDeltaMovement();
        double horizSqr = delta.horizontalDistanceSqr();
        // A squared horizontal speed below 1.6e-5 is under 0.004 blocks per tick. The cooldown
        // stays at zero, so the next real movement makes a step at once.
        if (horizSqr < 1.6e-5D) return; // standing still

        // Damaged legs force the slower, quieter-than-sprint crawl cadence even when the sprint
        // flag is set.
        boolean crawling = isBothLegsDestroyed() || isLegFractured();
        boolean sprinting = this.isSprinting();
        double baseRadius;
        int cadence;
        if (crawling) { baseRadius = 15.0D; cadence = 14; }
        else if (sprinting) { baseRadius = 30.0D; cadence = 5; }
        else { baseRadius = 10.0D; cadence = 8; }

        double radius = baseRadius * FootstepNoiseHandler.surfaceMultiplier(
            serverLevel, this.blockPosition().below());
        footstepCooldown = cadence;
        syvilor.entity.ai.ScavSoundAlerts.lookOnly(
            serverLevel, this.position(), radius, this);
        FootstepNoiseHandler.broadcastEarpieceFootstep(serverLevel, this, null);
    }

    private void tickBleeding() {
        if (applyingBodyPartKill || this.isDeadOrDying()) return;
        // Both counters run whether or not anything bleeds, so a new bleed may first tick sooner
        // than its full interval.
        boolean lightTick = ++lightBleedTickCounter >= 120;
        if (lightTick) lightBleedTickCounter = 0;
        boolean heavyTick = ++heavyBleedTickCounter >= 80;
        if (heavyTick) heavyBleedTickCounter = 0;

        boolean changedLight = lightTick && BleedTable.tickLight(bodyParts);
        boolean changedHeavy = heavyTick && BleedTable.tickHeavy(bodyParts);
        if (!changedLight && !changedHeavy) return;
        // Particles and the health and death updates follow only when a bleed tick actually
        // changed HP.
        BodyPartsHandler.spawnBleedTrailParticles(this, changedHeavy);

        float thoraxHp = bodyParts.get(BodyPart.THORAX);
        this.setHealth(Math.max(0.5f,
            (thoraxHp / bodyParts.getMax(BodyPart.THORAX)) * this.getMaxHealth()));

        if (bodyParts.get(BodyPart.HEAD) <= 0.0F || bodyParts.get(BodyPart.THORAX) <= 0.0F) {
            applyingBodyPartKill = true;
            try {
                this.hurt(this.damageSources().genericKill(), Float.MAX_VALUE);
            } finally {
                applyingBodyPartKill = false;
            }
        }
        applyLimbEffects();
    }

    /** Periodic cry while any leg is fractured. */
    private void tickLegFractureCry() {
        // Resetting to zero makes the first cry of a new fracture happen on the next tick, and
        // later cries every 100 ticks.
        if (applyingBodyPartKill || this.isDeadOrDying() || !isLegFractured()) {
            legFractureCryTicks = 0;
            return;
        }
        if (--legFractureCryTicks > 0) return;
        legFractureCryTicks = LEG_FRACTURE_CRY_INTERVAL;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        PositionalAudio.playPositional(
            serverLevel,
            this.position(),
            ModSounds.SCAV_LEG_BREAK_CRY.get(),
            SoundSource.HOSTILE,
            null,
            1.0F,
            0.9F + this.random.nextFloat() * 0.2F,
            24.0
        );
    }

    // ---- Geckolib ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named "movement" with zero transition ticks, so animation switches are
        // immediate.
        controllers.add(new AnimationController<>(this, "movement", 0, this::movementController));
    }

    public boolean isArmed() { return getActiveWeaponSlot() != null; }

    public boolean isArmedWithSling() {
        EquipmentSlotType active = getActiveWeaponSlot();
        // Sling and back carry both select the long-gun (sling) animation set.
        return active == EquipmentSlotType.ON_SLING || active == EquipmentSlotType.ON_BACK;
    }

    public boolean isHoldingM9A3() { return isActiveWeapon(ModItems.M9A3.get()); }
    public boolean isHoldingMP443() { return isActiveWeapon(ModItems.MP443.get()); }
    public boolean isHoldingGlock17() { return isActiveWeapon(ModItems.GLOCK17.get()); }
    public boolean isHoldingMP133() { return isActiveWeapon(ModItems.MP133.get()); }

    // ---- Server-side aim latch ----
    // Scavs pick a target point and keep shooting at it for several bursts
    // before re-acquiring.
    private Vec3 latchedAimPoint;
    private int latchedAimTargetId = -1;
    private int latchedAimBurstsLeft;
    private long latchedAimTick;

    private static final long LATCHED_AIM_MAX_HOLD_TICKS = 40L; // 2 s failsafe

    /**
     * Latches the target's bounding-box centre and reuses it until the latch expires. A latch
     * expires when none exists, the target changes, the bursts run out, or more than 40 ticks
     * pass. The target's later movement is ignored until then.
     */
    public Vec3 resolveLatchedAimPoint(LivingEntity target) {
        Vec3 desired = target.getBoundingBox().getCenter();
        long now = this.level().getGameTime();

        boolean expired = latchedAimPoint == null
            || latchedAimTargetId != target.getId()
            || latchedAimBurstsLeft <= 0
            || (now - latchedAimTick) > LATCHED_AIM_MAX_HOLD_TICKS;

        if (expired) {
            syvilor.entity.ai.ScavAiConfig.Combat c =
                syvilor.entity.ai.ScavAiConfig.get().combat;
            // Bursts are drawn from min to max inclusive. Example: min 2 and max 4 give a range of
            // 3 and 2–4 bursts. The floor of 1 keeps nextInt valid if the config is inverted.
            int range = Math.max(1, c.aimLatchBurstsMax - c.aimLatchBurstsMin + 1);
            latchedAimPoint = desired;
            latchedAimTargetId = target.getId();
            latchedAimBurstsLeft = c.aimLatchBurstsMin
                + this.getRandom().nextInt(range);
            latchedAimTick = now;
        }
        return latchedAimPoint;
    }

    /** Call once at the end of each burst. Decrements how many bursts the latched aim stays valid. */
    public void onBurstFinished() {
        // Only counts down to zero. The next resolveLatchedAimPoint call re-latches once it
        // reaches zero.
        if (latchedAimBurstsLeft > 0) latchedAimBurstsLeft--;
    }

    /** Clear the aim latch so the next acquisition re-rolls cleanly. */
    public void clearLatchedAim() {
        latchedAimPoint = null;
        latchedAimTargetId = -1;
        latchedAimBurstsLeft = 0;
    }

    public boolean isHoldingMP5() { return isActiveWeapon(ModItems.MP5.get()); }
    public boolean isHoldingVPO101() { return isActiveWeapon(ModItems.VPO_101.get()); }
    public boolean isHoldingM4A1() { return getActiveFirearmStack().getItem() instanceof M4A1Item; }
    /**
     * Covers the whole AK-pattern family listed here, including VPO-101 and the Saiga and Vityaz
     * variants.
     */
    public boolean isHoldingAKM() {
        return isActiveWeapon(ModItems.AKM.get())
            || isActiveWeapon(ModItems.AKMS.get())
            || isActiveWeapon(ModItems.VPO_136.get())
            || isActiveWeapon(ModItems.VPO_101.get())
            || isActiveWeapon(ModItems.VPO_209.get())
            || isActiveWeapon(ModItems.AK74.get())
            || isActiveWeapon(ModItems.AK74M.get())
            || isActiveWeapon(ModItems.AK103.get())
            || isActiveWeapon(ModItems.AK101.get())
            || isActiveWeapon(ModItems.AK102.get())
            || isActiveWeapon(ModItems.AK104.get())
            || isActiveWeapon(ModItems.AK105.get())
            || isActiveWeapon(ModItems.AKS_74U.get())
            || isActiveWeapon(ModItems.SAIGA9.get())
            || isActiveWeapon(ModItems.SAIGA12K.get())
            || isActiveWeapon(ModItems.VITYAZ.get());
    }
    public boolean isHoldingMosin() { return isActiveWeapon(ModItems.MOSIN.get()); }
    public boolean isHoldingSKS() {
        return isActiveWeapon(ModItems.SKS.get())
            || isActiveWeapon(ModItems.OP_SKS.get());
    }

    private boolean isActiveWeapon(net.minecraft.world.item.Item item) {
        ItemStack active = getActiveFirearmStack();
        return !active.isEmpty() && active.is(item);
    }

    private StanceType resolveStance() {
        // isBehindCover is true with no target, so a retreating scav with no target also goes
        // prone.
        if (isRetreating() && isBehindCover()) return StanceType.PRONE;
        if (this.isShiftKeyDown()) return StanceType.CROUCHING;
        return StanceType.STANDING;
    }

    private RawAnimation resolveAnimation() {
        StanceType stance = resolveStance();
        boolean moving = isAnimMoving();
        boolean armed = isArmed();
        boolean sling = isArmedWithSling();
        // Sling beats armed, which beats unarmed, in every stance. Run variants exist only when
        // standing and the scav is both moving and sprinting.
        return switch (stance) {
            case PRONE -> moving
                ? (sling ? ANIM_CRAWL_HELD_PRONE_SLING
                : armed  ? ANIM_CRAWL_HELD_PRONE : ANIM_CRAWL_PRONE)
                : (sling ? ANIM_IDLE_HELD_PRONE_SLING
                : armed  ? ANIM_IDLE_HELD_PRONE : ANIM_IDLE_PRONE);
            case CROUCHING -> moving
                ? (sling ? ANIM_WALK_HELD_CROUCH_SLING
                : armed  ? ANIM_WALK_HELD_CROUCH : ANIM_WALK_CROUCH)
                : (sling ? ANIM_IDLE_HELD_CROUCH_SLING
                : armed  ? ANIM_IDLE_HELD_CROUCH : ANIM_IDLE_CROUCH);
            default -> moving && isSprinting()
                ? (sling ? ANIM_RUN_HELD_SLING
                : armed  ? ANIM_RUN_HELD : ANIM_RUN)
                : moving
                    ? (sling ? ANIM_WALK_HELD_SLING
                    : armed  ? ANIM_WALK_HELD : ANIM_WALK)
                    : (sling ? ANIM_IDLE_HELD_SLING
                    : armed  ? ANIM_IDLE_HELD : ANIM_IDLE);
        };
    }

    private PlayState movementController(AnimationState<ScavEntity> state) {
        try {
            // Runs on the client against the client animation clock, the same clock
            // triggerFireAnim stamps.
            long ct = syvilor.client.ClientAnimClock.tick;

            // Priority order: slung clip reload, then the 4-tick fire window, then healing, then a
            // fidget, then the stance and movement animation.
            if (isReloading() && isArmedWithSling() && hasReloadClip(getActiveFirearmStack())) {
                return state.setAndContinue(ANIM_RELOAD_SLING);
            }

            if (isArmed() && (ct - fireTick) < SHOOT_ANIM_WINDOW) {
                if (isArmedWithSling()) {
                    return state.setAndContinue(fireAnimToggle ? ANIM_HELD_SLING_FIRE_B : ANIM_HELD_SLING_FIRE_A);
                }
                return state.setAndContinue(fireAnimToggle ? ANIM_HELD_HOLSTER_FIRE_B : ANIM_HELD_HOLSTER_FIRE_A);
            }

            if (isHealing()) {
                return state.setAndContinue(ANIM_HEAL);
            }

            // A fidget needs the scav to be standing still, 24 ticks since the last shot, and the
            // scheduled fidget time to have passed.
            if (!isAnimMoving() && (ct - fireTick) >= SHOOT_ANIM_WINDOW * 6
                && ct >= nextIdleActionTick) {
                scheduleNextIdleAction();
                if (isArmed()) {
                    if (isHoldingM9A3()) {
                        // With an M9A3 the two fidgets are equally likely. Other armed scavs look
                        // around 70% of the time.
                        return state.setAndContinue(Math.random() < 0.5 ? ANIM_IDLE_HEAD_LOOK_HELD : ANIM_IDLE_WEAPON_CHECK);
                    }
                    return state.setAndContinue(Math.random() < 0.7 ? ANIM_IDLE_HEAD_LOOK_HELD : ANIM_IDLE_WEAPON_CHECK);
                }
                return state.setAndContinue(ANIM_IDLE_HEAD_LOOK);
            }

            return state.setAndContinue(resolveAnimation());
        } catch (Exception e) {
            // Any error falls back to the plain idle loop so the controller always returns a
            // state.
            LOGGER.error("ScavEntity {} movementController threw", this, e);
            return state.setAndContinue(ANIM_IDLE);
        }
    }

    private void scheduleNextIdleAction() {
        // Example: a random value of 0.5 gives 240 + 120 = 360 ticks until the next fidget.
        long delay = IDLE_ACTION_MIN_INTERVAL
            + (long) (Math.random() * (IDLE_ACTION_MAX_INTERVAL - IDLE_ACTION_MIN_INTERVAL));
        this.nextIdleActionTick = syvilor.client.ClientAnimClock.tick + delay;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }

    @Override
    public double getTick(Object entity) {
        try {
            // The server uses whole entity ticks. The client adds the partial tick so animations
            // run smoothly between ticks, and falls back to whole ticks if the client is not ready
            // or the sum is not finite.
            if (!this.level().isClientSide) return this.tickCount;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc == null || mc.level == null || mc.getTimer() == null) return this.tickCount;
            double result = this.tickCount + mc.getTimer().getGameTimeDeltaPartialTick(true);
            return java.lang.Double.isFinite(result) ? result : this.tickCount;
        } catch (Exception e) {
            LOGGER.error("ScavEntity {} getTick threw", this, e);
            return this.tickCount;
        }
    }

}
