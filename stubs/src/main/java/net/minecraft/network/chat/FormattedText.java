// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.chat;

/** A piece of text. */
public interface FormattedText {
    String getString();
}
