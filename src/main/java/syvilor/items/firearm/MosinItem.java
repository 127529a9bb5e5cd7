/*
 * Drives a bolt-action rifle's client-side GeckoLib animation from timestamps: each static trigger
 * method stores the current ClientAnimClock tick in its own volatile field, resets the last world
 * controller so the clip restarts, and forwards to the arm animatable. The controller predicate
 * compares the clock against those stored ticks every frame in a fixed priority order. It plays
 * the first action whose window is still open, or otherwise falls back to a smoothed idle or run
 * loop. Eating is checked before any action and stows the weapon, then loops heal, then draws it
 * back when eating ends. Reload length scales with a clamped load count shared between the
 * triggers, the reload flow builder and the window calculation.
 */
package syvilor.items.firearm;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.mosin.MosinArmAnimatable;
import syvilor.client.model.weapon.mosin.MosinItemModel;
import syvilor.client.renderer.weapon.MosinItemRenderer;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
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
 * Mosin bolt-action sniper rifle, 7.62x54mmR.
 */
public class MosinItem extends FirearmItem implements GeoItem {

    /**
     * Two caches keep GUI renders from sharing animation state with world renders;
     * getAnimatableInstanceCache picks one from the live isGuiRender flag.
     */
    private final AnimatableInstanceCache cache    = GeckoLibUtil.createInstanceCache(this);
    private final AnimatableInstanceCache guiCache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE          = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN           = RawAnimation.begin().thenLoop("run");
    /**
     * Plays fire and then bolt_action before looping idle; the controller holds this clip for
     * FIRE_ANIM_TICKS, which is 40, the same value getCooldownTicks returns.
     */
    private static final RawAnimation ANIM_FIRE          = RawAnimation.begin().thenPlay("fire").thenPlay("bolt_action").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT          = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW          = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER       = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD        = RawAnimation.begin().thenPlay("bolt_out").thenPlay("load").thenPlay("bolt_in").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY = RawAnimation.begin().thenPlay("bolt_out").thenPlay("load").thenPlay("bolt_in").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD        = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER     = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG     = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN     = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");

    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    public static final long FIRE_ANIM_TICKS               = 40L;
    public static final long RELOAD_BOLT_OUT_ANIM_TICKS    = 18L;
    public static final long RELOAD_LOAD_ANIM_TICKS        = 25L;
    public static final long RELOAD_BOLT_IN_ANIM_TICKS     = 13L;
    /**
     * Works out to 18 + 25 + 13 = 56 ticks, the length of a reload with a single load step.
     */
    public static final long RELOAD_ANIM_TICKS             = RELOAD_BOLT_OUT_ANIM_TICKS + RELOAD_LOAD_ANIM_TICKS + RELOAD_BOLT_IN_ANIM_TICKS;
    public static final long RELOAD_EMPTY_ANIM_TICKS       = RELOAD_BOLT_OUT_ANIM_TICKS + RELOAD_LOAD_ANIM_TICKS + RELOAD_BOLT_IN_ANIM_TICKS;
    public static final long UNLOAD_ANIM_TICKS             = 35L;
    public static final long UNCHAMBER_ANIM_TICKS          = 35L;
    public static final long CHECK_MAG_ANIM_TICKS          = 54L;
    public static final long CHECK_CHAMBER_ANIM_TICKS      = 38L;
    public static final long CHECK_GUN_ANIM_TICKS          = 50L;
    public static final long DRAW_ANIM_TICKS               = 15L;
    public static final long HOLSTER_ANIM_TICKS            = 15L;
    public static final long LOOT_ANIM_TICKS               = 20L;

    public static final long RELOAD_EMPTY_INSERT_DELAY_TICKS = 18L;
    public static final long RELOAD_INSERT_DELAY_TICKS = 14L;
    /**
     * Applied as the controller speed only in the fallback branch while the local player sprints.
     */
    public static final double RUN_ANIM_SPEED = 1.5;

    /**
     * Each start tick begins at -1000, which is further back than the longest window (a five-load
     * reload, 18 + 25 × 5 + 13 = 156 ticks). With a non-negative clock, no action window is open
     * until a trigger stores a real tick. The fields are volatile because the triggers write them
     * and the controller lambda reads them.
     */
    public static volatile long    fireTick        = -1000;
    public static volatile long    lootTick        = -1000;
    public static volatile long    reloadTick      = -1000;
    public static volatile long    reloadEmptyTick = -1000;
    public static volatile long    unloadTick      = -1000;
    public static volatile long    unchamberTick   = -1000;
    public static volatile long    checkMagTick    = -1000;
    public static volatile long    checkChamberTick= -1000;
    public static volatile long    checkGunTick    = -1000;
    public static volatile long    drawTick        = -1000;
    public static volatile long    holsterTick     = -1000;
    /**
     * Holds the number of load steps in the reload flow. The trigger and reloadWindowTicks both
     * clamp it to 1..5, so the clip and its window stay the same length.
     */
    public static volatile int     reloadLoadCount = 1;

