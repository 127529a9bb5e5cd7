package syvilor.gui.lootcontainer;

// SKELETON
public class LootContainerMenu {
}
