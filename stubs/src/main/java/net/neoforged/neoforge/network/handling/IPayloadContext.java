// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
