/*
 * Aramid helmet for the HEADWEAR slot with durability 45, class 3 and a -1 percent movement
 * penalty, which also implements GeckoLib's GeoItem. Its GeckoLib hooks add no animation
 * controllers and report a tick of 0.
 */
package syvilor.items.equipment.headwear;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Helmet base of the Ulach and Maska-1SCh helmets, which override its stats and add their own
 * renderers. Only the movement penalty is left to them to inherit.
 */
public class UntarHelmetItem extends EquipmentBaseItem implements GeoItem {
    /**
     * One cache per item instance, built from this item at construction and returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public static final int MAX_DURABILITY = 45;
    public static final int ARMOR_CLASS = 3;

    public UntarHelmetItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.ARAMID; }
    @Override public float getMovementSpeedPenalty() { return -1; }

    /**
     * Left empty, so no animation controllers are added for this helmet.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    public double getTick(Object entity) { return 0; }
}
