// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

/** A full-window overlay (the loading overlay) drawn over everything. */
public abstract class Overlay implements Renderable {
}
