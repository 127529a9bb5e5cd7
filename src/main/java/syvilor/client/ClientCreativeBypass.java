package syvilor.client;

import syvilor.util.CreativeBypass;

import net.minecraft.client.Minecraft;

/** Reads the shared {@link CreativeBypass} rule against this client's own local player. */
public final class ClientCreativeBypass {

	private ClientCreativeBypass() {
	}

	public static boolean unlocked() {
		Minecraft mc = Minecraft.getInstance();
		// With no client instance, null is passed and CreativeBypass decides that case.
		return CreativeBypass.unlocked(mc == null ? null : mc.player);
	}
}
