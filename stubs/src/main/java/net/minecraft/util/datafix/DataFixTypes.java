// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.util.datafix;

/** The kinds of saved data the game can upgrade; nothing is upgraded here. */
public enum DataFixTypes {
}