    /** Last seen value of ClientEatingState.isEating(); drives the heal animation state. */
    public static volatile boolean wasEating       = false;
    /** Tick at which the weapon started stowing because eating began. */
    public static volatile long    eatStowTick     = -1000;
    /** Tick from which the weapon draw starts after eating ends. */
    public static volatile long    eatDrawTick     = -1000;

    /**
     * Holds the last controller registered for a non-GUI render. It is null until
     * registerControllers runs, which is why every trigger checks it before resetting.
     */
    private static AnimationController<MosinItem> gunCtrl;

    public MosinItem(Item.Properties properties) {
        super(properties, EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    /**
     * Each trigger follows the same order: stamp the tick, force a reset so the newly chosen clip
     * starts from its first frame, then start the matching arm animation.
     */
    public static void triggerFireAnim(Entity holder) {
        fireTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerFireAnim();
    }

    public static void triggerLootAnim(Entity holder) {
        lootTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerLootAnim();
    }

    public static void triggerDrawAnim(Entity holder) {
        drawTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        // Draw and holster also play the draw/holster sound, passing the holder to
        // FirearmSoundBroadcast.
        MosinArmAnimatable.triggerDrawAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerHolsterAnim(Entity holder) {
        holsterTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerHolsterAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerReloadAnim(Entity holder, boolean empty) {
        triggerReloadAnim(holder, empty, 1);
    }

    public static void triggerReloadAnim(Entity holder, boolean empty, int loadCount) {
        // Clamps the requested count: for example, 7 becomes 5 and 0 becomes 1. The empty flag
        // only picks which tick field is stamped, since both branches in the controller play the
        // same reload flow.
        reloadLoadCount = Math.max(1, Math.min(5, loadCount));
        if (empty) reloadEmptyTick = ClientAnimClock.tick;
        else       reloadTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerReloadAnim();
    }

    public static RawAnimation reloadFlowAnimation() {
        // Built on each call because reloadLoadCount changes between reloads. With a count of 3,
        // the sequence is bolt_out, load, load, load, bolt_in, then a looping idle.
        RawAnimation anim = RawAnimation.begin().thenPlay("bolt_out");
        for (int i = 0; i < reloadLoadCount; i++) anim = anim.thenPlay("load");
        return anim.thenPlay("bolt_in").thenLoop("idle");
    }

    public static void triggerUnloadAnim(Entity holder) {
        unloadTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerUnloadAnim();
    }

    public static void triggerUnchamberAnim(Entity holder) {
        unchamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerUnchamberAnim();
    }

    public static void triggerCheckMagAnim(Entity holder, boolean magEmpty, boolean hasChamber) {
        checkChamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerCheckChamberAnim();
    }

    public static void triggerCheckChamberAnim(Entity holder, boolean empty) {
        checkChamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerCheckChamberAnim();
    }

    public static void triggerCheckGunAnim(Entity holder, boolean magEmpty, boolean chamberEmpty) {
        checkGunTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerCheckGunAnim();
    }

    // ─── Client ───────────────────────────────────────────────────────────────

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on first request and reused afterwards.
        consumer.accept(new IClientItemExtensions() {
            private MosinItemRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new MosinItemRenderer();
                return renderer;
            }
        });
    }

    // ─── Animation controllers ────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Captured once at registration and used to decide whether this controller becomes
        // gunCtrl; the predicate itself re-reads the live render flags every frame.
        final boolean forGui = MosinItemModel.isGuiRender;

        AnimationController<MosinItem> ctrl = new AnimationController<>(
            this, "gun_ctrl", 0,
            state -> {
                var self = state.getController();
                // Both values are reset every frame so action clips snap in at normal speed; only
                // the idle/run fallback below raises the transition to 5.
                self.transitionLength(0);
                self.setAnimationSpeed(1.0);

                Entity holder = state.getData(DataTickets.ENTITY);
                // The timing fields are static and tracked for the local player, so any other
                // holder gets a frozen idle pose instead.
                if (holder != null && holder != Minecraft.getInstance().player) {
                    self.setAnimationSpeed(0.0);
                    return state.setAndContinue(ANIM_IDLE);
                }

                // GUI, holster and held renders keep a static idle pose.
                if (MosinItemModel.isGuiRender || MosinItemModel.isHolsterRender || MosinItemModel.isHeldRender) {
                    self.setAnimationSpeed(0.0);
                    return state.setAndContinue(ANIM_IDLE);
                }

                Minecraft mc = Minecraft.getInstance();
                long now = ClientAnimClock.tick;

                // ── Eating / healing ───────────────────────────────────────────────────────
                // While eating, the weapon is stowed with the holster animation and then the
                // heal animation loops. When eating ends, the draw animation plays back in.

                boolean eatingNow = ClientEatingState.isEating();

                if (eatingNow) {
                    // wasEating stores the previous frame's eating state, so this branch runs once
                    // per eating start: it stamps the stow tick and restarts the controller.
                    if (!wasEating) {
                        // Eating just started: begin stowing the weapon.
                        wasEating  = true;
                        eatStowTick = now;
                        self.forceAnimationReset();
                    }
                    // For example, if eating starts at tick 100, the holster clip plays for ticks
                    // 100 through 114, and heal loops from tick 115 until eating stops.
                    if (now - eatStowTick < HOLSTER_ANIM_TICKS) {
                        // Stowing in progress.
                        self.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_HOLSTER);
                    }
                    // Fully stowed: loop the heal animation.
                    return state.setAndContinue(ANIM_HEAL);
                }

                // Runs once on the frame eating stops, stamping eatDrawTick so the draw-back
                // window below opens at that tick.
                if (wasEating) {
                    // Eating just ended: start drawing the weapon back.
                    wasEating = false;
                    eatDrawTick = now;
                    self.forceAnimationReset();
                }

                // ── Eat draw-back ──────────────────────────────────────────────────────────
                if (now - eatDrawTick >= 0 && now - eatDrawTick < DRAW_ANIM_TICKS)
                    return state.setAndContinue(ANIM_DRAW);

                // The checks run in priority order and the first open window wins. For example, if
                // a one-load reload starts at tick 200 and a fire is stamped at 210, the reload
                // window (open until 256) is checked first and keeps playing. The >= 0 test
                // ignores start ticks that lie ahead of the clock.
                if (now - holsterTick >= 0  && now - holsterTick <  HOLSTER_ANIM_TICKS)
                    return state.setAndContinue(ANIM_HOLSTER);
                if (now - drawTick    >= 0 && now - drawTick    <  DRAW_ANIM_TICKS)
                    return state.setAndContinue(ANIM_DRAW);
                if (now - lootTick >= 0 && now - lootTick < LOOT_ANIM_TICKS)
                    return state.setAndContinue(ANIM_LOOT);
                if (now - unloadTick    >= 0 && now - unloadTick    < UNLOAD_ANIM_TICKS)
                    return state.setAndContinue(ANIM_UNLOAD);
                if (now - unchamberTick >= 0 && now - unchamberTick < UNCHAMBER_ANIM_TICKS)
                    return state.setAndContinue(ANIM_UNCHAMBER);
                // The window comes from reloadWindowTicks, so it tracks the current
                // reloadLoadCount rather than a fixed reload length.
                if (now - reloadEmptyTick >= 0 && now - reloadEmptyTick < reloadWindowTicks())
                    return state.setAndContinue(reloadFlowAnimation());
                if (now - reloadTick >= 0 && now - reloadTick < reloadWindowTicks())
                    return state.setAndContinue(reloadFlowAnimation());
                if (now - fireTick        >= 0  && now - fireTick        < FIRE_ANIM_TICKS)
                    return state.setAndContinue(ANIM_FIRE);
                if (now - checkMagTick    >= 0  && now - checkMagTick    < CHECK_MAG_ANIM_TICKS)
                    return state.setAndContinue(ANIM_CHECK_MAG);
                if (now - checkChamberTick >= 0 && now - checkChamberTick < CHECK_CHAMBER_ANIM_TICKS)
                    return state.setAndContinue(ANIM_CHECK_CHAMBER);
                if (now - checkGunTick    >= 0  && now - checkGunTick    < CHECK_GUN_ANIM_TICKS)
                    return state.setAndContinue(ANIM_CHECK_GUN);

                // Smooth 5-tick transition into idle/run.
                self.transitionLength(5);

                // No local player counts as not sprinting, so the idle loop is used at speed 1.0.
                boolean sprinting = mc.player != null && mc.player.isSprinting();
                double  newSpeed  = sprinting ? RUN_ANIM_SPEED : 1.0;
                self.setAnimationSpeed(newSpeed);
                return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
            }
        );

        // Maps sound keyframe names from the animation files to sound events; any name not listed
        // maps to null and plays nothing.
        ctrl.setSoundKeyframeHandler(event -> {
            var mc = Minecraft.getInstance();
            if (mc.player == null) return;
            SoundEvent sound = switch (event.getKeyframeData().getSound()) {
                case "insert", "load_ammo" -> ModSounds.MOSIN_LOAD_AMMO.get();
                case "bolt_out"            -> ModSounds.MOSIN_BOLT_OUT.get();
                case "bolt_in"             -> ModSounds.MOSIN_BOLT_IN.get();
                case "slide_in"            -> ModSounds.AKM_SLIDE_IN.get();
                case "slide_out"           -> ModSounds.MP133_SLIDE_OUT.get();
                case "check_chamber"       -> ModSounds.CHECK_CHAMBER.get();
                case "loot"                -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default -> null;
            };
            if (sound != null && forGui) mc.player.playSound(sound, 1.0f, 1.0f);
        });

        // Only the world controller is stored, so the triggers restart the held-weapon animation
        // and not the GUI copy.
        if (!forGui) gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() {
        return MosinItemModel.isGuiRender ? guiCache : cache;
    }

    @Override public double getTick(Object object) {
        // GUI and holster renders, and any frame with no level loaded, get tick 0, which keeps
        // those poses static. Otherwise the integer clock plus the partial tick lets animations
        // interpolate smoothly between game ticks.
        if (MosinItemModel.isGuiRender || MosinItemModel.isHolsterRender) return 0;
        var mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ─── Weapon properties ────────────────────────────────────────────────────

    @Override public int   getMaxMagazine()        { return 5; }
    @Override public float getBaseDamage()         { return 81.0f; }
    @Override public double getAudibleRange()      { return 3500.0; }
    @Override public SoundEvent getFireSound()         { return ModSounds.MOSIN_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor()   { return ModSounds.MOSIN_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()    { return ModSounds.MOSIN_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid()      { return ModSounds.MOSIN_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar()      { return ModSounds.MOSIN_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant()  { return ModSounds.MOSIN_FIRE_DISTANT.get(); }
    @Override public SoundEvent getReloadSound()       { return ModSounds.AKM_RELOAD.get(); }

    /**
     * Uses the same clamp as the trigger. For example, a count of 3 gives 18 + 25 × 3 + 13 = 106
     * ticks.
     */
    public static long reloadWindowTicks() {
        return RELOAD_BOLT_OUT_ANIM_TICKS
            + RELOAD_LOAD_ANIM_TICKS * Math.max(1, Math.min(5, reloadLoadCount))
            + RELOAD_BOLT_IN_ANIM_TICKS;
    }

    @Override public int   getReloadTicks(ItemStack stack) {
        // The number of loads is the magazine capacity minus the rounds present, with a minimum of
        // 1. For example, 2 rounds give 3 loads and 106 ticks, while a full magazine gives max(1,
        // 0) = 1 load and 56 ticks.
        int loadCount = Math.max(1, getMaxMagazine() - getMagazineAmmo(stack));
        return (int) (RELOAD_BOLT_OUT_ANIM_TICKS
            + RELOAD_LOAD_ANIM_TICKS * loadCount
            + RELOAD_BOLT_IN_ANIM_TICKS);
    }
    @Override public int   getUnloadTicks(ItemStack stack) { return (int) UNLOAD_ANIM_TICKS; }
    /**
     * Matches FIRE_ANIM_TICKS, so the fire-and-bolt clip covers the whole cooldown.
     */
    @Override public int   getCooldownTicks() { return 40; }

    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    @Override public boolean isPumpAction()             { return true; }

    @Override public WeaponClass        getWeaponClass()        { return WeaponClass.SNIPER; }
    @Override public int                getShellEjectDelayTicks()      { return 28; }
    @Override public int                getUnchamberEjectDelayTicks()  { return 18; }
    @Override public ShellCasingEntity.CasingType getCasingType() {
        return ShellCasingEntity.CasingType.RIFLE_762X39;
    }
    @Override public List<String>       getModSlots()           {
        return List.of("muzzle", "sight", "mount", "tactical", "ammo");
    }
    @Override public String getCaliber()             { return "7.62x54mmR"; }
    @Override public float  getErgonomics()          { return 30f; }
    @Override public float  getVerticalRecoil()      { return 288f; }
    @Override public float  getHorizontalRecoil()    { return 877f; }
    @Override public float  getAccuracyMOA()         { return 1.3f; }
    @Override public float  getEffectiveDistance()   { return 1000f; }
    @Override public float  getMuzzleVelocity()      { return 898f; }

    @Override public SoundEvent getAdsInSound()  { return SoundEvents.WOOL_PLACE; }
    @Override public SoundEvent getAdsOutSound() { return SoundEvents.WOOL_HIT; }
}
