/*
 * Defines the AK-74 family rifle item: on top of the shared FirearmItem logic it supplies stats,
 * sounds, magazine and mod-slot rules, default parts, and a GeckoLib first-person animation
 * controller. Animation is driven by static start ticks: each trigger method stamps
 * ClientAnimClock.tick into its field, resets the shared controller and forwards to
 * AK74ArmAnimatable. Each frame the controller compares the clock with those ticks and plays the
 * first clip, in a fixed order, whose window is still open. Because the ticks are static, every
 * instance and subclass shares them and they describe only the local player's gun, so other
 * holders and GUI, holster and held renders are frozen on idle. Reload timing runs from
 * resolveReloadKind, which picks a ReloadKind from the stack, through the per-kind clip length
 * divided by the playback rate and the weapon-handling multiplier.
 */
package syvilor.items.firearm;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.ak74.AK74ArmAnimatable;
import syvilor.client.model.weapon.ak74.AK74ItemModel;
import syvilor.client.renderer.weapon.AK74ItemRenderer;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.weaponmod.AK74MuzzleBrakeItem;
import syvilor.items.weaponmod.AKMDustCoverItem;
import syvilor.items.weaponmod.AKMGasTubeItem;
import syvilor.items.weaponmod.AKMRearSightItem;
import syvilor.items.weaponmod.AKS74UMuzzleBrakeItem;
import syvilor.items.weaponmod.MOEAKMHandguardItem;
import syvilor.sounds.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The AK-74 main gun. Extends {@link FirearmItem} for all durability/ammo/NBT logic
 * and adds GeckoLib animations, 3D GeckoLib model, sounds, and full weapon stats.
 */
public class AK74Item extends FirearmItem implements GeoItem {

    /**
     * Two caches keep world and GUI renders from sharing animation state;
     * getAnimatableInstanceCache picks one from AK74ItemModel.isGuiRender at lookup time, and
     * registerControllers reads the same flag to decide which controller becomes gunCtrl.
     */
    private final AnimatableInstanceCache cache     = GeckoLibUtil.createInstanceCache(this);
    private final AnimatableInstanceCache guiCache  = GeckoLibUtil.createInstanceCache(this);

    // ── Animation names ───────────────────────────────────────────────────────
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    // Idle shown while the chamber is empty.
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    /**
     * Played at RUN_ANIM_SPEED while the local player sprints, with a five-tick blend to and from
     * idle.
     */
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
    // Fire plays once, then falls into the matching idle loop.
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    /**
     * Chosen instead of ANIM_FIRE when boltLockedOpen holds for the active weapon, so after the
     * shot the gun rests on idle_empty.
     */
    private static final RawAnimation ANIM_FIRE_EMPTY = RawAnimation.begin().thenPlay("fire").thenLoop("idle_empty");
    private static final RawAnimation ANIM_FIRE_MODE = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Holster has no loop after it; the controller keeps returning it only while a holster or
     * eating-stow window is open, and during eating switches to ANIM_HEAL once HOLSTER_ANIM_TICKS
     * have passed.
     */
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");

