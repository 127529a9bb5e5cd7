// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the payload it got. */
public interface IPayloadContext {
    /** The ServerPlayer that sent it (server side), or the local player (client side). */
    Player player();

    /** The direction the payload travelled. */
    PacketFlow flow();

    /** Runs the task on the game thread; here that is now. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
