package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

/** The geo model and texture that draw one gear item. */
public record ScavGearVisual(ResourceLocation geo, ResourceLocation texture) {
}
