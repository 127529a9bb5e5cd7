package syvilor.client.renderer.melee;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.LeanClientData;
import syvilor.client.model.weapon.melee.SixKh5ArmAnimatable;
import syvilor.client.model.weapon.melee.SixKh5FppArmModel;
import syvilor.client.model.weapon.melee.SixKh5IconAnimatable;
import syvilor.client.model.weapon.melee.SixKh5IconModel;
import syvilor.items.ModItems;
import syvilor.items.melee.SixKh5BayonetItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Draws the 6Kh5 bayonet per display context. First person adds look sway and lean, then draws the
 * blade and the character's arms; every other context (GUI, the sheath on the hip, the ground)
 * draws the still icon model.
 */
public class SixKh5BayonetRenderer extends GeoItemRenderer<SixKh5BayonetItem> {

    /** Static, so every instance and both hands share one sway spring. NaN: no look sample yet. */
    private static float targetX = 0f, targetY = 0f;
    private static float swayX = 0f, swayY = 0f;
    private static float velX = 0f, velY = 0f;
    private static float lastYaw = Float.NaN, lastPitch = Float.NaN;

    private static final float INPUT_SCALE  = 0.15f;
    private static final float TARGET_DECAY = 0.9f;
    private static final float STIFFNESS    = 0.12f;
    private static final float DAMPING      = 0.5f;
    private static final float MAX_SWAY     = 10.0f;

    /** First-person placement of the blade and arms. */
    private static final float FPP_POS_X = -0.5f;
    private static final float FPP_POS_Y = -2.3f;
    private static final float FPP_POS_Z = -0.2f;

    private static final float GUI_POS_X = 0.5f;
    private static final float GUI_POS_Y = 0.1f;
    private static final float GUI_SCALE = 0.5f;

    // ── FP arm renderers (per character side, lazy) ──────────────────────────

    private static GeoItemRenderer<SixKh5ArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<SixKh5ArmAnimatable> USEC_ARM;

    /**
     * The returned renderer ignores the stack passed in and always draws its own arm stack, made
     * on the first render.
     */
    private static GeoItemRenderer<SixKh5ArmAnimatable> makeArmRenderer(SixKh5FppArmModel model) {
        return new GeoItemRenderer<SixKh5ArmAnimatable>(model) {
            private ItemStack armStack;
            @Override public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                                                PoseStack pose, MultiBufferSource buf,
                                                int light, int overlay) {
                if (armStack == null) {
                    armStack = new ItemStack(ModItems.SIX_KH5_ARM_ANIM.get());
                }
                super.renderByItem(armStack, ctx, pose, buf, light, overlay);
            }
        };
    }

    private static void ensureArmRenderers() {
        // Both renderers are assigned together, so checking one covers both.
        if (BEAR_ARM != null) return;
        ResourceLocation animation = ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/6kh5.animation.json");
        BEAR_ARM = makeArmRenderer(new SixKh5FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png"),
                animation));
        USEC_ARM = makeArmRenderer(new SixKh5FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png"),
                animation));
    }

    /** Null without character data; any side other than BEAR gets the USEC arms. */
    private static GeoItemRenderer<SixKh5ArmAnimatable> getArmRenderer() {
        CharacterData chd = ClientPlayerData.getCharacter();
        if (chd == null) return null;
        ensureArmRenderers();
        return chd.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    /** Icon renderer for every context but first person; always draws the dedicated icon stack. */
    private static final GeoItemRenderer<SixKh5IconAnimatable> ICON_RENDERER =
            new GeoItemRenderer<SixKh5IconAnimatable>(new SixKh5IconModel()) {
                private ItemStack iconStack;
                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext context,
                                         PoseStack poseStack, MultiBufferSource bufferSource,
                                         int packedLight, int packedOverlay) {
                    if (iconStack == null) {
                        iconStack = new ItemStack(ModItems.SIX_KH5_ICON_ANIM.get());
                    }
                    super.renderByItem(iconStack, context, poseStack, bufferSource, packedLight, packedOverlay);
                }
            };

    public SixKh5BayonetRenderer() {
        super(new GeoModel<SixKh5BayonetItem>() {
            @Override
            public ResourceLocation getModelResource(SixKh5BayonetItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/6kh5.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(SixKh5BayonetItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6kh5.png");
            }

            @Override
            public ResourceLocation getAnimationResource(SixKh5BayonetItem animatable) {
                // Shared with the arms, so blade and hands play the same clips.
                return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/6kh5.animation.json");
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();

        if (context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            if (context == ItemDisplayContext.GUI) {
                poseStack.translate(GUI_POS_X, GUI_POS_Y, 0.0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-45.0f));
                poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
            }
            ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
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
        GeoItemRenderer<SixKh5ArmAnimatable> arm = getArmRenderer();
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
