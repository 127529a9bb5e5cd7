// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

public class Camera {
}
