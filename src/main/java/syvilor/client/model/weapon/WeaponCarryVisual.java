package syvilor.client.model.weapon;

import net.minecraft.resources.ResourceLocation;

/** The geo model and texture of a weapon carried on the body. */
public record WeaponCarryVisual(ResourceLocation geo, ResourceLocation texture) {
}
