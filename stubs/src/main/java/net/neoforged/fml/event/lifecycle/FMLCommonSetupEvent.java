// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
