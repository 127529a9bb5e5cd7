// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** A player's skin: its texture and arm model. */
public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture,
		ResourceLocation elytraTexture, Model model, boolean secure) {

	public enum Model {
		SLIM("slim"),
		WIDE("default");

		private final String id;

		Model(String id) {
			this.id = id;
		}

		public String id() {
			return id;
		}
	}
}
