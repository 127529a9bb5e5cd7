// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
}
