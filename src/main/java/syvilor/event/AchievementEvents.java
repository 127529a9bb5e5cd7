/*
 * Re-evaluates each server player's achievements through AchievementTracker on a staggered tick
 * schedule and once at login. At login, the evaluation runs before the achievement sync payload is
 * sent to that player.
 */
package syvilor.event;

import syvilor.achievement.AchievementTracker;
import syvilor.network.achievement.SyncAchievementsPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "syvilor")
public final class AchievementEvents {

    /** Achievements are re-evaluated every this many ticks, staggered per player by entity id. */
    private static final int CHECK_INTERVAL_TICKS = 40;

    private AchievementEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Adding the entity id shifts each player's phase. With tickCount 79, a player with id 1
        // gives 80 % 40 = 0 and is evaluated, while a player with id 2 is not.
        if ((player.tickCount + player.getId()) % CHECK_INTERVAL_TICKS != 0) {
            return;
        }
        AchievementTracker.evaluate(player);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AchievementTracker.evaluate(player);
        SyncAchievementsPayload.send(player);
    }
}
