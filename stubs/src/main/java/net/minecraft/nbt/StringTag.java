// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.nbt;

public class StringTag {
}
