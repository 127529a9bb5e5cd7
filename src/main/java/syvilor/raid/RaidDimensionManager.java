package syvilor.raid;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Counts the players currently deployed in any raid dimension. Per-instance bookkeeping lives
 * in {@link RaidInstanceManager}.
 */
public final class RaidDimensionManager {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final AtomicInteger PLAYERS_IN_RAID = new AtomicInteger();

    private RaidDimensionManager() {}

    public static void playerEnteredRaid() {
        int count = PLAYERS_IN_RAID.incrementAndGet();
        LOGGER.info("[RaidDimension] Player entered a raid ({} in raids)", count);
    }

    /** The count never drops below zero, even for a player who left twice. */
    public static void playerLeftRaid(ServerLevel raidLevel) {
        int count = PLAYERS_IN_RAID.updateAndGet(n -> Math.max(0, n - 1));
        LOGGER.info("[RaidDimension] Player left raid {} ({} in raids)", raidLevel.dimension().location(), count);
    }
}