    /**
     * Reload variant; selects the reload clip and its window.
     * - TACTICAL: round chambered, magazine in.
     * - EMPTY_MAG: chamber empty, magazine in.
     * - NO_MAG: no magazine loaded.
     * - EMPTY_SWAP: bolt locked open, or an AK-103 with an empty chamber.
     */
    public enum ReloadKind { TACTICAL, EMPTY_MAG, NO_MAG, EMPTY_SWAP }
    /**
     * Each reload kind maps to its own clip through reloadAnimFor; all four end in the plain idle
     * loop.
     */
    private static final RawAnimation ANIM_RELOAD_EMPTY_MAG = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_NO_MAG = RawAnimation.begin().thenPlay("load").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY_SWAP = RawAnimation.begin().thenPlay("reload_empty_sw").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD   = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    // Loop shown while the player is eating.
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    // ── Animation timing constants ────────────────────────────────────────────
    public static final double RUN_ANIM_SPEED      = 1.5;
    // Idle↔run blend.
    private static final int     MOVEMENT_TRANSITION_TICKS = 5;
    /**
     * Window lengths in game ticks; the controller keeps a triggered clip only while its age
     * (clock minus start tick) is below the matching value, and the instance getters below return
     * these same numbers.
     */
    public  static final long FIRE_ANIM_TICKS       = 10;
    public  static final long DRAW_ANIM_TICKS       = 13;
    public  static final long HOLSTER_ANIM_TICKS    = 13; // = DRAW_ANIM_TICKS, both directions
    // Reload clip playback rate.
    public  static final double RELOAD_ANIM_SPEED         = 0.7;
    // Reload window per kind, in ticks: clip length over the playback rate.
    public  static final long RELOAD_EMPTY_MAG_ANIM_TICKS  = Math.round(AK74Item.RELOAD_EMPTY_MAG_CLIP_TICKS / RELOAD_ANIM_SPEED);
    public  static final long RELOAD_TACTICAL_ANIM_TICKS   = Math.round(AK74Item.RELOAD_TACTICAL_CLIP_TICKS / RELOAD_ANIM_SPEED);
    public  static final long RELOAD_NO_MAG_ANIM_TICKS     = Math.round(AK74Item.RELOAD_NO_MAG_CLIP_TICKS / RELOAD_ANIM_SPEED);
    public  static final long RELOAD_EMPTY_SWAP_ANIM_TICKS = Math.round(AK74Item.RELOAD_EMPTY_SWAP_CLIP_TICKS / RELOAD_ANIM_SPEED);
    // Reload clip lengths per kind, in clip ticks.
    private static final long RELOAD_EMPTY_MAG_CLIP_TICKS   = 40;
    private static final long RELOAD_TACTICAL_CLIP_TICKS    = 39;
    private static final long RELOAD_NO_MAG_CLIP_TICKS      = 30;
    private static final long RELOAD_EMPTY_SWAP_CLIP_TICKS  = 48;
    public  static final long UNLOAD_ANIM_TICKS        = 30;
    public  static final long UNCHAMBER_ANIM_TICKS     = 30;
    public  static final long CHECK_MAG_ANIM_TICKS     = 54;
    public  static final long CHECK_CHAMBER_ANIM_TICKS = 39;
    public  static final long CHECK_GUN_ANIM_TICKS     = 50;
    public  static final long FIRE_MODE_ANIM_TICKS     = 10;
    public  static final long LOOT_ANIM_TICKS          = 20;
    // Magazine swap point within the reload clip, in seconds.
    private static final double MAG_SWAP_CLIP_SECONDS = 0.75;

    /**
     * Start ticks of each triggered clip, written by the trigger methods and read by the
     * controller. The -1000 start puts the age far past each window, so no clip plays before its
     * first trigger; volatile makes each write visible to whichever thread runs the controller.
     */
    public static volatile long reloadTick   = -1000;
    /**
     * Kind of the last reload triggered; read with reloadTick so the controller plays the matching
     * clip over the matching window.
     */
    public static volatile ReloadKind reloadKind = ReloadKind.EMPTY_MAG;
    public static volatile long checkMagTick = -1000; // direct inspect check-mag anim start
    public static volatile long checkChamberTick = -1000; // direct inspect check-chamber anim start
    public static volatile long checkGunTick = -1000; // direct inspect check-gun anim start
    public static volatile long unchamberTick = -1000; // direct unchamber anim start tick
    /**
     * Falls through to the empty-mag clip for EMPTY_MAG and for any kind not named above, the same
     * fall-through as reloadClipTicks and reloadWindowFor.
     */
    private static RawAnimation reloadAnimFor(ReloadKind kind) {
        if (kind == ReloadKind.TACTICAL) return ANIM_RELOAD_TACTICAL;
        if (kind == ReloadKind.EMPTY_SWAP) return ANIM_RELOAD_EMPTY_SWAP;
        if (kind == ReloadKind.NO_MAG) return ANIM_RELOAD_NO_MAG;
        return ANIM_RELOAD_EMPTY_MAG;
    }
    /** Ticks into the reload at which the magazine swap happens, for the kinds that
     * swap a magazine; 0 for the others. */
    public static long reloadMagSwapTicks(ReloadKind k) {
        // 0.75 s × 20 ticks = 15 clip ticks, stretched by the 0.7 rate to round(21.43) = 21 ticks
        // for TACTICAL and EMPTY_SWAP; the weapon-handling multiplier is not applied here.
        if (k == ReloadKind.TACTICAL || k == ReloadKind.EMPTY_SWAP)
            return Math.round(MAG_SWAP_CLIP_SECONDS * 20 / RELOAD_ANIM_SPEED);
        return 0;
    }

