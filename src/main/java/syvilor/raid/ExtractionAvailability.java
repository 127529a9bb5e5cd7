package syvilor.raid;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Which extraction points exist in a raid instance. Each point's spawn chance is rolled once per
 * instance, on first use, and kept until the instance is reset.
 */
public final class ExtractionAvailability {

    private static final Map<ResourceKey<Level>, Map<ExtractionPoint, Boolean>> ROLLS = new ConcurrentHashMap<>();

    private ExtractionAvailability() {}

    public static boolean isAvailable(ResourceKey<Level> dimension, ExtractionPoint point) {
        Map<ExtractionPoint, Boolean> rolls = ROLLS.computeIfAbsent(dimension, k -> new EnumMap<>(ExtractionPoint.class));
        synchronized (rolls) {
            return rolls.computeIfAbsent(point,
                    p -> p.getSpawnChance() >= 1.0f || ThreadLocalRandom.current().nextFloat() < p.getSpawnChance());
        }
    }

    /** Forgets the instance's rolls, so its next raid rolls again. */
    public static void clear(ResourceKey<Level> dimension) {
        ROLLS.remove(dimension);
    }
}
