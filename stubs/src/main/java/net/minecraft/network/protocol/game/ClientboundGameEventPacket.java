// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A change in the game the client is told of, with its value: the player's new game mode (the mode's id). */
public record ClientboundGameEventPacket(Type event, float param) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleGameEvent(this);
    }

    public enum Type {
        CHANGE_GAME_MODE
    }
}
