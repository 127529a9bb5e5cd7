// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent {
}
