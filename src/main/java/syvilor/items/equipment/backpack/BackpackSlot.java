package syvilor.items.equipment.backpack;

/**
 * One slot area of a backpack's grid, in cells. An item placed in the grid must lie wholly inside one
 * slot.
 */
public record BackpackSlot(int x, int y, int width, int height) {
}
