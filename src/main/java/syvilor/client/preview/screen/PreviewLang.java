package syvilor.client.preview.screen;

// SKELETON
public class PreviewLang {
}
