// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.layouts;

public class LinearLayout {
}
