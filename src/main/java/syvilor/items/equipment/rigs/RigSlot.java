package syvilor.items.equipment.rigs;

/**
 * One slot area of a rig's grid, in cells. An item placed in the grid must lie wholly inside one
 * slot.
 */
public record RigSlot(int x, int y, int width, int height) {
}
