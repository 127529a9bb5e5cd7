package syvilor.client;

import syvilor.stance.StanceType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side stance of the local player and of the remote players it has been told about, with
 * the pose progress (0 standing, 1 fully crouched or prone) that models ease toward.
 */
public class StanceClientData {

    public static StanceType stance = StanceType.STANDING;
    /** Eased by KeyInputHandler once per tick, 0.12 per step. */
    public static float poseProgress = 0.0f;

    /** Same step as the local ease in KeyInputHandler. */
    private static final float STEP = 0.12f;

    private static final Map<UUID, StanceType> REMOTE_STANCE = new HashMap<>();
    private static final Map<UUID, Float> REMOTE_PROGRESS = new HashMap<>();

    public static void setRemote(UUID uuid, StanceType remoteStance) {
        REMOTE_STANCE.put(uuid, remoteStance);
    }

    /** The local player reads the local fields; anyone else their synced stance, STANDING if none. */
    public static StanceType resolveStance(Player player) {
        if (isLocal(player)) return stance;
        return REMOTE_STANCE.getOrDefault(player.getUUID(), StanceType.STANDING);
    }

    public static float resolvePoseProgress(Player player) {
        if (isLocal(player)) return poseProgress;
        return REMOTE_PROGRESS.getOrDefault(player.getUUID(), 0.0f);
    }

    /** Eases every remote player's progress one step toward its stance. */
    public static void tickAllRemote() {
        for (Map.Entry<UUID, StanceType> e : REMOTE_STANCE.entrySet()) {
            float target = e.getValue() == StanceType.STANDING ? 0.0f : 1.0f;
            float current = REMOTE_PROGRESS.getOrDefault(e.getKey(), 0.0f);
            float diff = target - current;
            REMOTE_PROGRESS.put(e.getKey(),
                    Math.abs(diff) <= STEP ? target : current + Math.signum(diff) * STEP);
        }
    }

    private static boolean isLocal(Player player) {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getUUID().equals(player.getUUID());
    }
}