    /**
     * Instance getters over the static timings; the controller calls these rather than the
     * constants, so a subclass that overrides one changes its own window.
     */
    public long unloadAnimTicks()        { return UNLOAD_ANIM_TICKS; }
    /**
     * Fixed at 15 ticks, the midpoint of the 30-tick unload window.
     */
    public long unloadMagDropTicks()     { return 15; }
    public long unchamberAnimTicks()     { return UNCHAMBER_ANIM_TICKS; }
    public long checkMagAnimTicks()      { return CHECK_MAG_ANIM_TICKS; }
    public long checkChamberAnimTicks()  { return CHECK_CHAMBER_ANIM_TICKS; }
    public long checkGunAnimTicks()      { return CHECK_GUN_ANIM_TICKS; }
    public long lootAnimTicks()          { return LOOT_ANIM_TICKS; }
    public long fireAnimTicks()          { return FIRE_ANIM_TICKS; }
    public long fireModeAnimTicks()      { return FIRE_MODE_ANIM_TICKS; }
    public double reloadAnimSpeed()      { return RELOAD_ANIM_SPEED; }

    /**
     * Raw clip length for a kind, before the playback rate is applied.
     */
    public long reloadClipTicks(ReloadKind kind) {
        if (kind == ReloadKind.TACTICAL) return RELOAD_TACTICAL_CLIP_TICKS;
        if (kind == ReloadKind.EMPTY_SWAP) return RELOAD_EMPTY_SWAP_CLIP_TICKS;
        if (kind == ReloadKind.NO_MAG) return RELOAD_NO_MAG_CLIP_TICKS;
        return RELOAD_EMPTY_MAG_CLIP_TICKS;
    }

    /** Reload window in game ticks: clip length over the playback rate, at least 1. */
    public long reloadWindowTicks(ReloadKind kind) {
        // Example: EMPTY_SWAP gives 48 / 0.7 = 68.57, rounded to 69. The floor of 1 keeps the
        // window at least one tick long even if a subclass returns a zero clip length.
        return Math.max(1L, Math.round(reloadClipTicks(kind) / reloadAnimSpeed()));
    }

    public static float reloadTimeScale(FirearmItem gun) {
        // Delegates to the weapon-handling reload multiplier from ClientFirearmHandler; the
        // controller divides the reload playback speed by this value and scaledReloadWindow
        // multiplies the window by it, so clip and window stretch together.
        return ClientFirearmHandler.weaponHandlingReloadTicksMultiplier(gun);
    }

    /** Reload window scaled by the weapon-handling reload multiplier. */
    public static long scaledReloadWindow(FirearmItem gun, ReloadKind kind) {
        // AK74Item and its subclasses use the overridable instance window; other guns fall back to
        // the static table. Example: EMPTY_MAG window 57 with a multiplier of 0.8 gives
        // round(45.6) = 46 ticks, while the clip plays at 0.7 / 0.8 = 0.875, so its 40 clip ticks
        // last about 45.7 ticks and end with the window.
        long baseWindow = gun instanceof AK74Item akGun ? akGun.reloadWindowTicks(kind) : reloadWindowFor(kind);
        return Math.max(1L, Math.round(baseWindow * reloadTimeScale(gun)));
    }

    /**
     * Static counterpart of reloadWindowTicks, built from the precomputed constants; it ignores
     * any subclass override.
     */
    public static long reloadWindowFor(ReloadKind kind) {
        if (kind == ReloadKind.TACTICAL) return RELOAD_TACTICAL_ANIM_TICKS;
        if (kind == ReloadKind.EMPTY_SWAP) return RELOAD_EMPTY_SWAP_ANIM_TICKS;
        if (kind == ReloadKind.NO_MAG) return RELOAD_NO_MAG_ANIM_TICKS;
        return RELOAD_EMPTY_MAG_ANIM_TICKS;
    }

