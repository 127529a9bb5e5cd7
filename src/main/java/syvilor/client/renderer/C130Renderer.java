package syvilor.client.renderer;

import syvilor.entity.C130Entity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * The C-130 entity itself draws nothing: ClientFlyoverVisuals draws the plane model along the
 * flight path, also while the entity is out of tracking range.
 */
public class C130Renderer extends EntityRenderer<C130Entity> {

    public C130Renderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(C130Entity entity) {
        return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    }
}
