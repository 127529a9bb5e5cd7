package syvilor.client.renderer.armor;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.IOTVGen4Item;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer for the IOTV Gen4. GUI icons get a fixed drop and
 * scale.
 */
public class IOTVGen4Renderer extends GeoItemRenderer<IOTVGen4Item> {
    /** GUI drop and uniform scale, so the whole mesh fits one slot. */
    private static final float GUI_POS_Y = -0.1f;
    private static final float GUI_SCALE = 0.6f;

    public IOTVGen4Renderer() {
        // Same mesh and texture as the worn layer; the item form plays the fixed armor animation.
        super(new FrozenGuiGeoModel<IOTVGen4Item>() {
            @Override
            public ResourceLocation getModelResource(IOTVGen4Item animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/gen4_assault.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(IOTVGen4Item animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/gen4_assault.png");
            }

            @Override
            public ResourceLocation getAnimationResource(IOTVGen4Item animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        poseStack.pushPose();

        // Every other context keeps GeckoLib's default item placement.
        if (transformType == ItemDisplayContext.GUI) {
            poseStack.translate(0.0f, GUI_POS_Y, 0.0f);
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        }

        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
