package syvilor.client.preview.camera;

// SKELETON
public class PreviewCamera {
}
