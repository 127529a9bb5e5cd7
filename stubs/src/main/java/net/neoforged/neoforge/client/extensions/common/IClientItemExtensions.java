// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** Client-side behaviour of an item, given by Item.initializeClient. */
public interface IClientItemExtensions {
    /** The renderer that draws the item; null means the plain item drawing. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
