// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml.loading;

public class FMLPaths {
}