    /**
     * Start ticks for the fire, fire-mode and loot clips, each set by its trigger method.
     */
    public static volatile long fireTick       = -1000;
    public static volatile long fireModeTick   = -1000;
    public static volatile long lootTick       = -1000;
    // Ambient sound for the current loot animation.
    public static volatile SoundEvent lootAmbientSound = SoundEvents.ARMOR_EQUIP_LEATHER.value();
    public static volatile long unloadTick   = -1000;
    // Start ticks of the stow when eating begins and the redraw when it ends.
    public static volatile long eatStowTick  = -1000;
    public static volatile long eatDrawTick  = -1000;
    /** Previous frame's ClientEatingState — edge source for the holster/draw triggers. */
    public static volatile boolean wasEating = false;

    /**
     * Start ticks of a player-triggered draw or holster, kept apart from the eating stow and
     * redraw ticks so each path opens its own window.
     */
    public static volatile long drawTick     = -1000;
    public static volatile long holsterTick  = -1000;

    /**
     * Each trigger stamps the current clock tick, then calls forceAnimationReset on the
     * first-person controller so the new clip restarts from its first frame even if that animation
     * was already set, and forwards to AK74ArmAnimatable so the arms play the matching clip. The
     * null check covers the time before a non-GUI registerControllers call has stored gunCtrl.
     */
    public static void triggerFireAnim(Entity holder) {
        fireTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerFireAnim();
    }

    public static void triggerFireModeAnim(Entity holder) {
        fireModeTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerFireModeAnim();
    }

    public static void triggerLootAnim(Entity holder) {
        // Stores the leather equip sound as the ambient sound for this loot animation.
        triggerLootAnim(holder, SoundEvents.ARMOR_EQUIP_LEATHER.value());
    }

    /** @param ambientSound the ambient sound stored for this loot animation */
    public static void triggerLootAnim(Entity holder, SoundEvent ambientSound) {
        lootTick = ClientAnimClock.tick;
        lootAmbientSound = ambientSound;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerLootAnim();
    }

