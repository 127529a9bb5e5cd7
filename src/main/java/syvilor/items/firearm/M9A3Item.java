/*
 * Defines a pistol item whose first-person animation is picked each frame by one GeckoLib
 * controller, based on a set of static start ticks. Client code calls the static trigger methods.
 * Each one stamps the current ClientAnimClock tick and any variant flags into shared volatile
 * fields, resets the stored controller so the new clip starts without a blend, and forwards the
 * same event to M9A3ArmAnimatable. The controller measures how many ticks have passed since each
 * stamp and plays the first action still inside its window, in a fixed priority order; if none is
 * open it falls back to run or idle. The remaining overrides supply the magazine, sound, timing
 * and handling figures that FirearmItem reads.
 */
package syvilor.items.firearm;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.m9a3.M9A3ArmAnimatable;
import syvilor.client.model.weapon.m9a3.M9A3ItemModel;
import syvilor.client.renderer.weapon.M9A3ItemRenderer;
import syvilor.client.weapon.ReloadAnimTiming;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * M9A3 pistol item.
 *
 * M9A3: 9x19mm, 17-round magazine.
 */
public class M9A3Item extends FirearmItem implements GeoItem {

    /**
     * Two caches keep GUI renders from sharing animation state with the in-world model;
     * getAnimatableInstanceCache chooses between them by M9A3ItemModel.isGuiRender.
     */
    private final AnimatableInstanceCache cache     = GeckoLibUtil.createInstanceCache(this);
    private final AnimatableInstanceCache guiCache  = GeckoLibUtil.createInstanceCache(this);

    // Client-clock ticks at which each action animation started, plus the flags
    // that select the animation variant.
    public static volatile long    fireTick   = -1000L;
    /**
     * Every start tick begins at -1000, so with the clock at 0 or above each age starts at 1000 or
     * more, past the longest window of 70 ticks, and no action plays before its trigger is first
     * called. All fields are static, so every M9A3Item instance and the controller share one set.
     */
    public static volatile long    lootTick   = -1000L;
    public static volatile long    reloadTick = -1000L;
    public static volatile long    unloadTick = -1000L;
    public static volatile boolean unloadEmpty = false;
    public static volatile boolean reloadEmpty = false;
    public static volatile boolean reloadTactical = false;
    public static volatile long    checkMagTick            = -1000L;
    public static volatile boolean checkMagEmpty           = false;
    public static volatile boolean checkMagEmptyNoChamber  = false;
    public static volatile long    checkChamberTick        = -1000L;
    public static volatile boolean checkChamberEmpty       = false;
    public static volatile long    checkGunTick           = -1000L;
    public static volatile boolean checkGunMagEmpty       = false;
    public static volatile boolean checkGunChamberEmpty   = false;
    public static volatile long    drawTick   = -1000L;
    public static volatile long    holsterTick = -1000L;
    public static volatile long    unchamberTick = -1000L;
    public static volatile boolean wasEating   = false;
    public static volatile long    eatStowTick = -1000L;
    public static volatile long    eatDrawTick = -1000L;

    /** The gun_ctrl AnimationController — stored so the trigger methods can force-reset transitions. */
    private static AnimationController<M9A3Item> gunCtrl;

    /** Record the client-clock tick at which a fire animation starts. */
    public static void triggerFireAnim(net.minecraft.world.entity.Entity holder) {
        // The tick and flags are written before the reset, so the controller's next pass already
        // sees the new start time and selects this clip.
        fireTick = ClientAnimClock.tick;
        // Reset the gun_ctrl transition so the fire plays immediately without the blend delay.
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        // The same event goes to the arm animatable so the arms start this action alongside the
        // gun.
        M9A3ArmAnimatable.triggerFireAnim(holder);
    }

    /** Record the client-clock tick at which a loot animation starts. */
    public static void triggerLootAnim(net.minecraft.world.entity.Entity holder) {
        lootTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        M9A3ArmAnimatable.triggerLootAnim(holder);
    }

