package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.TWSDogLegRailRenderer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * AK dust cover with a rail that carries an optic in its own {@code scope} slot.
 */
public class TWSDogLegRailItem extends AKMDustCoverItem {

    /** Rear sight weapons plus the VPO-136 and VPO-209. */
    public static final Set<String> COMPATIBLE_WEAPONS = union(
            AKMRearSightItem.REAR_SIGHT_WEAPONS,
            Set.of("syvilor:vpo_136", "syvilor:vpo_209"));

    /**
     * The WEIGHT and ERGONOMICS constants feed the dust cover constructor below.
     */
    public static final float WEIGHT = 0.195f;
    public static final float ERGONOMICS = 0.8f;
    /** Percent of stock. */
    public static final float RECOIL_PERCENT = -0.5f;

    /** The carried optic's slot on this item. */
    public static final String SCOPE_SLOT = "scope";

    /**
     * The inputs may be immutable, so they are merged in a HashSet first. Duplicates collapse, and
     * the result is immutable again.
     */
    private static Set<String> union(Set<String> a, Set<String> b) {
        Set<String> all = new HashSet<>(a);
        all.addAll(b);
        return Set.copyOf(all);
    }

    public TWSDogLegRailItem(Item.Properties properties) {
        super(properties, "AK TWS Dog Leg Rail dust cover", WEIGHT, ERGONOMICS, COMPATIBLE_WEAPONS);
    }

    /**
     * Only the scope slot is offered, and this replaces the parent's slot list.
     */
    @Override public List<String> getModSlots() { return List.of(SCOPE_SLOT); }

    /**
     * The EOTech XPS3-2 mounted on this rail when the rail is the weapon's dust cover, else an empty stack.
     */
    public static ItemStack installedOptic(ItemStack weaponStack) {
        // The optic only counts when the rail is the weapon's own "receiver" mod.
        ModHost gun = ModHost.of(weaponStack);
        if (gun == null) return ItemStack.EMPTY;
        ItemStack cover = gun.getInstalledModStack(weaponStack, "receiver");
        if (!(cover.getItem() instanceof TWSDogLegRailItem)) return ItemStack.EMPTY;
        ModHost rail = ModHost.of(cover);
        if (rail == null) return ItemStack.EMPTY;
        ItemStack optic = rail.getInstalledModStack(cover, SCOPE_SLOT);
        // Any other optic on the rail reads as empty, so callers only ever see an EOTech XPS3-2.
        return optic.getItem() instanceof EOTechXPS32Item ? optic : ItemStack.EMPTY;
    }

    @Override public float getRecoilModifier() { return RECOIL_PERCENT; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private TWSDogLegRailRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new TWSDogLegRailRenderer();
                return renderer;
            }
        });
    }
}
