/*
 * Holds the client-side animation state for a held fragmentation grenade and feeds it to a
 * GeckoLib controller. Static trigger methods stamp the current ClientAnimClock tick into the
 * draw, holster or throw timestamp and reset the shared controller. They also start the matching
 * arm animation and, where relevant, play a sound or a body jerk. Each frame the controller
 * predicate compares those timestamps with the clock to pick holster, draw, throw, armed pose, run
 * or idle, in that priority. getTick supplies the same clock to GeckoLib, so the timestamps and
 * the animation time share one timeline.
 */
package syvilor.items.tool;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.tool.F1ArmAnimatable;
import syvilor.client.model.tool.F1GrenadeModel;
import syvilor.client.renderer.layer.PlayerGeckoBodyLayer;
import syvilor.client.renderer.tool.F1GrenadeRenderer;
import syvilor.sounds.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

public class F1GrenadeItem extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ====== Client-side animation timestamps ======
    public static volatile long drawTick = -1000L;
    /**
     * Timestamps start at -1000, far enough in the past that every age check sees a finished
     * animation until a trigger stamps a real tick.
     */
    public static volatile long holsterTick = -1000L;
    public static volatile long throwTick = -1000L;
    /**
     * Picks the left or right throw animation for the controller; the last throw trigger sets it.
     */
    public static volatile boolean throwLeft = true;

    /**
     * Animation lengths in ClientAnimClock ticks; the controller treats an animation as active
     * while its age is below these.
     */
    public static final long DRAW_ANIM_TICKS = 18L;
    public static final long HOLSTER_ANIM_TICKS = 18L;
    public static final long THROW_ANIM_TICKS = 15L;
    public static final long ADS_HOLD_TICKS = 26L;
    public static final long PIN_CLICK_DELAY_TICKS = 7L;

    /**
     * Static so the static triggers can restart it. It is null until registerControllers runs,
     * hence the null checks, and it holds whichever controller was registered last.
     */
    private static software.bernie.geckolib.animation.AnimationController<F1GrenadeItem> gunCtrl;

    public static void triggerDrawAnim(net.minecraft.world.entity.Entity holder) {
        // A second draw within two ticks counts as a replay: a draw at tick 100 followed by one at
        // 101 gives 1 < 2, so the timestamp and animations restart but the sound is not played
        // twice.
        boolean replay = (ClientAnimClock.tick - drawTick) < 2L;
        drawTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        F1ArmAnimatable.triggerDrawAnim();
        if (!replay && holder != null) {
            FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
        }
    }

    public static void triggerHolsterAnim(net.minecraft.world.entity.Entity holder) {
        boolean replay = (ClientAnimClock.tick - holsterTick) < 2L;
        holsterTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        F1ArmAnimatable.triggerHolsterAnim();
        if (!replay && holder != null) {
            FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
        }
    }

    public static void triggerThrowLeft(net.minecraft.world.entity.Entity holder) {
        // Throws have no replay guard, so every call restarts the animation and the body jerk.
        throwTick = ClientAnimClock.tick;
        throwLeft = true;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        F1ArmAnimatable.triggerThrowLeft();
        triggerBodyJerk(holder);
    }

    public static void triggerThrowRight(net.minecraft.world.entity.Entity holder) {
        throwTick = ClientAnimClock.tick;
        throwLeft = false;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        F1ArmAnimatable.triggerThrowRight();
        triggerBodyJerk(holder);
    }

    /**
     * True for the 15 ticks after the last throw stamp, matching the controller's throw window.
     */
    public static boolean throwAnimPlaying() {
        return (ClientAnimClock.tick - throwTick) < THROW_ANIM_TICKS;
    }

    private static void triggerBodyJerk(net.minecraft.world.entity.Entity holder) {
        // Only client players have a body animatable here; any other holder type is ignored.
        if (holder instanceof net.minecraft.client.player.AbstractClientPlayer localPlayer) {
            PlayerStanceAnimatable body = PlayerGeckoBodyLayer
                    .getOrCreateAnimatable(localPlayer.getUUID(), localPlayer);
            body.triggerGrenadeThrow();
        }
    }

    public F1GrenadeItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    // ====== Client: item extensions (Custom Renderer) ======

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private F1GrenadeRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on first use and then reused for the lifetime of this
                // extension object.
                if (renderer == null) {
                    renderer = new F1GrenadeRenderer();
                }
                return renderer;
            }
        });
    }

    // ====== Explosion parameters ======

    public float getFuseSeconds() {
        return 3.5f;
    }

    public float getMinBlastRadius() {
        return 3.0f;
    }

    public float getMaxBlastRadius() {
        return 7.0f;
    }

    public double getConcussionRadius() {
        return 12.0;
    }

    public int getFragmentCount() { return 90; }

    public String getFragmentName() { return "F-1 Shrapnel"; }


    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("§7Fragmentation grenade"));
        // The radii are cast to int, truncating any fraction, so 3.0f and 7.0f print as 3-7 m.
        tooltip.add(Component.literal("§8Fuse: " + this.getFuseSeconds() + "s · Blast radius: " + (int)this.getMinBlastRadius() + "-" + (int)this.getMaxBlastRadius() + " m"));
        tooltip.add(Component.literal("§8Concussion radius: " + (int)this.getConcussionRadius() + " m"));
        tooltip.add(Component.literal("§8Fragments: " + this.getFragmentCount() + "x " + this.getFragmentName()));
        tooltip.add(Component.literal("§ePress G to hold it, LMB to throw far, RMB to cook & throw."));
    }

    // ====== GeckoLib Controllers & Animations ======

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin()
            .thenLoop("idle");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin()
            .thenLoop("run");
    /**
     * Throw and draw play once and then loop idle, holster plays once and stops, and ADS holds its
     * last frame for as long as it stays selected.
     */
    private static final RawAnimation ANIM_LEFT = RawAnimation.begin()
            .thenPlay("left").thenLoop("idle");
    private static final RawAnimation ANIM_RIGHT = RawAnimation.begin()
            .thenPlay("right").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin()
            .thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin()
            .thenPlay("holster");
    private static final RawAnimation ANIM_ADS = RawAnimation.begin()
            .thenPlayAndHold("ads");

    /**
     * Blend length in ticks, used only for the armed pose and idle/run; discrete animations snap
     * with zero blend.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        var ctrl = new AnimationController<>(this, "f1_ctrl", 0, state -> {
            var self = state.getController();
            // Reset to 0 on every evaluation so discrete animations start without blending; the
            // later branches raise it again.
            self.transitionLength(0);

            // GUI renders, and entities other than the local player, are frozen on idle at speed
            // 0, since the static timestamps are shared and not tied to any one entity.
            if (F1GrenadeModel.isGuiRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            Entity holder = state.getData(DataTickets.ENTITY);
            if (holder != null && holder != Minecraft.getInstance().player) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            var mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // --- Discrete animations (forceAnimationReset triggers restart) ---
            long holsterAge = now - holsterTick;
            // Branch order sets the priority: holster, then draw, then throw, then armed pose,
            // then run or idle. The age >= 0 test ignores stamps that are ahead of the clock.
            if (holsterAge >= 0 && holsterAge < HOLSTER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }

            long drawAge = now - drawTick;
            if (drawAge >= 0 && drawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            if ((now - throwTick) < THROW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(throwLeft ? ANIM_LEFT : ANIM_RIGHT);
            }

            // --- Ready pose: hold ADS pose while grenade is armed ---
            if (GrenadeCookClientData.isArmed()) {
                self.transitionLength(MOVEMENT_TRANSITION_TICKS);
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_ADS);
            }

            // --- Movement (idle/run) ---
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            if (sprinting) {
                // Sprinting speeds the run loop up by half.
                self.setAnimationSpeed(1.5);
                return state.setAndContinue(ANIM_RUN);
            }
            self.setAnimationSpeed(1.0);
            return state.setAndContinue(ANIM_IDLE);
        });
        gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ====== GeckoLib tick ======

    @Override
    public double getTick(Object object) {
        // Time is frozen at 0 in GUI renders and when there is no level. Otherwise it is the whole
        // tick plus the partial tick, so animations move smoothly between ticks on the same clock
        // as the timestamps.
        if (F1GrenadeModel.isGuiRender) return 0.0;
        var mc = Minecraft.getInstance();
        if (mc.level == null) return 0.0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
