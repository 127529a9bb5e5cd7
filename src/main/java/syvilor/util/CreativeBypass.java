package syvilor.util;

import net.minecraft.world.entity.player.Player;

/**
 * Whether a player bypasses unlock gates: true for players in Creative mode, false for
 * everyone else and for a null player.
 */
public final class CreativeBypass {

    private CreativeBypass() {
    }

    public static boolean unlocked(Player player) {
        // The null test must stay before isCreative, or null would throw.
        return player != null && player.isCreative();
    }
}
