// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.fml;

/** Which mod is being loaded. The host sets it before constructing the mod. */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        if (activeContainer == null) throw new IllegalStateException("No active mod container");
        return activeContainer;
    }

    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
        if (container != null) ModList.get().add(container);
    }
}
