// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDropsEvent {
}
