// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.components;

public class PlayerFaceRenderer {
}
