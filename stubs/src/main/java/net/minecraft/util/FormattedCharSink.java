// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Takes the chars of a FormattedCharSequence one by one; false stops. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
