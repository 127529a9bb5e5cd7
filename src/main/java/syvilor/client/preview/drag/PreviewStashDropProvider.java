package syvilor.client.preview.drag;

// SKELETON
public interface PreviewStashDropProvider {
}
