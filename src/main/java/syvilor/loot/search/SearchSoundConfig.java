package syvilor.loot.search;

import syvilor.items.equipment.EquipmentItem;
import syvilor.sounds.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * The sound of an item being found in a search (also used when an item is picked up, dropped or
 * put into a container): gear rustles like fabric, anything else uses the pickup sound.
 */
public final class SearchSoundConfig {

    private SearchSoundConfig() {}

    public static SoundEvent finishSoundFor(ItemStack stack) {
        if (stack.getItem() instanceof EquipmentItem) return ModSounds.JACKET_OPEN.get();
        return SoundEvents.ITEM_PICKUP;
    }
}
