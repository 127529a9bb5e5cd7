// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

/** Why a connection was closed. */
public record DisconnectionDetails(Component reason) {
}
