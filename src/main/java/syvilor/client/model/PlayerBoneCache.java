package syvilor.client.model;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import software.bernie.geckolib.model.GeoModel;

/**
 * Last animated offsets of each player's Head and Waist bones, in blocks, recorded after every
 * body render. The camera and the first-person body read them to follow the animated pose.
 */
public final class PlayerBoneCache {

    /** GeckoLib bone positions are in model pixels, 16 to a block. */
    private static final float PIXELS_PER_BLOCK = 16.0f;

    /** One frame's offsets; all zero for a bone the model lacks. */
    public static final class Snapshot {
        public final float headPosX, headPosY, headPosZ;
        public final float waistPosX, waistPosY, waistPosZ;

        Snapshot(float headPosX, float headPosY, float headPosZ,
                 float waistPosX, float waistPosY, float waistPosZ) {
            this.headPosX = headPosX;
            this.headPosY = headPosY;
            this.headPosZ = headPosZ;
            this.waistPosX = waistPosX;
            this.waistPosY = waistPosY;
            this.waistPosZ = waistPosZ;
        }
    }

    private static final Map<UUID, Snapshot> SNAPSHOTS = new ConcurrentHashMap<>();

    private PlayerBoneCache() {}

    /** The last snapshot of this player, or null when the body has not been drawn yet. */
    public static Snapshot get(UUID playerId) {
        return SNAPSHOTS.get(playerId);
    }

    /** Records the Head and Waist positions the model's last animation pass left. */
    public static void record(UUID playerId, GeoModel<?> model) {
        float[] head = position(model, "Head");
        float[] waist = position(model, "Waist");
        SNAPSHOTS.put(playerId, new Snapshot(head[0], head[1], head[2], waist[0], waist[1], waist[2]));
    }

    private static float[] position(GeoModel<?> model, String bone) {
        return model.getBone(bone)
                .map(b -> new float[] {b.getPosX() / PIXELS_PER_BLOCK, b.getPosY() / PIXELS_PER_BLOCK,
                        b.getPosZ() / PIXELS_PER_BLOCK})
                .orElse(new float[3]);
    }
}
