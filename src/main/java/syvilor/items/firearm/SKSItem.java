/*
 * Drives the SKS carbine's first-person animation and states its fixed weapon stats. The static
 * trigger methods stamp the current ClientAnimClock tick into per-action fields, reset the shared
 * gun controller and start the matching arm animation. On every evaluation the controller lambda
 * in registerControllers compares the clock against those stamps in a fixed priority order and
 * plays the first action whose window is still open. Reload sequences are built per round count
 * and cached until the next trigger clears them. The remaining overrides supply magazine size,
 * damage, sounds, timings and ballistics to the FirearmItem base.
 */
package syvilor.items.firearm;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.sks.SKSArmAnimatable;
import syvilor.client.model.weapon.sks.SKSItemModel;
import syvilor.client.renderer.weapon.SKSItemRenderer;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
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
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SKSItem extends FirearmItem implements GeoItem {

    /**
     * Two caches are kept because getAnimatableInstanceCache picks guiCache while
     * SKSItemModel.isGuiRender is set, so inventory renders keep animation state apart from the
     * in-world gun.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final AnimatableInstanceCache guiCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The named clips must exist in the SKS animation file; each "then" chain plays its clips in
     * order and ends in a loop so the controller settles instead of stopping.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN  = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    /**
     * The reload controller path plays reloadFlowAnimation and reloadEmptyFlowAnimation, which
     * build these chains per round count.
     */
    private static final RawAnimation ANIM_RELOAD = RawAnimation.begin().thenPlay("reload_sw").thenPlay("load").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY = RawAnimation.begin().thenPlay("slide_out").thenPlay("load").thenPlay("slide_in").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD  = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    /**
     * Durations in client clock ticks; each bounds the window in which the controller keeps
     * playing that action after its trigger.
     */
    public static final long FIRE_ANIM_TICKS = 10;
    /**
     * After a shot that locks the bolt open, ages 0 and 1 show the fire clip and ages 2 to 9 show
     * idle_empty.
     */
    public static final long FIRE_EMPTY_LOCK_TICKS = 2;
    public static final long RELOAD_START_ANIM_TICKS = 30;
    public static final long RELOAD_SLIDE_OUT_ANIM_TICKS = 27;
    public static final long RELOAD_SLIDE_IN_ANIM_TICKS = 27;
    public static final long RELOAD_CHAMBER_EMPTY_START_ANIM_TICKS = 0;
    public static final long RELOAD_EMPTY_START_ANIM_TICKS = 48;
    public static final long RELOAD_LOAD_ANIM_TICKS = 25;
    public static final long RELOAD_ANIM_TICKS = 55;
    public static final long RELOAD_EMPTY_ANIM_TICKS = 73;
    public static final long UNLOAD_ANIM_TICKS = 35;
    public static final long UNCHAMBER_ANIM_TICKS = 35;
    public static final long CHECK_MAG_ANIM_TICKS = 54;
    public static final long CHECK_CHAMBER_ANIM_TICKS = 39;
    public static final long CHECK_GUN_ANIM_TICKS = 50;
    public static final long DRAW_ANIM_TICKS = 15;
    public static final long HOLSTER_ANIM_TICKS = 15;
    public static final long LOOT_ANIM_TICKS = 20;
    /**
     * Works out to 27 + 15 = 42 ticks for the empty reload and 30 + 2 = 32 ticks for the normal
     * one.
     */
    public static final long RELOAD_EMPTY_INSERT_DELAY_TICKS = RELOAD_SLIDE_OUT_ANIM_TICKS + 15;
    public static final long RELOAD_INSERT_DELAY_TICKS = RELOAD_START_ANIM_TICKS + 2;
    public static final double RUN_ANIM_SPEED = 1.5;

    /**
     * Trigger stamps start at -1000 so no window is open at first: with the clock at zero each age
     * is 1000, beyond the longest window here, a ten-round normal reload of 30 + 10 * 25 + 27 =
     * 307 ticks.
     */
    public static volatile long fireTick = -1000L;
    /**
     * Set by a shot that leaves the bolt open; cleared by reload, unload and unchamber triggers,
     * and read both by the fire window and by isVisuallyEmptyLocked afterwards.
     */
    public static volatile boolean fireLocksOpen = false;
    public static volatile boolean reloadSkipsStart = false;
    public static volatile boolean reloadStartsWithSlideOut = false;
    public static volatile long lootTick = -1000L;
    public static volatile long reloadTick = -1000L;
    public static volatile long reloadEmptyTick = -1000L;
    public static volatile long unloadTick = -1000L;
    public static volatile long unchamberTick = -1000L;
    public static volatile long checkMagTick = -1000L;
    public static volatile long checkChamberTick = -1000L;
    public static volatile long checkGunTick = -1000L;
    public static volatile long drawTick     = -1000L;
    public static volatile long holsterTick  = -1000L;
    /**
     * Rounds shown in a reload, clamped to 1..10 wherever it is read.
     */
    public static volatile int reloadLoadCount = 1;

    /**
     * These three track the eat transition across controller evaluations: wasEating detects the
     * first tick of eating and the first tick after it.
     */
    public static volatile boolean wasEating = false;
    public static volatile long eatStowTick = -1000L;
    public static volatile long eatDrawTick = -1000L;
    /**
     * Only the non-GUI controller is stored here, so trigger methods reset the world gun and never
     * the inventory copy.
     */
    private static AnimationController<SKSItem> gunCtrl;
    /**
     * Reload chains cached with the count and start flag they were built for; a null cache forces
     * a rebuild on the next request.
     */
    private static volatile RawAnimation cachedReloadFlow;
    private static volatile RawAnimation cachedReloadEmptyFlow;
    private static volatile int cachedReloadLoadCount = -1;
    private static volatile int cachedReloadEmptyLoadCount = -1;
    private static volatile boolean cachedReloadStartsWithSlideOut = false;
    private static volatile boolean cachedReloadEmptySkipsStart = false;

    public SKSItem(Item.Properties props) {
        // The two slot types passed here tell the base class where the carbine can be carried.
        super(props, EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    public static void triggerFireAnim(Entity holder) {
        triggerFireAnim(holder, false);
    }

    /**
     * A shot cancels any reload in progress by expiring both reload stamps and dropping the cached
     * chains, and the controller reset restarts the fire clip even when the previous shot's clip
     * is still playing.
     */
    public static void triggerFireAnim(Entity holder, boolean locksOpen) {
        fireTick = ClientAnimClock.tick;
        fireLocksOpen = locksOpen;
        reloadTick = -1000L;
        reloadEmptyTick = -1000L;
        cachedReloadFlow = null;
        cachedReloadEmptyFlow = null;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerFireAnim();
    }

    public static void triggerLootAnim(Entity holder) {
        lootTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerLootAnim();
    }

    public static void triggerDrawAnim(Entity holder) {
        drawTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerDrawAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerHolsterAnim(Entity holder) {
        holsterTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerHolsterAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    /**
     * The shorter overloads default to one round and no slide-out start.
     */
    public static void triggerReloadAnim(Entity holder, boolean fromEmpty) {
        triggerReloadAnim(holder, fromEmpty, 1);
    }

    public static void triggerReloadAnim(Entity holder, boolean fromEmpty, int loadCount) {
        triggerReloadAnim(holder, fromEmpty, loadCount, false);
    }

    /**
     * All reload state is set before the controller reset so the next evaluation reads the new
     * count and flags.
     */
    public static void triggerReloadAnim(Entity holder, boolean fromEmpty, int loadCount, boolean includeSlideOut) {
        // An empty reload with the bolt already locked open skips the slide-out start.
        reloadSkipsStart = fromEmpty && fireLocksOpen;
        // fireLocksOpen must still hold the last shot's value here, so it is cleared only after
        // reloadSkipsStart has read it.
        reloadStartsWithSlideOut = includeSlideOut && !reloadSkipsStart;
        fireLocksOpen = false;
        // Clamps the round count, so 0 becomes 1 and 15 becomes 10, matching the ten-round
        // magazine.
        reloadLoadCount = Math.max(1, Math.min(10, loadCount));
        cachedReloadFlow = null;
        cachedReloadEmptyFlow = null;
        // Which stamp is set decides whether the controller picks the empty or the normal reload
        // branch.
        if (fromEmpty) {
            reloadEmptyTick = ClientAnimClock.tick;
        } else {
            reloadTick = ClientAnimClock.tick;
        }
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerReloadAnim();
    }

    /**
     * Rebuilds only when the round count or the slide-out flag differs from the cached build; for
     * 2 rounds without slide-out the chain is reload_sw, load, load, slide_in, then loops idle.
     */
    public static RawAnimation reloadFlowAnimation() {
        int n = Math.max(1, Math.min(10, reloadLoadCount));
        if (cachedReloadFlow != null && cachedReloadLoadCount == n && cachedReloadStartsWithSlideOut == reloadStartsWithSlideOut) {
            return cachedReloadFlow;
        }
        RawAnimation anim = RawAnimation.begin().thenPlay(reloadStartsWithSlideOut ? "slide_out" : "reload_sw");
        for (int i = 0; i < n; i++) {
            // Each round adds one more play-once "load" clip, so the visual loads match
            // reloadWindowTicks.
            anim = anim.then("load", Animation.LoopType.PLAY_ONCE);
        }
        cachedReloadLoadCount = n;
        cachedReloadStartsWithSlideOut = reloadStartsWithSlideOut;
        cachedReloadFlow = anim.thenPlay("slide_in").thenLoop("idle");
        return cachedReloadFlow;
    }

    /**
     * Keyed on round count and reloadSkipsStart; with the bolt already open the chain starts
     * straight at the first load, otherwise slide_out comes first.
     */
    public static RawAnimation reloadEmptyFlowAnimation() {
        int n = Math.max(1, Math.min(10, reloadLoadCount));
        if (cachedReloadEmptyFlow != null && cachedReloadEmptyLoadCount == n && cachedReloadEmptySkipsStart == reloadSkipsStart) {
            return cachedReloadEmptyFlow;
        }

        RawAnimation result;
        if (reloadSkipsStart) {
            RawAnimation anim = RawAnimation.begin();
            for (int i = 0; i < n; i++) {
                anim = anim.then("load", Animation.LoopType.PLAY_ONCE);
            }
            result = anim.thenPlay("slide_in").thenLoop("idle");
        } else {
            RawAnimation anim = RawAnimation.begin().thenPlay("slide_out");
            for (int i = 0; i < n; i++) {
                anim = anim.then("load", Animation.LoopType.PLAY_ONCE);
            }
            result = anim.thenPlay("slide_in").thenLoop("idle");
        }

        cachedReloadEmptyLoadCount = n;
        cachedReloadEmptySkipsStart = reloadSkipsStart;
        cachedReloadEmptyFlow = result;
        return result;
    }

    /**
     * Clearing fireLocksOpen stops the bolt-open idle pose from returning after the unload clip
     * ends.
     */
    public static void triggerUnloadAnim(Entity holder) {
        fireLocksOpen = false;
        unloadTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerUnloadAnim();
    }

    public static void triggerUnchamberAnim(Entity holder) {
        fireLocksOpen = false;
        unchamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerUnchamberAnim();
    }

    public static void triggerCheckMagAnim(Entity holder, boolean magEmpty, boolean hasChamber) {
        checkChamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerCheckChamberAnim();
    }

    public static void triggerCheckChamberAnim(Entity holder, boolean empty) {
        checkChamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerCheckChamberAnim();
    }

    /**
     * The two emptiness flags are accepted but not read; only the stamp and the arm trigger
     * matter.
     */
    public static void triggerCheckGunAnim(Entity holder, boolean magEmpty, boolean chamberEmpty) {
        checkGunTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SKSArmAnimatable.triggerCheckGunAnim();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is made on the first getCustomRenderer call and reused afterwards.
        consumer.accept(new IClientItemExtensions() {
            private SKSItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new SKSItemRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Read once at registration so this controller knows whether it belongs to the GUI cache,
        // which decides if it becomes gunCtrl.
        boolean isGuiCtrl = SKSItemModel.isGuiRender;
        AnimationController<SKSItem> ctrl = new AnimationController<>(this, "gun_ctrl", 0, (AnimationState<SKSItem> state) -> {
            AnimationController<SKSItem> self = state.getController();
            // Zero transition and normal speed are set on every pass so action clips cut in
            // sharply; only the idle and run fallback below sets a blend.
            self.transitionLength(0);
            self.setAnimationSpeed(1.0);
            Entity holder = state.getData(DataTickets.ENTITY);
            // Guns held by other entities stay frozen in idle.
            if (holder != null && holder != net.minecraft.client.Minecraft.getInstance().player) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            // GUI, holster and held-model renders freeze on idle before any eating state is read,
            // so only the first-person path advances wasEating and its stamps.
            if (SKSItemModel.isGuiRender || SKSItemModel.isHolsterRender || SKSItemModel.isHeldRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // Stow the gun while eating, then draw it again once eating stops.
            boolean isEating = ClientEatingState.isEating();
            // The first eating tick stamps eatStowTick; the holster clip plays for 15 ticks and
            // the heal loop follows until eating stops.
            if (isEating) {
                if (!wasEating) {
                    wasEating = true;
                    eatStowTick = now;
                    self.forceAnimationReset();
                }
                if (now - eatStowTick < HOLSTER_ANIM_TICKS) {
                    self.setAnimationSpeed(1.0);
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            } else if (wasEating) {
                wasEating = false;
                eatDrawTick = now;
                self.forceAnimationReset();
            }
            // Each window check requires age >= 0, so a stamp later than the current clock is
            // ignored instead of holding an action open.
            if (now - eatDrawTick >= 0 && now - eatDrawTick < DRAW_ANIM_TICKS)
                return state.setAndContinue(ANIM_DRAW);

            // Order sets priority: holster, draw and loot beat unload and unchamber, which beat
            // reloads, which beat firing, which beats the check animations.
            if (now - holsterTick >= 0 && now - holsterTick < HOLSTER_ANIM_TICKS)
                return state.setAndContinue(ANIM_HOLSTER);
            if (now - drawTick >= 0 && now - drawTick < DRAW_ANIM_TICKS)
                return state.setAndContinue(ANIM_DRAW);
            if (now - lootTick >= 0 && now - lootTick < LOOT_ANIM_TICKS)
                return state.setAndContinue(ANIM_LOOT);

            if (now - unloadTick >= 0 && now - unloadTick < UNLOAD_ANIM_TICKS)
                return state.setAndContinue(ANIM_UNLOAD);
            if (now - unchamberTick >= 0 && now - unchamberTick < UNCHAMBER_ANIM_TICKS)
                return state.setAndContinue(ANIM_UNCHAMBER);
            // Window lengths are computed from the current count and flags, so they match the
            // chain returned by the flow builders.
            if (now - reloadEmptyTick >= 0 && now - reloadEmptyTick < reloadEmptyWindowTicks())
                return state.setAndContinue(reloadEmptyFlowAnimation());
            if (now - reloadTick >= 0 && now - reloadTick < reloadWindowTicks())
                return state.setAndContinue(reloadFlowAnimation());

            // A locked-open shot switches to idle_empty after FIRE_EMPTY_LOCK_TICKS; otherwise the
            // fire clip runs for its full ten ticks.
            long fireAge = now - fireTick;
            if (fireAge >= 0 && fireAge < FIRE_ANIM_TICKS) {
                if (fireLocksOpen && fireAge >= FIRE_EMPTY_LOCK_TICKS) {
                    return state.setAndContinue(ANIM_IDLE_EMPTY);
                }
                return state.setAndContinue(ANIM_FIRE);
            }

            if (now - checkMagTick >= 0 && now - checkMagTick < CHECK_MAG_ANIM_TICKS)
                return state.setAndContinue(ANIM_CHECK_MAG);
            if (now - checkChamberTick >= 0 && now - checkChamberTick < CHECK_CHAMBER_ANIM_TICKS)
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            if (now - checkGunTick >= 0 && now - checkGunTick < CHECK_GUN_ANIM_TICKS)
                return state.setAndContinue(ANIM_CHECK_GUN);

            // With no action active a 5-tick blend is used and sprinting plays run at 1.5 times
            // speed.
            self.transitionLength(5);
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            self.setAnimationSpeed(sprinting ? RUN_ANIM_SPEED : 1.0);
            // The bolt-open idle is not shown while sprinting; the run clip takes precedence.
            if (!sprinting && isVisuallyEmptyLocked(mc)) {
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            }
            return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
        });
        // Each later non-GUI registration replaces the stored controller, so triggers reach the
        // most recently registered one.
        if (!isGuiCtrl) gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The flag is global, so the chosen cache depends on which render pass is in progress when
        // GeckoLib asks.
        return SKSItemModel.isGuiRender ? guiCache : cache;
    }

    @Override
    public double getTick(Object obj) {
        // Returning 0 holds GUI and holster renders at the first frame; otherwise the partial tick
        // is added so clips advance smoothly between client ticks.
        if (SKSItemModel.isGuiRender || SKSItemModel.isHolsterRender) return 0.0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0.0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    @Override
    public ItemStack getDefaultInstance() {
        // Fills the magazine with getMaxMagazine copies of one round id, 10 here, stores the list,
        // then calls chamberFromMag on the stack.
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        for (int i = 0; i < getMaxMagazine(); i++) rounds.add("syvilor:7_62x39_ps");
        setMagazineRounds(stack, rounds);
        chamberFromMag(stack);
        return stack;
    }

    @Override public int getMaxMagazine() { return 10; }
    @Override public float getBaseDamage() { return 48.0f; }
    @Override public double getAudibleRange() { return 3500; }
    @Override public SoundEvent getFireSound()         { return ModSounds.SKS_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor()   { return ModSounds.SKS_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()    { return ModSounds.SKS_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid()      { return ModSounds.SKS_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar()      { return ModSounds.SKS_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant()  { return ModSounds.SKS_FIRE_DISTANT.get(); }
    @Override public SoundEvent getReloadSound()       { return ModSounds.AKM_RELOAD.get(); }

    /**
     * Adds a start segment, 25 ticks per missing round and the 27-tick slide-in; missing is at
     * least 1 so a full magazine still costs one load. Example: a chambered round and 4 in the
     * magazine give 27 + 6 * 25 + 27 = 204; a chambered round and an empty magazine give 30 + 250
     * + 27 = 307; no chamber round and a locked slide give 0 + 250 + 27 = 277.
     */
    @Override public int getReloadTicks(ItemStack stack) {
        int missing = Math.max(1, getMaxMagazine() - getMagazineAmmo(stack));
        // Start segment depends on chamber, magazine and bolt-lock state.
        long startTicks = hasChamberRound(stack)
                ? (getMagazineAmmo(stack) > 0 ? RELOAD_SLIDE_OUT_ANIM_TICKS : RELOAD_START_ANIM_TICKS)
                : (isSlideLocked(stack) ? RELOAD_CHAMBER_EMPTY_START_ANIM_TICKS : RELOAD_SLIDE_OUT_ANIM_TICKS);
        return (int) (startTicks + RELOAD_LOAD_ANIM_TICKS * missing + RELOAD_SLIDE_IN_ANIM_TICKS);
    }

    /**
     * Example: three rounds without slide-out give 30 + 3 * 25 + 27 = 132 ticks.
     */
    public static long reloadWindowTicks() {
        long startTicks = reloadStartsWithSlideOut ? RELOAD_SLIDE_OUT_ANIM_TICKS : RELOAD_START_ANIM_TICKS;
        return startTicks + RELOAD_LOAD_ANIM_TICKS * Math.max(1, Math.min(10, reloadLoadCount)) + RELOAD_SLIDE_IN_ANIM_TICKS;
    }

    /**
     * With the bolt already open the start costs nothing, so three rounds give 0 + 75 + 27 = 102
     * ticks, against 27 + 75 + 27 = 129 otherwise.
     */
    public static long reloadEmptyWindowTicks() {
        long startTicks = reloadSkipsStart ? RELOAD_CHAMBER_EMPTY_START_ANIM_TICKS : RELOAD_SLIDE_OUT_ANIM_TICKS;
        return startTicks + RELOAD_LOAD_ANIM_TICKS * Math.max(1, Math.min(10, reloadLoadCount)) + RELOAD_SLIDE_IN_ANIM_TICKS;
    }

    /**
     * True when the active weapon reports a locked slide, or when a locked-open shot has finished
     * its ten-tick fire window, so the open pose holds until a reload, unload or unchamber clears
     * the flag.
     */
    public static boolean isVisuallyEmptyLocked(Minecraft mc) {
        ItemStack active = getActiveWeaponStack(mc);
        if (active != null && active.getItem() instanceof FirearmItem gun && gun.isSlideLocked(active)) {
            return true;
        }
        return fireLocksOpen && ClientAnimClock.tick - fireTick >= FIRE_ANIM_TICKS;
    }

    /**
     * Returns null when there is no client character, the active slot is missing or empty, or it
     * holds no placed item.
     */
    private static ItemStack getActiveWeaponStack(Minecraft mc) {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return null;
        EquipmentSlotData slot = character.getSlot(character.getActiveWeaponSlot());
        if (slot == null || slot.isEmpty()) return null;
        PlacedItem placed = slot.getItem();
        return placed != null ? placed.getItem().getStack() : null;
    }
    @Override public int getUnloadTicks(ItemStack stack) { return (int) UNLOAD_ANIM_TICKS; }
    /**
     * Equal to FIRE_ANIM_TICKS, so one fire clip fits between shots.
     */
    @Override public int getCooldownTicks()            { return 10; }
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    @Override public boolean isPumpAction()            { return false; }
    @Override public WeaponClass getWeaponClass()        { return WeaponClass.ASSAULT_CARBINE; }
    /**
     * Casing ejection and unchamber ejection delays are in ticks after the action starts.
     */
    @Override public int getShellEjectDelayTicks() { return 3; }
    @Override public int getUnchamberEjectDelayTicks() { return 18; }
    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.RIFLE_762X39; }

    @Override public String getCaliber()           { return "7.62x39mm"; }
    @Override public float getErgonomics()         { return 37f; }
    @Override public float getVerticalRecoil()     { return 97f; }
    @Override public float getHorizontalRecoil()   { return 225f; }
    @Override public float getAccuracyMOA()        { return 1.72f; }
    @Override public float getEffectiveDistance()  { return 400f; }
    @Override public float getMuzzleVelocity()     { return 731f; }

    @Override public SoundEvent getAdsInSound()  { return SoundEvents.WOOL_PLACE; }
    @Override public SoundEvent getAdsOutSound() { return SoundEvents.WOOL_HIT;   }
}