    /** Record when the draw animation starts and play the draw sound. */
    public static void triggerDrawAnim(net.minecraft.world.entity.Entity holder) {
        drawTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        M9A3ArmAnimatable.triggerDrawAnim(holder);
        // Draw and holster share one sound, broadcast from the holder entity at volume and pitch
        // 1.
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1f, 1f);
    }

    /** Record when the holster animation starts and play the holster sound. */
    public static void triggerHolsterAnim(net.minecraft.world.entity.Entity holder) {
        holsterTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        M9A3ArmAnimatable.triggerHolsterAnim(holder);
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1f, 1f);
    }

    /** Record when the unload animation starts. */
    public static void triggerUnloadAnim(net.minecraft.world.entity.Entity holder, boolean isEmpty) {
        unloadTick = ClientAnimClock.tick;
        // unloadEmpty selects ANIM_UNLOAD_EMPTY, which settles into idle_empty rather than idle.
        unloadEmpty = isEmpty;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        M9A3ArmAnimatable.triggerUnloadAnim(holder, isEmpty);
    }

    /** Record when the reload animation starts. */
    public static void triggerReloadAnim(net.minecraft.world.entity.Entity holder, boolean isEmpty, boolean isTactical) {
        reloadTick = ClientAnimClock.tick;
        // When both flags are set, isEmpty wins, because the controller tests reloadEmpty before
        // reloadTactical for both the window length and the clip.
        reloadEmpty = isEmpty;
        reloadTactical = isTactical;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        M9A3ArmAnimatable.triggerReloadAnim(holder, isEmpty, isTactical);
    }

    /** Record when the unchamber animation starts. */
    public static void triggerUnchamberAnim(net.minecraft.world.entity.Entity holder) {
        unchamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        M9A3ArmAnimatable.triggerUnchamberAnim(holder);
    }

    /** Record when the check-ammo (mag) animation starts. */
    public static void triggerCheckMagAnim(net.minecraft.world.entity.Entity holder, boolean isEmpty, boolean hasChamber) {
        checkMagTick = ClientAnimClock.tick;
        checkMagEmpty = isEmpty;
        // This flag is true only when isEmpty and hasChamber are both true. It is tested ahead of
        // checkMagEmpty, so in that case the no_ch clip plays instead of check_meg_empty.
        checkMagEmptyNoChamber = isEmpty && hasChamber;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        M9A3ArmAnimatable.triggerCheckMagAnim(holder, isEmpty, hasChamber);
    }

    /** Record when the check-chamber animation starts. */
    public static void triggerCheckChamberAnim(net.minecraft.world.entity.Entity holder, boolean isEmpty) {
        checkChamberTick = ClientAnimClock.tick;
        checkChamberEmpty = isEmpty;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        M9A3ArmAnimatable.triggerCheckChamberAnim(holder, isEmpty);
    }

    /** Record when the check-gun animation starts. */
    public static void triggerCheckGunAnim(net.minecraft.world.entity.Entity holder, boolean magEmpty, boolean chamberEmpty) {
        checkGunTick = ClientAnimClock.tick;
        // The two flags give four clips: both true plays check_gun_mag_empty_ch, chamber only
        // plays check_gun_chamber_empty, mag only plays check_gun_mag_empty, and neither plays
        // check_gun.
        checkGunMagEmpty = magEmpty;
        checkGunChamberEmpty = chamberEmpty;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        M9A3ArmAnimatable.triggerCheckGunAnim(holder, magEmpty, chamberEmpty);
    }

    public M9A3Item(Properties properties) {
        // The item is registered for the holster equipment slot.
        super(EquipmentSlotType.HOLSTER, properties);
    }

    @Override
    public net.minecraft.world.item.ItemStack getDefaultInstance() {
        net.minecraft.world.item.ItemStack stack = super.getDefaultInstance();
        // A freshly created stack comes with a full magazine of getMaxMagazine() rounds, 17.
        setMagazineAmmo(stack, getMaxMagazine());
        return stack;
    }

    // ─── Client extensions (3-D item model) ──────────────────────────────────

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private M9A3ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on first use and reused afterwards by this extensions
                // object.
                if (renderer == null) renderer = new M9A3ItemRenderer();
                return renderer;
            }
        });
    }

    // ─── Animation definitions ────────────────────────────────────────────────

    private static final RawAnimation ANIM_IDLE        = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY  = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN         = RawAnimation.begin().thenLoop("run");
    /**
     * Action clips play once and then loop a resting pose, idle or idle_empty depending on the
     * clip.
     */
    private static final RawAnimation ANIM_FIRE        = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT        = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD      = RawAnimation.begin().thenPlay("reload").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL = RawAnimation.begin().thenPlay("reload_tactical").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER   = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD      = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD_EMPTY = RawAnimation.begin().thenPlay("unload_empty").thenLoop("idle_empty");
    private static final RawAnimation ANIM_CHECK_MAG   = RawAnimation.begin().thenPlay("check_meg").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG_EMPTY = RawAnimation.begin().thenPlay("check_meg_empty").thenLoop("idle_empty");
    private static final RawAnimation ANIM_CHECK_MAG_EMPTY_NO_CH = RawAnimation.begin().thenPlay("check_meg_empty_no_ch").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER_EMPTY = RawAnimation.begin().thenPlay("check_chamber_empty").thenLoop("idle_empty");
    private static final RawAnimation ANIM_CHECK_GUN   = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_MAG_EMPTY = RawAnimation.begin().thenPlay("check_gun_mag_empty").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_CHAMBER_EMPTY = RawAnimation.begin().thenPlay("check_gun_chamber_empty").thenLoop("idle_empty");
    private static final RawAnimation ANIM_CHECK_GUN_MAG_EMPTY_CH = RawAnimation.begin().thenPlay("check_gun_mag_empty_ch").thenLoop("idle_empty");
    private static final RawAnimation ANIM_DRAW        = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Holster has no looping tail, unlike every other action clip here.
     */
    private static final RawAnimation ANIM_HOLSTER     = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_HEAL        = RawAnimation.begin().thenLoop("heal");

    /**
     * Window lengths are in ClientAnimClock ticks. An action clip is selected while now minus its
     * start tick is at least 0 and below its window.
     */
    public static final long RELOAD_ANIM_TICKS = 40;
    public static final long RELOAD_EMPTY_ANIM_TICKS = 40;
    public static final long RELOAD_TACTICAL_ANIM_TICKS = 50;
    public static final long UNCHAMBER_ANIM_TICKS = 18;
    public static final long UNLOAD_ANIM_TICKS = 24;
    public static final long CHECK_MAG_ANIM_TICKS = 70;
    public static final long CHECK_CHAMBER_ANIM_TICKS = 53;
    public static final long CHECK_GUN_ANIM_TICKS = 44;
    public static final long DRAW_ANIM_TICKS = 18;
    public static final long HOLSTER_ANIM_TICKS = 18;
    public static final long LOOT_ANIM_TICKS = 20;
    /**
     * Reload speed passes through ReloadAnimTiming.speed before use, while run speed is applied
     * directly when sprinting.
     */
    public static final double RELOAD_ANIM_SPEED = 1.5;
    public static final double RUN_ANIM_SPEED = 1.5;
    /**
     * This blend length is used only for the sprint and idle states; each pass of the predicate
     * first sets the transition back to 0.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Registers one controller, gun_ctrl, whose predicate runs on each animation pass and returns
     * the clip for the current frame.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Capture GUI flag at registration time.
        final boolean forGui = M9A3ItemModel.isGuiRender;

        // The predicate is a chain of early returns, so order is priority: eating, post-eat draw,
        // holster, draw, loot, unload, unchamber, reload, fire, check mag, check chamber, check
        // gun, then sprint and idle.
        AnimationController<M9A3Item> ctrl = new AnimationController<>(this, "gun_ctrl", 0, state -> {
            AnimationController<M9A3Item> self = state.getController();
            self.transitionLength(0); // animations play immediately, no blend delay
            var holder = state.getData(DataTickets.ENTITY);
            // Copies held by any entity other than the local player are frozen on idle at speed 0,
            // so the shared static start ticks never animate a pistol held by someone else.
            if (holder != null && holder != Minecraft.getInstance().player) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }
            // GUI, holster and held renders also show a frozen idle pose.
            if (M9A3ItemModel.isGuiRender || M9A3ItemModel.isHolsterRender || M9A3ItemModel.isHeldRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            Minecraft mc     = Minecraft.getInstance();
            long      now    = ClientAnimClock.tick;

            // ── Eating / Healing override (highest priority) ──
            boolean eatingNow = ClientEatingState.isEating();
            // wasEating marks the edge: on the first eating frame the stow tick is stamped and the
            // controller reset. Example: eating starts at tick 100, so holster plays through tick
            // 117 and heal loops from tick 118 until eating stops.
            if (eatingNow) {
                if (!wasEating) {
                    wasEating = true;
                    eatStowTick = now;
                    self.forceAnimationReset();
                }
                long eatStowAge = now - eatStowTick;
                self.setAnimationSpeed(1.0);
                if (eatStowAge < HOLSTER_ANIM_TICKS) {
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            }
            // On the first frame after eating ends, the draw tick is stamped, so the gun is drawn
            // again for 18 ticks before any other state is considered.
            if (wasEating) {
                wasEating = false;
                eatDrawTick = now;
                self.forceAnimationReset();
            }
            long eatDrawAge = now - eatDrawTick;
            // The age >= 0 guard skips a start tick that lies ahead of the clock.
            if (eatDrawAge >= 0 && eatDrawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // ── Draw / Holster — take priority over the remaining states ──
            long holsterAge = now - holsterTick;
            // Holster is tested before draw, so if both windows are open the holster clip wins.
            // Example: drawTick 500 and now 510 give an age of 10, under 18, so draw plays; at 518
            // it falls through.
            if (holsterAge >= 0 && holsterAge < HOLSTER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }
            long drawAge = now - drawTick;
            if (drawAge >= 0 && drawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // ── Loot ──
            long lootAge = now - lootTick;
            if (lootAge >= 0 && lootAge < LOOT_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }

            // ── Unload animation ──
            long unloadAge = now - unloadTick;
            if (unloadAge >= 0 && unloadAge < UNLOAD_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(unloadEmpty ? ANIM_UNLOAD_EMPTY : ANIM_UNLOAD);
            }

            long unchamberAge = now - unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < UNCHAMBER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNCHAMBER);
            }

            // ── Reload takes priority for its full duration ──
            long reloadAge = now - reloadTick;
            // The base length is 40 for an empty reload, otherwise 50 for tactical, otherwise 40.
            // ReloadAnimTiming.window derives the actual window from this item and that base, and
            // the speed is derived the same way from 1.5.
            long reloadWindow = ReloadAnimTiming.window(this,
                reloadEmpty ? RELOAD_EMPTY_ANIM_TICKS
                    : reloadTactical ? RELOAD_TACTICAL_ANIM_TICKS : RELOAD_ANIM_TICKS);
            if (reloadAge >= 0 && reloadAge < reloadWindow) {
                self.setAnimationSpeed(ReloadAnimTiming.speed(this, RELOAD_ANIM_SPEED));
                RawAnimation anim = reloadEmpty ? ANIM_RELOAD_EMPTY
                    : reloadTactical ? ANIM_RELOAD_TACTICAL : ANIM_RELOAD;
                return state.setAndContinue(anim);
            }

            // ── Fire shot ──
            long fireAge = now - fireTick;
            // Fire uses a fixed 6-tick window with only an upper bound. At the initial -1000 the
            // age is 1000 or more, so it does not play before the first shot.
            if (fireAge < 6) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE);
            }

            // ── Check ammo / chamber ──
            long checkMagAge = now - checkMagTick;
            // Check states sit below fire, so a shot during a check shows the fire clip for 6
            // ticks, and then the check clip is selected again if its window is still open.
            if (checkMagAge >= 0 && checkMagAge < CHECK_MAG_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                RawAnimation checkAnim = checkMagEmptyNoChamber ? ANIM_CHECK_MAG_EMPTY_NO_CH
                    : checkMagEmpty ? ANIM_CHECK_MAG_EMPTY : ANIM_CHECK_MAG;
                return state.setAndContinue(checkAnim);
            }
            long checkChamberAge = now - checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < CHECK_CHAMBER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(checkChamberEmpty ? ANIM_CHECK_CHAMBER_EMPTY : ANIM_CHECK_CHAMBER);
            }

            // ── Check gun ──
            long checkGunAge = now - checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < CHECK_GUN_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                RawAnimation checkGunAnim = checkGunMagEmpty && checkGunChamberEmpty ? ANIM_CHECK_GUN_MAG_EMPTY_CH
                    : checkGunChamberEmpty ? ANIM_CHECK_GUN_CHAMBER_EMPTY
                    : checkGunMagEmpty ?     ANIM_CHECK_GUN_MAG_EMPTY
                    : ANIM_CHECK_GUN;
                return state.setAndContinue(checkGunAnim);
            }

            // This point is reached only when no action window is open; movement states blend over
            // 5 ticks instead of switching at once.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);

            // ── Sprinting ──
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            // Sprinting is read from the local player and beats the idle choice.
            if (sprinting) {
                self.setAnimationSpeed(RUN_ANIM_SPEED);
                return state.setAndContinue(ANIM_RUN);
            }

            // ── Idle / Idle empty ──
            self.setAnimationSpeed(1.0);
            // The idle variant comes from the character's active weapon slot, not the rendered
            // stack. idle_empty plays only if that stack holds a FirearmItem with its slide
            // locked.
            var active = getActiveWeaponStack(mc);
            if (active != null) {
                var activeItem = active.getItem();
                if (activeItem instanceof FirearmItem gun) {
                    if (gun.isSlideLocked(active)) {
                        return state.setAndContinue(ANIM_IDLE_EMPTY);
                    }
                }
            }
            return state.setAndContinue(ANIM_IDLE);
        });

        // Register sound keyframe handler so sounds play at exact animation ticks
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            // Without a local player nothing plays.
            if (mc.player == null) return;
            // Keyframe sound names from the animation map to pistol sounds; any other name yields
            // null and plays nothing.
            SoundEvent snd = switch (event.getKeyframeData().getSound()) {
                case "insert"     -> ModSounds.M9A3_MAG_INSERT.get();
                case "mag_in"     -> ModSounds.M9A3_MAG_IN.get();
                case "slide"      -> ModSounds.M9A3_SLIDE.get();
                case "slide_out"  -> ModSounds.M9A3_SLIDE_OUT.get();
                case "mag_out"    -> ModSounds.M9A3_MAG_OUT.get();
                case "slide_in"   -> ModSounds.M9A3_SLIDE_IN.get();
                default           -> null;
            };
            if (snd != null) {
                // The sound plays through the local player at volume and pitch 1.
                mc.player.playSound(snd, 1f, 1f);
            }
        });

        // Only store the controller when not registered for GUI rendering.
        if (!forGui) gunCtrl = ctrl;
        // The static gunCtrl holds the controller from the latest non-GUI registration, which is
        // the one the trigger methods reset.
        controllers.add(ctrl);
    }

    /** Returns the ItemStack in the player's active weapon slot, or null. */
    private static net.minecraft.world.item.ItemStack getActiveWeaponStack(Minecraft mc) {
        // Each step of the chain from character data to slot to stored item returns null when
        // missing, so the caller needs only one null check.
        var cd = syvilor.character.data.ClientPlayerData.getCharacter();
        if (cd == null) return null;
        var slot = cd.getSlot(cd.getActiveWeaponSlot());
        if (slot == null || slot.isEmpty()) return null;
        var pos = slot.getItem();
        return pos != null ? pos.getItem().getStack() : null;
    }

    // ─── GeoItem ──────────────────────────────────────────────────────────────

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // GUI renders use their own cache.
        return M9A3ItemModel.isGuiRender ? guiCache : cache;
    }

    /**
     * Outside GUI and holster passes, time is the client clock plus the partial tick, so clips
     * advance smoothly between whole ticks; with no level loaded it is 0.
     */
    @Override
    public double getTick(Object obj) {
        // During a render pass (GUI or holster), always return 0 so animations
        // always start from frame 0 — independent of the client animation clock.
        if (M9A3ItemModel.isGuiRender || M9A3ItemModel.isHolsterRender) return 0;
        var mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ─── FirearmItem specs ────────────────────────────────────────────────────
    @Override public int       getMaxMagazine()         { return 17; }
    /**
     * Reloads take this magazine item; its capacity is the 17 from getMaxMagazine.
     */
    @Override public Item      getMagazineItem()        { return ModItems.M9A3_MAG_17.get(); }
    @Override public float     getBaseDamage()          { return 36f;   }
    @Override public double    getAudibleRange()        { return 2000.0; }
    @Override public SoundEvent getFireSound()            { return ModSounds.M9A3_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor()      { return ModSounds.M9A3_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()       { return ModSounds.M9A3_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid()         { return ModSounds.M9A3_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar()         { return ModSounds.M9A3_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant()     { return ModSounds.M9A3_FIRE_DISTANT.get(); }
    @Override public SoundEvent getReloadSound()          { return ModSounds.M9A3_RELOAD.get(); }

    // A reload with a round in the chamber (tactical) takes longer.
    @Override
    public int getReloadTicks(net.minecraft.world.item.ItemStack stack) {
        // A chambered round gives 50 ticks, matching RELOAD_TACTICAL_ANIM_TICKS. Both other paths
        // give 40, matching the standard and empty reload windows.
        if (hasChamberRound(stack)) return 50;
        if (!isSlideLocked(stack) && hasMagazineLoaded(stack)) return 40;
        return 40;
    }

    /**
     * Casts the 24-tick long constant to int for the FirearmItem signature.
     */
    @Override
    public int getUnloadTicks(net.minecraft.world.item.ItemStack stack) {
        return (int)UNLOAD_ANIM_TICKS; // sync with unload animation duration
    }

    /** Delay in ticks before the chambered round is ejected when unchambering. */
    @Override
    public int getUnchamberEjectDelayTicks() { return 8; }

    /**
     * Cooldown is 40 ticks, and the only firing mode is single.
     */
    @Override public int           getCooldownTicks()        { return 40; }
    @Override public WeaponClass   getWeaponClass()          { return WeaponClass.PISTOL; }
    @Override public List<FiringMode> getFiringModes()       { return List.of(FiringMode.SINGLE); }
    @Override public String        getCaliber()              { return "9x19mm"; }
    @Override public float         getErgonomics()           { return 70.5f;   }
    @Override public float         getVerticalRecoil()       { return 392f;    }
    @Override public float         getHorizontalRecoil()     { return 272f;    }
    @Override public float         getAccuracyMOA()          { return 9.97f;   }
    @Override public float         getEffectiveDistance()    { return 50f;     }
    @Override public float         getMuzzleVelocity()       { return 376f;    }
    /**
     * Aiming in and out reuse vanilla wool sounds.
     */
    @Override public SoundEvent    getAdsInSound()           { return SoundEvents.WOOL_PLACE; }
    @Override public SoundEvent    getAdsOutSound()          { return SoundEvents.WOOL_HIT; }
}
