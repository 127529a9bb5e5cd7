/*
 * Defines a body-armor item with fixed stats: durability 154, class 5, aramid material, a movement
 * penalty of -1 and no turn or ergonomics penalty. On the client it supplies a lazily built custom
 * renderer through NeoForge's item extension hook. GeckoLib treats it as an animatable item with
 * an instance cache but no controllers.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.Armor6B13MRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Armor6B13MItem extends EquipmentBaseItem implements GeoItem {
    /**
     * Each item instance gets one GeckoLib cache, created at construction and returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public static final int MAX_DURABILITY = 154;
    public static final int ARMOR_CLASS = 5;

    /**
     * The slot type is fixed to body armor here, so callers supply only item properties.
     */
    public Armor6B13MItem(Item.Properties properties) {
        super(EquipmentSlotType.BODY_ARMOR, properties);
    }

    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.ARAMID; }
    @Override public float getMovementSpeedPenalty() { return -1; }
    @Override public float getTurnSpeedPenalty() { return 0; }
    @Override public float getErgonomicsPenalty() { return 0; }

    /**
     * The renderer is built on the first getCustomRenderer call and reused afterward, so each
     * registered extension creates at most one.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Armor6B13MRenderer renderer;
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new Armor6B13MRenderer();
                return renderer;
            }
        });
    }

    /**
     * No controllers are registered and getTick always returns 0, so the model never animates over
     * time.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    public double getTick(Object entity) { return 0; }
}
