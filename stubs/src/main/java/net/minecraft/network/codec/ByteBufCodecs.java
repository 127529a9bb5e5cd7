// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
