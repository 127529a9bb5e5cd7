package syvilor.client.preview.camera;

/**
 * Orbit camera of the item preview: yaw and pitch the drag sets, and a zoom factor the wheel
 * sets. The shown angles ease toward the requested ones on every tick.
 */
public class PreviewCamera {

    private static final float EASE = 0.5f;
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 2.5f;

    private float targetYaw = 30f, targetPitch = 15f;
    private float yaw = 30f, pitch = 15f;
    private float zoom = 1f;

    public void rotate(double dYaw, double dPitch) {
        targetYaw += (float) dYaw;
        targetPitch = Math.max(-89f, Math.min(89f, targetPitch + (float) dPitch));
    }

    /** Positive steps zoom in. */
    public void zoom(double steps) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * (float) Math.pow(1.1, steps)));
    }

    /** Eases the shown angles toward the requested ones; partialTick scales the step. */
    public void tick(float partialTick) {
        float k = Math.min(1f, EASE * partialTick);
        yaw += (targetYaw - yaw) * k;
        pitch += (targetPitch - pitch) * k;
    }

    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public float getZoom() { return zoom; }
}
