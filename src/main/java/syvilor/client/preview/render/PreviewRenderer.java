package syvilor.client.preview.render;

// SKELETON
public class PreviewRenderer {
}
