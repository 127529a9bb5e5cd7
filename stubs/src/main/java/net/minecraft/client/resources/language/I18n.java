// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.resources.language;

public class I18n {
}
