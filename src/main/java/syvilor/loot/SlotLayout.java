package syvilor.loot;

/**
 * A rectangular area of a container grid, in cells: an item must lie wholly inside one such area.
 */
public record SlotLayout(int x, int y, int width, int height) {
}
