package syvilor.event;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Safe-zone cleanup: despawn dropped items and experience orbs in the safe zone dimension after a
 * grace period, so the ground doesn't accumulate junk. Blocks are never touched.
 */
@EventBusSubscriber(modid = "syvilor")
public class SafeZoneCleanupHandler {

    /** Items and orbs younger than this (60 s) are left alone. */
    private static final int GRACE_TICKS = 20 * 60;

    /** The sweep runs every 15 seconds. */
    private static final int SWEEP_INTERVAL_TICKS = 20 * 15;

    /**
     * Runs only on the server side, only in the safe zone dimension, and only on every 300th game
     * tick.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!level.dimension().equals(RaidGameplayEvents.SAFE_ZONE_KEY)) {
            return;
        }
        if (level.getGameTime() % SWEEP_INTERVAL_TICKS != 0) {
            return;
        }

        // Items older than the grace period, judged by their tick count.
        List<ItemEntity> litter = level.getEntitiesOfClass(
                ItemEntity.class,
                AABB.INFINITE,
                item -> item.isAlive() && item.tickCount >= GRACE_TICKS
        );
        // Items become eligible at 1,200 ticks of age and sweeps run every 300 ticks, so an item
        // is removed between 60 and 75 seconds of age.
        for (ItemEntity item : litter) {
            item.discard();
        }

        // Experience orbs older than the same grace period.
        List<ExperienceOrb> orbs = level.getEntitiesOfClass(
                ExperienceOrb.class,
                AABB.INFINITE,
                orb -> orb.isAlive() && orb.tickCount >= GRACE_TICKS
        );
        for (ExperienceOrb orb : orbs) {
            orb.discard();
        }
    }
}
