// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

/** Skins of players. The stand-in host fetches none, so every player has the default wide skin. */
public class SkinManager {
	private static final PlayerSkin DEFAULT = new PlayerSkin(
			ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), null, null, null,
			PlayerSkin.Model.WIDE, true);

	public PlayerSkin getInsecureSkin(GameProfile profile) {
		return DEFAULT;
	}
}
