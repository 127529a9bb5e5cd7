// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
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

    /**
     * Gives the config its file, whose saved values it reads: a server config is the world's
     * (world/serverconfig/), the others are in config/.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec, String fileName) {
        Path folder = type == ModConfig.Type.SERVER ? Path.of("world", "serverconfig") : Path.of("config");
        if (configSpec instanceof ModConfigSpec spec) spec.setFile(folder.resolve(fileName));
    }
}
