/*
 * Drives the first-person animations of a scabbard-slot knife on the client. Static trigger
 * methods stamp the current ClientAnimClock tick into shared volatile fields, reset the knife's
 * animation controller and forward the same trigger to SixKh5ArmAnimatable. On each evaluation the
 * controller predicate compares the clock against these stamps and plays the first animation whose
 * window is still open, in a fixed priority order, with run or idle as the fallback. Eating is
 * tracked by its own edge detection so the knife is stowed and drawn again around it. getTick
 * gives GeckoLib the same clock, so animation time and stamp time share one base.
 */
package syvilor.items.melee;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.melee.SixKh5ArmAnimatable;
import syvilor.client.renderer.melee.SixKh5BayonetRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.sounds.ModSounds;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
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
 * 6Kh5 bayonet, worn in the scabbard slot. A light attack chops, a heavy attack stabs.
 */
public class SixKh5BayonetItem extends EquipmentBaseItem implements GeoItem {

    /**
     * GeckoLib keeps per-instance animation state in this cache, which getAnimatableInstanceCache
     * hands back.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Attack stats are exposed through the instance getters below.
     */
    public static final int CHOP_DAMAGE = 30;
    public static final int STAB_DAMAGE = 45;
    public static final float CHOP_DISTANCE_METERS = 1.5f;
    public static final float STAB_DISTANCE_METERS = 1.8f;

    /**
     * Play-once animations chain into the idle loop so the knife returns to rest, while holster
     * has no follow-up loop.
     */
    private static final RawAnimation ANIM_IDLE       = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN        = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_FIRE       = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_HEAVY = RawAnimation.begin().thenPlay("fire_heavy").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT       = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_SHOW       = RawAnimation.begin().thenPlay("show").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW       = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER    = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_HEAL       = RawAnimation.begin().thenLoop("heal");

    /** Both attacks share ClientFirearmHandler's 12-tick melee cooldown. */
    public static final long FIRE_ANIM_TICKS       = 12L;
    /**
     * The heavy attack's window has the same length as the light one.
     */
    public static final long FIRE_HEAVY_ANIM_TICKS = 12L;
    public static final long LOOT_ANIM_TICKS       = 20L;
    /** The show animation's own timer in ClientFirearmHandler is 35 ticks. */
    public static final long SHOW_ANIM_TICKS       = 35L;
    /** Draw and holster last 18 ticks, the window in which melee is blocked. */
    public static final long DRAW_ANIM_TICKS       = 18L;
    public static final long HOLSTER_ANIM_TICKS    = 18L;
    /**
     * Multiplier applied to the run loop only while the local player sprints.
     */
    public static final double RUN_ANIM_SPEED      = 1.5;

    /**
     * Stamps start far in the past so every window check fails until a trigger fires: at now = 0,
     * 0 - (-1000) = 1000, far past any window.
     */
    public static volatile long fireTick      = -1000;
    public static volatile long fireHeavyTick = -1000;
    public static volatile long lootTick      = -1000;
    public static volatile long showTick      = -1000;
    public static volatile long drawTick      = -1000;
    public static volatile long holsterTick   = -1000;
    /** Stored for other code to read; this class never plays it. */
    public static volatile SoundEvent lootAmbientSound = null;

    /**
     * wasEating holds the eating flag from the previous evaluation, so its changes mark the
     * moments to stamp eatStowTick and eatDrawTick.
     */
    public static volatile boolean wasEating   = false;
    public static volatile long    eatStowTick = -1000;
    public static volatile long    eatDrawTick = -1000;

    /**
     * Holds the controller from the latest registerControllers call so the static triggers can
     * reset it, and it stays null until registration, hence the null checks.
     */
    private static AnimationController<SixKh5BayonetItem> knifeCtrl;

    public SixKh5BayonetItem(Item.Properties properties) {
        super(EquipmentSlotType.SCABBARD, properties);
    }

    public int getChopDamage() { return CHOP_DAMAGE; }
    public int getStabDamage() { return STAB_DAMAGE; }
    public float getChopDistanceMeters() { return CHOP_DISTANCE_METERS; }
    public float getStabDistanceMeters() { return STAB_DISTANCE_METERS; }

    /**
     * Stamping opens the 12-tick fire window, and the reset restarts the controller so a second
     * chop replays from the first frame even mid-swing.
     */
    public static void triggerFireAnim(Entity holder) {
        fireTick = ClientAnimClock.tick;
        if (knifeCtrl != null) knifeCtrl.forceAnimationReset();
        SixKh5ArmAnimatable.triggerFireAnim();
    }

    public static void triggerFireHeavyAnim(Entity holder) {
        fireHeavyTick = ClientAnimClock.tick;
        if (knifeCtrl != null) knifeCtrl.forceAnimationReset();
        SixKh5ArmAnimatable.triggerFireHeavyAnim();
    }

    /**
     * The sound is stored alongside the stamp, not played here.
     */
    public static void triggerLootAnim(Entity holder, SoundEvent ambientSound) {
        lootTick = ClientAnimClock.tick;
        lootAmbientSound = ambientSound;
        if (knifeCtrl != null) knifeCtrl.forceAnimationReset();
        SixKh5ArmAnimatable.triggerLootAnim();
    }

