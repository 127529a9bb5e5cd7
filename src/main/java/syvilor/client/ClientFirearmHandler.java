/*
 * Turns the local player's raw key state and mouse buttons into weapon actions each client tick,
 * and shapes how the camera and weapon model move. onClientTick advances ClientAnimClock, decays
 * recoil and sway, then works through aim, breath hold, lean, wall retract, the R, T, L and B
 * chords, firing and bayonet attacks. Each action sends a packet to the server and also starts
 * local animations, sounds and HUD toasts at once. Most actions share one lock, reloadEndTick,
 * plus three check-animation end ticks, and the inventory entry points at the bottom use the same
 * lock. onCameraAngles runs per frame and adds the sway, lean, landing and recoil offsets kept in
 * the static fields to the camera angles without touching the player's real rotation.
 */
package syvilor.client;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.discovery.ClientIdentifyState;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.client.model.PlayerBoneCache;
import syvilor.client.overlay.CheckMagOverlay;
import syvilor.client.overlay.FireModeOverlay;
import syvilor.client.overlay.FriendToastOverlay;
import syvilor.client.renderer.weapon.AK74ItemRenderer;
import syvilor.client.renderer.weapon.AK74MItemRenderer;
import syvilor.client.renderer.weapon.AKMItemRenderer;
import syvilor.client.renderer.weapon.AKS74UItemRenderer;
import syvilor.client.renderer.weapon.M4A1ItemRenderer;
import syvilor.client.renderer.weapon.M9A3ItemRenderer;
import syvilor.client.renderer.weapon.MP133ItemRenderer;
import syvilor.client.renderer.weapon.MP5ItemRenderer;
import syvilor.client.renderer.weapon.MosinItemRenderer;
import syvilor.client.renderer.weapon.SKSItemRenderer;
import syvilor.client.renderer.weapon.VPO101ItemRenderer;
import syvilor.client.renderer.weapon.VPO136ItemRenderer;
import syvilor.client.search.ClientCorpseSearchState;
import syvilor.client.search.ClientSearchState;
import syvilor.client.weapon.MagazineVisualState;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.equipment.EarpieceStats;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.AKS74UItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.FiringMode;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.firearm.M9A3Item;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MP5Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.items.firearm.VPO101Item;
import syvilor.items.firearm.VPO136Item;
import syvilor.items.firearm.WeaponClass;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.items.weaponmod.PBS1SuppressorItem;
import syvilor.items.weaponmod.Rotor43SuppressorItem;
import syvilor.lean.LeanState;
import syvilor.medical.BodyPart;
import syvilor.network.firearm.CheckMagPacket;
import syvilor.network.firearm.CycleFireModePacket;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.RackSlidePacket;
import syvilor.network.firearm.ReloadPacket;
import syvilor.network.firearm.SetActiveWeaponSlotPacket;
import syvilor.network.firearm.SetAimingPacket;
import syvilor.network.firearm.SetHoldBreathPacket;
import syvilor.network.firearm.ShootPacket;
import syvilor.network.lean.SetLeanPacket;
import syvilor.network.melee.MeleeAttackPacket;
import syvilor.particle.ModParticles;
import syvilor.skill.Skill;
import syvilor.sounds.ModSounds;
import syvilor.stance.StanceType;
import syvilor.util.ArmPenaltyUtil;
import syvilor.util.EarpieceUtil;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side tick handler for firearm input.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class ClientFirearmHandler {

    /**
     * Previous-tick state of the attack and use mappings, so SINGLE and BURST fire and melee
     * strikes act only on a press edge. Both are forced false while there is no player or a screen
     * is open. A button still held when a screen closes therefore counts as a fresh press on the
     * next tick.
     */
    private static boolean wasAttackDown = false;
    private static boolean wasUseDown = false;
    /**
     * Starts 1000 ticks in the past so the first bayonet strike always passes the 12-tick spacing
     * check in onClientTick.
     */
    private static long lastMeleeTick = -1000L;
    /**
     * Tick of the last slot switch that was actually sent. weaponSwitchCooldownTicks measures the
     * per-slot delay from here, and a declined switch leaves it unchanged.
     */
    private static long lastSwitchTick = 0;
    private static final long SWITCH_COOLDOWN_TICKS = 10;
    /**
     * Latest slot requested by keys 1, 2, 3 or U. It is kept through the grenade lockout and the
     * cooldown, and cleared once handleWeaponSlotSwitch sends or drops it.
     */
    private static EquipmentSlotType pendingWeaponSwitchSlot = null;
    /**
     * Public so other classes can raise it. This file only lowers it, in handleWeaponSlotSwitch,
     * once keys 1, 2, 3 and U are all released. While it is true, a pressed slot key discards any
     * pending switch instead of queueing it.
     */
    public static boolean weaponSwitchBlockedByGrenade = false;

    /**
     * Also drives recoil recovery: camera recovery waits a few ticks after this stamp. Starting at
     * -1000 lets the first shot clear any cooldown comparison immediately.
     */
    private static long lastSentFireTick = -1000L; // only send shoot packets at firearm fire rate
    /**
     * Holster state from the previous tick, so handleHolsterHotbarSwitch reacts only when a
     * firearm first appears in the holster.
     */
    private static boolean hadHolsterFirearm = false;

    // ---- HUD state: warnings and ADS ----
    private static boolean wasAiming = false;
    /**
     * Reset to -1 when ADS ends. The elite skill windows test aimStartTick >= 0 and measure 40 or
     * 60 ticks from it, so they apply only to the opening moments of each aim.
     */
    private static long aimStartTick = -1L; // tick when ADS was entered
    private static boolean wasHoldingBreath = false;
    /**
     * Each warning flag allows one toast per occurrence. It is cleared on any tick where its
     * condition (jammed, broken, wrong ammo) no longer holds, so the next occurrence warns again.
     */
    private static boolean jamWarningShown = false;
    private static boolean prevActiveGunJammed = false;
    /**
     * Holds the Item, not the stack, so switching between two stacks of the same gun type does not
     * count as a weapon change for jam-edge detection.
     */
    private static Item prevJamCheckItem = null;   // weapon identity tracking for jam edge detection
    private static boolean brokenWarningShown = false;
    private static boolean wrongAmmoWarningShown = false;
    /**
     * Last lean state sent to the server. syncLeanIfChanged compares against it, so calling it
     * every tick sends packets only on changes.
     */
    private static LeanState prevLeanRequest = LeanState.NONE; // sync-edge for SetLeanPacket

    // ---- Check mag / reload timing ----
    private static final long CHECK_MAG_ANIM_TICKS = 70L;
    /**
     * Each check length, together with CHECK_MAG_ANIM_TICKS, becomes an end tick below. While any
     * of the three checks is running, the others, reloads and the R chords are refused.
     */
    private static final long CHECK_CHAMBER_ANIM_TICKS = 53L;
    private static final long CHECK_GUN_ANIM_TICKS = 44L;
    /**
     * Shared action lock in ClientAnimClock ticks. Reloads, unloads, Mosin and SKS bolt locks, jam
     * clearance and fire-mode animations push it forward. Firing, Ctrl+R, jam clearance and every
     * reload entry point wait until the clock reaches it, and isReloading, which blocks ADS, is
     * derived from it.
     */
    private static long reloadEndTick = -1L;
    /**
     * MP133 shell loading is a small state machine. An empty-chamber reload first sets
     * mp133ReloadEmptyPending for its intro, while a tactical reload sets mp133ReloadChaining
     * directly. While chaining, a new one-shell cycle starts each time reloadEndTick passes, and
     * any R press clears both flags.
     */
    private static boolean mp133ReloadChaining = false; // true while chaining single-shell reload cycles
    private static boolean mp133ReloadEmptyPending = false; // true during intro before chain starts
    /**
     * Local prediction of the tube count and chamber during a chain. mp133ApplyPredictedShell
     * advances it once per sent ReloadPacket, so the chain can stop when the tube is predicted
     * full without waiting for server data.
     */
    private static int mp133PredMagAmmo = 0; // predicted mag count during chain
    private static boolean mp133PredChamber = false; // predicted chamber state during chain
    /**
     * Pending SKS load-sound schedule: the tick of the next sound and how many remain. -1 and 0
     * mean nothing is scheduled.
     */
    private static long sksNextLoadSoundTick = -1L;
    private static int sksLoadSoundsRemaining = 0;
    /**
     * Tick at which the next MP133 ReloadPacket goes out, or -1 when none is due.
     * mp133PendingMaxMagazine caches the tube capacity used for that send's prediction.
     */
    private static long mp133PendingSendTick = -1L;
    private static int mp133PendingMaxMagazine = 0;
    /**
     * End ticks of the check-mag, check-chamber, combined-check and bayonet-show animations. A
     * value of -1 is always in the past, so it means idle.
     */
    private static long checkMagEndTick = -1L;
    private static long checkChamberEndTick = -1L;
    private static long checkGunEndTick = -1L;
    private static long checkShowEndTick = -1L; // bayonet show animation

    /**
     * Previous-tick GLFW states of R, T, L and B. The keys are polled directly rather than through
     * key mappings, so press and release edges are found by comparison with these.
     */
    private static boolean wasRDown = false;
    private static boolean wasTDown = false;
    private static boolean wasLDown = false;
    private static boolean wasBDown = false;
    /**
     * wasOnGround detects takeoff and landing edges. trackedFallDist sums downward speed while
     * airborne and is zeroed on every grounded tick, so it measures only the current fall.
     */
    private static boolean wasOnGround = true;
    private static float trackedFallDist = 0f;
    /**
     * Set when an R press is used by a chord (Alt+R or Ctrl+R), so releasing R does not also start
     * a plain reload. Both are cleared on the next R press edge.
     */
    private static boolean rHoldConsumedByDetach = false;
    private static boolean rHoldConsumedByRack = false;

    /**
     * Counts down by one per sent shot in BURST mode. It is zeroed on fire-mode change and on
     * every refused shot, so a failed round ends the burst.
     */
    private static int burstShotsRemaining = 0; // remaining shots in current burst

    // ---- Control recoil: pitch/yaw recovery over time ----
    private static float recoilRecoveryPitch = 0f;
    /**
     * Camera correction still owed after recoil, in degrees. Shots add to it and the recovery step
     * in onClientTick pays it back a fraction per tick.
     */
    private static float recoilRecoveryYaw = 0f;
    /**
     * Holds between shots of one automatic string so successive kicks tend to the same side. It is
     * reset to 0 when pitch recovery completes.
     */
    private static float horizBias = 0f;    // biased horizontal direction: -1..1 (sticky per trigger hold)

    /* ---- Visual Recoil (camera kick) ---- */
    // Camera recoil value that decays each tick
    public static float visualRecoilPitch = 0.0f;
    /**
     * Camera-only kick applied in onCameraAngles (pitch subtracted, yaw added) on top of the real
     * rotation change. It decays by 0.88 per tick and is clamped to ±4.5 after each decay.
     */
    public static float visualRecoilYaw = 0.0f;

    /**
     * Per-weapon sway multiplier: the weapon's larger recoil value relative
     * to a reference of 209, clamped to [0.5, 1.5].
     */
    private static final float SWAY_REFERENCE_RECOIL = 209.0f;
    private static final float SWAY_SCALE_MIN = 0.5f;
    private static final float SWAY_SCALE_MAX = 1.5f;
    /**
     * Returns 1 for a missing stack, a non-firearm or a non-positive recoil stat. Example:
     * vertical 300 and horizontal 150 gives 300 / 209 ≈ 1.44, while a largest stat of 80 gives
     * 0.38, raised to the 0.5 floor.
     */
    public static float swayScale(ItemStack firearm) {
        if (firearm == null || !(firearm.getItem() instanceof FirearmItem gun)) return 1.0f;
        float recoil = Math.max(gun.getVerticalRecoil(firearm), gun.getHorizontalRecoil(firearm));
        if (recoil <= 0.0f) return 1.0f;
        return Mth.clamp(recoil / SWAY_REFERENCE_RECOIL, SWAY_SCALE_MIN, SWAY_SCALE_MAX);
    }

    /* ---- Model recoil kick ---- */
    public static float modelHKick = 0.0f;
    /**
     * Replaced, not added to, on every shot, then multiplied by 0.65 each tick. Public so
     * renderers can read this tick's kick. Values below 0.0001 snap to zero.
     */
    public static float modelVPitch = 0.0f;
    /**
     * Camera offsets set by applyMeleeSway on bayonet strikes. They decay by MELEE_SWAY_DECAY each
     * tick and are added last in onCameraAngles.
     */
    private static float meleeSwayPitch = 0.0f;
    private static float meleeSwayYaw = 0.0f;
    private static float meleeSwayRoll = 0.0f;
    private static final float MELEE_SWAY_DECAY = 0.78f;

    /* ---- Breath hold ---- */
    public static boolean holdingBreath = false;

    /* ---- Movement sway ---- */
    public static float jumpLandSway = 0f;
    /**
     * Each private target is set on takeoff or landing and decays each tick. The public value
     * chases its target, which gives a smooth rise and fall instead of a jump.
     */
    private static float jumpLandSwayTarget = 0f;
    public static float fallSway = 0f;
    private static float fallSwayTarget = 0f;
    public static float landingRoll = 0f;
    private static float landingRollTarget = 0f;

    /* ---- ADS / wall retract ---- */
    public static float adsSmooth = 0f, adsSmoothPrev = 0f;
    /**
     * Degrees of camera roll and yaw at a lean amount of 1. The yaw part is also added in
     * calcShotLookAngle, so shots follow the turned camera.
     */
    private static final float LEAN_CAMERA_ROLL = 35.0f;
    private static final float LEAN_CAMERA_YAW  = 2.5f;
    /**
     * Per-tick lerp factors for adsSmooth at ergonomics 0 and 100. The skill and arm multipliers
     * in adsSpeedFor are applied afterwards, so the final factor can go beyond these bounds.
     */
    private static final float ADS_SPEED_MIN = 0.06f;
    private static final float ADS_SPEED_MAX = 0.25f;

    /**
     * Length in blocks of the forward ray used to retract the weapon near walls. A hit at distance
     * d gives a target of 1 - d / 0.8.
     */
    private static final float WALL_CHECK_DIST = 0.8f;
    private static final float WALL_RETRACT_SPEED = 0.15f;
    /**
     * Retraction from 0 (clear) to 1 (against a wall). The previous value is kept for partial-tick
     * interpolation by readers.
     */
    public static float wallRetract = 0f, wallRetractPrev = 0f;

    /* ---- Recoil tuning ---- */
    private static final float RECOIL_SCALE = 0.012f;
    /**
     * RECOIL_SCALE turns recoil stats into degrees. Vertical recoil 200 with no ammo, arm or skill
     * modifiers gives a 2.4° real pitch kick, and this multiplier adds a further 0.84° of
     * camera-only visual kick.
     */
    private static final float RECOIL_VISUAL_MULT = 0.35f;
    private static final float RECOIL_VISUAL_DECAY = 0.88f;
    private static final float RECOIL_VISUAL_MAX = 4.5f;
    /**
     * Share of each kick that recovery hands back: 60% for automatic and burst strings, 85% for
     * single shots. The rest stays as permanent drift the player must correct.
     */
    private static final float RECOIL_RECOVERY_FRAC = 0.6f;
    private static final float RECOIL_RECOVER_SPEED = 0.08f;
    /**
     * Ticks after the last sent shot before recovery may start, and the fraction of the owed
     * amount returned each tick. The single-shot pair is snappier.
     */
    private static final int RECOIL_RECOVER_DELAY = 6;
    private static final float RECOIL_SINGLE_RECOVERY_FRAC = 0.85f;
    private static final float RECOIL_SINGLE_RECOVER_SPEED = 0.15f;
    private static final int RECOIL_SINGLE_RECOVER_DELAY = 2;
    private static final float RECOIL_SINGLE_HORIZ_BIAS_MUL = 0.25f;
    /**
     * Mode of the most recent shot. Recovery in later ticks uses it to pick the single or
     * automatic delay and speed.
     */
    private static FiringMode lastShotMode = FiringMode.SINGLE;

    /**
     * Example: a base reload of 60 ticks at weapon-handling level 50 gives a multiplier of 0.8 and
     * 48 ticks. The result is never below 1 tick.
     */
    private static long reloadTicksFor(FirearmItem gun, ItemStack firearm) {
        return Math.max(1L, Math.round(gun.getReloadTicks(firearm) * weaponHandlingReloadTicksMultiplier(gun)));
    }

    /* ---- ADS speed from weapon ---- */
    private static float adsSpeedFor(ItemStack firearm) {
        // A missing or non-firearm stack gets the slowest speed. Example: ergonomics 50 with no
        // gear penalty and no skill gives t = 0.5 and a base speed of 0.155, which is then scaled
        // by aim-drill and left-arm multipliers.
        if (firearm == null || !(firearm.getItem() instanceof FirearmItem gun)) return ADS_SPEED_MIN;
        float effectiveErgonomics = gun.getErgonomics(firearm) * armorErgonomicsMultiplier() * weaponHandlingErgonomicsMultiplier(gun);
        float t = Mth.clamp(effectiveErgonomics / 100.0f, 0f, 1f);
        float base = Mth.lerp(t, ADS_SPEED_MIN, ADS_SPEED_MAX);
        float drillsMult = aimDrillsAimSpeedMultiplier();
        // Only the left arm's state feeds ADS speed here. The right arm affects recoil in the
        // firing block.
        float armMult = ArmPenaltyUtil.adsSpeedMultiplier(
                BodyPartsClientData.get(BodyPart.LEFT_ARM) <= 0,
                BodyPartsClientData.isFractured(BodyPart.LEFT_ARM));
        return base * drillsMult * armMult;
    }

    /**
     * +1% per level up to level 50, so at most 1.5×. Higher levels add nothing more here.
     */
    private static float aimDrillsAimSpeedMultiplier() {
        int level = SkillsClientData.level(Skill.AIM_DRILLS);
        return 1.0f + 0.01f * Math.min(level, 50);
    }

    /**
     * -1% per level up to level 50, giving 0.5× at level 50. The floor of 0.5 equals that cap.
     */
    private static float aimDrillsSoundMultiplier() {
        int level = SkillsClientData.level(Skill.AIM_DRILLS);
        return Math.max(0.5f, 1.0f - 0.01f * Math.min(level, 50));
    }

    /**
     * The elite bonus starts at 51, one level past where the per-level multipliers stop growing.
     */
    private static boolean hasEliteAimDrills() {
        return SkillsClientData.level(Skill.AIM_DRILLS) >= 51;
    }

    /**
     * Example: level 50 gives 1 / 1.25 = 0.8, so a 12-tick jam fix becomes 9.6, rounded to 10
     * ticks. The result is never below 1 tick.
     */
    private static long troubleshootingFixTicks(long baseTicks) {
        int level = SkillsClientData.level(Skill.TROUBLESHOOTING);
        float multiplier = 1.0f / (1.0f + 0.005f * Math.min(level, 50));
        return Math.max(1L, Math.round(baseTicks * multiplier));
    }

    /**
     * True during the first 40 ticks of an aim when aim drills are elite. onCameraAngles uses it
     * to cancel fatigue sway and cut tremor.
     */
    private static boolean isInEliteAimDrillsGrace() {
        return hasEliteAimDrills() && aimStartTick >= 0
                && ClientAnimClock.tick - aimStartTick <= 40L;
    }

    /**
     * Lists every weapon class that weaponHandlingLevel maps to a skill. Other classes fail this
     * check and the elite steady-aim window.
     */
    private static boolean hasWeaponHandlingSkill(FirearmItem gun) {
        return gun.getWeaponClass() == WeaponClass.ASSAULT_RIFLE
                || gun.getWeaponClass() == WeaponClass.ASSAULT_CARBINE
                || gun.getWeaponClass() == WeaponClass.SNIPER
                || gun.getWeaponClass() == WeaponClass.PISTOL
                || gun.getWeaponClass() == WeaponClass.SHOTGUN
                || gun.getWeaponClass() == WeaponClass.SMG;
    }

    /**
     * Classes with no mapped skill give level 0, so every weapon-handling multiplier stays at 1
     * for them.
     */
    private static int weaponHandlingLevel(FirearmItem gun) {
        return switch (gun.getWeaponClass()) {
            case PISTOL -> SkillsClientData.level(Skill.PISTOLS);
            case ASSAULT_RIFLE, ASSAULT_CARBINE -> SkillsClientData.level(Skill.ASSAULT_RIFLES);
            case SNIPER -> SkillsClientData.level(Skill.BOLT_ACTION_RIFLES);
            case SHOTGUN -> SkillsClientData.level(Skill.SHOTGUNS);
            case SMG -> SkillsClientData.level(Skill.SUBMACHINE_GUNS);
            default -> 0;
        };
    }

    /**
     * -0.4% reload time per level, capped at level 50, where it reaches exactly the 0.80 floor.
     */
    public static float weaponHandlingReloadTicksMultiplier(FirearmItem gun) {
        int level = weaponHandlingLevel(gun);
        return Math.max(0.80f, 1.0f - 0.004f * Math.min(level, 50));
    }

    /**
     * +0.2% ergonomics per level, up to +10% at level 50.
     */
    private static float weaponHandlingErgonomicsMultiplier(FirearmItem gun) {
        int level = weaponHandlingLevel(gun);
        return 1.0f + 0.002f * Math.min(level, 50);
    }

    /**
     * -0.3% recoil per level, reaching the 0.85 floor at level 50.
     */
    private static float weaponHandlingRecoilMultiplier(FirearmItem gun) {
        int level = weaponHandlingLevel(gun);
        return Math.max(0.85f, 1.0f - 0.003f * Math.min(level, 50));
    }

    /**
     * Uses the active firearm's class skill. It holds only during the first 60 ticks of an aim at
     * level 51 or above.
     */
    private static boolean isInEliteWeaponHandlingSteadyAim() {
        ItemStack firearm = getActiveFirearm();
        if (firearm == null || !(firearm.getItem() instanceof FirearmItem gun)) return false;
        if (!hasWeaponHandlingSkill(gun)) return false;
        return weaponHandlingLevel(gun) >= 51
                && aimStartTick >= 0
                && ClientAnimClock.tick - aimStartTick <= 60L;
    }

    /**
     * Multiplies (1 - penalty / 100) for body armor, tactical rig and backpack. Example: armor
     * penalty 10 and rig penalty 5 give 0.9 × 0.95 = 0.855, and no character gives 1.
     */
    private static float armorErgonomicsMultiplier() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return 1f;

        float multiplier = 1f;
        multiplier *= equipmentErgonomicsMultiplier(character, EquipmentSlotType.BODY_ARMOR);
        multiplier *= equipmentErgonomicsMultiplier(character, EquipmentSlotType.TACTICAL_RIG);

        // The backpack is handled inline because it is matched as BackpackItem, whereas the other
        // two slots go through the EquipmentBaseItem check in equipmentErgonomicsMultiplier.
        EquipmentSlotData backpackSlot = character.getSlot(EquipmentSlotType.BACKPACK);
        if (backpackSlot != null && !backpackSlot.isEmpty()) {
            PlacedItem placed = backpackSlot.getItem();
            if (placed != null
                    && placed.getItem().getStack().getItem() instanceof BackpackItem backpackItem) {
                multiplier *= 1f - backpackItem.getErgonomicsPenalty() / 100f;
            }
        }
        return multiplier;
    }

    /**
     * Any item in the eyewear slot skips the blur entirely.
     */
    private static void triggerNoEyewearShotBlur(FirearmItem gun, ItemStack firearm) {
        CharacterData character = ClientPlayerData.getCharacter();
        EquipmentSlotData eyewear = character != null ? character.getSlot(EquipmentSlotType.EYEWEAR) : null;
        if (eyewear != null && !eyewear.isEmpty()) return;

        float weaponKick = Math.max(gun.getVerticalRecoil(firearm), gun.getHorizontalRecoil(firearm));
        // Intensity rises from 0.14 by 0.00045 per recoil point. A largest recoil stat of 300
        // gives 0.275, and the 0.48 cap is reached near 756.
        float intensity = Mth.clamp(0.14f + weaponKick * 0.00045f, 0.14f, 0.48f);
        EyewearBlurClientData.trigger(intensity);
    }

    /**
     * An empty slot or an item that is not EquipmentBaseItem returns 1, meaning no penalty.
     */
    private static float equipmentErgonomicsMultiplier(CharacterData character, EquipmentSlotType slotType) {
        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return 1f;
        PlacedItem placed = slot.getItem();
        if (placed == null
                || !(placed.getItem().getStack().getItem() instanceof EquipmentBaseItem equipment)) {
            return 1f;
        }
        return 1f - equipment.getErgonomicsPenalty() / 100f;
    }

    /**
     * Maps fill ratio to a coarse HUD label instead of an exact count. With a 30-round max: 30 is
     * full, 24–29 almost full, 16–23 about half, 8–15 less than half, 1–7 almost empty and 0
     * empty.
     */
    private static Component magLevelLabel(int ammo, int max) {
        if (ammo <= 0 || max <= 0) {
            return Component.translatable("hud.syvilor.mag_level.empty");
        }
        if (ammo >= max) {
            return Component.translatable("hud.syvilor.mag_level.full");
        }

        // A max of zero already returned above, so this division is safe.
        float ratio = (float) ammo / max;
        if (ratio >= 0.80f) {
            return Component.translatable("hud.syvilor.mag_level.almost_full");
        }
        if (ratio >= 8f / 15f) {
            return Component.translatable("hud.syvilor.mag_level.about_half");
        }
        if (ratio >= 4f / 15f) {
            return Component.translatable("hud.syvilor.mag_level.less_than_half");
        }
        return Component.translatable("hud.syvilor.mag_level.almost_empty");
    }

    /**
     * Shows all three labels together for a duration of 2000. Callers pass an empty component for
     * any part that does not apply.
     */
    private static void showCheckMagHud(Minecraft mc, Component levelLabel, Component ammoName, Component chamberLabel) {
        CheckMagOverlay.show(levelLabel, ammoName, chamberLabel, 2000L);
    }

    /**
     * A null, empty or unparsable id, or one that resolves to air, yields an empty component, so
     * the HUD simply shows no ammo name.
     */
    private static Component ammoTypeLabel(String roundId) {
        if (roundId == null || roundId.isEmpty()) return Component.empty();
        try {
            ResourceLocation loc = ResourceLocation.parse(roundId);
            Item item = BuiltInRegistries.ITEM.get(loc);
            if (item != null && item != Items.AIR) {
                return item.getDefaultInstance().getHoverName();
            }
        } catch (Exception ignored) {}
        return Component.empty();
    }

    /**
     * Returns null unless the active weapon slot holds a FirearmItem. With the bayonet active this
     * is null, which keeps the firearm and melee paths apart.
     */
    private static ItemStack getActiveFirearm() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return null;

        EquipmentSlotType activeSlot = character.getActiveWeaponSlot();
        EquipmentSlotData slotData = character.getSlot(activeSlot);
        if (slotData == null || slotData.isEmpty()) return null;

        PlacedItem placed = slotData.getItem();
        if (placed == null) return null;

        ItemStack stack = placed.getItem().getStack();
        if (stack.getItem() instanceof FirearmItem) return stack;
        return null;
    }

    /**
     * Each predicted shell fills the chamber first, then the tube, up to maxMagazine. Example:
     * chamber empty and tube 0 of 4 gives a chambered round, and the next call gives a tube of 1.
     */
    private static void mp133ApplyPredictedShell(int maxMagazine) {
        if (!mp133PredChamber) {
            mp133PredChamber = true;
        } else if (mp133PredMagAmmo < maxMagazine) {
            mp133PredMagAmmo++;
        }
    }

    /**
     * Runs once per tick, even with a screen open, and acts only when the scheduled send tick has
     * arrived. A weapon switch away from the MP133 drops the send and ends the chain.
     */
    private static void mp133ProcessPendingSend(Minecraft mc) {
        if (mp133PendingSendTick < 0 || ClientAnimClock.tick < mp133PendingSendTick) return;

        // Cleared before the send so the packet goes out once per scheduled cycle.
        mp133PendingSendTick = -1L;
        ItemStack firearm = getActiveFirearm();
        if (firearm == null || !(firearm.getItem() instanceof MP133Item)) {
            mp133ReloadChaining = false;
            MP133Item.reloadChaining = false;
            return;
        }
        // One ReloadPacket is sent per shell cycle. The server sees one request each time the
        // chain loops.
        PacketDistributor.sendToServer(ReloadPacket.activeWeapon());
        if (mc.player != null && firearm.getItem() instanceof FirearmItem gun) {
            FirearmSoundBroadcast.play(mc.player, gun.getReloadSound(), 1.0f, 1.0f);
        }
        // Example tactical end: chamber loaded, tube 3 of 4, so this shell makes the tube 4 and
        // the next line stops the chain. Example empty start: chamber empty and tube 0 gives a
        // chambered round, and the empty-pending flag keeps the chain alive.
        mp133ApplyPredictedShell(mp133PendingMaxMagazine);
        // Unless R cancelled it, chaining continues while the predicted chamber is empty or the
        // predicted tube is below full.
        mp133ReloadChaining = (mp133ReloadChaining || mp133ReloadEmptyPending)
                && (!mp133PredChamber || mp133PredMagAmmo < mp133PendingMaxMagazine);
        // Mirrored into MP133Item's static flag after every change here, so both classes hold the
        // same chain state.
        MP133Item.reloadChaining = mp133ReloadChaining;
    }

    /**
     * Plans one load-sound per round. The sounds start after an opening delay and then come 25
     * ticks apart.
     */
    private static void scheduleSksLoadSounds(long startTick, boolean tactical, boolean slideLockedEmpty,
                                              boolean startsWithSlideOut, int loadCount) {
        // A slide locked on empty starts loading almost at once (2 ticks). Otherwise the opening
        // is 27 ticks, or 32 for a tactical reload that skips the slide-out step.
        long firstDelay = slideLockedEmpty ? 2L
                : startsWithSlideOut ? 27L
                : tactical ? 32L : 27L;
        sksNextLoadSoundTick = startTick + firstDelay;
        // Clamped to 1..10 sounds. Example: 10 rounds starting with the slide out play at +27, +52
        // and so on, up to +252.
        sksLoadSoundsRemaining = Math.max(1, Math.min(10, loadCount));
    }

    /**
     * Called every tick before the player null check. A gun swap away from the SKS, or a lost
     * player, cancels the remaining sounds.
     */
    private static void processSksLoadSounds(Minecraft mc) {
        if (sksLoadSoundsRemaining <= 0 || sksNextLoadSoundTick < 0) return;
        if (ClientAnimClock.tick < sksNextLoadSoundTick) return;

        ItemStack firearm = getActiveFirearm();
        if (mc.player == null || firearm == null || !(firearm.getItem() instanceof SKSItem)) {
            sksNextLoadSoundTick = -1L;
            sksLoadSoundsRemaining = 0;
            return;
        }

        FirearmSoundBroadcast.play(mc.player, ModSounds.MOSIN_LOAD_AMMO.get(), 1.0f, 1.0f);
        sksLoadSoundsRemaining--;
        // The next sound is scheduled from the previous due tick, not from now, so the 25-tick
        // spacing does not drift.
        sksNextLoadSoundTick = sksLoadSoundsRemaining > 0 ? sksNextLoadSoundTick + 25L : -1L;
    }

    /**
     * Compares the clock against each gun class's holster, draw and eat-draw stamps. M9A3 windows
     * are 18 ticks, MP133 windows 14, and MP5, AKM and AK74 windows 13.
     */
    private static boolean isSwitchingWeapon() {
        long now = ClientAnimClock.tick;
        long m9a3Age = now - M9A3Item.holsterTick;
        long mp133HolAge = now - MP133Item.holsterTick;
        long m9a3DrawAge = now - M9A3Item.drawTick;
        long mp133DrawAge = now - MP133Item.drawTick;
        long m9a3EatDrawAge = now - M9A3Item.eatDrawTick;
        long mp133EatDrawAge = now - MP133Item.eatDrawTick;
        long mp5HolAge = now - MP5Item.holsterTick;
        long mp5DrawAge = now - MP5Item.drawTick;
        long mp5EatDrawAge = now - MP5Item.eatDrawTick;
        long akmHolAge = now - AKMItem.holsterTick;
        long akmDrawAge = now - AKMItem.drawTick;
        long akmEatDrawAge = now - AKMItem.eatDrawTick;
        long akm74HolAge = now - AK74Item.holsterTick;
        long akm74DrawAge = now - AK74Item.drawTick;
        long akm74EatDrawAge = now - AK74Item.eatDrawTick;
        // Negative ages, meaning stamps ahead of the clock, are not counted. Example: an AKM draw
        // stamped at tick 100 blocks firing for ticks 100 through 112.
        return (m9a3Age >= 0 && m9a3Age < 18)
            || (mp133HolAge >= 0 && mp133HolAge < 14)
            || (m9a3DrawAge >= 0 && m9a3DrawAge < 18)
            || (mp133DrawAge >= 0 && mp133DrawAge < 14)
            || (m9a3EatDrawAge >= 0 && m9a3EatDrawAge < 18)
            || (mp133EatDrawAge >= 0 && mp133EatDrawAge < 14)
            || (mp5HolAge >= 0 && mp5HolAge < 13)
            || (mp5DrawAge >= 0 && mp5DrawAge < 13)
            || (mp5EatDrawAge >= 0 && mp5EatDrawAge < 13)
            || (akmHolAge >= 0 && akmHolAge < 13)
            || (akmDrawAge >= 0 && akmDrawAge < 13)
            || (akmEatDrawAge >= 0 && akmEatDrawAge < 13)
            || (akm74HolAge >= 0 && akm74HolAge < 13)
            || (akm74DrawAge >= 0 && akm74DrawAge < 13)
            || (akm74EatDrawAge >= 0 && akm74EatDrawAge < 13);
    }

    /**
     * The same age test for the bayonet, with 18-tick windows. It gates melee strikes and the L
     * show animation.
     */
    private static boolean isSwitchingMelee() {
        long now = ClientAnimClock.tick;
        long sixKh5HolAge = now - SixKh5BayonetItem.holsterTick;
        long sixKh5DrawAge = now - SixKh5BayonetItem.drawTick;
        long sixKh5EatDrawAge = now - SixKh5BayonetItem.eatDrawTick;
        return (sixKh5HolAge >= 0 && sixKh5HolAge < 18)
            || (sixKh5DrawAge >= 0 && sixKh5DrawAge < 18)
            || (sixKh5EatDrawAge >= 0 && sixKh5EatDrawAge < 18);
    }

    /**
     * Runs after each client tick. The clock and the time-based trackers run first, then input is
     * read. Firing checks may return early, ending the tick before the melee block.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Advanced first so every deadline compared this tick uses the new value.
        ClientAnimClock.advance();
        processSksLoadSounds(mc);

        // Previous values are saved before anything below changes the current ones, which keeps
        // partial-tick interpolation in renderers and onCameraAngles correct.
        adsSmoothPrev = adsSmooth;
        wallRetractPrev = wallRetract;

        // Stamina must update every tick, before any early-return (screen open, etc.)
        syvilor.client.StaminaClientData.tick();

        // These trackers tick before the player and screen checks, so they keep running in menus
        // and while no player exists.
        ClientSearchState.tick();
        ClientIdentifyState.tick();
        ClientCorpseSearchState.tick();

        // With no player, input memory and warnings are cleared. The server is told that aim and
        // breath hold have ended, but only if they were on, so nothing is sent repeatedly.
        if (mc.player == null) {
            wasAttackDown = false;
            wasUseDown = false;
            adsSmooth = 0f;
            lastSentFireTick = -1000L;
            jamWarningShown = false;
            brokenWarningShown = false;
            wrongAmmoWarningShown = false;
            prevActiveGunJammed = false;
            prevJamCheckItem = null;
            // wasAiming is cleared here only after the packet, so it stays the record of what the
            // server last heard.
            if (wasAiming) {
                PacketDistributor.sendToServer(new SetAimingPacket(false));
                wasAiming = false;
            }
            if (wasHoldingBreath) {
                PacketDistributor.sendToServer(new SetHoldBreathPacket(false));
                wasHoldingBreath = false; holdingBreath = false;
            }
            // Reset lean when player is null (death, world exit) so the local
            // amount returns to 0 and we tell the server to clear our slot.
            syncLeanIfChanged(LeanState.NONE);
            LeanClientData.tickLocal();
            LeanClientData.tickAllRemote();
            return;
        }

        // Counted down once per tick. Any non-zero value adds the drink tremor term in
        // onCameraAngles.
        if (VitalsClientData.tremorTicks > 0) VitalsClientData.tremorTicks--;

        // Example decay: 2.0 becomes 1.76 then 1.55 over two ticks. Values under 0.001 snap to
        // zero so the camera settles exactly.
        visualRecoilPitch *= RECOIL_VISUAL_DECAY;
        visualRecoilYaw *= RECOIL_VISUAL_DECAY;
        if (Math.abs(visualRecoilPitch) < 0.001f) visualRecoilPitch = 0f;
        if (Math.abs(visualRecoilYaw) < 0.001f) visualRecoilYaw = 0f;
        // Hard clamp so accumulated visual recoil can't run away.
        visualRecoilPitch = Mth.clamp(visualRecoilPitch,
                -RECOIL_VISUAL_MAX, RECOIL_VISUAL_MAX);
        visualRecoilYaw   = Mth.clamp(visualRecoilYaw,
                -RECOIL_VISUAL_MAX, RECOIL_VISUAL_MAX);

        // The model kick decays faster (0.65 per tick) than the camera kick, so the gun settles
        // before the view does.
        modelHKick *= 0.65f;
        modelVPitch *= 0.65f;
        if (Math.abs(modelHKick) < 0.0001f) modelHKick = 0f;
        if (Math.abs(modelVPitch) < 0.0001f) modelVPitch = 0f;

        meleeSwayPitch *= MELEE_SWAY_DECAY;
        meleeSwayYaw *= MELEE_SWAY_DECAY;
        meleeSwayRoll *= MELEE_SWAY_DECAY;
        if (Math.abs(meleeSwayPitch) < 0.001f) meleeSwayPitch = 0f;
        if (Math.abs(meleeSwayYaw) < 0.001f) meleeSwayYaw = 0f;
        if (Math.abs(meleeSwayRoll) < 0.001f) meleeSwayRoll = 0f;

        // Only downward speed counts toward the fall. Rising during a jump adds nothing.
        boolean isOnGround = mc.player.onGround();
        if (!isOnGround) {
            float vy = (float) -mc.player.getDeltaMovement().y;
            if (vy > 0.001f) trackedFallDist += vy;
        }
        // On takeoff the pitch kick aims at +3 and roll at ±1.5 with a random side. On landing the
        // pitch target is -2.5 and the roll grows with the fall, capped at 3. Example: a fall of 6
        // gives roll ±1.8, and because it exceeds 1.5 a fall sway target of 0.9.
        if (!isOnGround && wasOnGround) {
            jumpLandSwayTarget = 3.0f;
            landingRollTarget = mc.player.getRandom().nextBoolean() ? 1.5f : -1.5f;
        } else if (isOnGround && !wasOnGround) {
            jumpLandSwayTarget = -2.5f;
            landingRollTarget = (mc.player.getRandom().nextBoolean() ? 1.0f : -1.0f)
                    * Math.min(trackedFallDist * 0.3f, 3.0f);
            if (trackedFallDist > 1.5f) {
                fallSwayTarget = Math.min(trackedFallDist * 0.15f, 3.0f);
            }
        }
        if (isOnGround) trackedFallDist = 0f;
        wasOnGround = isOnGround;

        // Each value moves a fixed share toward its target before the target decays. Example
        // takeoff: sway 1.05 with the target falling to 2.7, then 1.63 with the target at 2.43,
        // after which both shrink toward zero.
        jumpLandSway += (jumpLandSwayTarget - jumpLandSway) * 0.35f;
        landingRoll += (landingRollTarget - landingRoll) * 0.35f;
        fallSway += (fallSwayTarget - fallSway) * 0.25f;
        // fallSwayTarget is never negative, so its snap check below is one-sided, unlike the
        // others.
        jumpLandSwayTarget *= 0.9f;
        if (Math.abs(jumpLandSwayTarget) < 0.001f) jumpLandSwayTarget = 0f;
        landingRollTarget *= 0.9f;
        if (Math.abs(landingRollTarget) < 0.001f) landingRollTarget = 0f;
        fallSwayTarget *= 0.96f;
        if (fallSwayTarget < 0.001f) fallSwayTarget = 0f;
        if (Math.abs(jumpLandSway) < 0.001f) jumpLandSway = 0f;
        if (Math.abs(landingRoll) < 0.001f) landingRoll = 0f;
        if (fallSway < 0.001f) fallSway = 0f;

        // ---- Control recoil recovery: move camera back toward pre-kick position ----
        // Single shots: snappier recovery (short delay, fast speed)
        // Full-auto/burst: slower recovery (longer delay, controlled hold)
        boolean isSingleShot = lastShotMode == FiringMode.SINGLE;
        // Literal 2 ticks and 0.15 match the single-shot constants. Automatic and burst fire use
        // the slower pair.
        int recoverDelay = isSingleShot ? 2 : RECOIL_RECOVER_DELAY;
        float recoverSpeed = isSingleShot ? 0.15f : RECOIL_RECOVER_SPEED;
        // Recovery waits until more than the delay has passed since the last sent shot. Example:
        // an automatic shot at tick 100 recovers from tick 107. With 2.0° owed at speed 0.08, the
        // first recovery tick moves 0.16°.
        if (mc.level != null && ClientAnimClock.tick - lastSentFireTick > recoverDelay) {
            if (Math.abs(recoilRecoveryPitch) > 0.001f) {
                float rp = recoilRecoveryPitch * recoverSpeed;
                mc.player.setXRot(mc.player.getXRot() + rp);
                recoilRecoveryPitch -= rp;
                if (Math.abs(recoilRecoveryPitch) < 0.001f) {
                    recoilRecoveryPitch = 0f;
                    // The bias is reset only when pitch is fully paid back, so the next string of
                    // fire picks a fresh side.
                    horizBias = 0f; // reset spiral when fully recovered
                }
            }
            if (Math.abs(recoilRecoveryYaw) > 0.001f) {
                float ry = recoilRecoveryYaw * recoverSpeed;
                mc.player.setYRot(mc.player.getYRot() + ry);
                recoilRecoveryYaw -= ry;
                if (Math.abs(recoilRecoveryYaw) < 0.001f) recoilRecoveryYaw = 0f;
            }
        }

        // Slot switching and the holster check run before the screen check, so they poll keys even
        // while a screen is open.
        handleWeaponSlotSwitch(mc);
        handleHolsterHotbarSwitch(mc);

        // Processed before the screen check, so an MP133 chain keeps sending its scheduled shells
        // with a menu open.
        mp133ProcessPendingSend(mc);

        // With a screen open, ADS eases out slowly and lean drops. The rest of the input handling
        // is skipped for the tick.
        if (mc.screen != null) {
            wasAttackDown = false;
            wasUseDown = false;
            // The edge memory is cleared so a held button counts as a new press once the screen
            // closes.
            adsSmooth = Mth.lerp(0.06f, adsSmooth, 0f);
            // Drop lean when a screen opens — the player wasn't pressing Q/E so
            // we should pull the camera flat rather than freezing the lean.
            syncLeanIfChanged(LeanState.NONE);
            LeanClientData.tickLocal();
            LeanClientData.tickAllRemote();
            return;
        }

        // Null whenever the bayonet, nothing or a non-firearm is active. Every firearm branch
        // below checks this first.
        ItemStack firearm = getActiveFirearm();

        // Flags are recomputed every tick from the stack, so a server-side repair or unjam clears
        // the latch without an event.
        boolean activeGunJammed = firearm != null
                && firearm.getItem() instanceof FirearmItem activeGun
                && activeGun.isJammed(firearm);
        if (!activeGunJammed) {
            jamWarningShown = false; // reset per-weapon so next jam always shows toast
        }
        // Detect jam state transitions via weapon identity + stack state edge:
        //  1. Weapon item changes (switched guns): clear state, never show
        //  2. Same weapon, activeGunJammed goes false->true: show toast
        //  3. Rack-slide / unjam clears jam: no warning
        Item activeFirearmItem = firearm != null ? firearm.getItem() : null;
        // On the first tick with a different gun item, only the identity is recorded. A gun drawn
        // already jammed gets no toast here, but the firing path still warns on the next trigger
        // pull.
        if (activeFirearmItem != prevJamCheckItem) {
            prevJamCheckItem = activeFirearmItem;
        } else if (activeGunJammed && !prevActiveGunJammed && !jamWarningShown) {
            FriendToastOverlay.showWeaponJam(firearm.getHoverName().getString());
            jamWarningShown = true;
        }
        prevActiveGunJammed = activeGunJammed;
        // Broken means durability at or below zero. The firing block shows the toast once per
        // break, and this reset allows another warning after repair.
        boolean activeGunBroken = firearm != null
                && firearm.getItem() instanceof FirearmItem activeGun
                && activeGun.getWeaponDurability(firearm) <= 0.0f;
        if (!activeGunBroken) {
            brokenWarningShown = false; // repaired/reacquired item will warn again when it breaks
        }
        // Wrong ammo means the chambered round is not accepted. Like the other flags, it resets on
        // any tick where the condition clears.
        boolean activeGunWrongAmmo = firearm != null
                && firearm.getItem() instanceof FirearmItem activeGun
                && !activeGun.acceptsChamberedRound(firearm);
        if (!activeGunWrongAmmo) {
            wrongAmmoWarningShown = false;
        }

        // Native GLFW window handle, used for direct key polls that bypass the game's key
        // mappings.
        long window = mc.getWindow().getWindow();
        // Each state compares the clock with its end tick. All are false without a level, so no
        // lock applies then.
        boolean isReloading = mc.level != null
                && ClientAnimClock.tick < reloadEndTick;
        boolean isCheckingMag = mc.level != null
                && ClientAnimClock.tick < checkMagEndTick;
        boolean isCheckingChamber = mc.level != null
                && ClientAnimClock.tick < checkChamberEndTick;
        boolean isCheckingGun = mc.level != null
                && ClientAnimClock.tick < checkGunEndTick;
        boolean isCheckingShow = mc.level != null
                && ClientAnimClock.tick < checkShowEndTick;
        // No ADS while reloading or while a cook-off grenade is drawn.
        boolean aimingNow = mc.options.keyUse.isDown() && firearm != null && !isReloading
                && !GrenadeCookClientData.isDrawn();
        // The lerp factor comes from adsSpeedFor. Example at speed 0.155: aiming in gives 0.155
        // after one tick and 0.286 after two. Releasing aim eases back toward 0 at the same rate.
        adsSmooth = Mth.lerp(adsSpeedFor(firearm), adsSmooth, aimingNow ? 1f : 0f);

        // Notify server of aim state change (edge-triggered)
        if (aimingNow != wasAiming) {
            // The server hears only aim changes, not the state every tick.
            PacketDistributor.sendToServer(new SetAimingPacket(aimingNow));
            wasAiming = aimingNow;
            // The start tick anchors the elite grace windows. It is reset to -1 on exit, which
            // closes them.
            if (aimingNow) {
                aimStartTick = ClientAnimClock.tick;
            } else {
                aimStartTick = -1L;
            }
            // ADS-in / ADS-out cue, quieter with higher ergonomics.
            if (firearm != null && firearm.getItem() instanceof FirearmItem gun) {
                // Uses the gun's own in or out sound. A null sound plays nothing.
                SoundEvent snd = aimingNow ? gun.getAdsInSound() : gun.getAdsOutSound();
                if (snd != null) {
                    // Volume falls from 1.0 at ergonomics 0 to 0.30 at 100, then is scaled by aim
                    // drills. Example: ergonomics 50 at level 50 gives 0.65 × 0.5 = 0.325.
                    float t = Mth.clamp(gun.getErgonomics(firearm) / 100f, 0f, 1f);
                    FirearmSoundBroadcast.play(
                            mc.player,
                            snd,
                            Mth.lerp(t, 1.0f, 0.30f) * aimDrillsSoundMultiplier(),
                            1.0f);
                }
            }
        }

        // Handle breath hold: ALT + ADS with arm stamina
        boolean altDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                        || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        // Breath hold needs ALT, active aim and some arm stamina. When stamina reaches 0, it ends
        // on the next tick and the server is told.
        boolean holdBreathNow = altDown && aimingNow && StaminaClientData.armStamina > 0;
        if (holdBreathNow != wasHoldingBreath) {
            PacketDistributor.sendToServer(new SetHoldBreathPacket(holdBreathNow));
            wasHoldingBreath = holdBreathNow;
        }
        // The public flag is set every tick even when unchanged. onCameraAngles reads it to cut
        // sway to 10%.
        holdingBreath = holdBreathNow;

        /* ---- Lean input (Q = peek left, E = peek right) ----
         * Requires a firearm, the bayonet or a drawn grenade; no sprinting,
         * swimming or climbing, and the player must be on the ground. */
        boolean canLean = (firearm != null || getActiveSixKh5() != null || GrenadeCookClientData.isDrawn())
                && !mc.player.isSprinting()
                && mc.player.onGround()
                && !mc.player.isSwimming()
                && !mc.player.onClimbable();
        // Holding Q and E together cancels out, so the result is no lean.
        boolean qDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_Q) == GLFW.GLFW_PRESS;
        boolean eDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_E) == GLFW.GLFW_PRESS;

        // Losing any lean condition, such as sprinting or leaving the ground, returns the lean to
        // NONE on the same tick.
        LeanState desiredLean;
        if (!canLean) {
            desiredLean = LeanState.NONE;
        } else if (qDown && !eDown) {
            desiredLean = LeanState.LEFT;
        } else if (eDown && !qDown) {
            desiredLean = LeanState.RIGHT;
        } else {
            desiredLean = LeanState.NONE;
        }
        // Lean data ticks on every path through this method, including the early returns above, so
        // the smoothed amount never freezes.
        syncLeanIfChanged(desiredLean);
        LeanClientData.tickLocal();
        LeanClientData.tickAllRemote();

        // Applies to any active firearm and to the bayonet. Without a level the target stays 0 and
        // the retract eases out.
        float wallTarget = 0f;
        if ((firearm != null || getActiveSixKh5() != null) && mc.level != null) {
            Vec3 eye = mc.player.getEyePosition();
            Vec3 end = eye.add(mc.player.getLookAngle().scale(WALL_CHECK_DIST));
            BlockHitResult wallHit = mc.level.clip(new ClipContext(
                    eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            // Example: a wall 0.2 blocks ahead gives a target of 1 - 0.25 = 0.75. A miss leaves
            // the target at 0.
            if (wallHit.getType() != HitResult.Type.MISS) {
                float dist = (float) wallHit.getLocation().distanceTo(eye);
                wallTarget = 1f - Mth.clamp(dist / WALL_CHECK_DIST, 0f, 1f);
            }
        }
        // Smoothed at 15% per tick. Firing reads the result: it is blocked at 0.5 for most guns
        // and 0.15 for the M9A3.
        wallRetract = Mth.lerp(WALL_RETRACT_SPEED, wallRetract, wallTarget);

        /* ---- R edge: ALT=detach, CTRL=rack, plain=reload (resolved on release) ---- */
        boolean ctrlDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                        || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        // R is polled raw so its press and release can be told apart. A plain reload happens on
        // release, while the chords act on press.
        boolean rDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_R) == GLFW.GLFW_PRESS;
        // Any R press, chord or not, cancels an MP133 shell chain in progress.
        if (rDown && !wasRDown) {
            rHoldConsumedByDetach = false;
            rHoldConsumedByRack = false;
            mp133ReloadChaining = false; // plain tap cancels shell chain
            mp133ReloadEmptyPending = false;
            MP133Item.reloadChaining = false;
        }
        // Saved as a local so each chord block below tests the same edge.
        boolean rPressEdge = rDown && !wasRDown; // fire only on key-press edge

        /* Mosin ALT+R press: bolt lock (always), unchamber animation only if gun has ammo */
        if (rPressEdge && altDown && !rHoldConsumedByDetach && !rHoldConsumedByRack
                && !aimingNow && !isReloading && !isCheckingMag && !isCheckingChamber && !isCheckingGun
                && firearm != null && mc.level != null
                && firearm.getItem() instanceof MosinItem
                && firearm.getItem() instanceof FirearmItem mosinGun && ClientAnimClock.tick >= reloadEndTick) {
            // The Mosin and SKS bolt blocks send the packet and set a 35-tick lock only when a
            // round is in the gun or the magazine. The press is marked consumed either way, so
            // release does not reload.
            if (!mosinGun.isMagazineEmpty(firearm) || mosinGun.hasChamberRound(firearm)) {
                MosinItem.triggerUnchamberAnim(mc.player);
                PacketDistributor.sendToServer(new RackSlidePacket());
                reloadEndTick = ClientAnimClock.tick + 35L; // bolt lock delay
            }
            // The detach block below checks only the detach flag, so on the same Alt+R press it
            // may also act.
            rHoldConsumedByRack = true;
        }

        /* SKS ALT+R press: bolt lock (always), unchamber animation only if gun has ammo */
        if (rPressEdge && altDown && !rHoldConsumedByDetach && !rHoldConsumedByRack
                && !aimingNow && !isReloading && !isCheckingMag && !isCheckingChamber && !isCheckingGun
                && firearm != null && mc.level != null
                && firearm.getItem() instanceof SKSItem
                && firearm.getItem() instanceof FirearmItem sksGun && ClientAnimClock.tick >= reloadEndTick) {
            if (!sksGun.isMagazineEmpty(firearm) || sksGun.hasChamberRound(firearm)) {
                SKSItem.triggerUnchamberAnim(mc.player);
                PacketDistributor.sendToServer(new RackSlidePacket());
                reloadEndTick = ClientAnimClock.tick + 35L;
            }
            rHoldConsumedByRack = true;
        }

        /* Alt+R: detach magazine */
        if (rPressEdge && altDown && !rHoldConsumedByDetach
                && !aimingNow && !isReloading && !isCheckingMag && !isCheckingChamber && !isCheckingGun
                && firearm != null && mc.level != null && firearm.getItem() instanceof FirearmItem gun) {
            // A detach needs a loaded magazine and no server-side reload in progress. The lock
            // lasts the gun's own unload time.
            if (!gun.isReloading(firearm) && gun.hasMagazineLoaded(firearm)) {
                // The empty variant of the unload animation is used when the slide is locked and
                // no round is chambered.
                boolean unloadEmpty = gun.isSlideLocked(firearm) && !gun.hasChamberRound(firearm);
                reloadEndTick = ClientAnimClock.tick + gun.getUnloadTicks(firearm);
                PacketDistributor.sendToServer(DetachMagPacket.activeWeapon());
                if (firearm.getItem() instanceof M9A3Item) M9A3Item.triggerUnloadAnim(mc.player, unloadEmpty);
                else if (firearm.getItem() instanceof MP133Item) MP133Item.triggerUnloadAnim(mc.player, unloadEmpty);
                else if (isMp5Only(firearm)) MP5Item.triggerUnloadAnim(mc.player);
                else if (isAkmFamilyForAnimation(firearm)) AKMItem.triggerUnloadAnim(mc.player);
                else if (firearm.getItem() instanceof AK74Item ak74Unload) {
                    // For the AK74, the visual magazine drop is scheduled at the unload's drop
                    // point so the model matches the animation.
                    MagazineVisualState.beginUnload(firearm, ClientAnimClock.tick + ak74Unload.unloadMagDropTicks());
                    AK74Item.triggerUnloadAnim(mc.player);
                } else if (firearm.getItem() instanceof MosinItem) MosinItem.triggerUnloadAnim(mc.player);
                rHoldConsumedByDetach = true;
            }
        }

        /* Ctrl+R: rack slide */
        if (rPressEdge && ctrlDown && !rHoldConsumedByDetach
                && !aimingNow && !isReloading && !isCheckingMag && !isCheckingChamber && !isCheckingGun
                && firearm != null && mc.level != null && firearm.getItem() instanceof FirearmItem gunRack && ClientAnimClock.tick >= reloadEndTick) {
            // Ctrl+R needs something to cycle. The packet is sent even when a gun's animation is
            // skipped because the chamber is empty, and the MP133 always plays its rack animation.
            if (!gunRack.isMagazineEmpty(firearm) || gunRack.hasChamberRound(firearm)) {
                if (firearm.getItem() instanceof M9A3Item && gunRack.hasChamberRound(firearm))
                    M9A3Item.triggerUnchamberAnim(mc.player);
                else if (firearm.getItem() instanceof MP133Item) MP133Item.triggerRackAnim(mc.player);
                else if (isMp5Only(firearm) && gunRack.hasChamberRound(firearm))
                    MP5Item.triggerUnchamberAnim(mc.player);
                else if (isAkmFamilyForAnimation(firearm) && gunRack.hasChamberRound(firearm))
                    AKMItem.triggerUnchamberAnim(mc.player);
                else if (firearm.getItem() instanceof AK74Item && gunRack.hasChamberRound(firearm))
                    AK74Item.triggerUnchamberAnim(mc.player);
                else if (firearm.getItem() instanceof MosinItem && gunRack.hasChamberRound(firearm))
                    MosinItem.triggerUnchamberAnim(mc.player);
                else if (firearm.getItem() instanceof SKSItem && gunRack.hasChamberRound(firearm))
                    SKSItem.triggerUnchamberAnim(mc.player);
                PacketDistributor.sendToServer(new RackSlidePacket());
            }
            // The press is marked consumed even when nothing could be racked, so releasing R does
            // not start a reload.
            rHoldConsumedByRack = true;
        }

        // Plain R release: reload, unless the press was consumed by a detach or rack chord.
        if (!rDown && wasRDown
                && !rHoldConsumedByDetach && !rHoldConsumedByRack
                && !aimingNow && !isCheckingMag && !isCheckingChamber && !isCheckingGun
                && firearm != null && mc.level != null
                && firearm.getItem() instanceof FirearmItem gun2) {
            // The plain reload happens on release and only when no chord used this press. Aiming
            // or any check animation vetoes it.
            long now2 = ClientAnimClock.tick;
            // A full magazine with an empty chamber still counts as needing a reload, so a reload
            // can chamber a round.
            boolean needsReload = !gun2.isMagazineFull(firearm) || !gun2.hasChamberRound(firearm);
            if (now2 >= reloadEndTick && needsReload && !gun2.isReloading(firearm) && hasReloadAmmoAvailable(firearm)) {
                // Tactical means a round is chambered. Empty means the slide is locked with no
                // round, and selects the empty-reload animations.
                boolean isTactical2 = gun2.hasChamberRound(firearm);
                boolean isEmpty2 = gun2.isSlideLocked(firearm) && !isTactical2;
                long cycleTicks2 = reloadTicksFor(gun2, firearm);
                // The default lock is the scaled reload time. The Mosin and SKS branches replace
                // it with per-round timing, and the MP133 empty branch replaces it with its intro
                // length.
                reloadEndTick = now2 + cycleTicks2;
                if (firearm.getItem() instanceof M9A3Item) {
                    PacketDistributor.sendToServer(ReloadPacket.activeWeapon());
                    FirearmSoundBroadcast.play(mc.player, gun2.getReloadSound(), 1.0f, 1.0f);
                    M9A3Item.triggerReloadAnim(mc.player, isEmpty2, isTactical2);
                    mp133ReloadChaining = false;
                } else if (isMp5Only(firearm)) {
                    PacketDistributor.sendToServer(ReloadPacket.activeWeapon());
                    FirearmSoundBroadcast.play(mc.player, gun2.getReloadSound(), 1.0f, 1.0f);
                    MP5Item.triggerReloadAnim(mc.player, MP5Item.resolveReloadKind(firearm));
                    mp133ReloadChaining = false;
                } else if (isAkmFamilyForAnimation(firearm)) {
                    AKMItem.ReloadKind akmKind = AKMItem.resolveReloadKind(firearm);
                    // The AKM-family and AK74 branches play no reload sound here, matching
                    // usesAnimationReloadKeyframeSounds used by the inventory paths. The visual
                    // magazine swap is set at the reload kind's swap tick.
                    MagazineVisualState.beginReload(firearm, now2 + AKMItem.reloadMagSwapTicks(akmKind));
                    PacketDistributor.sendToServer(ReloadPacket.activeWeapon());
                    AKMItem.triggerReloadAnim(mc.player, akmKind);
                    mp133ReloadChaining = false;
                } else if (firearm.getItem() instanceof AK74Item) {
                    AK74Item.ReloadKind ak74Kind = AK74Item.resolveReloadKind(firearm);
                    MagazineVisualState.beginReload(firearm, now2 + AK74Item.reloadMagSwapTicks(ak74Kind));
                    PacketDistributor.sendToServer(ReloadPacket.activeWeapon());
                    AK74Item.triggerReloadAnim(mc.player, ak74Kind);
                    mp133ReloadChaining = false;
                } else if (firearm.getItem() instanceof MosinItem) {
                    int loadCount = mosinLoadCountFor(gun2, firearm);
                    // Example Mosin timing: 5 rounds gives 18 + 125 + 13 = 156 ticks.
                    reloadEndTick = now2 + 18L + 25L * loadCount + 13L;
                    PacketDistributor.sendToServer(ReloadPacket.activeWeapon());
                    FirearmSoundBroadcast.play(mc.player, gun2.getReloadSound(), 1.0f, 1.0f);
                    MosinItem.triggerReloadAnim(mc.player, !isTactical2, loadCount);
                    mp133ReloadChaining = false;
                } else if (firearm.getItem() instanceof SKSItem) {
                    int loadCount = sksLoadCountFor(gun2, firearm);
                    // Starting with the slide out applies on any non-tactical reload, or a
                    // tactical one with rounds left in the magazine.
                    boolean startsWithSlideOut = !isTactical2 || gun2.getMagazineAmmo(firearm) > 0;
                    // A slide locked on empty starts loading at once (0 ticks). Example: slide
                    // locked empty with 10 rounds locks for 0 + 250 + 27 = 277 ticks.
                    long startTicks = isTactical2 ? (startsWithSlideOut ? 27L : 30L)
                            : (gun2.isSlideLocked(firearm) ? 0L : startsWithSlideOut ? 27L : 27L);
                    reloadEndTick = now2 + startTicks + 25L * loadCount + 27L;
                    PacketDistributor.sendToServer(ReloadPacket.activeWeapon());
                    FirearmSoundBroadcast.play(mc.player, gun2.getReloadSound(), 1.0f, 1.0f);
                    SKSItem.triggerReloadAnim(mc.player, isEmpty2, loadCount, startsWithSlideOut);
                    scheduleSksLoadSounds(now2, isTactical2, isEmpty2, startsWithSlideOut, loadCount);
                    mp133ReloadChaining = false;
                } else if (firearm.getItem() instanceof MP133Item) {
                    // The empty-chamber path plays a 40-tick intro. The first shell's packet is
                    // scheduled 15 ticks in, and the pending flag lets mp133ProcessPendingSend
                    // turn on chaining when it sends.
                    if (!isTactical2) {
                        // Empty chamber: long chain-load intro
                        MP133Item.triggerReloadEmptyAnim(mc.player);
                        reloadEndTick = now2 + 30L + 10L;
                        mp133ReloadEmptyPending = true;
                        mp133PredMagAmmo = gun2.getMagazineAmmo(firearm);
                        mp133PredChamber = isTactical2;
                        mp133PendingMaxMagazine = gun2.getMaxMagazine();
                        mp133PendingSendTick = now2 + 15L;
                        mp133ReloadChaining = false; // wait for intro to finish
                        MP133Item.reloadChaining = false;
                    } else {
                        // Tactical reload: short one-shell cycle, then chain if more shells fit
                        MP133Item.triggerReloadAnim(mc.player, cycleTicks2);
                        mp133PredMagAmmo = gun2.getMagazineAmmo(firearm);
                        mp133PredChamber = isTactical2;
                        mp133PendingMaxMagazine = gun2.getMaxMagazine();
                        // A tactical cycle sends its shell 8 ticks in and chains right away.
                        // mp133ProcessPendingSend ends the chain once the predicted tube is full.
                        mp133PendingSendTick = now2 + 8L;
                        mp133ReloadChaining = true;
                        MP133Item.reloadChaining = true;
                        MP133Item.reloadChainStartTick = now2;
                    }
                }
            }
        }
        wasRDown = rDown;

        // MP133 chain continuation: chain next tactical shell cycle when current one finished
        if (mp133ReloadChaining && !mp133ReloadEmptyPending && mc.level != null
                && ClientAnimClock.tick >= reloadEndTick) {
            // Runs when the current cycle's lock expires and no empty intro is pending. Aiming, a
            // check, a gun swap or running out of loose shells ends the chain instead of starting
            // a new cycle.
            if (firearm != null && firearm.getItem() instanceof MP133Item
                    && firearm.getItem() instanceof FirearmItem chainGun
                    && !aimingNow && !isCheckingMag && !isCheckingChamber && !isCheckingGun
                    && hasReloadAmmoAvailable(firearm)) {
                // Each new cycle uses the same scaled reload time and schedules its shell packet 8
                // ticks into the cycle.
                long chainCycleTicks = reloadTicksFor(chainGun, firearm);
                reloadEndTick = ClientAnimClock.tick + chainCycleTicks;
                MP133Item.triggerReloadAnim(mc.player, chainCycleTicks);
                mp133PendingMaxMagazine = chainGun.getMaxMagazine();
                mp133PendingSendTick = ClientAnimClock.tick + 8L;
                mp133ReloadChaining = true;
                MP133Item.reloadChaining = true;
            } else {
                mp133ReloadChaining = false;
                MP133Item.reloadChaining = false;
            }
        }
        // MP133 empty reload intro just finished: start first tactical shell cycle
        if (mp133ReloadEmptyPending && mc.level != null
                && ClientAnimClock.tick >= reloadEndTick) {
            // Runs once, when the intro's 40-tick lock ends. The pending flag is cleared first, so
            // this block cannot fire again for the same reload.
            mp133ReloadEmptyPending = false;
            // Chaining was switched on by the intro's shell send at tick 15 if the tube had room.
            // If it is still off, nothing more is loaded.
            if (mp133ReloadChaining && firearm != null && firearm.getItem() instanceof MP133Item
                    && firearm.getItem() instanceof FirearmItem emptyChainGun
                    && !aimingNow && !isCheckingMag && !isCheckingChamber && !isCheckingGun
                    && hasReloadAmmoAvailable(firearm)) {
                long emptyCycleTicks = reloadTicksFor(emptyChainGun, firearm);
                reloadEndTick = ClientAnimClock.tick + emptyCycleTicks;
                MP133Item.triggerReloadAnim(mc.player, emptyCycleTicks);
                mp133PendingMaxMagazine = emptyChainGun.getMaxMagazine();
                mp133PendingSendTick = ClientAnimClock.tick + 8L;
                mp133ReloadChaining = true;
                MP133Item.reloadChaining = true;
                MP133Item.reloadChainStartTick = ClientAnimClock.tick;
            } else {
                mp133ReloadChaining = false;
                MP133Item.reloadChaining = false;
            }
        }

        /* ---- Alt+T: check mag, Shift+T: clear jam or check chamber ---- */
        boolean shiftDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                        || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        boolean tDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_T) == GLFW.GLFW_PRESS;
        // T is shared by two chords. The Alt+T, Shift+T jam and Shift+T chamber blocks form one
        // if-else chain, so at most one acts per press.
        boolean tPressEdge = tDown && !wasTDown;
        // Alt+T: check mag
        if (tPressEdge && altDown && !isReloading && !isCheckingMag && !isCheckingChamber && !isCheckingGun
                && firearm != null && mc.level != null && firearm.getItem() instanceof FirearmItem gunCheck) {
            // The chamber state is read before the packet, so the animation reflects the gun as it
            // was when T was pressed.
            boolean hasChamber = gunCheck.hasChamberRound(firearm);
            // The check-mag lock is set and the packet sent even when no magazine is loaded.
            checkMagEndTick = ClientAnimClock.tick + CHECK_MAG_ANIM_TICKS;
            PacketDistributor.sendToServer(CheckMagPacket.INSTANCE);
            // With a magazine, the HUD shows a coarse fill label and the name of the first entry
            // in getMagazineRounds. Without one, it shows a no-magazine label and no animation
            // plays.
            if (gunCheck.hasMagazineLoaded(firearm)) {
                int ammo = gunCheck.getMagazineAmmo(firearm);
                int max = gunCheck.getMaxMagazine();
                boolean magEmpty = ammo <= 0;
                List<String> rounds = gunCheck.getMagazineRounds(firearm);
                // An empty magazine has no rounds, so the ammo name stays empty.
                String roundId = !rounds.isEmpty() ? rounds.get(0) : null;
                Component ammoName = ammoTypeLabel(roundId);
                showCheckMagHud(mc, magLevelLabel(ammo, max), ammoName, Component.empty());

                // Trigger check-mag animation
                if (firearm.getItem() instanceof M9A3Item) {
                    M9A3Item.triggerCheckMagAnim(mc.player, magEmpty, hasChamber);
                } else if (firearm.getItem() instanceof MP133Item) {
                    MP133Item.triggerCheckMagAnim(mc.player, magEmpty, hasChamber);
                } else if (isMp5Only(firearm)) {
                    MP5Item.triggerCheckMagAnim(mc.player, magEmpty, hasChamber);
                } else if (isAkmFamilyForAnimation(firearm)) {
                    AKMItem.triggerCheckMagAnim(mc.player, magEmpty, hasChamber);
                } else if (firearm.getItem() instanceof AK74Item) {
                    AK74Item.triggerCheckMagAnim(mc.player, magEmpty, hasChamber);
                } else if (firearm.getItem() instanceof MosinItem) {
                    MosinItem.triggerCheckMagAnim(mc.player, magEmpty, hasChamber);
                } else if (firearm.getItem() instanceof SKSItem) {
                    SKSItem.triggerCheckMagAnim(mc.player, magEmpty, hasChamber);
                }
            } else {
                // The no-magazine case sets the check-mag lock but starts no animation.
                showCheckMagHud(mc, Component.translatable("hud.syvilor.mag_level.no_magazine"), Component.empty(), Component.empty());
            }
        }
        // Shift+T: jam clearance with delay (checked before check-chamber so jam overrides)
        else if (tPressEdge && shiftDown && firearm != null
                && firearm.getItem() instanceof FirearmItem jamGun && jamGun.isJammed(firearm)
                && !isReloading && !isCheckingMag && !isCheckingChamber && !isCheckingGun && mc.level != null
                && ClientAnimClock.tick >= reloadEndTick) {
            // Start unchamber animation if available
            if (firearm.getItem() instanceof M9A3Item) M9A3Item.triggerUnchamberAnim(mc.player);
            else if (isMp5Only(firearm)) MP5Item.triggerUnchamberAnim(mc.player);
            else if (isAkmFamilyForAnimation(firearm)) AKMItem.triggerUnchamberAnim(mc.player);
            else if (firearm.getItem() instanceof AK74Item) AK74Item.triggerUnchamberAnim(mc.player);
            else if (firearm.getItem() instanceof MosinItem) MosinItem.triggerUnchamberAnim(mc.player);
            else if (firearm.getItem() instanceof SKSItem) SKSItem.triggerUnchamberAnim(mc.player);
            // Trigger actual jam clearance with delay
            PacketDistributor.sendToServer(new RackSlidePacket());
            // Example: the 12-tick fix at troubleshooting level 50 locks for 10 ticks. The MP133
            // has no unchamber animation in this chain, but its packet is still sent.
            reloadEndTick = ClientAnimClock.tick + troubleshootingFixTicks(12L);
        }
        // Shift+T: check chamber (without jam)
        else if (tPressEdge && shiftDown
                && !isReloading && !isCheckingMag && !isCheckingChamber && !isCheckingGun && firearm != null && mc.level != null
                && firearm.getItem() instanceof FirearmItem gunChamber && (gunChamber.hasChamberRound(firearm) || !gunChamber.isSlideLocked(firearm))) {
            // Reached only when the gun is not jammed. A gun locked open with no round does
            // nothing on Shift+T.
            boolean hasChamber = gunChamber.hasChamberRound(firearm);
            // An empty chamber shows the empty label in the ammo-name position, and each animation
            // gets the empty flag.
            checkChamberEndTick = ClientAnimClock.tick + CHECK_CHAMBER_ANIM_TICKS;
            Component chamberAmmoName = hasChamber
                ? ammoTypeLabel(gunChamber.getChamberedRound(firearm))
                : Component.translatable("hud.syvilor.mag_level.empty");
            showCheckMagHud(mc, Component.empty(), chamberAmmoName, Component.empty());
            // Trigger check-chamber animation
            if (firearm.getItem() instanceof M9A3Item) M9A3Item.triggerCheckChamberAnim(mc.player, !hasChamber);
            else if (firearm.getItem() instanceof MP133Item) MP133Item.triggerCheckChamberAnim(mc.player, !hasChamber);
            else if (isMp5Only(firearm)) MP5Item.triggerCheckChamberAnim(mc.player, !hasChamber);
            else if (isAkmFamilyForAnimation(firearm)) AKMItem.triggerCheckChamberAnim(mc.player, !hasChamber);
            else if (firearm.getItem() instanceof AK74Item) AK74Item.triggerCheckChamberAnim(mc.player, !hasChamber);
            else if (firearm.getItem() instanceof MosinItem) MosinItem.triggerCheckChamberAnim(mc.player, !hasChamber);
            else if (firearm.getItem() instanceof SKSItem) SKSItem.triggerCheckChamberAnim(mc.player, !hasChamber);
        }
        wasTDown = tDown;

        /* ---- L: check mag + chamber combined (visual feedback) ---- */
        boolean lDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_L) == GLFW.GLFW_PRESS;
        // L is refused while aiming, unlike Alt+T. It sets the combined-check lock and plays the
        // animation with no HUD text.
        boolean lPressEdge = lDown && !wasLDown;
        if (lPressEdge && !aimingNow
                && !isReloading && !isCheckingMag && !isCheckingChamber && !isCheckingGun && firearm != null && mc.level != null
                && firearm.getItem() instanceof FirearmItem gunCheckAll) {
            boolean hasMag = gunCheckAll.hasMagazineLoaded(firearm);
            // A missing magazine counts as empty for the animation choice.
            boolean magEmpty = !hasMag || gunCheckAll.getMagazineAmmo(firearm) <= 0;
            boolean chamberEmpty = !gunCheckAll.hasChamberRound(firearm);
            // The combined check uses its own end tick, which also blocks the other checks and
            // reloads until it ends.
            checkGunEndTick = ClientAnimClock.tick + CHECK_GUN_ANIM_TICKS;
            // Trigger combined check gun animation
            if (firearm.getItem() instanceof M9A3Item) M9A3Item.triggerCheckGunAnim(mc.player, magEmpty, chamberEmpty);
            else if (firearm.getItem() instanceof MP133Item) MP133Item.triggerCheckGunAnim(mc.player, magEmpty, chamberEmpty);
            else if (isMp5Only(firearm)) MP5Item.triggerCheckGunAnim(mc.player, magEmpty, chamberEmpty);
            else if (isAkmFamilyForAnimation(firearm)) AKMItem.triggerCheckGunAnim(mc.player, magEmpty, chamberEmpty);
            else if (firearm.getItem() instanceof AK74Item) AK74Item.triggerCheckGunAnim(mc.player, magEmpty, chamberEmpty);
            else if (firearm.getItem() instanceof MosinItem) MosinItem.triggerCheckGunAnim(mc.player, magEmpty, chamberEmpty);
            else if (firearm.getItem() instanceof SKSItem) SKSItem.triggerCheckGunAnim(mc.player, magEmpty, chamberEmpty);
        }
        wasLDown = lDown;

        // Bayonet show animation (L key with the 6Kh5 active)
        if (lPressEdge && !aimingNow
                && !isReloading && !isCheckingMag && !isCheckingChamber && !isCheckingGun && !isCheckingShow
                && !isSwitchingMelee() && getActiveSixKh5() != null && mc.level != null) {
            // Shares the L press edge with the firearm check. Only one of the two can have an
            // active item, so at most one of them acts.
            checkShowEndTick = ClientAnimClock.tick + 35L;
            SixKh5BayonetItem.triggerShowAnim(mc.player);
        }

        /* ---- B: cycle firing mode ---- */
        boolean bDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_B) == GLFW.GLFW_PRESS;
        boolean bPressEdge = bDown && !wasBDown;
        if (bPressEdge && !isReloading && firearm != null && mc.level != null
                && firearm.getItem() instanceof FirearmItem gunMode) {
            // Only guns with more than one mode cycle. The change is applied to the local stack at
            // once and mirrored by the packet, so the firing block below already uses the new mode
            // this tick.
            if (gunMode.getFiringModes().size() > 1) {
                gunMode.cycleFiringMode(firearm);
                burstShotsRemaining = 0;
                PacketDistributor.sendToServer(new CycleFireModePacket());
                FiringMode newMode = gunMode.getSelectedFiringMode(firearm);
                FireModeOverlay.show(newMode.name(), 1500L);
                if (isMp5Only(firearm)) {
                    MP5Item.triggerFireModeAnim(mc.player);
                    // The 10-tick lock also blocks reloads, because they wait for reloadEndTick
                    // too.
                    reloadEndTick = ClientAnimClock.tick + 10L; // block firing during fire-mode anim
                } else if (isAkmFamilyForAnimation(firearm)) {
                    AKMItem.triggerFireModeAnim(mc.player);
                    reloadEndTick = ClientAnimClock.tick + 10L;
                } else if (firearm.getItem() instanceof AK74Item) {
                    AK74Item.triggerFireModeAnim(mc.player);
                    reloadEndTick = ClientAnimClock.tick + 10L;
                }
            }
        }
        wasBDown = bDown;

        /* ---- Firing ---- */
        boolean attackDown = mc.options.keyAttack.isDown();
        // With no firearm, SINGLE is assumed so the trigger logic stays edge-based.
        FiringMode mode = (firearm != null && firearm.getItem() instanceof FirearmItem g)
            ? g.getSelectedFiringMode(firearm) : FiringMode.SINGLE;

        // SINGLE fires on click, BURST on click or while a burst is running, AUTO while held.
        boolean burstFiring = mode == FiringMode.BURST && burstShotsRemaining > 0;
        // Example burst of 3: the click tick fires on the press edge, then burstFiring keeps
        // triggerFire true on later ticks until the count reaches 0, with shots spaced by the
        // gun's cooldown.
        boolean triggerFire = mode == FiringMode.SINGLE
            ? attackDown && !wasAttackDown
            : mode == FiringMode.BURST
                ? burstFiring || (attackDown && !wasAttackDown)
                : attackDown;
        // Example: a wall 0.2 blocks ahead (target 0.75) raises retract past 0.5 after 7 ticks,
        // after which rifles stop firing. The M9A3 stops once retract passes 0.15.
        boolean muzzleClearToFire = firearm != null && firearm.getItem() instanceof M9A3Item
                ? wallRetract < 0.15f
                : wallRetract < 0.50f;

        // The burst count is loaded on the same tick as the first shot, after triggerFire has been
        // decided. That first shot then brings it down to burstSize - 1.
        if (mode == FiringMode.BURST && attackDown && !wasAttackDown && !burstFiring
                && firearm != null && firearm.getItem() instanceof FirearmItem gBurst) {
            burstShotsRemaining = gBurst.getBurstSize();
        }

        if (triggerFire && firearm != null && mc.level != null
                && firearm.getItem() instanceof FirearmItem gun
                && muzzleClearToFire
                && !ClientEatingState.isEating()
                && !isSwitchingWeapon()
                && !GrenadeCookClientData.isDrawn()
                && !F1GrenadeItem.throwAnimPlaying()
                && ClientAnimClock.tick >= reloadEndTick) {
            // Refusals are checked in this order: missing parts, broken, jammed, wrong ammo, empty
            // chamber. Each plays a click only on a fresh press, at pitches 0.8, 1.0, 1.2, 1.2 and
            // 1.8, clears the burst and ends the tick early.
            if (!gun.hasRequiredParts(firearm)) {
                if (attackDown && !wasAttackDown) {
                    FirearmSoundBroadcast.play(mc.player, SoundEvents.LEVER_CLICK, 0.4f, 0.8f);
                }
                burstShotsRemaining = 0;
                wasAttackDown = attackDown;
                return;
            }
            if (gun.getWeaponDurability(firearm) <= 0.0f) {
                if (attackDown && !wasAttackDown) {
                    FirearmSoundBroadcast.play(mc.player, SoundEvents.LEVER_CLICK, 0.4f, 1.0f);
                    if (!brokenWarningShown) {
                        FriendToastOverlay.showWeaponBroken(firearm.getHoverName().getString());
                        brokenWarningShown = true;
                    }
                }
                burstShotsRemaining = 0;
                wasAttackDown = attackDown;
                return;
            }
            if (gun.isJammed(firearm)) {
                if (attackDown && !wasAttackDown) {
                    FirearmSoundBroadcast.play(mc.player, SoundEvents.LEVER_CLICK, 0.4f, 1.2f);
                    if (!jamWarningShown) {
                        FriendToastOverlay.showWeaponJam(firearm.getHoverName().getString());
                        jamWarningShown = true;
                    }
                }
                burstShotsRemaining = 0;
                wasAttackDown = attackDown;
                return;
            }
            if (!gun.acceptsChamberedRound(firearm)) {
                if (attackDown && !wasAttackDown) {
                    FirearmSoundBroadcast.play(mc.player, SoundEvents.LEVER_CLICK, 0.4f, 1.2f);
                    if (!wrongAmmoWarningShown) {
                        FriendToastOverlay.showWrongAmmo(firearm.getHoverName().getString());
                        wrongAmmoWarningShown = true;
                    }
                }
                burstShotsRemaining = 0;
                wasAttackDown = attackDown;
                return;
            }
            // Checked last, so a jammed or broken gun with an empty chamber gives its own click
            // and toast instead of this one.
            if (!gun.hasChamberRound(firearm)) {
                if (attackDown && !wasAttackDown) {
                    FirearmSoundBroadcast.play(mc.player, SoundEvents.LEVER_CLICK, 0.4f, 1.8f);
                }
                burstShotsRemaining = 0;
                wasAttackDown = attackDown;
                return;
            }
            long now = ClientAnimClock.tick;
            boolean pumpAction = gun.isPumpAction();
            // SINGLE on a non-pump gun fires on every press edge, with no cooldown. Pump, BURST
            // and AUTO wait getCooldownTicks since the last sent shot. Example: a cooldown of 6
            // with AUTO held sends at ticks 100, 106, 112.
            if ((mode == FiringMode.SINGLE && !pumpAction) || (now - lastSentFireTick) >= gun.getCooldownTicks()) {
                if (mode == FiringMode.BURST) {
                    burstShotsRemaining = Math.max(0, burstShotsRemaining - 1);
                }
                // The muzzle, camera and look vectors are taken from this tick's render-side data
                // and sent together, so the server gets both the visual muzzle and the eye line.
                Vec3 muzzle = calcMuzzlePos(mc);
                Vec3 camPos = calcCameraPos(mc);
                Vec3 look = calcShotLookAngle(mc);
                PacketDistributor.sendToServer(new ShootPacket(
                    muzzle.x, muzzle.y, muzzle.z,
                    camPos.x, camPos.y, camPos.z,
                    look.x, look.y, look.z
                ));
                lastSentFireTick = now;
                // Blur and all recoil below apply only when a packet was actually sent, not on
                // cooldown ticks.
                triggerNoEyewearShotBlur(gun, firearm);

                if (firearm.getItem() instanceof M9A3Item) M9A3Item.triggerFireAnim(mc.player);
                else if (firearm.getItem() instanceof MP133Item) MP133Item.triggerFireAnim(mc.player);
                else if (isMp5Only(firearm)) MP5Item.triggerFireAnim(mc.player);
                else if (isAkmFamilyForAnimation(firearm)) AKMItem.triggerFireAnim(mc.player);
                else if (firearm.getItem() instanceof AK74Item) AK74Item.triggerFireAnim(mc.player);
                else if (firearm.getItem() instanceof MosinItem) MosinItem.triggerFireAnim(mc.player);
                else if (firearm.getItem() instanceof SKSItem) {
                    // True when this shot leaves nothing in the chamber or magazine. Example:
                    // chamber 1 and magazine 0 gives 1, so the last-round animation plays.
                    boolean sksLastRound = (gun.hasChamberRound(firearm) ? 1 : 0) + gun.getMagazineAmmo(firearm) <= 1;
                    SKSItem.triggerFireAnim(mc.player, sksLastRound);
                }

                // Play firing sound locally.
                boolean indoorShot = isIndoorForGunshot(mc);
                // Muzzle devices choose their own sound.
                SoundEvent fireSound = resolveFireSound(mc, gun, firearm, indoorShot);
                // Indoor gunshots get a volume boost.
                float fireVolume = indoorShot ? 1.55f : 1.0f;
                // An earpiece compresses gunshot volume.
                EarpieceStats earpieceStats = EarpieceUtil.getStats(mc.player);
                // The earpiece scales the already boosted indoor volume. Example: indoor 1.55 with
                // compression 0.5 gives 0.775.
                if (earpieceStats != EarpieceStats.NONE) {
                    fireVolume = (float) (fireVolume * earpieceStats.gunshotCompression());
                }
                // Played straight on the local player at the computed volume. The reload and ADS
                // cues go through FirearmSoundBroadcast instead.
                mc.player.playSound(fireSound, fireVolume, 1.0f);

                spawnMuzzleFlash(mc, firearm, muzzle, look);

                // ---- Apply control recoil ----
                // Recoil of the chambered ammo adds to the gun's vertical recoil
                float armRecoilMul = ArmPenaltyUtil.recoilMultiplier(
                        BodyPartsClientData.get(BodyPart.RIGHT_ARM) <= 0,
                        BodyPartsClientData.isFractured(BodyPart.RIGHT_ARM));
                // The chambered round's recoil adds only to vertical kick. A null id or a non-ammo
                // item adds 0.
                float ammoRecoil = 0f;
                String chamberedRound = gun.getChamberedRound(firearm);
                if (chamberedRound != null) {
                    Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(chamberedRound));
                    if (ammoItem instanceof AmmoItem ammo) {
                        ammoRecoil = ammo.getRecoil();
                    }
                }
                float recoilSkillMul = weaponHandlingRecoilMultiplier(gun);
                // Example: vertical 200 plus ammo 20, times 0.012 = 2.64°. At weapon-handling
                // level 50 (0.85) and healthy arms this gives 2.244°.
                float vKick = (gun.getVerticalRecoil(firearm) + ammoRecoil) * RECOIL_SCALE * armRecoilMul * recoilSkillMul;

                // Generate new horizontal bias for this shot
                // Single shots: fully random direction each shot
                // Sticky directions tend toward same left/right but still random
                float rawRandom = (mc.player.getRandom().nextFloat() - 0.5f) * 2f; // -1..1
                // SINGLE picks a new side every shot. Other modes walk the previous bias by a
                // drift in [-0.27, 0.33], clamp it, then average with a fresh random. Example:
                // bias 0.4 plus drift 0.1 and a random of -0.2 gives 0.15.
                if (mode == FiringMode.SINGLE) {
                    // Single shots: uniformly random direction between left and right.
                    horizBias = rawRandom;
                } else {
                    // Sticky bias: random walk, blended with a fresh random value
                    float drift = (mc.player.getRandom().nextFloat() - 0.45f) * 0.6f;
                    // The drift range leans positive, so long strings creep toward one side before
                    // the blend.
                    horizBias = Mth.clamp(horizBias + drift, -1f, 1f);
                    horizBias = rawRandom * 0.5f + horizBias * 0.5f;              // blend half-and-half with new random
                }
                // Horizontal kick scales with the bias, which is in -1..1. It uses the same scale,
                // arm and skill multipliers as vertical kick, but no ammo term.
                float hKick = horizBias * gun.getHorizontalRecoil(firearm) * RECOIL_SCALE * armRecoilMul * recoilSkillMul;

                // Apply recoil to camera
                mc.player.setXRot(Mth.clamp(mc.player.getXRot() - vKick, -90f, 90f));
                mc.player.setYRot(mc.player.getYRot() + hKick);

                // Accumulate for recovery
                float recoveryFrac = mode == FiringMode.SINGLE ? RECOIL_SINGLE_RECOVERY_FRAC : RECOIL_RECOVERY_FRAC;
                // Pitch is paid back downward and yaw in the opposite direction. Example: a 2.244°
                // single-shot kick adds 1.907° owed, and recovery starts returning it 3 ticks
                // after the shot.
                recoilRecoveryPitch += vKick * recoveryFrac;
                recoilRecoveryYaw -= hKick * recoveryFrac;
                // Stored so the next tick's recovery uses this shot's mode.
                lastShotMode = mode;

                // Visual kick adds on top of the real rotation change and stacks across rapid
                // shots until the clamp in the tick decay.
                visualRecoilPitch += vKick * RECOIL_VISUAL_MULT;
                visualRecoilYaw += hKick * RECOIL_VISUAL_MULT;
                // Model kicks are overwritten with this shot's values, so they never stack between
                // shots.
                modelHKick = hKick;
                modelVPitch = vKick;
            }
        }

        /* ---- Melee (6Kh5 bayonet) ---- */
        boolean useDown = mc.options.keyUse.isDown();
        // Non-null only when the scabbard is the active slot and holds the bayonet, so this block
        // never runs with a firearm active.
        ItemStack melee = getActiveSixKh5();
        if (melee != null && mc.level != null
                && !ClientEatingState.isEating()
                && !GrenadeCookClientData.isDrawn()
                && !F1GrenadeItem.throwAnimPlaying()
                && !isSwitchingMelee()) {
            long nowMelee = ClientAnimClock.tick;
            // The tip and direction use the same camera and lean offsets as shots, so melee
            // packets line up with the view.
            Vec3 knifeTip = calcKnifeTipPos(mc);
            Vec3 knifeDir = calcShotLookAngle(mc);
            // A light strike is on the attack press edge. Strikes share a 12-tick minimum spacing
            // through lastMeleeTick.
            if (attackDown && !wasAttackDown) {
                if (nowMelee - lastMeleeTick >= 12L) {
                    lastMeleeTick = nowMelee;
                    SixKh5BayonetItem.triggerFireAnim(mc.player);
                    PacketDistributor.sendToServer(new MeleeAttackPacket(false,
                            knifeTip.x, knifeTip.y, knifeTip.z, knifeDir.x, knifeDir.y, knifeDir.z));
                    mc.player.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.8f, 1.2f);
                    applyMeleeSway(mc, false);
                }
            } else if (useDown && !wasUseDown && nowMelee - lastMeleeTick >= 12L) {
                // A heavy strike is on the use press edge, tried only when attack was not pressed
                // this tick. It uses the same 12-tick spacing.
                lastMeleeTick = nowMelee;
                SixKh5BayonetItem.triggerFireHeavyAnim(mc.player);
                PacketDistributor.sendToServer(new MeleeAttackPacket(true,
                        knifeTip.x, knifeTip.y, knifeTip.z, knifeDir.x, knifeDir.y, knifeDir.z));
                mc.player.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 0.9f, 0.9f);
                applyMeleeSway(mc, true);
            }
        }
        // Edge memory is saved at the very end. The early returns in firing save wasAttackDown
        // themselves.
        wasUseDown = useDown;
        wasAttackDown = attackDown;
    }

    /* ---- Lean helpers ---- */

    /**
     * Push a lean transition to the server when the desired request on the
     * client differs from what was last sent. Mirrors the cached-on-edge
     * packet idiom already used for SetAimingPacket / SetHoldBreathPacket.
     */
    private static void syncLeanIfChanged(LeanState desired) {
        // Repeated NONE requests from the no-player and screen paths send nothing after the first.
        if (desired == prevLeanRequest) return;
        prevLeanRequest = desired;
        // Mirror the state into the local data layer so eye-offset is
        // consistent before the server echoes back.
        LeanClientData.leanState = desired;
        // Sent after the local copy is set, so the eye offset is already in place when the server
        // answers.
        PacketDistributor.sendToServer(new SetLeanPacket(desired));
    }

    /** Cancel left-click attacks directly so vanilla never starts breaking blocks. */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        // Only attack triggers are cancelled, so the use key keeps its vanilla path for aiming and
        // heavy strikes.
        if (!event.isAttack()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;
        // Either an active firearm or an active bayonet is enough to cancel the attack.
        if (getActiveFirearm() != null) {
            event.setCanceled(true);
        }
        if (getActiveSixKh5() != null) {
            event.setCanceled(true);
        }
    }

    /**
     * A firearm kept in the scabbard slot returns null here, so it is handled by the firearm paths
     * instead.
     */
    private static ItemStack getActiveSixKh5() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return null;

        // Melee only counts while the SCABBARD slot is the active weapon slot.
        EquipmentSlotType activeSlot = character.getActiveWeaponSlot();
        // Any other active slot returns null, even if the scabbard holds the bayonet.
        if (activeSlot != EquipmentSlotType.SCABBARD) return null;
        EquipmentSlotData slotData = character.getSlot(activeSlot);
        if (slotData == null || slotData.isEmpty()) return null;

        PlacedItem placed = slotData.getItem();
        if (placed == null) return null;

        ItemStack stack = placed.getItem().getStack();
        if (stack.getItem() instanceof SixKh5BayonetItem) return stack;
        return null;
    }

    /**
     * Runs every frame. Aim fatigue, movement, idle and stamina sway are summed, cut by breath
     * hold and scaled by arm injury. Lean, landing, fall, recoil and melee offsets are added
     * afterwards, unscaled. Only the event angles change, so shots keep using the player's real
     * rotation.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Tick count plus partial tick gives a smooth clock for the sine terms between game ticks.
        double time =  ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);

        float totalPitch = 0f;
        float totalYaw = 0f;

        float partialTick = (float) event.getPartialTick();
        // The interpolated ADS amount scales aim sway and tremor, so both fade in and out with the
        // aim.
        float adsRender = Mth.lerp(partialTick, adsSmoothPrev, adsSmooth);
        boolean holdingFirearm = getActiveFirearm() != null;

        // Fatigue aim sway while aiming.
        if (adsRender > 0.001f) {
            // Uses the interpolated render arm stamina.
            float armStamina = StaminaClientData.getRenderArmStamina(partialTick);
            // Fatigue sway starts below 50 arm stamina. Example: 25 stamina gives t = 0.5 and at
            // most 3° of drift at full ADS.
            if (armStamina < 50.0f) {
                // Linear ramp (0→1 as arm stamina goes 50→0).
                float t = 1.0f - (armStamina / 50.0f);
                // The sine weights sum to 1 (0.6 + 0.4 and 0.5 + 0.5), so each axis stays within
                // ±maxSway.
                float maxSway = Mth.lerp(t, 0f, 6.0f);  // max ~6° drift when exhausted
                float swayPitch = (float) (Math.sin(time * 0.08) * 0.6
                        + Math.sin(time * 0.13) * 0.4) * maxSway * adsRender;
                float swayYaw = (float) (Math.sin(time * 0.07 + 1.0) * 0.5
                        + Math.sin(time * 0.11 + 0.5) * 0.5) * maxSway * adsRender;
                // Extra shake below 30 arm stamina
                if (armStamina < 30.0f) {
                    // Extra shake below 30 arm stamina. Example: 15 gives sf = 0.5 and an
                    // amplitude of 1.5° at full ADS.
                    float sf = 1.0f - armStamina / 30.0f;
                    float amp = Mth.lerp(sf, 0.0f, 3.0f) * adsRender;
                    swayPitch += (float) (Math.sin(time * 0.75) * 0.65
                            + Math.sin(time * 1.1) * 0.35) * amp;
                    swayYaw += (float) (Math.sin(time * 0.68 + 1.5) * 0.60
                            + Math.sin(time * 0.95 + 0.8) * 0.40) * amp;
                }
                // The elite windows remove only this fatigue sway. Movement, idle and stamina sway
                // still apply.
                if (isInEliteAimDrillsGrace() || isInEliteWeaponHandlingSteadyAim()) {
                    swayPitch = 0.0f;
                    swayYaw = 0.0f;
                }
                totalPitch += swayPitch;
                totalYaw += swayYaw;
            }
        }

        // Movement sway: speed-scaled micro-tremor.
        {
            // Horizontal speed in blocks per tick sets both amplitude and frequency. Example: 0.3
            // gives 0.18° amplitude and a base frequency of 0.0454.
            float speed = (float) mc.player.getDeltaMovement().horizontalDistance();
            // Scale with speed: barely noticeable at walk, noticeable at sprint
            float speedSway = Mth.clamp(speed * 0.6f, 0f, 1.8f);
            // Use speed as frequency modifier: more movement = slightly faster tremor
            float stepFreq = 0.04f + speedSway * 0.03f;
            float stepPitch = (float)(Math.sin(time * stepFreq) * 0.5
                    + Math.sin(time * stepFreq * 1.3 + 0.5) * 0.5) * speedSway;
            float stepYaw = (float)(Math.sin(time * stepFreq * 0.9 + 1.2) * 0.5
                    + Math.sin(time * stepFreq * 1.2 + 1.8) * 0.5) * speedSway * 0.6f;
            totalPitch += stepPitch;
            totalYaw += stepYaw;
        }

        // Standing breathing sway: tiny continuous body sway even at rest,
        // fades as movement increases.
        {
            float speed = (float) mc.player.getDeltaMovement().horizontalDistance();
            // Idle sway is 0.7 at rest and shrinks as movement sway grows. At the 1.8 cap it falls
            // to 0.16, so it never fully disappears.
            float idleSwayAmp = Math.max(0f, 0.7f - Mth.clamp(speed * 0.6f, 0f, 1.8f) * 0.3f);
            float idlePitch = (float)(Math.sin(time * 0.035 + 0.3) * 0.55
                    + Math.sin(time * 0.048 + 0.9) * 0.45) * idleSwayAmp;
            float idleYaw = (float)(Math.sin(time * 0.028 + 1.7) * 0.55
                    + Math.sin(time * 0.042 + 2.3) * 0.45) * idleSwayAmp;
            totalPitch += idlePitch;
            totalYaw += idleYaw;
        }

        // Stamina-based sway — smooth build-up, no steps.
        {
            // Uses the interpolated render stamina.
            float stamina = StaminaClientData.getRenderStamina(partialTick);
            if (stamina < 50.0f) {
                // Smooth-step curve: gentle ease-in, natural plateau at full exhaustion.
                float t = Mth.clamp(1.0f - (stamina / 50.0f), 0f, 1f);
                // Smooth-step curve on whole-body stamina. Example: 25 stamina gives t = 0.5,
                // smoothT = 0.5 and at most 2° of sway.
                float smoothT = t * t * (3.0f - 2.0f * t);
                float maxSway = Mth.lerp(smoothT, 0f, 4.0f);
                float swayPitch = (float)(Math.sin(time * 0.042) * 0.55
                        + Math.sin(time * 0.072) * 0.45) * maxSway;
                float swayYaw = (float)(Math.sin(time * 0.035 + 2.2) * 0.55
                        + Math.sin(time * 0.065 + 1.0) * 0.45) * maxSway;
                // Heavy tremor when nearly empty
                if (stamina < 25.0f) {
                    // The tremor adds up to 1.8° more as stamina nears 0, for about 5.8° in total
                    // at full exhaustion.
                    float sf = Mth.clamp(1.0f - (stamina / 25.0f), 0f, 1f);
                    float smoothSf = sf * sf * (3.0f - 2.0f * sf);
                    float amp = Mth.lerp(smoothSf, 0f, 1.8f);
                    swayPitch += (float)(Math.sin(time * 0.22) * 0.55
                            + Math.sin(time * 0.34 + 0.6) * 0.45) * amp;
                    swayYaw += (float)(Math.sin(time * 0.19 + 1.5) * 0.55
                            + Math.sin(time * 0.30 + 0.8) * 0.45) * amp;
                }
                totalPitch += swayPitch;
                totalYaw += swayYaw;
            }
        }

        // Breath hold: excellent steadiness
        if (holdingBreath) {
            // Breath hold scales only what has been summed so far. Arm-injury tremor, lean and the
            // later offsets get separate or no reduction.
            totalPitch *= 0.1f;
            totalYaw *= 0.1f;
        }

        // Arm injury weapon shake (left/right arm asymmetry) — skipped when painkiller active
        {
            // Painkillers clear all four arm flags, so both the sway multiplier and the arm tremor
            // lift. The drink tremor still applies.
            boolean hasPainkiller = VitalsClientData.painkillerTicks > 0;
            boolean leftArmDestroyed = !hasPainkiller && BodyPartsClientData.get(BodyPart.LEFT_ARM) <= 0;
            boolean rightArmDestroyed = !hasPainkiller && BodyPartsClientData.get(BodyPart.RIGHT_ARM) <= 0;
            boolean leftArmFractured = !hasPainkiller && BodyPartsClientData.isFractured(BodyPart.LEFT_ARM);
            boolean rightArmFractured = !hasPainkiller && BodyPartsClientData.isFractured(BodyPart.RIGHT_ARM);

            // The injury multiplier scales every sway source above, breath-hold reduction
            // included.
            float armSwayMul = ArmPenaltyUtil.swayMultiplier(leftArmDestroyed, rightArmDestroyed, leftArmFractured, rightArmFractured);
            totalPitch *= armSwayMul;
            totalYaw *= armSwayMul;

            float destroyedAmp = (leftArmDestroyed ? 1f : 0f) + (rightArmDestroyed ? 1f : 0f);
            float fracturedAmp = (leftArmFractured ? 1f : 0f) + (rightArmFractured ? 1f : 0f);
            // Tremor from VitalsClientData.tremorTicks
            float drinkAmp = VitalsClientData.tremorTicks > 0 ? 1f : 0f;
            // Example: one destroyed arm plus drink tremor at full ADS gives 0.35 + 0.25 = 0.6.
            // Because it is scaled by adsRender, tremor appears only while aiming.
            float tremorAmp = (destroyedAmp * 0.35f + fracturedAmp * 0.15f + drinkAmp * 0.25f) * adsRender;

            int stressLevel = SkillsClientData.level(Skill.STRESS_RESISTANCE);
            // Stress resistance cuts tremor by 1.2% per level. At level 50 it reaches the 0.4
            // floor, so the example above drops to 0.24.
            tremorAmp *= Math.max(0.4f, 1.0f - 0.012f * Math.min(stressLevel, 50));
            if (isInEliteAimDrillsGrace()) {
                tremorAmp *= 0.40f;
            }
            // With no firearm, such as the bayonet or empty hands, tremor is dropped entirely.
            if (!holdingFirearm) {
                tremorAmp = 0f;
            }

            if (tremorAmp > 0f) {
                // Tremor is added after the breath scale above, so breath hold gets its own 30%
                // cut here.
                if (holdingBreath) tremorAmp *= 0.3f;
                float tremorPitch = (float)(Math.sin(time * 1.7) * 0.6 + Math.sin(time * 2.6 + 0.4) * 0.4) * tremorAmp;
                float tremorYaw = (float)(Math.sin(time * 1.5 + 1.1) * 0.6 + Math.sin(time * 2.3 + 0.9) * 0.4) * tremorAmp;
                totalPitch += tremorPitch;
                totalYaw += tremorYaw;
            }
        }

        // Unchanged angles are left untouched when nothing was summed.
        if (totalPitch != 0f) event.setPitch(event.getPitch() + totalPitch);
        if (totalYaw != 0f) event.setYaw(event.getYaw() + totalYaw);

        // ---- Lean camera integration ----
        // Camera roll and yaw from the smoothed lean amount.
        float lean = LeanClientData.getRenderSmooth(partialTick);
        // Example: a lean amount of 1 adds 35° roll and 2.5° yaw. The same yaw goes into
        // calcShotLookAngle, so the aim point turns with the camera.
        if (Math.abs(lean) > 0.001f) {
            float localRoll = LEAN_CAMERA_ROLL;
            event.setRoll(event.getRoll() + lean * localRoll);
            event.setYaw(event.getYaw() + lean * LEAN_CAMERA_YAW);
        }

        // Jump/landing sway — vertical (pitch) + lateral (roll) kick
        if (Math.abs(jumpLandSway) > 0.001f) {
            // Jump and landing sway enter pitch at half strength. Their roll part comes from
            // landingRoll below.
            event.setPitch(event.getPitch() + jumpLandSway * 0.5f);
        }
        // Landing roll — random lateral tilt on landing
        if (Math.abs(landingRoll) > 0.001f) {
            event.setRoll(event.getRoll() + landingRoll);
        }
        // Fall sway — sustained tilt scaling with fall distance
        if (Math.abs(fallSway) > 0.001f) {
            // Fall sway is a fast, damped shake at 40% of its amplitude, cut to 30% during breath
            // hold. Example: a fall sway of 0.9 gives at most 0.36° per axis, or 0.108° while
            // holding breath.
            float fs = fallSway;
            if (holdingBreath) fs *= 0.3f;
            float fallPitch = (float)(Math.sin(time * 1.8) * 0.6 + Math.sin(time * 3.2 + 0.5) * 0.4) * fs * 0.4f;
            float fallYaw = (float)(Math.sin(time * 1.5 + 1.2) * 0.6 + Math.sin(time * 2.8 + 2.0) * 0.4) * fs * 0.4f;
            event.setPitch(event.getPitch() + fallPitch);
            event.setYaw(event.getYaw() + fallYaw);
        }

        // ---- Camera recoil tilt ----
        if (visualRecoilPitch != 0f) event.setPitch(event.getPitch() - visualRecoilPitch);
        // Recoil and melee offsets come last and are not scaled by breath hold or injury, so kicks
        // always show fully.
        if (visualRecoilYaw != 0f) event.setYaw(event.getYaw() + visualRecoilYaw);
        if (meleeSwayPitch != 0f) event.setPitch(event.getPitch() + meleeSwayPitch);
        if (meleeSwayYaw != 0f) event.setYaw(event.getYaw() + meleeSwayYaw);
        if (meleeSwayRoll != 0f) event.setRoll(event.getRoll() + meleeSwayRoll);
    }

    /**
     * A heavy strike sets a larger pitch and random-sign yaw and roll. A light strike has no roll.
     * The values are replaced, not added, and decay by 0.78 per tick in onClientTick.
     */
    private static void applyMeleeSway(Minecraft mc, boolean heavy) {
        if (heavy) {
            meleeSwayPitch = 1.4f;
            meleeSwayYaw = (mc.player.getRandom().nextBoolean() ? 1f : -1f) * 0.9f;
            meleeSwayRoll = (mc.player.getRandom().nextBoolean() ? 1f : -1f) * 0.6f;
        } else {
            meleeSwayPitch = 0.7f;
            meleeSwayYaw = (mc.player.getRandom().nextBoolean() ? 1f : -1f) * 0.5f;
            meleeSwayRoll = 0f;
        }
    }

    /**
     * Looks for a compatible magazine with rounds left, in the rig grid and then pocket slots 0–6.
     * Unlike the loose-ammo count, it does not search the vanilla inventory.
     */
    private static boolean hasMagAvailable(ItemStack firearm) {
        if (firearm == null || !(firearm.getItem() instanceof FirearmItem gun)) return false;
        Item expectedMag = gun.getMagazineItem();
        if (expectedMag == null) return false;
        CharacterData character = ClientPlayerData.getCharacter();
        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot != null && !rigSlot.isEmpty()) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem rig) {
                GridInventory inv = RigUtils.getInventory(rigStack,
                        rig.getGridWidth(), rig.getGridHeight(), Minecraft.getInstance().level.registryAccess());
                for (PlacedItem p : inv.getItems()) {
                    ItemStack s = p.getItem().getStack();
                    if (gun.isCompatibleMagazine(s) && M9A3Mag17Item.getAmmo(s) > 0) return true;
                }
            }
        }
        // Only the first seven pocket indices are checked. Empty slots return null and are
        // skipped.
        for (int i = 0; i < 7; i++) {
            PlacedItem pocket = character.getPocketInventory().getItem(i);
            if (pocket != null) {
                ItemStack s = pocket.getItem().getStack();
                if (gun.isCompatibleMagazine(s) && M9A3Mag17Item.getAmmo(s) > 0) return true;
            }
        }
        return false;
    }

    /**
     * The MP133 needs any one of the listed 12x70 shell types loose, the Mosin its single 7.62x54R
     * type, the SKS any listed 7.62x39 type, and every other gun a loaded magazine.
     */
    private static boolean hasReloadAmmoAvailable(ItemStack firearm) {
        if (firearm == null) return false;
        if (firearm.getItem() instanceof MP133Item) {
            return hasLooseAmmoAvailable(ModItems.AMMO_12X70_BUCKSHOT.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_525_BUCKSHOT.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_7MM_BUCKSHOT.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_PIRANHA.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_FLECHETTE.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_RIP.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_GRIZZLY_40_SLUG.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_COPPER_SABOT_SLUG.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_POLEVA_3_SLUG.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_DUAL_SABOT_SLUG.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_POLEVA_6U_SLUG.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_AP_20_SLUG.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_12X70_LEAD_SLUG.get());
        }
        if (firearm.getItem() instanceof MosinItem) {
            return hasLooseAmmoAvailable(ModItems.AMMO_7_62X54R_LPS.get());
        }
        if (firearm.getItem() instanceof SKSItem) {
            return hasLooseAmmoAvailable(ModItems.AMMO_7_62X39_BP.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_7_62X39_FMJ.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_7_62X39_HP.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_7_62X39_MAI_AP.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_7_62X39_PP.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_7_62X39_PS.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_7_62X39_SP.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_7_62X39_T45M.get())
                    || hasLooseAmmoAvailable(ModItems.AMMO_7_62X39_US.get());
        }
        // Any firearm without a loose-round rule falls back to the magazine search.
        return hasMagAvailable(firearm);
    }

    /**
     * Rounds to animate equal the space left (at least 1), limited by what is carried, then
     * clamped to 1..max. Example: max 5, 2 loaded and 10 carried gives 3, and 0 carried still
     * gives 1.
     */
    private static int mosinLoadCountFor(FirearmItem gun, ItemStack firearm) {
        int needed = Math.max(1, gun.getMaxMagazine() - gun.getMagazineAmmo(firearm));
        int available = countLooseAmmoAvailable(ModItems.AMMO_7_62X54R_LPS.get());
        // The lower clamp of 1 keeps the timing formula positive. Callers check for ammo first.
        return Mth.clamp(Math.min(needed, available), 1, gun.getMaxMagazine());
    }

    /**
     * Same rule as the Mosin, but the carried count sums all nine 7.62x39 types, so mixed stacks
     * count together.
     */
    private static int sksLoadCountFor(FirearmItem gun, ItemStack firearm) {
        int needed = Math.max(1, gun.getMaxMagazine() - gun.getMagazineAmmo(firearm));
        int available = countLooseAmmoAvailable(ModItems.AMMO_7_62X39_BP.get())
                + countLooseAmmoAvailable(ModItems.AMMO_7_62X39_FMJ.get())
                + countLooseAmmoAvailable(ModItems.AMMO_7_62X39_HP.get())
                + countLooseAmmoAvailable(ModItems.AMMO_7_62X39_MAI_AP.get())
                + countLooseAmmoAvailable(ModItems.AMMO_7_62X39_PP.get())
                + countLooseAmmoAvailable(ModItems.AMMO_7_62X39_PS.get())
                + countLooseAmmoAvailable(ModItems.AMMO_7_62X39_SP.get())
                + countLooseAmmoAvailable(ModItems.AMMO_7_62X39_T45M.get())
                + countLooseAmmoAvailable(ModItems.AMMO_7_62X39_US.get());
        return Mth.clamp(Math.min(needed, available), 1, gun.getMaxMagazine());
    }

    private static boolean hasLooseAmmoAvailable(Item ammoType) {
        return countLooseAmmoAvailable(ammoType) > 0;
    }

    /**
     * Sums stack sizes of the exact item across the rig grid, pocket slots 0–6 and the vanilla
     * main inventory. No character gives 0.
     */
    private static int countLooseAmmoAvailable(Item ammoType) {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return 0;
        int count = 0;
        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot != null && !rigSlot.isEmpty()) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem rig) {
                GridInventory inv = RigUtils.getInventory(rigStack,
                        rig.getGridWidth(), rig.getGridHeight(), Minecraft.getInstance().level.registryAccess());
                for (PlacedItem p : inv.getItems()) {
                    if (p.getItem().getStack().is(ammoType)) {
                        count += p.getItem().getStack().getCount();
                    }
                }
            }
        }
        // Pockets are checked by index, so a stack in any of the seven slots counts once.
        for (int i = 0; i < 7; i++) {
            PlacedItem pocket = character.getPocketInventory().getItem(i);
            if (pocket != null && pocket.getItem().getStack().is(ammoType)) {
                count += pocket.getItem().getStack().getCount();
            }
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Vanilla inventory stacks count too, so loose rounds outside the grid still allow a
            // reload.
            for (ItemStack stack : mc.player.getInventory().items) {
                if (stack.is(ammoType)) {
                    count += stack.getCount();
                }
            }
        }
        return count;
    }

    /**
     * Starts the client-side reload effects for a reload requested from the
     * inventory. Returns true if a reload was started.
     */
    public static boolean triggerReloadFromInventory(ItemStack firearm, boolean isActiveWeapon) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return false;
        if (firearm == null || !(firearm.getItem() instanceof FirearmItem gun)) return false;
        long now = ClientAnimClock.tick;
        // Refused while any lock is active, when nothing is missing, or when no ammo is carried.
        // It sends no packet and only sets up local timing, sound and animation.
        if (now < reloadEndTick) return false;

        boolean needsReload = !gun.isMagazineFull(firearm) || !gun.hasChamberRound(firearm);
        if (!needsReload) return false;
        if (!hasReloadAmmoAvailable(firearm)) return false;

        // Here empty means slide locked, whether or not a round is chambered. The SKS branch
        // narrows it with !isTactical before use.
        boolean isEmpty = gun.isSlideLocked(firearm);
        boolean isTactical = gun.hasChamberRound(firearm);
        long cycleTicks = reloadTicksFor(gun, firearm);
        reloadEndTick = now + cycleTicks;

        // The AKM family and AK74 get their reload sound from animation keyframes, so no separate
        // sound plays for them.
        if (!usesAnimationReloadKeyframeSounds(firearm)) {
            FirearmSoundBroadcast.play(mc.player, gun.getReloadSound(), 1.0f, 1.0f);
        }

        if (isActiveWeapon && firearm.getItem() instanceof M9A3Item) {
            M9A3Item.triggerReloadAnim(mc.player, isEmpty, isTactical);
        } else if (isActiveWeapon && firearm.getItem() instanceof MP133Item) {
            // The MP133 plays one shell cycle here with chaining off. The chain start tick still
            // anchors the animation.
            MP133Item.triggerReloadAnim(mc.player, cycleTicks);
            MP133Item.reloadChaining = false;
            MP133Item.reloadChainStartTick = now;
        } else if (isActiveWeapon && isMp5Only(firearm)) {
            MP5Item.triggerReloadAnim(mc.player, MP5Item.resolveReloadKind(firearm));
        } else if (isActiveWeapon && isAkmFamilyForAnimation(firearm)) {
            AKMItem.ReloadKind akmKind = AKMItem.resolveReloadKind(firearm);
            MagazineVisualState.beginReload(firearm, now + AKMItem.reloadMagSwapTicks(akmKind));
            AKMItem.triggerReloadAnim(mc.player, akmKind);
        } else if (isActiveWeapon && firearm.getItem() instanceof AK74Item) {
            AK74Item.ReloadKind ak74Kind = AK74Item.resolveReloadKind(firearm);
            MagazineVisualState.beginReload(firearm, now + AK74Item.reloadMagSwapTicks(ak74Kind));
            AK74Item.triggerReloadAnim(mc.player, ak74Kind);
        } else if (isActiveWeapon && firearm.getItem() instanceof MosinItem) {
            int loadCount = mosinLoadCountFor(gun, firearm);
            // Mosin and SKS timing matches the R-key path: 18 + 25 per round + 13 ticks for the
            // Mosin, and the same start delay formula for the SKS.
            reloadEndTick = now + 18L + 25L * loadCount + 13L;
            MosinItem.triggerReloadAnim(mc.player, !isTactical, loadCount);
        } else if (isActiveWeapon && firearm.getItem() instanceof SKSItem) {
            int loadCount = sksLoadCountFor(gun, firearm);
            boolean startsWithSlideOut = !isTactical || gun.getMagazineAmmo(firearm) > 0;
            long startTicks = isTactical ? (startsWithSlideOut ? 27L : 30L)
                    : (gun.isSlideLocked(firearm) ? 0L : startsWithSlideOut ? 27L : 27L);
            reloadEndTick = now + startTicks + 25L * loadCount + 27L;
            // SKS load sounds are scheduled from now, using the same delays as the R-key reload.
            SKSItem.triggerReloadAnim(mc.player, isEmpty && !isTactical, loadCount, startsWithSlideOut);
            scheduleSksLoadSounds(now, isTactical, isEmpty && !isTactical, startsWithSlideOut, loadCount);
        }
        return true;
    }

    /**
     * Starts the client-side reload effects for the weapon in the given slot
     * after a magazine was supplied to it.
     */
    public static void triggerReloadWithMag(EquipmentSlotType targetSlot) {
        // Any slot holding a firearm may be targeted, but animations play only when that slot is
        // active. A background weapon gets the lock and sound only.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || targetSlot == null) return;

        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return;
        EquipmentSlotData slot = character.getSlot(targetSlot);
        if (slot == null || slot.isEmpty()) return;
        ItemStack firearm = slot.getItem().getItem().getStack();
        if (!(firearm.getItem() instanceof FirearmItem gun)) return;

        long now = ClientAnimClock.tick;
        // There is no needs-reload or ammo check here. The magazine has already been supplied, so
        // only the lock and a server-side reload in progress stop it.
        if (now < reloadEndTick) return;
        if (gun.isReloading(firearm)) return;

        boolean isEmpty = gun.isSlideLocked(firearm);
        boolean isTactical = gun.hasChamberRound(firearm);
        reloadEndTick = now + reloadTicksFor(gun, firearm);
        if (!usesAnimationReloadKeyframeSounds(firearm)) {
            FirearmSoundBroadcast.play(mc.player, gun.getReloadSound(), 1.0f, 1.0f);
        }
        // Only the M9A3, MP5, AKM family and AK74 have animations here. Other guns still lock and
        // play the sound.
        if (character.getActiveWeaponSlot() == targetSlot && firearm.getItem() instanceof M9A3Item) {
            M9A3Item.triggerReloadAnim(mc.player, isEmpty, isTactical);
        } else if (character.getActiveWeaponSlot() == targetSlot && isMp5Only(firearm)) {
            MP5Item.triggerReloadAnim(mc.player, MP5Item.resolveReloadKind(firearm));
        } else if (character.getActiveWeaponSlot() == targetSlot && isAkmFamilyForAnimation(firearm)) {
            AKMItem.triggerReloadAnim(mc.player, AKMItem.resolveReloadKind(firearm));
        } else if (character.getActiveWeaponSlot() == targetSlot && firearm.getItem() instanceof AK74Item) {
            AK74Item.triggerReloadAnim(mc.player, AK74Item.resolveReloadKind(firearm));
        }
    }

    /**
     * Works only on the active slot. It mirrors the Alt+R detach, with the same lock, animations
     * and AK74 magazine drop, but sends no packet.
     */
    public static boolean triggerDetachFromInventory(EquipmentSlotType clickedSlot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || clickedSlot == null) return false;
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null || character.getActiveWeaponSlot() != clickedSlot) return false;

        ItemStack firearm = getActiveFirearm();
        if (firearm == null || !(firearm.getItem() instanceof FirearmItem gun)) return false;

        long now = ClientAnimClock.tick;
        if (now < reloadEndTick) return false;
        // Refused during any lock or server-side reload, and when no magazine is loaded.
        if (gun.isReloading(firearm) || !gun.hasMagazineLoaded(firearm)) return false;

        boolean unloadEmpty = gun.isSlideLocked(firearm) && !gun.hasChamberRound(firearm);
        reloadEndTick = now + gun.getUnloadTicks(firearm);

        if (firearm.getItem() instanceof M9A3Item) M9A3Item.triggerUnloadAnim(mc.player, unloadEmpty);
        else if (firearm.getItem() instanceof MP133Item) MP133Item.triggerUnloadAnim(mc.player, unloadEmpty);
        else if (isMp5Only(firearm)) MP5Item.triggerUnloadAnim(mc.player);
        else if (isAkmFamilyForAnimation(firearm)) AKMItem.triggerUnloadAnim(mc.player);
        else if (firearm.getItem() instanceof AK74Item ak74Unload) {
            MagazineVisualState.beginUnload(firearm, ClientAnimClock.tick + ak74Unload.unloadMagDropTicks());
            AK74Item.triggerUnloadAnim(mc.player);
        } else if (firearm.getItem() instanceof MosinItem) MosinItem.triggerUnloadAnim(mc.player);
        return true;
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
    }

    /**
     * A fitted Rotor43 suppressor wins over a PBS1. The indoor variant applies only if the gun
     * defines one, and otherwise the normal fire sound plays.
     */
    private static SoundEvent resolveFireSound(Minecraft mc, FirearmItem gun, ItemStack weapon, boolean indoorShot) {
        if (Rotor43SuppressorItem.isFitted(weapon)) {
            return indoorShot ? ModSounds.AR15_SUPPRESSOR_FIRE_INDOOR.get() : ModSounds.AR15_SUPPRESSOR_FIRE.get();
        }
        if (PBS1SuppressorItem.isSuppressed(weapon)) {
            return indoorShot ? ModSounds.AK_SUPPRESSOR_FIRE_INDOOR.get() : ModSounds.AK_SUPPRESSOR_FIRE.get();
        }
        // Only unsuppressed guns fall through to their own indoor and outdoor sounds.
        if (indoorShot) {
            SoundEvent indoor = gun.getFireSoundIndoor();
            if (indoor != null) return indoor;
        }
        return gun.getFireSound();
    }

    /**
     * A shot counts as indoors if any of the 8 blocks above the eye is solid, or if the eye is
     * more than one block below the surface heightmap. Example: 20 blocks down a cave is indoors
     * even with air above the eye.
     */
    private static boolean isIndoorForGunshot(Minecraft mc) {
        if (mc.level == null || mc.player == null) return false;
        BlockPos eye = BlockPos.containing(mc.player.getEyePosition());
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        // The roof scan starts one block above the eye block, so the eye's own block is never
        // tested.
        for (int dy = 1; dy <= 8; dy++) {
            scan.set(eye.getX(), eye.getY() + dy, eye.getZ());
            if (mc.level.getBlockState(scan).isSolid()) return true;
        }
        // This heightmap ignores leaves, so foliage overhead does not count as a roof here.
        int surfaceY = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, eye.getX(), eye.getZ());
        return eye.getY() + 1 < surfaceY;
    }

    /**
     * Keys 1, 2 and 3 map to holster, sling and back, and U to the scabbard. When several are
     * held, the first in that order wins.
     */
    private static void handleWeaponSlotSwitch(Minecraft mc) {
        if (mc.level == null) {
            pendingWeaponSwitchSlot = null;
            weaponSwitchBlockedByGrenade = false;
            return;
        }

        long now = ClientAnimClock.tick;
        long window = mc.getWindow().getWindow();
        boolean key1 = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_1) == GLFW.GLFW_PRESS;
        boolean key2 = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_2) == GLFW.GLFW_PRESS;
        boolean key3 = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_3) == GLFW.GLFW_PRESS;
        boolean keyU = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_U) == GLFW.GLFW_PRESS;

        // A held key re-requests its slot every tick, but the cooldown and the no-op of
        // re-selecting the same slot keep this from spamming.
        EquipmentSlotType requested = null;
        if (key1) requested = EquipmentSlotType.HOLSTER;
        else if (key2) requested = EquipmentSlotType.ON_SLING;
        else if (key3) requested = EquipmentSlotType.ON_BACK;
        else if (keyU) requested = EquipmentSlotType.SCABBARD;

        if (requested != null) {
            // While blocked by a grenade the pressed key is swallowed and nothing
            // is queued; the block lifts once all weapon keys are released.
            if (weaponSwitchBlockedByGrenade) {
                // The queue is cleared instead of saved, so a key pressed while blocked is lost,
                // not deferred.
                pendingWeaponSwitchSlot = null;
            } else {
                // Latest pressed key always takes over.
                pendingWeaponSwitchSlot = requested;
            }
        } else if (!key1 && !key2 && !key3 && !keyU) {
            // The block lifts only when all four slot keys are up.
            weaponSwitchBlockedByGrenade = false;
        }

        // Grenade lockout: while a grenade is drawn or the F1 holster animation
        // plays, the pending switch is kept and applied once the lockout ends.
        if (GrenadeCookClientData.isDrawn()
                || (now - F1GrenadeItem.holsterTick < 18)) {
            return;
        }

        // Cooldown: ignore the pending press until the last switch has landed.
        EquipmentSlotType toSwitch = pendingWeaponSwitchSlot;
        // The cooldown depends on the target slot's weapon. Example: 10 ticks base, so a press 4
        // ticks after the last switch keeps waiting, and the pending slot survives until the delay
        // ends.
        if (toSwitch != null && now - lastSwitchTick < weaponSwitchCooldownTicks(toSwitch)) return;
        pendingWeaponSwitchSlot = null;

        if (toSwitch == null) return;
        sendSlotSwitch(toSwitch, now);
    }

    /**
     * A non-firearm target, such as the bayonet or an empty slot, always uses the base 10 ticks.
     */
    private static long weaponSwitchCooldownTicks(EquipmentSlotType slot) {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return SWITCH_COOLDOWN_TICKS;
        EquipmentSlotData slotData = character.getSlot(slot);
        if (slotData == null || slotData.isEmpty()) return SWITCH_COOLDOWN_TICKS;

        PlacedItem placed = slotData.getItem();
        if (placed == null) return SWITCH_COOLDOWN_TICKS;
        if (!(placed.getItem().getStack().getItem() instanceof FirearmItem gun)) {
            return SWITCH_COOLDOWN_TICKS;
        }
        // Weapon-handling level shortens the switch delay by up to 40% at
        // level 50, floored at 0.6 of the base so a delay always remains.
        int level = weaponHandlingLevel(gun);
        // Example: level 50 gives 1 - 0.4 = 0.6, so 10 ticks becomes 6. The delay never drops
        // below 1 tick.
        float multiplier = Math.max(0.60f, 1.0f - 0.008f * Math.min(level, 50));
        return Math.max(1L, Math.round(SWITCH_COOLDOWN_TICKS * multiplier));
    }

    /**
     * Changes the local character first so the next tick already acts on the new slot, then tells
     * the server. A declined slot sends nothing and leaves the cooldown stamp unchanged.
     */
    private static void sendSlotSwitch(EquipmentSlotType slot, long now) {
        CharacterData character = ClientPlayerData.getCharacter();
        // Declines slots that hold nothing usable.
        if (!canActivateWeaponSlot(character, slot)) return;
        // The active slot changes before the packet, so getActiveFirearm reflects the switch right
        // away.
        character.setActiveWeaponSlot(slot);
        lastSwitchTick = now;
        PacketDistributor.sendToServer(new SetActiveWeaponSlotPacket(slot));
    }

    /**
     * Only weapon-category slots qualify, and only when they hold something usable.
     */
    private static boolean canActivateWeaponSlot(CharacterData character, EquipmentSlotType slot) {
        if (character == null || slot == null || slot.getCategory() != EquipmentSlotType.Category.WEAPON) return false;
        EquipmentSlotData slotData = character.getSlot(slot);
        if (slotData == null || slotData.isEmpty()) return false;
        PlacedItem placed = slotData.getItem();
        if (placed == null) return false;
        ItemStack stack = placed.getItem().getStack();
        // A firearm is accepted in any weapon slot. The bayonet is accepted only in the scabbard.
        return stack.getItem() instanceof FirearmItem
                || (slot == EquipmentSlotType.SCABBARD && stack.getItem() instanceof SixKh5BayonetItem);
    }

    private static boolean isHolsterFirearm() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return false;
        EquipmentSlotData slot = character.getSlot(EquipmentSlotType.HOLSTER);
        if (slot == null || slot.isEmpty()) return false;
        PlacedItem placed = slot.getItem();
        return placed != null && placed.getItem().getStack().getItem() instanceof FirearmItem;
    }

    /**
     * Fires once on the edge where the holster gains a firearm, selecting vanilla hotbar slot 0.
     * It does nothing while the firearm stays.
     */
    private static void handleHolsterHotbarSwitch(Minecraft mc) {
        if (mc.player == null) return;
        boolean holsterHasFirearm = isHolsterFirearm();
        if (holsterHasFirearm && !hadHolsterFirearm) {
            mc.player.getInventory().selected = 0;
        }
        hadHolsterFirearm = holsterHasFirearm;
    }

    /**
     * Camera position: eye position plus animated head/waist bone offsets,
     * stance height and lean side shift.
     */
    private static Vec3 calcCameraPos(Minecraft mc) {
        if (mc.player == null || mc.level == null) return Vec3.ZERO;
        Vec3 eye = mc.player.getEyePosition();
        java.util.UUID uuid = mc.player.getUUID();
        var snap = PlayerBoneCache.get(uuid);
        if (snap != null) {
            // Head and waist bone offsets, summed from the animation cache, move the eye so shots
            // start where the animated camera is.
            float geckX = snap.headPosX + snap.waistPosX; // sideways
            float geckY = snap.headPosY + snap.waistPosY; // vertical
            float geckZ = snap.headPosZ + snap.waistPosZ; // forward/back
            if (geckX != 0f || geckY != 0f || geckZ != 0f) {
                // The offsets are turned into world axes by head yaw. At a head yaw of 180 the
                // angle is 0, and they pass through unrotated.
                float yawRad = (float) Math.toRadians(180.0 - mc.player.getYHeadRot());
                float worldX = geckX * Mth.cos(yawRad) + geckZ * Mth.sin(yawRad);
                float worldZ = -geckX * Mth.sin(yawRad) + geckZ * Mth.cos(yawRad);
                eye = eye.add(worldX, geckY, worldZ);
            }
        }
        // Stance lowers the eye: 0.10 blocks crouching and 0.55 prone.
        double stanceY = switch (StanceClientData.stance) {
            case CROUCHING -> STANCE_Y_CROUCHING;
            case PRONE     -> STANCE_Y_PRONE;
            default        -> 0.0;
        };
        eye = eye.add(0.0, stanceY, 0.0);
        float lean = currentLeanAmount();
        if (Math.abs(lean) > 0.001f) {
            double sideMax = switch (StanceClientData.stance) {
                case CROUCHING -> LEAN_SIDE_CROUCHING;
                case PRONE     -> LEAN_SIDE_PRONE;
                default        -> LEAN_SIDE_STANDING;
            };
            // Example: standing at a lean amount of 1 moves the eye 0.15 blocks along (-cos yaw,
            // -sin yaw). Crouching and prone lean move less.
            double yawRad = Math.toRadians(mc.player.getYRot());
            double rx = Math.cos(yawRad);     // body-right X
            double rz = Math.sin(yawRad);     // body-right Z
            eye = eye.add(rx * -lean * sideMax, 0.0, rz * -lean * sideMax);
        }
        return eye;
    }

    /** Smoothed lean amount, or 0 when not leaning. */
    private static float currentLeanAmount() {
        // Returns 0 only when no lean is requested and the smoothed amount has settled. While
        // easing back to NONE, the smoothed value is still used.
        if (LeanClientData.leanState == LeanState.NONE && Math.abs(LeanClientData.leanSmooth) < 0.001f) return 0f;
        return LeanClientData.leanSmooth;
    }

    /**
     * Shot direction: camera pitch and camera yaw plus the lean yaw offset.
     */
    private static Vec3 calcShotLookAngle(Minecraft mc) {
        // Uses the player's real pitch and yaw, so the per-frame sway in onCameraAngles never
        // changes where shots go. Only lean yaw is added.
        if (mc.player == null) return Vec3.ZERO;
        float lean = currentLeanAmount();
        // Example: a lean amount of 1 turns shots 2.5°, matching the camera yaw offset.
        float yaw = mc.player.getYRot() + lean * LEAN_CAMERA_YAW;
        return Vec3.directionFromRotation(mc.player.getXRot(), yaw);
    }

    // ---- Melee (bayonet) positional helpers ----

    /** Knife tip: eye + forward-along-view alongside right offset. */
    public static Vec3 calcKnifeTipPos(Minecraft mc) {
        // The tip sits 0.55 blocks along the look vector from the camera, 0.15 blocks against the
        // (cos yaw, sin yaw) vector, and 0.25 blocks lower.
        if (mc.player == null) return Vec3.ZERO;
        Vec3 eye = calcCameraPos(mc);
        Vec3 look = calcShotLookAngle(mc);
        double yawRad = Math.toRadians(mc.player.getYRot());
        double rx = Math.cos(yawRad);
        double rz = Math.sin(yawRad);
        return new Vec3(
                eye.x + look.x * KNIFE_TIP_FORWARD + rx * KNIFE_TIP_RIGHT,
                eye.y + look.y * KNIFE_TIP_FORWARD - KNIFE_TIP_DOWN,
                eye.z + look.z * KNIFE_TIP_FORWARD + rz * KNIFE_TIP_RIGHT);
    }


    /**
     * Offsets in blocks for the knife tip and the fallback muzzle point.
     */
    private static final double KNIFE_TIP_FORWARD = 0.55;
    private static final double KNIFE_TIP_RIGHT   = -0.15;
    private static final double KNIFE_TIP_DOWN    =  0.25;
    /**
     * The fallback muzzle sits 0.20 blocks ahead of the camera along the look vector, with no
     * sideways or vertical offset.
     */
    private static final double FLASH_FORWARD = 0.20;
    private static final double FLASH_RIGHT = 0.0;
    private static final double FLASH_DOWN = 0.0;
    /**
     * Largest sideways eye shift for a lean amount of 1, by stance. It is multiplied by the
     * smoothed lean in calcCameraPos.
     */
    private static final double LEAN_SIDE_STANDING  = 0.15;
    private static final double LEAN_SIDE_CROUCHING = 0.10;
    private static final double LEAN_SIDE_PRONE     = 0.08;
    /**
     * Vertical eye offsets added in calcCameraPos for crouching and prone. Standing adds 0.
     */
    private static final double STANCE_Y_CROUCHING  = -0.10;
    private static final double STANCE_Y_PRONE      = -0.55;

    /**
     * Muzzle position in world space. Uses the muzzle position published by
     * the active weapon's renderer when it is at most 2 ticks old (not while
     * prone); otherwise falls back to a point just ahead of the camera.
     * M9A3 muzzles are kept close to the player.
     */
    public static Vec3 calcMuzzlePos(Minecraft mc) {
        if (mc.player == null) return Vec3.ZERO;
        // Prone always uses the fallback point, even when a renderer published a muzzle position.
        if (mc.level != null && StanceClientData.stance != StanceType.PRONE) {
            ItemStack active = getActiveFirearm();
            Vec3 fromBone = null;
            long boneTick = -1L;
            // The first matching branch wins, so each gun reads only its own renderer's data. A
            // gun with no branch keeps fromBone null and uses the fallback.
            if (active != null && active.getItem() instanceof M9A3Item) {
                fromBone = M9A3ItemRenderer.lastMuzzlePos;
                boneTick = M9A3ItemRenderer.lastMuzzleTick;
            } else if (active != null && isMp5Only(active)) {
                fromBone = MP5ItemRenderer.lastMuzzlePos;
                boneTick = MP5ItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof MP133Item) {
                fromBone = MP133ItemRenderer.lastMuzzlePos;
                boneTick = MP133ItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof VPO101Item) {
                fromBone = VPO101ItemRenderer.lastMuzzlePos;
                boneTick = VPO101ItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof VPO136Item) {
                fromBone = VPO136ItemRenderer.lastMuzzlePos;
                boneTick = VPO136ItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof AKMItem) {
                fromBone = AKMItemRenderer.lastMuzzlePos;
                boneTick = AKMItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof M4A1Item) {
                fromBone = M4A1ItemRenderer.lastMuzzlePos;
                boneTick = M4A1ItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof AKS74UItem) {
                fromBone = AKS74UItemRenderer.lastMuzzlePos;
                boneTick = AKS74UItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof AK74MItem) {
                fromBone = AK74MItemRenderer.lastMuzzlePos;
                boneTick = AK74MItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof AK74Item) {
                fromBone = AK74ItemRenderer.lastMuzzlePos;
                boneTick = AK74ItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof MosinItem) {
                fromBone = MosinItemRenderer.lastMuzzlePos;
                boneTick = MosinItemRenderer.lastMuzzleTick;
            } else if (active != null && active.getItem() instanceof SKSItem) {
                fromBone = SKSItemRenderer.lastMuzzlePos;
                boneTick = SKSItemRenderer.lastMuzzleTick;
            }
            // Renderer data counts only if stamped within 2 ticks. Example: stamped at 98, it is
            // used up to tick 100 and ignored from tick 101.
            if (fromBone != null
                    && (ClientAnimClock.tick - boneTick) <= 2L) {
                // The M9A3 point is limited to stay near the player, whether it came from the
                // renderer or the fallback.
                if (active != null && active.getItem() instanceof M9A3Item) {
                    return clampM9A3MuzzleToPlayer(mc, fromBone, calcShotLookAngle(mc));
                }
                return fromBone;
            }
        }
        // Fallback: fixed offset ahead of the camera.
        Vec3 eye = calcCameraPos(mc);
        Vec3 look = calcShotLookAngle(mc);
        double yawRad = Math.toRadians(mc.player.getYRot());
        double rx = Math.cos(yawRad);
        double rz = Math.sin(yawRad);
        Vec3 fallback = new Vec3(
                eye.x + look.x * FLASH_FORWARD + rx * FLASH_RIGHT,
                eye.y + look.y * FLASH_FORWARD - FLASH_DOWN,
                eye.z + look.z * FLASH_FORWARD + rz * FLASH_RIGHT);
        // The fallback also goes through the M9A3 limit for consistency, though at 0.20 blocks
        // ahead it is already well inside it.
        ItemStack active = getActiveFirearm();
        return active != null && active.getItem() instanceof M9A3Item
                ? clampM9A3MuzzleToPlayer(mc, fallback, look)
                : fallback;
    }

    /**
     * A muzzle more than 3 blocks from the camera (squared length above 9) is pulled in to 2.25
     * blocks along the same direction. Example: a point 4 blocks out ends at 2.25, while closer
     * points pass through unchanged.
     */
    private static Vec3 clampM9A3MuzzleToPlayer(Minecraft mc, Vec3 muzzle, Vec3 look) {
        if (mc.player == null) return muzzle;
        Vec3 eye = calcCameraPos(mc);
        Vec3 eyeToMuzzle = muzzle.subtract(eye);
        if (eyeToMuzzle.lengthSqr() > 9.0) {
            return eyeToMuzzle.lengthSqr() > 1.0e-8
                    ? eye.add(eyeToMuzzle.normalize().scale(2.25))
                    : eye.add(look.normalize().scale(0.55));
        }
        return muzzle;
    }

    /**
     * Picks the same per-gun renderer as calcMuzzlePos and uses its published direction when
     * fresh. Otherwise it returns the supplied look vector.
     */
    private static Vec3 getRenderedMuzzleDirection(ItemStack firearm, Vec3 fallback) {
        if (firearm == null || firearm.isEmpty()) return fallback;

        Vec3 dir = null;
        long tick = -1L;
        if (firearm.getItem() instanceof M9A3Item) {
            dir = M9A3ItemRenderer.lastMuzzleDir;
            tick = M9A3ItemRenderer.lastMuzzleTick;
        } else if (isMp5Only(firearm)) {
            dir = MP5ItemRenderer.lastMuzzleDir;
            tick = MP5ItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof MP133Item) {
            dir = MP133ItemRenderer.lastMuzzleDir;
            tick = MP133ItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof VPO101Item) {
            dir = VPO101ItemRenderer.lastMuzzleDir;
            tick = VPO101ItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof VPO136Item) {
            dir = VPO136ItemRenderer.lastMuzzleDir;
            tick = VPO136ItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof AKMItem) {
            dir = AKMItemRenderer.lastMuzzleDir;
            tick = AKMItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof M4A1Item) {
            dir = M4A1ItemRenderer.lastMuzzleDir;
            tick = M4A1ItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof AKS74UItem) {
            dir = AKS74UItemRenderer.lastMuzzleDir;
            tick = AKS74UItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof AK74MItem) {
            dir = AK74MItemRenderer.lastMuzzleDir;
            tick = AK74MItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof AK74Item) {
            dir = AK74ItemRenderer.lastMuzzleDir;
            tick = AK74ItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof MosinItem) {
            dir = MosinItemRenderer.lastMuzzleDir;
            tick = MosinItemRenderer.lastMuzzleTick;
        } else if (firearm.getItem() instanceof SKSItem) {
            dir = SKSItemRenderer.lastMuzzleDir;
            tick = SKSItemRenderer.lastMuzzleTick;
        }

        // Data older than 2 ticks, or a near-zero direction, falls back. A valid direction is
        // normalized so particle speeds match the look vector's scale.
        if (dir == null || (ClientAnimClock.tick - tick) > 2L || dir.lengthSqr() <= 1.0e-8) {
            return fallback;
        }
        return dir.normalize();
    }

    /**
     * Matched by registry item rather than class, so this one stack type can be pulled out of the
     * MP5 paths.
     */
    private static boolean isSaiga9(ItemStack stack) {
        return stack != null && stack.is(ModItems.SAIGA9.get());
    }

    /**
     * MP5 animations exclude the Saiga9, even though its item passes the MP5Item test.
     */
    private static boolean isMp5Only(ItemStack stack) {
        return stack != null && stack.getItem() instanceof MP5Item && !isSaiga9(stack);
    }

    /**
     * The Saiga9 uses the AKM animation set alongside real AKM items.
     */
    private static boolean isAkmFamilyForAnimation(ItemStack stack) {
        return stack != null && (stack.getItem() instanceof AKMItem || isSaiga9(stack));
    }

    /**
     * Shared by both inventory reload paths to skip the separate reload sound for guns whose
     * animations carry it.
     */
    private static boolean usesAnimationReloadKeyframeSounds(ItemStack stack) {
        return isAkmFamilyForAnimation(stack) || (stack != null && stack.getItem() instanceof AK74Item);
    }

    /**
     * Spawn client-side muzzle flash, spark and smoke particles. Visual-only,
     * no gameplay impact.
     */
    private static void spawnMuzzleFlash(Minecraft mc, ItemStack firearm, Vec3 m, Vec3 look) {
        // Purely visual. Suppression removes flash and sparks, and the PBS1 may reduce smoke.
        if (mc.player == null || mc.level == null) return;
        // Prefer the muzzle direction published by the weapon renderer.
        look = getRenderedMuzzleDirection(firearm, look);
        RandomSource rng = mc.player.getRandom();
        // Suppressed weapons emit no flash or sparks.
        boolean suppressed = PBS1SuppressorItem.hidesMuzzleFlash(firearm);
        // The flash shows on 70% of shots as 1 or 2 particles, so about 1.05 per shot on average.
        // Its velocity is the muzzle direction.
        int flashCount = suppressed ? 0 : (rng.nextFloat() < 0.7f ? (rng.nextBoolean() ? 1 : 2) : 0);
        for (int i = 0; i < flashCount; i++) {
            mc.level.addParticle((ParticleOptions) ModParticles.MUZZLE_FLASH.get(),
                    m.x, m.y, m.z,
                    look.x, look.y, look.z);
        }
        // Sparks number 0 to 4. Each is scattered by ±0.09 per axis around the direction and
        // launched at 5 times that velocity, so they fly well ahead of the flash.
        int sparkCount = suppressed ? 0 : rng.nextInt(5);
        for (int i = 0; i < sparkCount; i++) {
            // Slight random scatter in XYZ around the look direction.
            double spread = 0.18;
            double vx = look.x + (rng.nextDouble() - 0.5) * spread;
            double vy = look.y + (rng.nextDouble() - 0.5) * spread;
            double vz = look.z + (rng.nextDouble() - 0.5) * spread;
            mc.level.addParticle((ParticleOptions) ModParticles.MUZZLE_FLASH.get(),
                    m.x, m.y, m.z,
                    vx * 5.0, vy * 5.0, vz * 5.0);
        }
        // Smoke puff at the muzzle; a suppressor may thin it.
        int smokeCount = PBS1SuppressorItem.thinSmoke(firearm, 2 + rng.nextInt(4));
        // Smoke starts at 2 to 5 puffs before thinning and drifts at about look speed with ±0.075
        // scatter, much slower than the sparks.
        for (int i = 0; i < smokeCount; i++) {
            double spread = 0.15;
            double vx = look.x + (rng.nextDouble() - 0.5) * spread;
            double vy = look.y + (rng.nextDouble() - 0.5) * spread;
            double vz = look.z + (rng.nextDouble() - 0.5) * spread;
            mc.level.addParticle((ParticleOptions) ModParticles.MUZZLE_SMOKE.get(),
                    m.x, m.y, m.z,
                    vx, vy, vz);
        }
    }
}
