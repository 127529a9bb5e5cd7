// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.chat;

public interface FormattedText {
}
