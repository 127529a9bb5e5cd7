package syvilor.client.renderer.tool;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.LeanClientData;
import syvilor.client.model.tool.F1ArmAnimatable;
import syvilor.client.model.tool.F1FppArmModel;
import syvilor.client.model.tool.F1GrenadeModel;
import syvilor.items.ModItems;
import syvilor.items.tool.F1GrenadeItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Draws a hand grenade per display context. First person adds look sway and lean, then draws the
 * grenade and the character's arms; every other context draws the grenade frozen on idle.
 */
public class F1GrenadeRenderer extends GeoItemRenderer<F1GrenadeItem> {

    /** Static, so the F1 and M67 renderers share one sway spring. NaN: no look sample yet. */
    private static float targetX = 0f, targetY = 0f;
    private static float swayX = 0f, swayY = 0f;
    private static float velX = 0f, velY = 0f;
    private static float lastYaw = Float.NaN, lastPitch = Float.NaN;

    private static final float INPUT_SCALE  = 0.15f;
    private static final float TARGET_DECAY = 0.9f;
    private static final float STIFFNESS    = 0.12f;
    private static final float DAMPING      = 0.5f;
    private static final float MAX_SWAY     = 10.0f;

    /** First-person placement of the grenade and arms. */
    private static final float FPP_POS_X = -0.5f;
    private static final float FPP_POS_Y = -2.3f;
    private static final float FPP_POS_Z = -0.2f;

    private static final float GUI_POS_Y = 0.1f;
    private static final float GUI_SCALE = 0.8f;

    // ── FP arm renderers (per character side, lazy) ──────────────────────────

    private static GeoItemRenderer<F1ArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<F1ArmAnimatable> USEC_ARM;

    /**
     * The returned renderer ignores the stack passed in and always draws its own arm stack, made
     * on the first render.
     */
    private static GeoItemRenderer<F1ArmAnimatable> makeArmRenderer(F1FppArmModel model) {
        return new GeoItemRenderer<F1ArmAnimatable>(model) {
            private ItemStack armStack;
            @Override public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                                                PoseStack pose, MultiBufferSource buf,
                                                int light, int overlay) {
                if (armStack == null) {
                    armStack = new ItemStack(ModItems.F1_ARM_ANIM.get());
                }
                super.renderByItem(armStack, ctx, pose, buf, light, overlay);
            }
        };
    }

    private static void ensureArmRenderers() {
        // Both renderers are assigned together, so checking one covers both.
        if (BEAR_ARM != null) return;
        ResourceLocation animation = ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/f1.animation.json");
        BEAR_ARM = makeArmRenderer(new F1FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png"),
                animation));
        USEC_ARM = makeArmRenderer(new F1FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png"),
                animation));
    }

    /** Null without character data; any side other than BEAR gets the USEC arms. */
    private static GeoItemRenderer<F1ArmAnimatable> getArmRenderer() {
        CharacterData chd = ClientPlayerData.getCharacter();
        if (chd == null) return null;
        ensureArmRenderers();
        return chd.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    public F1GrenadeRenderer() {
        this(new F1GrenadeModel());
    }

    /** For grenades that share the F1 handling with a model of their own. */
    protected F1GrenadeRenderer(GeoModel<F1GrenadeItem> model) {
        super(model);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();

        if (context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            // Outside first person the grenade is frozen on idle; the flag is cleared right after
            // the draw so later first-person renders do not inherit it.
            F1GrenadeModel.isGuiRender = true;
            if (context == ItemDisplayContext.GUI) {
                poseStack.translate(0.0f, GUI_POS_Y, 0.0f);
                poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
            }
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            F1GrenadeModel.isGuiRender = false;
            poseStack.popPose();
            return;
        }

        poseStack.translate(FPP_POS_X, FPP_POS_Y, FPP_POS_Z);

        Minecraft mc = Minecraft.getInstance();
        float partial = mc.getTimer().getGameTimeDeltaPartialTick(true);
        if (mc.player != null) {
            updateSway(mc.player.getYRot(), mc.player.getXRot());
            // The 0.003 factor turns sway degrees into a small shift, so 10 degrees moves 0.03.
            poseStack.translate(swayX * 0.003f, swayY * 0.003f, 0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(swayX * 0.4f));
            poseStack.mulPose(Axis.YP.rotationDegrees(swayX));
            poseStack.mulPose(Axis.XP.rotationDegrees(swayY));

            float lean = LeanClientData.getRenderSmooth(partial);
            if (Math.abs(lean) > 0.001f) {
                poseStack.translate(-lean * 0.05f, lean * 0.012f, 0);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.50f));
            }
        }

        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        GeoItemRenderer<F1ArmAnimatable> arm = getArmRenderer();
        if (arm != null) arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);

        poseStack.popPose();
    }

    /** Clears the spring and re-seeds the look sample, so a fresh draw does not start swayed. */
    public static void resetSway() {
        targetX = 0f; targetY = 0f;
        velX = 0f; velY = 0f;
        swayX = 0f; swayY = 0f;
        lastYaw = Float.NaN; lastPitch = Float.NaN;
    }

    // Damped spring pulling the sway toward a decaying target driven by look movement.
    private static void updateSway(float yaw, float pitch) {
        // The first sample after a reset only seeds the angles.
        if (Float.isNaN(lastYaw)) { lastYaw = yaw; lastPitch = pitch; return; }
        float dy = Mth.wrapDegrees(yaw - lastYaw);
        float dp = pitch - lastPitch;
        lastYaw = yaw; lastPitch = pitch;

        targetX = Mth.clamp(targetX * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY = Mth.clamp(targetY * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);

        velX += -STIFFNESS * (swayX - targetX) - DAMPING * velX;
        velY += -STIFFNESS * (swayY - targetY) - DAMPING * velY;
        swayX = Mth.clamp(swayX + velX, -MAX_SWAY, MAX_SWAY);
        swayY = Mth.clamp(swayY + velY, -MAX_SWAY, MAX_SWAY);
    }
}
