// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.event;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event, posted after registration: mods change the default components of items. */
public class ModifyDefaultComponentsEvent extends Event implements IModBusEvent {

    /** Applies the patch to every registered item that matches. */
    public void modifyMatching(Predicate<? super Item> predicate, Consumer<DataComponentPatch.Builder> patch) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (!predicate.test(item)) continue;
            DataComponentPatch.Builder builder = DataComponentPatch.builder();
            patch.accept(builder);
            item.modifyDefaultComponentsFrom(builder.build());
        }
    }
}
