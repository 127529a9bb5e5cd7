package syvilor.items.firearm.preset;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * A named build of one weapon. {@code mods} maps a mod path id (slot names joined by ">", in
 * install order) to the part installed there.
 */
public record WeaponPreset(String id, String displayName, String baseItemId, Map<String, Supplier<Item>> mods) {
}
