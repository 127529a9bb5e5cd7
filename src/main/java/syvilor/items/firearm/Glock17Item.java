/*
 * Turns the M9A3 pistol into a Glock 17 by overriding the magazine item and capacity, the six fire
 * sounds and the renderer, and by adding a receiver mod slot. The default stack comes with a Glock
 * 17 magazine loaded. getDefaultMods fills the receiver slot with the Glock slide.
 * hasRequiredParts checks for that exact slide, so a stack holding anything else there fails the
 * check.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.Glock17ItemRenderer;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Glock 17 on the M9A3 base: its own magazine, sounds and renderer, and a slide in the "receiver"
 * slot that it cannot fire without.
 */
public class Glock17Item extends M9A3Item {

    public Glock17Item(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        // New pistols come with their magazine inserted.
        setLoadedMagazineItem(stack, getMagazineItem());
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Glock17ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and reused for every later call.
                if (renderer == null) renderer = new Glock17ItemRenderer();
                return renderer;
            }
        });
    }

    @Override
    public List<String> getModSlots() {
        // Adds to a copy so the list returned by the parent is never changed; List.copyOf then
        // makes the result unmodifiable.
        List<String> slots = new ArrayList<>(super.getModSlots());
        slots.add("receiver");
        return List.copyOf(slots);
    }

    @Override
    public Map<String, Item> getDefaultMods() {
        // Replaces rather than merges the parent's defaults: only the receiver slide is listed.
        return Map.of("receiver", ModItems.GLOCK17_SLIDE.get());
    }

    @Override
    public boolean hasRequiredParts(ItemStack stack) {
        // Any item in the receiver slot other than GLOCK17_SLIDE makes this return false.
        return getInstalledModStack(stack, "receiver").is(ModItems.GLOCK17_SLIDE.get());
    }

    @Override public int getMaxMagazine() { return 17; }
    @Override public Item getMagazineItem() { return ModItems.GLOCK17_MAG_17.get(); }

    @Override public SoundEvent getFireSound()         { return ModSounds.GLOCK17_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor()   { return ModSounds.GLOCK17_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()    { return ModSounds.GLOCK17_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid()      { return ModSounds.GLOCK17_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar()      { return ModSounds.GLOCK17_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant()  { return ModSounds.GLOCK17_FIRE_DISTANT.get(); }
}
