package syvilor.items.equipment.pouch;

/**
 * One slot area of a pouch's grid, in cells. An item placed in the grid must lie wholly inside one
 * slot.
 */
public record PouchSlot(int x, int y, int width, int height) {
}
