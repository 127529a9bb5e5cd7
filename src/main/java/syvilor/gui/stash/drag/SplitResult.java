package syvilor.gui.stash.drag;

/**
 * A stash-to-stash split that StashSplitHandler accepted: the source stack's cell, the cell the
 * new stack goes to, and the amount the popup starts at.
 */
public record SplitResult(int sourceX, int sourceY, int targetX, int targetY, int amount) {}
