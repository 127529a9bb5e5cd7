// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

/** One loaded mod, made by the host. */
public class ModContainer {
    private final IModInfo modInfo;

    public ModContainer(IModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** Config values live in their spec, in memory, at their defaults until set; no file is read or written. */
    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec, String fileName) {
    }
}
