package syvilor.event;

import syvilor.entity.AirDropEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Tracks marked air drop crates and, on the server tick, sends a column of red dust particles at
 * each crate's current position until the crate is gone or the column expires.
 */
@EventBusSubscriber(modid = "syvilor")
public final class AirDropSmokeHandler {

    /** Ticks between puffs. */
    private static final int PUFF_INTERVAL_TICKS = 10;

    /** Columns expire after this many ticks even if the crate is still alive. */
    private static final int COLUMN_LIFETIME_TICKS = 9_600;

    /** A crate the server still owes a column to. Position is read from the entity, never copied. */
    private record Column(ResourceKey<Level> dimension, int crateId, long endsAtTick) {}

    /**
     * Unsynchronized list read and written by mark, clear and the tick handler, so all of them
     * must run on the server thread.
     */
    private static final List<Column> COLUMNS = new ArrayList<>();

    /** Number of puffs stacked upward and the vertical spacing between them. */
    private static final int COLUMN_HEIGHT = 18;
    /**
     * With 18 puffs 1.5 apart, the top puff sits 25.5 blocks above the crate.
     */
    private static final double COLUMN_STEP = 1.5;

    private AirDropSmokeHandler() {
    }

    /** Start a column for the given crate. */
    public static void mark(ServerLevel level, AirDropEntity crate) {
        // The crate is tracked by its runtime entity id in this dimension. The column ends 9,600
        // game ticks from now, which is 8 minutes at 20 ticks per second. Marking the same crate
        // twice keeps two entries, and both puff.
        COLUMNS.add(new Column(level.dimension(), crate.getId(), level.getGameTime() + COLUMN_LIFETIME_TICKS));
    }

    /** Forget all columns in the given dimension. */
    public static void clear(ResourceKey<Level> dimension) {
        COLUMNS.removeIf(column -> column.dimension().equals(dimension));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (COLUMNS.isEmpty()) {
            return;
        }
        // An entry is also dropped when its dimension is no longer loaded on the server.
        COLUMNS.removeIf(column -> {
            var level = event.getServer().getLevel(column.dimension());
            if (level == null) {
                return true;
            }
            Entity entity = level.getEntity(column.crateId());
            // Expiry uses > rather than >=, so the column still lives on the endsAtTick tick
            // itself.
            if (!(entity instanceof AirDropEntity crate) || !crate.isAlive() || level.getGameTime() > column.endsAtTick()) {
                return true; // crate is gone, or the column has expired
            }
            // Timing follows the level's game time, not when the column was marked, so all columns
            // in a dimension puff on the same ticks.
            if (level.getGameTime() % PUFF_INTERVAL_TICKS == 0) {
                puff(level, crate);
            }
            return false;
        });
    }

    /** Red dust colour of the column. */
    private static final Vector3f SMOKE_RED = new Vector3f(0.85f, 0.12f, 0.10f);

    /** Scale of each dust particle. */
    private static final float PUFF_SCALE = 4.0f;

    private static void puff(ServerLevel level, AirDropEntity crate) {
        double x = crate.getX();
        double y = crate.getY() + 0.1;
        double z = crate.getZ();
        // One particle per step, stacked straight up above the crate.
        DustParticleOptions red = new DustParticleOptions(SMOKE_RED, PUFF_SCALE);
        // The horizontal spread grows from 0.05 at the bottom puff to 0.05 + 17 * 0.03 = 0.56 at
        // the top.
        for (int i = 0; i < COLUMN_HEIGHT; i++) {
            double jitter = 0.05 + i * 0.03; // the rope widens slightly toward the top
            level.sendParticles(red, x, y + i * COLUMN_STEP, z, 1, jitter, 0.10, jitter, 0.0);
        }
    }
}
