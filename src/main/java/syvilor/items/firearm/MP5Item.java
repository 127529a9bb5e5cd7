package syvilor.items.firearm;

import syvilor.client.model.weapon.mp5.MP5ItemModel;
import syvilor.client.weapon.ReloadAnimTiming;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.sounds.ModSounds;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
 * MP5 submachine gun item with a GeckoLib-animated model.
 */
public class MP5Item extends FirearmItem implements GeoItem {

    /**
     * World-model cache. getAnimatableInstanceCache switches to guiCache while
     * MP5ItemModel.isGuiRender is set, so the two keep separate controller state.
     */
    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);
    /** Separate cache for GUI rendering */
    private final AnimatableInstanceCache guiCache =
            GeckoLibUtil.createInstanceCache(this);

    // ── Animations (cached to avoid per-frame reconstruction) ────────────────
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Idle pose used when the active weapon slot's gun has no chambered round.
     */
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN  = RawAnimation.begin().thenLoop("run");
    /**
     * One-shot clips end in an idle loop, so the model settles on idle when the clip runs out
     * before its tick window closes.
     */
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_MODE = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * No idle tail here. While eating, the heal loop takes over once HOLSTER_ANIM_TICKS have
     * passed.
     */
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    /** Which reload variant is playing — drives the reload animation state. */
    public enum ReloadKind { TACTICAL, EMPTY_MAG, NO_MAG }

    /** Reload animations — picks the GeckoLib clip based on the gun's magazine state. */
    private static final RawAnimation ANIM_RELOAD_EMPTY_MAG     = RawAnimation.begin().thenPlay("reload_empty_sw").thenLoop("idle"); // 48 ticks
    /**
     * The tick counts on these lines must agree with the *_CLIP_TICKS constants below. Those
     * constants, not these comments, drive the windows.
     */
    private static final RawAnimation ANIM_RELOAD_TACTICAL      = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");       // 39 ticks
    private static final RawAnimation ANIM_RELOAD_NO_MAG        = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");    // 39 ticks

    private static final RawAnimation ANIM_UNLOAD               = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER            = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG            = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER        = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN            = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    // Held pose while eating. Looped so the pose holds for the whole eat
    // instead of falling back to idle when the clip ends.
    private static final RawAnimation ANIM_HEAL                 = RawAnimation.begin().thenLoop("heal");
    /** Run/sprint animation speed multiplier. */
    public static final double RUN_ANIM_SPEED = 1.5;

    /** Blend ticks into/out of movement anims so walking/sprinting/stopping
     *  flows instead of snapping. */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    // ── Animation tick durations (20 TPS) ─────────────────────────────────
    public static final long FIRE_ANIM_TICKS      = 10L;
    public static final long FIRE_MODE_ANIM_TICKS = 10L;
    public static final long LOOT_ANIM_TICKS      = 20L;
    public static final long DRAW_ANIM_TICKS      = 13L;
    public static final long HOLSTER_ANIM_TICKS   = 13L;

    /** Global scale for reload ANIMATION playback (1.0 = the authored clip
     *  speed). 0.70 = 70% of normal, so the clip runs longer on screen. */
    public static final double RELOAD_ANIM_SPEED = 0.70;

    // Reload clip durations at authored speed, in ticks.
    private static final long RELOAD_EMPTY_MAG_CLIP_TICKS = 48L;  // reload_empty_sw
    /**
     * Authored clip lengths. If a clip in the animation file changes length, update it here too,
     * or the reload window will cut the clip short or hold past its end.
     */
    private static final long RELOAD_TACTICAL_CLIP_TICKS  = 39L;  // reload_sw
    private static final long RELOAD_NO_MAG_CLIP_TICKS    = 39L;  // reload_empty

    // ── Animation tick-equivalents = clip duration ÷ RELOAD_ANIM_SPEED ───────
    //   EMPTY_MAG: 48/0.7 = 68.57  → 69t
    //   TACTICAL : 39/0.7 = 55.71  → 56t
    //   NO_MAG   : 39/0.7 = 55.71  → 56t
    /** In-the-hands reload animation length per variant — play duration
     *  ÷ {@link #RELOAD_ANIM_SPEED}. */
    public static final long RELOAD_EMPTY_MAG_ANIM_TICKS = Math.round(RELOAD_EMPTY_MAG_CLIP_TICKS / RELOAD_ANIM_SPEED);
    /**
     * Math.round returns the nearest whole tick, so the window can differ from the scaled clip
     * length by up to half a tick.
     */
    public static final long RELOAD_TACTICAL_ANIM_TICKS  = Math.round(RELOAD_TACTICAL_CLIP_TICKS  / RELOAD_ANIM_SPEED);
    public static final long RELOAD_NO_MAG_ANIM_TICKS    = Math.round(RELOAD_NO_MAG_CLIP_TICKS    / RELOAD_ANIM_SPEED);

    /** Duration of the unload animation in game ticks (20 TPS). */
    public static final long UNLOAD_ANIM_TICKS = 30L; // ~1.5 s
    /** Duration of the unchamber animation in game ticks (20 TPS). */
    public static final long UNCHAMBER_ANIM_TICKS = 30L; // ~1.5 s
    /** Durations of the check animations (20 TPS). */
    public static final long CHECK_MAG_ANIM_TICKS = 54L; // ~2.7 s
    /**
     * These check windows are fixed tick counts, not derived from clip length and speed like the
     * reload windows.
     */
    public static final long CHECK_CHAMBER_ANIM_TICKS = 39L; // ~1.95 s
    public static final long CHECK_GUN_ANIM_TICKS = 50L; // ~2.5 s

    /** Game tick when the last fire animation was triggered. */
    public static volatile long fireTick = -1000L;
    /** Game tick when the last fire-mode animation was triggered. */
    public static volatile long fireModeTick = -1000L;
    /** Game tick when the last loot animation was triggered. */
    public static volatile long lootTick = -1000L;
    /** Game tick when the last unload animation was triggered. */
    public static volatile long unloadTick = -1000L;
    /** Game tick when the last unchamber animation was triggered. */
    public static volatile long unchamberTick = -1000L;
    /** Game tick when the last draw animation was triggered. */
    public static volatile long drawTick = -1000L;
    /** Game tick when the last holster animation was triggered. */
    public static volatile long holsterTick = -1000L;
    /** Game tick when the last reload animation was triggered. */
    public static volatile long reloadTick = -1000L;
    /** Variant of the last reload — selects the playing reload clip. */
    public static volatile ReloadKind reloadKind = ReloadKind.EMPTY_MAG;
    /** Game tick when the last check_mag animation was triggered. */
    public static volatile long checkMagTick = -1000L;
    /** Game tick when the last check_chamber animation was triggered. */
    public static volatile long checkChamberTick = -1000L;
    /** Game tick when the last check_gun animation was triggered. */
    public static volatile long checkGunTick = -1000L;

    // ── Heal/eat pose: stow the held MP5 while food is in hand ────────────
    /** Last-tick eating flag, so the animation predicate can detect
     *  eat-start/eat-end edges (rising → stow, falling → draw). */
    public static volatile boolean wasEating = false;
    /** Game tick when eat-start fired (rising edge of isEating). */
    public static volatile long eatStowTick = -1000L;
    /** Game tick when eat-end fired (falling edge of isEating). */
    public static volatile long eatDrawTick = -1000L;

    /** The controller reference captured so the trigger methods can force a
     *  reset — without it, a one-shot clip wouldn't replay when triggered
     *  again while it is already the current animation. */
    private static software.bernie.geckolib.animation.AnimationController<MP5Item> gunCtrl;

    /** Selects the reload clip matching the gun's magazine/chamber state. */
    private static RawAnimation reloadAnimFor(ReloadKind kind) {
        // An exhaustive enum switch. Adding a ReloadKind fails to compile until it has a case here
        // and in reloadWindowFor.
        return switch (kind) {
            case TACTICAL    -> ANIM_RELOAD_TACTICAL;
            case EMPTY_MAG   -> ANIM_RELOAD_EMPTY_MAG;
            case NO_MAG      -> ANIM_RELOAD_NO_MAG;
        };
    }

    /** In-the-hands animation window for a reload variant.
     *  {@link #getReloadTicks} delegates here so the held-anim length and the
     *  reload timer agree. */
    public static long reloadWindowFor(ReloadKind kind) {
        // This value is also the reload timer, through getReloadTicks. Both are 56 or 69 ticks, so
        // the int cast there cannot overflow.
        return switch (kind) {
            case TACTICAL    -> RELOAD_TACTICAL_ANIM_TICKS;
            case EMPTY_MAG   -> RELOAD_EMPTY_MAG_ANIM_TICKS;
            case NO_MAG      -> RELOAD_NO_MAG_ANIM_TICKS;
        };
    }

    /**
     * Trigger the fire animation.
     * Also flips the fast/slow cooldown toggle for the next shot.
     */
    public static void triggerFireAnim(net.minecraft.world.entity.Entity holder) {
        // Stamp the tick before resetting, so the next predicate run finds the fire window open
        // and restarts the clip even if fire is already playing.
        fireTick = syvilor.client.ClientAnimClock.tick;
        // gunCtrl stays null until a world-model render has registered controllers. Until then a
        // trigger only records the tick.
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        // The arm model is a separate animatable and must be triggered too, or the arms and gun
        // play different clips.
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerFireAnim();
        // Alternate the cooldown between shots.
        fastCycle = !fastCycle;
    }

    /** Toggle flipped on every fire — selects a 1- or 2-tick cooldown. */
    private static volatile boolean fastCycle = false;

    /**
     * Trigger the fire-mode toggle animation.
     */
    public static void triggerFireModeAnim(net.minecraft.world.entity.Entity holder) {
        fireModeTick = syvilor.client.ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerFireModeAnim();
    }

    /**
     * Trigger the loot animation.
     */
    public static void triggerLootAnim(net.minecraft.world.entity.Entity holder) {
        lootTick = syvilor.client.ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        // Also trigger on the arm animatable.
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerLootAnim();
    }

    /**
     * Trigger the draw animation.
     */
    public static void triggerDrawAnim(net.minecraft.world.entity.Entity holder) {
        drawTick = syvilor.client.ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerDrawAnim();
        // Draw and holster are the only triggers here that broadcast a sound. Both use
        // DRAW_HOLSTER at volume 1 and pitch 1.
        syvilor.client.FirearmSoundBroadcast.play(holder,
                syvilor.sounds.ModSounds.DRAW_HOLSTER.get(), 1.0f, 1f);
    }

    /**
     * Trigger the holster animation.
     */
    public static void triggerHolsterAnim(net.minecraft.world.entity.Entity holder) {
        holsterTick = syvilor.client.ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerHolsterAnim();
        syvilor.client.FirearmSoundBroadcast.play(holder,
                syvilor.sounds.ModSounds.DRAW_HOLSTER.get(), 1.0f, 1f);
    }

    /**
     * Trigger the unload animation.
     */
    public static void triggerUnloadAnim(net.minecraft.world.entity.Entity holder) {
        unloadTick = syvilor.client.ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        // Also trigger on the arm animatable.
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerUnloadAnim();
    }

    /**
     * Trigger the unchamber animation.
     */
    public static void triggerUnchamberAnim(net.minecraft.world.entity.Entity holder) {
        unchamberTick = syvilor.client.ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        // Also trigger on the arm animatable.
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerUnchamberAnim();
    }

    /**
     * Trigger the reload animation for the given variant.
     */
    public static void triggerReloadAnim(net.minecraft.world.entity.Entity holder,
                                          ReloadKind kind) {
        // reloadKind must be stored before the reset, because the predicate reads it to pick both
        // the clip and its window.
        reloadTick = syvilor.client.ClientAnimClock.tick;
        reloadKind = kind;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        // Also trigger on the arm animatable.
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerReloadAnim(kind);
    }

    /**
     * Trigger the check_mag animation.
     */
    public static void triggerCheckMagAnim(net.minecraft.world.entity.Entity holder,
                                            boolean magEmpty, boolean hasChamber) {
        checkMagTick = syvilor.client.ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerCheckMagAnim();
    }

    /**
     * Trigger the check_chamber animation.
     */
    public static void triggerCheckChamberAnim(net.minecraft.world.entity.Entity holder,
                                                boolean isEmpty) {
        checkChamberTick = syvilor.client.ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerCheckChamberAnim();
    }

    /**
     * Trigger the check_gun animation.
     */
    public static void triggerCheckGunAnim(net.minecraft.world.entity.Entity holder,
                                            boolean magEmpty, boolean chamberEmpty) {
        checkGunTick = syvilor.client.ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.mp5.MP5ArmAnimatable.triggerCheckGunAnim();
    }

    public MP5Item(Properties properties) {
        super(properties, EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private syvilor.client.renderer.weapon.MP5ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first request, then reused for every later call on this extension.
                if (this.renderer == null) {
                    this.renderer = new syvilor.client.renderer.weapon.MP5ItemRenderer();
                }
                return this.renderer;
            }
        });
    }

    /**
     * Single gun controller. Plays the most recently triggered one-shot clip
     * while its window is open, otherwise run when sprinting and idle
     * (or idle_empty with no chambered round).
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Read once, at registration. A controller built while the GUI flag is set belongs to
        // guiCache and must not be stored as gunCtrl.
        boolean forGui = MP5ItemModel.isGuiRender;
        var ctrl = new AnimationController<MP5Item>(this, "gun_ctrl", 0, state -> {
            var self = state.getController();
            // Reset every evaluation, because the movement branch below sets 5 ticks. Without
            // this, one-shot clips would blend in instead of starting sharply.
            self.transitionLength(0);
            // Always idle if this item is NOT held by the local player (e.g. dropped).
            var holder = state.getData(DataTickets.ENTITY);
            // The trigger tick fields are static and belong to the local player. Any other holder
            // is frozen on idle so it never replays the local player's clips.
            if (holder != null && holder != net.minecraft.client.Minecraft.getInstance().player) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }
            // GUI, holster and held renders stay frozen on idle.
            if (MP5ItemModel.isGuiRender || MP5ItemModel.isHolsterRender
                    || MP5ItemModel.isHeldRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }
            var mc = Minecraft.getInstance();
            // Same clock the trigger methods stamp, so every age below is in ClientAnimClock
            // ticks.
            long now = syvilor.client.ClientAnimClock.tick;

            // Eat pose: on the rising eat edge, reset and play the stow clip;
            // once that finishes, hold the heal loop until the falling edge
            // plays the draw clip. Overrides every other animation while eating.
            boolean eatingNow = syvilor.client.eating.ClientEatingState.isEating();
            // Eating is checked before every other window. A reload or fire window open during
            // eating is not shown.
            if (eatingNow) {
                // Rising edge. The reset restarts the holster clip from its first frame even if
                // holster was already current.
                if (!wasEating) {
                    wasEating = true;
                    eatStowTick = now;
                    self.forceAnimationReset();
                }
                long eatStowAge = now - eatStowTick;
                self.setAnimationSpeed(1.0);
                // If eating starts at tick 100, the holster clip plays for ticks 100–112 and heal
                // loops from 113.
                if (eatStowAge < HOLSTER_ANIM_TICKS) {
                    return state.setAndContinue(ANIM_HOLSTER); // stow 1→0
                }
                return state.setAndContinue(ANIM_HEAL);
            }
            // Falling edge. Stamp the draw tick and reset so the draw clip starts from its first
            // frame.
            if (wasEating) {
                wasEating = false;
                eatDrawTick = now;
                self.forceAnimationReset();
            }
            // Falling edge: draw the gun back up.
            long eatDrawAge = now - eatDrawTick;
            // eatDrawTick starts at -1000, so before the first meal the age is far past
            // DRAW_ANIM_TICKS. The >= 0 check skips stamps ahead of the clock.
            if (eatDrawAge >= 0 && eatDrawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW); // reverse-stow 0→1
            }

            // Holster / draw clips.
            long holsterAge = now - holsterTick;
            // Branch order is priority. When several windows are open, the earliest branch here
            // wins. For example, holster beats draw and reload beats fire.
            if (holsterAge >= 0 && holsterAge < HOLSTER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER); // holster 0→1
            }
            long drawAge = now - drawTick;
            if (drawAge >= 0 && drawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW); // draw 0→1
            }

            // Check one-shot animations first — they take priority over idle/run.
            // Uses raw game tick (not partial) since we're INSIDE the predicate.
            long lootAge = now - lootTick;
            if (lootAge >= 0 && lootAge < LOOT_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }
            long unloadAge = now - unloadTick;
            if (unloadAge >= 0 && unloadAge < UNLOAD_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNLOAD);
            }
            long unchamberAge = now - unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < UNCHAMBER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNCHAMBER);
            }
            long reloadAge = now - reloadTick;
            // Both the window and the playback speed pass through ReloadAnimTiming with this item.
            // The base values are reloadWindowFor(reloadKind) and 0.70.
            if (reloadAge >= 0 && reloadAge < ReloadAnimTiming.window(this, reloadWindowFor(reloadKind))) {
                self.setAnimationSpeed(ReloadAnimTiming.speed(this, RELOAD_ANIM_SPEED));
                return state.setAndContinue(reloadAnimFor(reloadKind));
            }
            // This window and the fire-mode window below have no age >= 0 lower bound, unlike the
            // others.
            if (now - fireTick < FIRE_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE);
            }
            if (now - fireModeTick < FIRE_MODE_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_MODE);
            }
            // Check animations — one-shot after mag/gun/chamber ops.
            long checkMagAge = now - checkMagTick;
            if (checkMagAge >= 0 && checkMagAge < CHECK_MAG_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_MAG);
            }
            long checkChamberAge = now - checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < CHECK_CHAMBER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }
            long checkGunAge = now - checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < CHECK_GUN_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_GUN);
            }
            // No one-shot active — smooth-blend idle ↔ run so walking/sprinting
            // flows.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            // mc.player can be null when no player is loaded. In that case idle is chosen.
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            if (sprinting) {
                // Run plays at 1.5× with the 5-tick blend set above.
                self.setAnimationSpeed(RUN_ANIM_SPEED);
                return state.setAndContinue(ANIM_RUN);
            }
            // Idle at speed 1.0. When the active weapon has NO round chambered,
            // play the chamber-empty idle pose instead.
            self.setAnimationSpeed(1.0);
            // The empty-chamber check reads the character's active weapon slot, not the stack
            // being rendered.
            ItemStack active = getActiveWeaponStack(mc);
            if (active != null && active.getItem() instanceof FirearmItem gActive
                    && !gActive.hasChamberRound(active)) {
                // The instanceof test excludes non-firearm stacks. A null or non-firearm active
                // stack falls through to the normal idle.
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            }
            return state.setAndContinue(ANIM_IDLE);
        });
        // Capture the main-model controller so trigger*Anim() can force a reset.
        // Only from the world-model render, NOT the GUI render.
        if (!forGui) {
            // Static and overwritten on each non-GUI registration, so triggers reset only the most
            // recently registered world controller.
            gunCtrl = ctrl;
        }
        controllers.add(ctrl);
    }

    // ────────────────────────────────────────────────────────────────────────
    // GeckoLib plumbing
    // ────────────────────────────────────────────────────────────────────────

    private static net.minecraft.world.item.ItemStack getActiveWeaponStack(
            Minecraft mc) {
        // Returns null when there is no character, the slot is empty, or nothing is placed. The
        // caller then shows the normal idle.
        var ch = syvilor.character.data.ClientPlayerData.getCharacter();
        if (ch == null) return null;
        var slotData = ch.getSlot(ch.getActiveWeaponSlot());
        if (slotData == null || slotData.isEmpty()) return null;
        var placed = slotData.getItem();
        if (placed == null) return null;
        return placed.getItem().getStack();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Return the dedicated GUI cache during GUI rendering so it doesn't
        // compete with (or inherit stale animation state from) the world-model cache.
        return MP5ItemModel.isGuiRender ? guiCache : cache;
    }

    @Override
    public double getTick(Object object) {
        // Client animation tick plus partial tick, so playback is smooth
        // between game ticks.
        Minecraft mc = Minecraft.getInstance();
        // No level loaded, so animation time is pinned at 0.
        if (mc.level == null) return 0;
        return syvilor.client.ClientAnimClock.tick
                + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ── Firearm overrides ───────────────────────────────────────────────────

    @Override
    public ItemStack getDefaultInstance() {
        // The default gun starts with a full 30-round magazine count and the default handguard
        // installed.
        ItemStack stack = super.getDefaultInstance();
        setMagazineAmmo(stack, getMaxMagazine());
        installDefaultMods(stack);
        return stack;
    }

    @Override public int getMaxMagazine() { return 30; }

    /**
     * Delegates to reloadWindowFor with this stack's current variant, so the timer uses the same
     * tick count as the held clip's base window.
     */
    @Override
    public int getReloadTicks(ItemStack stack) {
        // The in-hands animation length for this stack's reload variant, so
        // the reload timer matches the held clip.
        return (int) reloadWindowFor(resolveReloadKind(stack));
    }
    @Override
    public int getUnloadTicks(ItemStack stack) {
        // Unload is a fixed one-shot (no empty-mag phase), so it doesn't track
        // the magazine — return the animation's tick length directly.
        return (int) UNLOAD_ANIM_TICKS;
    }
    /**
     * Tick 22 falls inside the 30-tick unchamber clip, so the round is ejected before the clip
     * ends.
     */
    @Override
    public int getUnchamberEjectDelayTicks() {
        // Tick into the unchamber clip at which the round is ejected.
        return 22;
    }

    /** Variant a reload plays, derived from the stack's current state:
     *  - no mag                                 → NO_MAG
     *  - mag seated, round chambered, mag not 0 → TACTICAL
     *  - mag seated, chamber empty or mag 0     → EMPTY_MAG */
    public static ReloadKind resolveReloadKind(ItemStack stack) {
        // Precondition: the stack must hold a FirearmItem, or this cast throws ClassCastException.
        // Any firearm is accepted, not only the MP5.
        FirearmItem gun = (FirearmItem) stack.getItem();
        if (!gun.hasMagazineLoaded(stack)) return ReloadKind.NO_MAG;
        // A seated magazine with 0 rounds and a chambered round gives EMPTY_MAG. A seated magazine
        // with rounds but an empty chamber also gives EMPTY_MAG.
        return gun.hasChamberRound(stack) && !gun.isMagazineEmpty(stack)
                ? ReloadKind.TACTICAL : ReloadKind.EMPTY_MAG;
    }

    @Override public net.minecraft.world.item.Item getMagazineItem() {
        return syvilor.items.ModItems.MP5_MAG_30.get();
    }

    @Override
    public Map<String, Item> getDefaultMods() {
        // White Tiger handguard ships on every gun by default.
        return Map.of("handguard",
                syvilor.items.ModItems.MP5_WT_HANDGUARD.get());
    }

    @Override
    public boolean hasRequiredParts(ItemStack stack) {
        // Gun functions with either the White Tiger or the HX5 handguard installed.
        var hand = getInstalledModStack(stack, "handguard");
        // Any other handguard, or none at all, makes this return false.
        return hand.is(syvilor.items.ModItems.MP5_WT_HANDGUARD.get())
                || hand.is(syvilor.items.ModItems.MP5_HX5_HANDGUARD.get());
    }
    @Override public boolean isCompatibleMagazine(ItemStack magazineStack) {
        // Accepts both the 30-round MP5 magazine and the 50-round X5 magazine.
        return magazineStack.is(syvilor.items.ModItems.MP5_MAG_30.get())
                || magazineStack.is(syvilor.items.ModItems.X5_MAG_50.get());
    }

    /**
     * Mod slots available on the MP5.
     */
    @Override
    public List<String> getModSlots() {
        // The "handguard" key here must match the key used in getDefaultMods and hasRequiredParts.
        return List.of("muzzle", "sight", "mount", "handguard", "stock", "magazine", "ammo");
    }

    @Override public float getBaseDamage() { return 33.0f; }
    @Override public double getAudibleRange() { return 2000.0; }

    @Override public SoundEvent getFireSound() { return ModSounds.MP5_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor() { return ModSounds.MP5_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose() { return ModSounds.MP5_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid() { return ModSounds.MP5_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar() { return ModSounds.MP5_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant() { return ModSounds.MP5_FIRE_DISTANT.get(); }
    @Override public SoundEvent getReloadSound() { return ModSounds.M9A3_RELOAD.get(); }

    /**
     * fastCycle flips on every triggerFireAnim call on this client, so this value follows fire
     * animations played, not the stack.
     */
    @Override public int getCooldownTicks() {
        // Alternating cooldowns: every other shot is faster
        return fastCycle ? 1 : 2;
    }

    /**
     * Shot index 0 gives 1 tick, index 1 gives 2, index 2 gives 1, and so on.
     */
    @Override public int getCooldownTicksForShot(int shotIndex) {
        // Alternate: fast first, slow second, fast third, slow fourth...
        return (shotIndex % 2 == 0) ? 1 : 2;
    }

    /**
     * Keyed on the last shot's game tick modulo 3, not on a shot count.
     */
    @Override public boolean isOnCooldown(ItemStack stack, long gameTick) {
        long lastShot = stack.getOrDefault(syvilor.component.ModDataComponents.LAST_SHOT_TICK.get(), 0L);
        // Use the cooldown of the NEXT shot to be fired
        int cooldown = (lastShot % 3 == 0) ? 1 : 2;
        // If lastShot is 99, the cooldown is 1 and firing is allowed from tick 100. If lastShot
        // is 100, the cooldown is 2, so from 102. With no stored shot, lastShot is 0, so
        // tick 0 is blocked.
        return gameTick - lastShot < cooldown;
    }

    @Override public List<FiringMode> getFiringModes() {
        return List.of(FiringMode.SINGLE, FiringMode.BURST, FiringMode.AUTO);
    }

    /**
     * Burst mode fires 3 rounds.
     */
    @Override public int getBurstSize() { return 3; }

    @Override public WeaponClass getWeaponClass() {
        return WeaponClass.SMG;
    }
    @Override public String getCaliber() { return "9x19mm"; }
    @Override public float getErgonomics() { return 72.0f; }
    @Override public float getVerticalRecoil() { return 35.0f; }
    @Override public float getHorizontalRecoil() { return 169.0f; }
    @Override public float getAccuracyMOA() { return 6.88f; }
    @Override public float getEffectiveDistance() { return 200.0f; }
    @Override public float getMuzzleVelocity() { return 400.0f; }

    @Override public SoundEvent getAdsInSound() { return SoundEvents.WOOL_PLACE; }
    @Override public SoundEvent getAdsOutSound() { return SoundEvents.WOOL_HIT; }
}