    /**
     * Besides the animation stamps, draw and holster play the shared draw/holster sound through
     * FirearmSoundBroadcast at full volume and pitch for the holder.
     */
    public static void triggerDrawAnim(Entity holder) {
        drawTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerDrawAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerHolsterAnim(Entity holder) {
        holsterTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerHolsterAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerUnloadAnim(Entity holder) {
        unloadTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerUnloadAnim();
    }

    public static void triggerUnchamberAnim(Entity holder) {
        unchamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerUnchamberAnim();
    }

    /**
     * The kind is stored next to the start tick so the controller's next evaluation picks the
     * matching clip and window.
     */
    public static void triggerReloadAnim(Entity holder, ReloadKind kind) {
        reloadTick = ClientAnimClock.tick;
        reloadKind = kind;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerReloadAnim(kind);
    }

    /**
     * Check-mag, check-chamber and check-gun each open their own window; they rank below fire and
     * fire mode in the controller, so a shot during an inspect shows the fire clip while its
     * window is open.
     */
    public static void triggerCheckMagAnim(Entity holder, boolean magEmpty, boolean hasChamber) {
        checkMagTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerCheckMagAnim();
    }

    public static void triggerCheckChamberAnim(Entity holder, boolean isEmpty) {
        checkChamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerCheckChamberAnim();
    }

    public static void triggerCheckGunAnim(Entity holder, boolean magEmpty, boolean chamberEmpty) {
        checkGunTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AK74ArmAnimatable.triggerCheckGunAnim();
    }

    public AK74Item(Properties properties) {
        super(properties,
                EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    /** First-person controller, reset by the static trigger methods. */
    private static AnimationController<AK74Item> gunCtrl;

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is built on the first request and reused afterwards, one per extension
        // object.
        consumer.accept(new IClientItemExtensions() {
            private AK74ItemRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new AK74ItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        final boolean forGui = AK74ItemModel.isGuiRender;
        // Runs each frame; the first open window in the order below wins, and every branch sets
        // the animation speed itself.
        AnimationController<AK74Item> ctrl = new AnimationController<>(this, "gun_ctrl", 0, state -> {
            AnimationController<AK74Item> self = state.getController();

            // Triggered clips snap in with no blend; only the idle/run path further down sets a
            // five-tick transition.
            self.transitionLength(0);

            // Guns held by other players stay frozen on idle.
            Entity holder = state.getData(DataTickets.ENTITY);
            // The static ticks describe only the local player's gun, so any other holder is shown
            // on a paused idle rather than mirroring local actions.
            if (holder != null && holder != Minecraft.getInstance().player) {
                self.setAnimationSpeed(0);
                return state.setAndContinue(ANIM_IDLE);
            }

            // GUI, holster and held renders stay frozen on idle.
            if (AK74ItemModel.isGuiRender || AK74ItemModel.isHolsterRender || AK74ItemModel.isHeldRender) {
                self.setAnimationSpeed(0);
                return state.setAndContinue(ANIM_IDLE);
            }

            Minecraft mc = Minecraft.getInstance();
            long s = ClientAnimClock.tick;

            // Eating: holster first, then the heal loop; the draw plays once eating stops.
            boolean eatingNow = ClientEatingState.isEating();
            // Worked case: eating starts at tick 100, so the rising edge stores eatStowTick = 100;
            // ages 0 to 12 show the holster and tick 113 onward shows heal. If eating stops at
            // tick 200, the falling edge stores eatDrawTick = 200 and ticks 200 to 212 play the
            // draw.
            if (eatingNow) {
                if (!wasEating) {
                    wasEating = true;
                    eatStowTick = s;
                    // Resetting only on the edge starts the holster from frame zero once instead
                    // of restarting it every frame.
                    self.forceAnimationReset();
                }
                long stowAge = s - eatStowTick;
                self.setAnimationSpeed(1.0);
                if (stowAge < HOLSTER_ANIM_TICKS) return state.setAndContinue(ANIM_HOLSTER);
                return state.setAndContinue(ANIM_HEAL);
            } else if (wasEating) {
                wasEating = false;
                eatDrawTick = s;
                self.forceAnimationReset();
            }

            // Most window checks require age >= 0 as well as age below the window, so a start tick
            // ahead of the clock does not open them.
            long eatDrawAge = s - eatDrawTick;
            if (eatDrawAge >= 0 && eatDrawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // Precedence: holster > draw > loot > unload/unchamber/reload > fire.
            long holsterAge = s - holsterTick;
            if (holsterAge >= 0 && holsterAge < HOLSTER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }

            long drawAge = s - drawTick;
            if (drawAge >= 0 && drawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            long lootAge = s - lootTick;
            if (lootAge >= 0 && lootAge < lootAnimTicks()) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }

            long unloadAge = s - unloadTick;
            if (unloadAge >= 0 && unloadAge < unloadAnimTicks()) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNLOAD);
            }

            long unchamberAge = s - unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < unchamberAnimTicks()) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNCHAMBER);
            }

            // Reload — per-kind clip + window (ReloadKind); scaled by
            // weapon-handling reload speed.
            long reloadAge = s - reloadTick;
            // Window and speed both use the handling multiplier, so a faster or slower reload
            // changes both together; see scaledReloadWindow.
            if (reloadAge >= 0 && reloadAge < scaledReloadWindow(AK74Item.this, reloadKind)) {
                self.setAnimationSpeed(reloadAnimSpeed() / reloadTimeScale(AK74Item.this));
                return state.setAndContinue(reloadAnimFor(reloadKind));
            }

            // Fire: the empty variant holds idle_empty when the bolt is locked open.
            long fireAge = s - fireTick;
            if (fireAge < fireAnimTicks()) {
                self.setAnimationSpeed(1.0);
                // The active weapon stack comes from the character's equipment, not from the stack
                // being rendered, and decides between the normal and the empty fire clip.
                return state.setAndContinue(boltLockedOpen(getActiveWeaponStack(mc)) ? ANIM_FIRE_EMPTY : ANIM_FIRE);
            }

            long fireModeAge = s - fireModeTick;
            if (fireModeAge < fireModeAnimTicks()) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_MODE);
            }

            // Inspect clips rank last among triggered clips: any open reload, fire or fire-mode
            // window above takes over while it lasts.
            long checkMagAge = s - checkMagTick;
            if (checkMagAge >= 0 && checkMagAge < checkMagAnimTicks()) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_MAG);
            }

