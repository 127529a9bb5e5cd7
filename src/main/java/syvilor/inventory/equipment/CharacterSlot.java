/*
 * An equipment slot's type with its x, y, width and height.
 */
package syvilor.inventory.equipment;

public record CharacterSlot(EquipmentSlotType type, int x, int y, int width, int height) {}
