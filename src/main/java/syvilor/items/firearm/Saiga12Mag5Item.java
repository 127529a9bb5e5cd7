/*
 * A five-round 12-gauge box magazine built on the M9A3 magazine type, overriding capacity,
 * caliber, default contents and its client renderer. getDefaultInstance fills the parent's stack
 * with buckshot, isCompatibleAmmo is a static list of accepted 12x70 shell items, and
 * initializeClient supplies a renderer that is built only when the client first asks for it.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.Saiga12Mag5ItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Saiga12Mag5Item extends M9A3Mag17Item {
    /**
     * Both getCapacity and the default fill read this constant, so the capacity and the number of
     * default rounds stay equal.
     */
    public static final int CAPACITY = 5;
    private static final String DEFAULT_AMMO_KEY = "syvilor:12x70_buckshot";

    public Saiga12Mag5Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getCapacity() {
        return CAPACITY;
    }

    @Override
    public String getCaliber() {
        return "12x70mm";
    }

    @Override
    public ItemStack getDefaultInstance() {
        // Starts from the parent's default stack and then sets five buckshot keys as its rounds.
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        for (int i = 0; i < CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    /**
     * Matches by exact item against seventeen buckshot, flechette and slug items, and returns
     * false for any other stack; it is static so callers can check ammo without a magazine
     * instance, and a new shell type is accepted only once it is added here.
     */
    public static boolean isCompatibleAmmo(ItemStack stack) {
        return stack.is(ModItems.AMMO_12X70_BUCKSHOT.get())
                || stack.is(ModItems.AMMO_12X70_525_BUCKSHOT.get())
                || stack.is(ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT.get())
                || stack.is(ModItems.AMMO_12X70_7MM_BUCKSHOT.get())
                || stack.is(ModItems.AMMO_12X70_PIRANHA.get())
                || stack.is(ModItems.AMMO_12X70_FLECHETTE.get())
                || stack.is(ModItems.AMMO_12X70_RIP.get())
                || stack.is(ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG.get())
                || stack.is(ModItems.AMMO_12X70_GRIZZLY_40_SLUG.get())
                || stack.is(ModItems.AMMO_12X70_COPPER_SABOT_SLUG.get())
                || stack.is(ModItems.AMMO_12X70_POLEVA_3_SLUG.get())
                || stack.is(ModItems.AMMO_12X70_DUAL_SABOT_SLUG.get())
                || stack.is(ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG.get())
                || stack.is(ModItems.AMMO_12X70_POLEVA_6U_SLUG.get())
                || stack.is(ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG.get())
                || stack.is(ModItems.AMMO_12X70_AP_20_SLUG.get())
                || stack.is(ModItems.AMMO_12X70_LEAD_SLUG.get());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The anonymous extension keeps its own renderer field, so the first getCustomRenderer
        // call builds the renderer and later calls return that same object.
        consumer.accept(new IClientItemExtensions() {
            private Saiga12Mag5ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new Saiga12Mag5ItemRenderer();
                }
                return renderer;
            }
        });
    }
}
