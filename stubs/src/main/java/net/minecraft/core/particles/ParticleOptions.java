// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.core.particles;

/** A particle to show, with its settings. */
public interface ParticleOptions {
}
