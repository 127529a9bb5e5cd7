// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
}
