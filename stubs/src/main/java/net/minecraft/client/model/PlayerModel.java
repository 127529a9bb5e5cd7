// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.model;

public class PlayerModel<T> {
}
