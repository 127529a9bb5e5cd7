package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.HeadGearLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * Draws the item worn in one head slot over each player, reusing the body layer's animatable like
 * {@link HeadwearLayer}. The slot's model and renderer belong to the layer instance.
 */
class HeadGearLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private final HeadGearLayerGeoModel model;
    private final PlayerGeckoBodyLayer.PlayerBodyRenderer renderer;

    HeadGearLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                  EquipmentSlotType slot) {
        super(parent);
        this.model = new HeadGearLayerGeoModel(slot);
        this.renderer = new PlayerGeckoBodyLayer.PlayerBodyRenderer(model);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        // Nothing is drawn before the body layer has an animatable, or for an empty slot.
        if (animatable == null || !model.hasVisual(animatable)) return;

        poseStack.pushPose();
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0, -1.5, 0);
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);
        renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        poseStack.popPose();
    }
}
