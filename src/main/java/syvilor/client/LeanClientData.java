package syvilor.client;

import syvilor.lean.LeanState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client-side lean of the local player and of remote players. The smoothed amount runs from -1
 * (full left) to 1 (full right) and eases toward the requested state once per client tick.
 */
public class LeanClientData {

    public static LeanState leanState = LeanState.NONE;
    public static float leanSmooth = 0.0f;
    private static float leanSmoothO = 0.0f;

    /** Share of the remaining distance closed per tick. */
    private static final float EASE = 0.3f;

    private static final Map<UUID, LeanState> REMOTE_STATE = new HashMap<>();
    /** Per remote player: {previous tick, current tick}. */
    private static final Map<UUID, float[]> REMOTE_SMOOTH = new HashMap<>();

    public static void setRemote(UUID uuid, LeanState state) {
        REMOTE_STATE.put(uuid, state);
    }

    public static void tickLocal() {
        leanSmoothO = leanSmooth;
        leanSmooth = ease(leanSmooth, target(leanState));
    }

    public static void tickAllRemote() {
        for (Map.Entry<UUID, LeanState> e : REMOTE_STATE.entrySet()) {
            float[] s = REMOTE_SMOOTH.computeIfAbsent(e.getKey(), k -> new float[2]);
            s[0] = s[1];
            s[1] = ease(s[1], target(e.getValue()));
        }
    }

    public static float getRenderSmooth(float partialTick) {
        return leanSmoothO + (leanSmooth - leanSmoothO) * partialTick;
    }

    public static float getRemoteRenderSmooth(UUID uuid, float partialTick) {
        float[] s = REMOTE_SMOOTH.get(uuid);
        if (s == null) return 0.0f;
        return s[0] + (s[1] - s[0]) * partialTick;
    }

    private static float target(LeanState state) {
        return switch (state) {
            case LEFT -> -1.0f;
            case RIGHT -> 1.0f;
            case NONE -> 0.0f;
        };
    }

    private static float ease(float current, float target) {
        float next = current + (target - current) * EASE;
        // Settles exactly on the target once within 0.001, so "not leaning" can be detected.
        return Math.abs(target - next) < 0.001f ? target : next;
    }
}
