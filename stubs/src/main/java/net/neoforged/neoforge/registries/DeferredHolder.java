// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}
