// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.inventory.tooltip;

/** Extra, non-text content of an item tooltip. */
public interface TooltipComponent {
}
