// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The physical side. CLIENT by default (server and client in one process); a host may set it. */
public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
