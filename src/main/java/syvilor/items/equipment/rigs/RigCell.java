package syvilor.items.equipment.rigs;

/**
 * A cell of a rig's grid, as grid coordinates.
 */
public record RigCell(int x, int y) {
}
