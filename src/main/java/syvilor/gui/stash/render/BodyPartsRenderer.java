package syvilor.gui.stash.render;

// SKELETON
public class BodyPartsRenderer {
}
