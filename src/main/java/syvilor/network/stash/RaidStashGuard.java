package syvilor.network.stash;

import syvilor.event.RaidGameplayEvents;
import syvilor.gui.stash.drag.DragSource;

import net.minecraft.server.level.ServerPlayer;

/**
 * The stash stays at home: while a player is inside a raid dimension, no request may read or
 * change it, nor anything stored inside it.
 */
public final class RaidStashGuard {

    private RaidStashGuard() {}

    /** True while the player is in a raid, so the stash is out of reach. */
    public static boolean blocks(ServerPlayer player) {
        return RaidGameplayEvents.isRaidDimension(player.level());
    }

    /** True when the source is the stash and the player is in a raid. */
    public static boolean blocks(ServerPlayer player, DragSource source) {
        return source == DragSource.STASH && blocks(player);
    }

    /** Same check for a zone sent by name (a nested container's host zone, for example). */
    public static boolean blocks(ServerPlayer player, String zone) {
        return "STASH".equals(zone) && blocks(player);
    }
}
