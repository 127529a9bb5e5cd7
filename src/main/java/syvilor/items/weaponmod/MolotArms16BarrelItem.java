/*
 * Defines a 16 inch barrel on top of AR15Barrel145Item. It passes its name, the value 0.594 and
 * its ergonomics to the parent constructor, then overrides the MOA accuracy and every percentage
 * modifier with its own fixed constants. On the client it supplies a renderer that is built the
 * first time it is asked for.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.MolotArms16BarrelRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class MolotArms16BarrelItem extends AR15Barrel145Item {

    public static final float ERGONOMICS = -16f;

    /** Accuracy in MOA. */
    public static final float ACCURACY_MOA = 2.2f;

    /**
     * Replaces the parent's MOA figure with this barrel's 2.2, taken directly from ACCURACY_MOA.
     */
    @Override
    public float getAccuracyMoa() {
        return ACCURACY_MOA;
    }

    // % of stock
    private static final float RECOIL_PERCENT = -8.1f;
    private static final float DURABILITY_BURN_PERCENT = 4.0f;
    private static final float HEAT_PERCENT = -2.0f;
    private static final float COOLING_PERCENT = -1.0f;
    private static final float MUZZLE_VELOCITY_PERCENT = 2.0f;

    /**
     * Each override returns its percent-of-stock constant unchanged; no scaling or combining
     * happens here.
     */
    @Override public float getRecoilModifier() { return RECOIL_PERCENT; }
    @Override public float getDurabilityBurnModifier() { return DURABILITY_BURN_PERCENT; }
    @Override public float getHeatModifier() { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }
    @Override public float getMuzzleVelocityModifier() { return MUZZLE_VELOCITY_PERCENT; }

    /**
     * Separate from ACCURACY_MOA: this is the percentage modifier returned by getAccuracyModifier,
     * while the MOA value comes only from getAccuracyMoa.
     */
    private static final float ACCURACY_PERCENT = -20.87912f;
    @Override public float getAccuracyModifier() { return ACCURACY_PERCENT; }

    public MolotArms16BarrelItem(Item.Properties properties) {
        super(properties, "AR-15 5.56x45 Molot Arms 16 inch barrel", 0.594f, ERGONOMICS);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MolotArms16BarrelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on first use and then reused by this extension instance
                // for every later call.
                if (renderer == null) {
                    renderer = new MolotArms16BarrelRenderer();
                }
                return renderer;
            }
        });
    }
}
