/*
 * Draws an AK74 muzzle brake over a weapon that the caller is rendering, using the caller's
 * current PoseStack. render stores the weapon's GeoModel and held stack in static fields, calls a
 * private GeoItemRenderer and then clears both fields. During that call the anonymous model reads
 * hostStack to pick its geo file and copies four named bones from the weapon model, so the brake
 * follows the weapon's animated pose. Because this state is static and shared, the fields are
 * meaningful only between the set and the reset inside render, and calls must not overlap.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.items.ModItems;
import syvilor.items.weaponmod.AK74MuzzleBrakeItem;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class AK74MuzzleBrakeOverlay {
    private AK74MuzzleBrakeOverlay() {}

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "textures/model/ak74.png");

    /**
     * Weapon model whose bone transforms are copied. It is set only for the duration of render and
     * is null otherwise.
     */
    private static GeoModel<?> poseSource;
    /** 叠加渲染用的制退器物品栈，首次渲染时创建 */
    private static ItemStack drawnStack;
    /** 当前正被叠加的手持枪栈 — 用于选取制退器模型路径 */
    private static ItemStack hostStack = ItemStack.EMPTY;

    /**
     * 制退器的 GeoItemRenderer：按手持枪选取 geo + 复用 akm 动画表 + 套用武器模型的骨骼姿势。
     */
    private static final GeoItemRenderer<AK74MuzzleBrakeItem> RENDERER =
            new GeoItemRenderer<>(new GeoModel<AK74MuzzleBrakeItem>() {
                // The geo file is chosen from the host gun's stack rather than from the brake item
                // itself. Outside render, hostStack is EMPTY, and that empty stack is what geoPath
                // receives.
                @Override
                public ResourceLocation getModelResource(AK74MuzzleBrakeItem animatable) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor",
                            AK74MuzzleBrakeItem.geoPath(hostStack, "weapon/gun"));
                }

                @Override
                public ResourceLocation getTextureResource(AK74MuzzleBrakeItem animatable) {
                    return TEXTURE;
                }

                // The animation file is fixed whatever gun the brake sits on. The visible pose
                // comes from the bone copies in setCustomAnimations.
                @Override
                public ResourceLocation getAnimationResource(AK74MuzzleBrakeItem animatable) {
                    return ResourceLocation.fromNamespaceAndPath("syvilor",
                            "animations/weapon/akm.animation.json");
                }

                // GeckoLib calls this after processing the brake's own animations, so the values
                // copied here replace whatever that animation set for these bones in the frame.
                @Override
                public void setCustomAnimations(AK74MuzzleBrakeItem animatable, long instanceId,
                                                AnimationState<AK74MuzzleBrakeItem> animationState) {
                    // Outside render, poseSource is null and the brake keeps the pose its own
                    // animation gave it.
                    if (poseSource == null) return; // 无姿势来源时保持模型自身姿势
                    // Each copy is independent. A bone name missing from either model is skipped
                    // without error, so the order of these four calls does not matter.
                    copyBonePose(poseSource, this, "Waist");
                    copyBonePose(poseSource, this, "Body");
                    copyBonePose(poseSource, this, "Right Arm");
                    copyBonePose(poseSource, this, "gun");
                }
            });

    /**
     * 在 poseStack 当前位姿下叠加渲染枪口制退器，渲染期间同步武器模型的骨骼姿势。
     * 无武器模型或该枪不显示制退器模型时跳过。
     */
    public static void render(ItemStack stack, ItemDisplayContext transformType, PoseStack pose,
                              MultiBufferSource bs, int packedLight, int packedOverlay,
                              GeoModel<?> weaponModel) {
        // Nothing is drawn without a weapon model to copy the pose from, or when wearsBrakeModel
        // reports that this gun does not show the brake model.
        if (weaponModel == null
                || !AK74MuzzleBrakeItem.wearsBrakeModel(stack)) return;

        // Created on the first call and reused afterwards. Its own contents do not choose the geo,
        // because hostStack does that.
        if (drawnStack == null) drawnStack = new ItemStack(ModItems.AK74_MUZZLE_BRAKE.get());
        // Both fields must be set before renderByItem, because the anonymous model reads them
        // during that call.
        poseSource = weaponModel;
        hostStack = stack; // 供模型路径选择使用
        RENDERER.renderByItem(drawnStack, transformType, pose, bs, packedLight, packedOverlay);
        // Cleared afterwards so the fields do not keep this frame's stack and model, and later
        // renders without render fall back to the brake's own pose.
        hostStack = ItemStack.EMPTY;
        poseSource = null;
    }

    /**
     * Copies rotation, position and scale on all three axes from the source bone to the same-named
     * target bone. No other bone state is copied.
     */
    private static void copyBonePose(GeoModel<?> sourceModel, GeoModel<?> targetModel, String boneName) {
        Optional<GeoBone> source = sourceModel.getBone(boneName);
        Optional<GeoBone> target = targetModel.getBone(boneName);
        if (source.isEmpty() || target.isEmpty()) return;
        GeoBone from = source.get();
        GeoBone to = target.get();
        to.setRotX(from.getRotX());
        to.setRotY(from.getRotY());
        to.setRotZ(from.getRotZ());
        to.setPosX(from.getPosX());
        to.setPosY(from.getPosY());
        to.setPosZ(from.getPosZ());
        to.setScaleX(from.getScaleX());
        to.setScaleY(from.getScaleY());
        to.setScaleZ(from.getScaleZ());
    }
}
