/*
 * Defines a body-armor item with durability 100, class 6 and a penalty of -1 on movement, turning
 * and ergonomics. It does not override getArmorMaterial, so its material comes from the equipment
 * base class. The client gets a lazily created custom renderer through NeoForge's item extension
 * hook, and GeckoLib sees an animatable item with an instance cache and no controllers.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.HexgridPlateCarrierRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HexgridPlateCarrierItem extends EquipmentBaseItem implements GeoItem {
    /**
     * The cache is created once per item instance and handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public static final int MAX_DURABILITY = 100;
    public static final int ARMOR_CLASS = 6;

    public HexgridPlateCarrierItem(Item.Properties properties) {
        super(EquipmentSlotType.BODY_ARMOR, properties);
    }

    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public float getMovementSpeedPenalty() { return -1; }
    @Override public float getTurnSpeedPenalty() { return -1; }
    @Override public float getErgonomicsPenalty() { return -1; }

    /**
     * The renderer is created on first request and reused, so each registered extension holds at
     * most one renderer.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private HexgridPlateCarrierRenderer renderer;
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new HexgridPlateCarrierRenderer();
                return renderer;
            }
        });
    }

    /**
     * With no controllers and a constant tick of 0, nothing is animated.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    public double getTick(Object entity) { return 0; }
}