    public static void triggerShowAnim(Entity holder) {
        showTick = ClientAnimClock.tick;
        if (knifeCtrl != null) knifeCtrl.forceAnimationReset();
        SixKh5ArmAnimatable.triggerShowAnim();
    }

    /**
     * Besides the animation, the draw broadcasts the DRAW_HOLSTER sound at volume and pitch 1.
     */
    public static void triggerDrawAnim(Entity holder) {
        drawTick = ClientAnimClock.tick;
        if (knifeCtrl != null) knifeCtrl.forceAnimationReset();
        SixKh5ArmAnimatable.triggerDrawAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    /**
     * Shares the DRAW_HOLSTER sound with the draw trigger.
     */
    public static void triggerHolsterAnim(Entity holder) {
        holsterTick = ClientAnimClock.tick;
        if (knifeCtrl != null) knifeCtrl.forceAnimationReset();
        SixKh5ArmAnimatable.triggerHolsterAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SixKh5BayonetRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on first request and reused for later calls.
                if (renderer == null) renderer = new SixKh5BayonetRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<SixKh5BayonetItem> ctrl = new AnimationController<>(
            this, "knife_ctrl", 0,
            state -> {
                var self = state.getController();
                // Triggered animations snap in with no blend at normal speed, and only the
                // idle/run fallback below switches to a 5-tick blend.
                self.transitionLength(0);
                self.setAnimationSpeed(1.0);
                // The tick stamps describe only the local player, so other holders stay idle.
                Entity holder = state.getData(DataTickets.ENTITY);
                if (holder != null && holder != Minecraft.getInstance().player) {
                    // Speed 0 keeps the idle pose from advancing for anyone but the local player.
                    self.setAnimationSpeed(0.0);
                    return state.setAndContinue(ANIM_IDLE);
                }

                Minecraft mc = Minecraft.getInstance();
                long now = ClientAnimClock.tick;

                // While eating the knife is stowed, then heal loops; it is drawn again afterwards.
                if (ClientEatingState.isEating()) {
                    // On the first evaluation while eating, stamp the stow time and restart the
                    // controller so holster begins at its first frame.
                    if (!wasEating) {
                        wasEating = true;
                        eatStowTick = now;
                        self.forceAnimationReset();
                    }
                    // The first 18 ticks of eating play holster and then heal loops; a stow at
                    // tick 100 holsters through 117 and heals from 118.
                    if (now - eatStowTick < HOLSTER_ANIM_TICKS) return state.setAndContinue(ANIM_HOLSTER);
                    return state.setAndContinue(ANIM_HEAL);
                }
                // When eating stops, stamp the draw time and restart so the knife is drawn back
                // from the start.
                if (wasEating) {
                    wasEating = false;
                    eatDrawTick = now;
                    self.forceAnimationReset();
                }
                // The >= 0 check keeps a stamp later than now from opening a window; a draw
                // stamped at 200 plays through tick 217.
                if (now - eatDrawTick >= 0 && now - eatDrawTick < DRAW_ANIM_TICKS)
                    return state.setAndContinue(ANIM_DRAW);

                // When windows overlap the earlier check wins: holster at tick 50 and a chop at 55
                // still show holster until tick 67, then fire for its remaining ticks.
                if (now - holsterTick >= 0 && now - holsterTick < HOLSTER_ANIM_TICKS)
                    return state.setAndContinue(ANIM_HOLSTER);
                if (now - drawTick >= 0 && now - drawTick < DRAW_ANIM_TICKS)
                    return state.setAndContinue(ANIM_DRAW);
                // Heavy is checked before light, so a heavy attack stamped inside a light attack's
                // window takes over.
                if (now - fireHeavyTick >= 0 && now - fireHeavyTick < FIRE_HEAVY_ANIM_TICKS)
                    return state.setAndContinue(ANIM_FIRE_HEAVY);
                if (now - fireTick >= 0 && now - fireTick < FIRE_ANIM_TICKS)
                    return state.setAndContinue(ANIM_FIRE);
                if (now - lootTick >= 0 && now - lootTick < LOOT_ANIM_TICKS)
                    return state.setAndContinue(ANIM_LOOT);
                // The 35-tick show window is the longest, but it has the lowest priority of the
                // timed animations.
                if (now - showTick >= 0 && now - showTick < SHOW_ANIM_TICKS)
                    return state.setAndContinue(ANIM_SHOW);

                // With no timed animation active, blend 5 ticks into the loop to smooth the
                // change.
                self.transitionLength(5);
                boolean sprinting = mc.player != null && mc.player.isSprinting();
                // Sprinting both picks the run loop and speeds it to 1.5.
                self.setAnimationSpeed(sprinting ? RUN_ANIM_SPEED : 1.0);
                return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
            }
        );
        // Published only after creation, so triggers fired before the first registration skip the
        // reset but still stamp their tick.
        knifeCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override public double getTick(Object object) {
        var mc = Minecraft.getInstance();
        // Returns 0 with no level loaded; otherwise the clock plus the partial tick, so animations
        // advance smoothly between ticks on the same base as the stamps.
        if (mc.level == null) return 0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
