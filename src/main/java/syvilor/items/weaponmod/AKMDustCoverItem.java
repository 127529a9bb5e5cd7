/*
 * Describes the AKM receiver dust cover. It also holds static helpers that map a weapon's registry
 * id to the covers it takes and the one it ships with, checking both this class's set and
 * AK74MDustCoverItem's. The constructors chain so that the subclass can reuse the slot and weight
 * while supplying its own name, ergonomics and weapon list. Recoil and durability burn come from
 * overrides, and the tooltip prints both.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.AKMDustCoverRenderer;
import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class AKMDustCoverItem extends WeaponModItem {

    public static final Set<String> COMPATIBLE_WEAPONS = Set.of(
            "syvilor:akm",
            "syvilor:akms",
            "syvilor:ak74",
            "syvilor:vpo_136",
            "syvilor:vpo_209"
    );
    /**
     * Shared with AK74MDustCoverItem, which inherits the override that returns it.
     */
    public static final float RECOIL_PERCENT = 0.0f;
    public static final float ERGONOMICS = 3.0f;
    public static final float DURABILITY_BURN_PERCENT = -3.0f;

    @Override
    public float getDurabilityBurnModifier() {
        return DURABILITY_BURN_PERCENT;
    }

    public AKMDustCoverItem(Properties properties) {
        // Goes through the middle constructor, which fills in the default weight.
        this(properties, "AKM dust cover", ERGONOMICS, COMPATIBLE_WEAPONS);
    }

    protected AKMDustCoverItem(Properties properties, String displayName, float ergonomics,
                               Set<String> compatibleWeapons) {
        // Weight fixed at 0.088 for every cover built through this constructor, including the
        // AK-74M cover.
        this(properties, displayName, 0.088f, ergonomics, compatibleWeapons);
    }

    protected AKMDustCoverItem(Properties properties, String displayName, float weight,
                               float ergonomics, Set<String> compatibleWeapons) {
        // The slot is always receiver; the set becomes the varargs array of compatible ids.
        super(properties, displayName, "receiver", weight, ergonomics, compatibleWeapons.toArray(new String[0]));
    }

    /** Whether the weapon accepts either the AKM or the AK-74M dust cover. */
    public static boolean takesAnyCover(Item item) {
        // String.valueOf keeps a null key from throwing; it becomes a string that no set contains.
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(item));
        return COMPATIBLE_WEAPONS.contains(id) || AK74MDustCoverItem.COMPATIBLE_WEAPONS.contains(id);
    }

    /**
     * The dust cover that comes with the given weapon: the AK-74M cover for its
     * factory weapons, the AKM cover for AKM-compatible ones, otherwise null.
     */
    public static Item defaultCoverFor(Item weapon) {
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(weapon));
        // Example: ak101 returns the AK-74M cover here; ak74, compatible with both covers but not
        // a factory weapon, falls through to the AKM cover; vityaz gets null.
        if (AK74MDustCoverItem.FACTORY_WEAPONS.contains(id)) {
            return ModItems.AK74M_DUST_COVER.get();
        }
        return COMPATIBLE_WEAPONS.contains(id)
                ? ModItems.AKM_DUST_COVER.get() : null;
    }

    /**
     * A new AK-74M dust cover stack for weapons that ship with it, unless the
     * cover has been marked removed; otherwise an empty stack.
     */
    public static ItemStack legacyCoverFor(ItemStack weaponStack) {
        // Null or empty stacks return EMPTY, never null.
        if (weaponStack == null || weaponStack.isEmpty()) return ItemStack.EMPTY;
        String id = String.valueOf(BuiltInRegistries.ITEM
                .getKey(weaponStack.getItem()));
        if (!AK74MDustCoverItem.FACTORY_WEAPONS.contains(id)) return ItemStack.EMPTY;
        // A missing flag reads as null and so counts as not removed.
        if (Boolean.TRUE.equals(weaponStack.get(ModDataComponents.DUST_COVER_REMOVED.get()))) {
            return ItemStack.EMPTY;
        }
        // A new stack on each call; nothing is read from any installed cover.
        return new ItemStack(ModItems.AK74M_DUST_COVER.get());
    }

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent",
                getRecoilModifier()));
        tooltip.add(Component.literal(
                "Durability burn: " + (int) getDurabilityBurnModifier() + "%"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AKMDustCoverRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Made on the first request, then reused.
                if (renderer == null) renderer = new AKMDustCoverRenderer();
                return renderer;
            }
        });
    }
}
