package syvilor.items.equipment.pouch;

/**
 * A cell of a pouch's grid, as grid coordinates.
 */
public record PouchCell(int x, int y) {
}