            long checkChamberAge = s - checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < checkChamberAnimTicks()) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }

            long checkGunAge = s - checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < checkGunAnimTicks()) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // Idle / run loop. idle_empty while the chamber is empty.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            boolean isSprinting = mc.player != null && mc.player.isSprinting();
            if (isSprinting) {
                self.setAnimationSpeed(RUN_ANIM_SPEED);
                return state.setAndContinue(ANIM_RUN);
            }
            self.setAnimationSpeed(1.0);
            ItemStack active = getActiveWeaponStack(mc);
            // A null active stack or a non-firearm item falls through to the normal idle.
            if (active != null && active.getItem() instanceof FirearmItem firearm
                    && !firearm.hasChamberRound(active)) {
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            }
            return state.setAndContinue(ANIM_IDLE);
        });
        // The GUI controller is not kept for the static triggers.
        if (!forGui) gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    // ── Bolt-lock-on-empty support ──────────────────────────────────────────

    /** Whether the gun in this stack can lock its bolt open. */
    public static boolean boltLocksOpen(ItemStack stack) {
        // Only stacks whose item is an M4A1Item report a lockable bolt; any other item, and null,
        // gives false.
        return stack != null && stack.getItem() instanceof M4A1Item;
    }

    /** Whether the gun in this stack currently has its bolt locked open. */
    public static boolean boltLockedOpen(ItemStack stack) {
        // Needs both a lockable bolt and isSlideLocked on the stack; resolveReloadKind and the
        // fire branch use this to choose their empty variants.
        return boltLocksOpen(stack) && stack.getItem() instanceof FirearmItem gun && gun.isSlideLocked(stack);
    }

    private static ItemStack getActiveWeaponStack(Minecraft mc) {
        CharacterData cd = ClientPlayerData.getCharacter();
        if (cd == null) return null;
        // Walks character data, active slot, placed item and its stack, returning null at the
        // first missing step.
        EquipmentSlotData slot = cd.getSlot(cd.getActiveWeaponSlot());
        if (slot == null || slot.isEmpty()) return null;
        PlacedItem placed = slot.getItem();
        return placed != null ? placed.getItem().getStack() : null;
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Chosen per lookup from the flag the model sets during GUI renders, so GUI and world
        // displays keep separate animation state.
        return AK74ItemModel.isGuiRender ? guiCache : cache;
    }

    @Override
    public double getTick(Object object) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level the animation time stays at 0.
        if (mc.level == null) return 0;
        // Adds the partial tick to the integer client clock so clips advance smoothly between
        // ticks, on the same clock the trigger ticks are stamped with.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ── New stack defaults ────────────────────────────────────────────────────
    @Override
    public ItemStack getDefaultInstance() {
        // New stacks start with a full 30-round magazine and the variant's default parts.
        ItemStack stack = super.getDefaultInstance();
        setMagazineAmmo(stack, getMaxMagazine());
        installDefaultMods(stack);
        return stack;
    }

    /** Parts fitted to a freshly made gun, keyed by mod slot. */
    @Override
    public java.util.Map<String, Item> getDefaultMods() {
        // A later put for the same slot replaces an earlier one, so if both brake checks pass the
        // AK-74 brake wins over the AKS-74U brake. Map.copyOf returns an unmodifiable map and does
        // not keep insertion order.
        java.util.Map<String, Item> defaults = new java.util.LinkedHashMap<>();
        if (AKMItem.takesDustCover(this)) {
            Item cover = AKMDustCoverItem.defaultCoverFor(this);
            // The dust cover is added only when this variant has a default one.
            if (cover != null) defaults.put("receiver", cover);
        }
        if (AKMGasTubeItem.takesGasBlock(this)) {
            defaults.put("gas_block", AKMGasTubeItem.defaultTubeFor(this));
        }
        if (AKS74UMuzzleBrakeItem.shipsWithBrake(this)) {
            defaults.put("muzzle", ModItems.AKS74U_MUZZLE_BRAKE.get());
        }
        if (AK74MuzzleBrakeItem.shipsWithBrake(this)) {
            defaults.put("muzzle", ModItems.AK74_MUZZLE_BRAKE.get());
        }
        if (AKMRearSightItem.takesRearSight(this)) {
            defaults.put("sight", ModItems.AKM_REAR_SIGHT.get());
        }
        // Factory handguard, skipped for gas-block builds.
        Item handguard = factoryHandguard();
        // Gas-block builds drop the handguard slot in getModSlots, so no handguard default is
        // given to them.
        if (handguard != null && !AKMGasTubeItem.takesGasBlock(this)) {
            defaults.put("handguard", handguard);
        }
        return java.util.Map.copyOf(defaults);
    }

    /** Handguard each variant ships with, or null if none. */
    @Override
    protected Item factoryHandguard() {
        // Identity checks against registered items: the AK-74 ships with the wooden handguard, six
        // named variants with the polymer one, and any other subclass gets null.
        if (this == ModItems.AK74.get())                                         return ModItems.AK74_WOODEN_HANDGUARD.get();
        if (this == ModItems.AK74M.get() || this == ModItems.AK103.get()
                || this == ModItems.AK101.get() || this == ModItems.AK102.get()
                || this == ModItems.AK104.get() || this == ModItems.AK105.get()) return ModItems.AK74M_POLYMER_HANDGUARD.get();
        return null;
    }

    @Override
    public boolean hasRequiredParts(ItemStack stack) {
        // A gas-block build is incomplete until its gas tube is fitted, whatever its handguard.
        if (AKMGasTubeItem.takesGasBlock(this) && !AKMGasTubeItem.isFitted(stack)) return false;
        // Only the AK-74 and AK-74M need a handguard fitted.
        if (this != ModItems.AK74.get() && !(this instanceof AK74MItem)) return true;
        // For the AK-74 and AK74MItem builds, any one of the listed handguards, or any
        // MOEAKMHandguardItem, counts as the required part.
        ItemStack handguard = FirearmItem.installedHandguard(stack);
        return handguard.is(ModItems.AK74_WOODEN_HANDGUARD.get())
                || handguard.is(ModItems.AKM_WOODEN_HANDGUARD.get())
                || handguard.is(ModItems.VPO136_HANDGUARD.get())
                || handguard.is(ModItems.AK74M_POLYMER_HANDGUARD.get())
                || handguard.is(ModItems.CAF_WOODEN_FOREGRIP.get())
                || handguard.is(ModItems.AK100_HANDGUARD.get())
                || handguard.is(ModItems.B10M_B19_HANDGUARD.get())
                || handguard.is(ModItems.B30_HANDGUARD.get())
                || handguard.is(ModItems.TROY_FULL_LENGTH_RAIL.get())
                || handguard.getItem() instanceof MOEAKMHandguardItem;
    }

    // ── Magazine ──────────────────────────────────────────────────────────────
    @Override public int   getMaxMagazine()  { return 30; }
    /**
     * Base reload window for the kind this stack would use now, without the weapon-handling scale;
     * the small tick counts fit an int.
     */
    @Override public int   getReloadTicks(net.minecraft.world.item.ItemStack stack) { return (int) reloadWindowTicks(resolveReloadKind(stack)); }
    @Override public int   getUnloadTicks(net.minecraft.world.item.ItemStack stack) { return (int) unloadAnimTicks(); }
    /** Delay before the unchambered round is ejected. */
    @Override public int getUnchamberEjectDelayTicks() { return 22; }

    /** Picks the reload variant from the gun's magazine, bolt and chamber state. */
    public static ReloadKind resolveReloadKind(net.minecraft.world.item.ItemStack stack) {
        // The stack's item must be a FirearmItem or the cast throws. Order matters: no magazine
        // wins over everything, then a locked-open bolt, then an empty AK103Item chamber. Example:
        // magazine in, bolt not locked, round chambered gives TACTICAL; without the chambered
        // round it gives EMPTY_MAG, or EMPTY_SWAP on an AK103Item.
        FirearmItem gun = (FirearmItem) stack.getItem();
        if (!gun.hasMagazineLoaded(stack)) return ReloadKind.NO_MAG;
        if (boltLockedOpen(stack)) return ReloadKind.EMPTY_SWAP;
        // The AK-103 uses the empty-swap reload whenever its chamber is empty.
        if (stack.getItem() instanceof AK103Item
                && !gun.hasChamberRound(stack)) return ReloadKind.EMPTY_SWAP;
        return gun.hasChamberRound(stack) ? ReloadKind.TACTICAL : ReloadKind.EMPTY_MAG;
    }

    @Override public Item  getMagazineItem() { return ModItems.AK74_MAG_30.get(); }

    @Override
    public boolean isCompatibleMagazine(ItemStack magazineStack) {
        // Three magazine items are accepted; getMagazineItem names the 30-round one as the
        // default.
        return magazineStack.is(ModItems.AK74_MAG_30.get())
                || magazineStack.is(ModItems.AK74_6L23_MAG_30.get())
                || magazineStack.is(ModItems.AK74_6L31_MAG_60.get());
    }

    // ── Mod slots ─────────────────────────────────────────────────────────────
    @Override
    public List<String> getModSlots() {
        // Eight base slots; a dust-cover build appends receiver, and a gas-block build appends
        // gas_block and removes handguard, in line with getDefaultMods and hasRequiredParts. The
        // returned list is unmodifiable.
        java.util.ArrayList<String> slots = new java.util.ArrayList<>(List.of(
                "muzzle",
                "sight",
                "tactical",
                "handguard",
                "grip",
                "stock",
                "magazine",
                "ammo"));
        if (AKMItem.takesDustCover(this)) slots.add("receiver");
        if (AKMGasTubeItem.takesGasBlock(this)) { slots.add("gas_block"); slots.remove("handguard"); }
        return List.copyOf(slots);
    }

    // ── Stats ─────────────────────────────────────────────────────────────────
    @Override public float getBaseDamage()  { return 45.0f; }

    /**
     * Audible range goes with a set of fire sounds for indoor use and several distance bands; the
     * reload sound is shared with the AKM.
     */
    @Override public double  getAudibleRange()     { return 3000.0; }
    @Override public SoundEvent getFireSound()       { return ModSounds.AK74_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor() { return ModSounds.AK74_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()   { return ModSounds.AK74_FIRE_CLOSE.get();   }
    @Override public SoundEvent getFireSoundMid()     { return ModSounds.AK74_FIRE_MID.get();     }
    @Override public SoundEvent getFireSoundFar()     { return ModSounds.AK74_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant() { return ModSounds.AK74_FIRE_DISTANT.get(); }
    @Override public SoundEvent getReloadSound()     { return ModSounds.AKM_RELOAD.get(); }

    @Override public int             getCooldownTicks()  { return 2; }
    @Override public List<FiringMode> getFiringModes()    { return List.of(FiringMode.SINGLE, FiringMode.AUTO); }
    @Override public WeaponClass       getWeaponClass()    { return WeaponClass.ASSAULT_RIFLE; }
    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.RIFLE_762X39; }
    @Override public String getCaliber()           { return "5.45x39mm"; }
    @Override public float getErgonomics()       { return 47.0f; }
    @Override public float getVerticalRecoil()   { return 71.0f; }
    @Override public float getHorizontalRecoil() { return 181.0f; }
    @Override public float getAccuracyMOA()      { return 1.99f; }
    @Override public float getEffectiveDistance() { return 650f; }
    @Override public float getMuzzleVelocity()   { return 906f; }

    /**
     * Aim-in and aim-out reuse the vanilla wool place and wool hit sounds.
     */
    @Override public SoundEvent getAdsInSound()  { return SoundEvents.WOOL_PLACE; }
    @Override public SoundEvent getAdsOutSound() { return SoundEvents.WOOL_HIT; }
}
