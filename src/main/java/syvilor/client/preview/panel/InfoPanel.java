package syvilor.client.preview.panel;

// SKELETON
public class InfoPanel {
}
