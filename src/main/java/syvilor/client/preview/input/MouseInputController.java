package syvilor.client.preview.input;

import syvilor.client.preview.camera.PreviewCamera;

/**
 * Mouse input over the preview's 3D viewport: a left-button drag turns the camera, the wheel
 * zooms.
 */
public class MouseInputController {

    /** Degrees of turn per pixel dragged. */
    private static final double DRAG_SENSITIVITY = 0.8;

    private final PreviewCamera camera;
    private boolean dragging = false;

    public MouseInputController(PreviewCamera camera) {
        this.camera = camera;
    }

    /** A left click in the viewport starts a camera drag. */
    public boolean onMouseClicked(double mouseX, double mouseY, int button) {
        dragging = button == 0;
        return dragging;
    }

    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!dragging || button != 0) return false;
        camera.rotate(dragX * DRAG_SENSITIVITY, dragY * DRAG_SENSITIVITY);
        return true;
    }

    public boolean onMouseScrolled(double scrollY) {
        camera.zoom(scrollY);
        return true;
    }
}
