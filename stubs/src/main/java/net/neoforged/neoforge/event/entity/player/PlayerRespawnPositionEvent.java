// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerRespawnPositionEvent {
}
