/*
 * Defines an aramid body-armor item with durability 212 and class 5. Its penalties of -5 movement,
 * -4 turn and -5 ergonomics are the largest of the three body armors in this package. Stats reach
 * callers through overrides of the equipment base class. The client gets a lazily built custom
 * renderer through NeoForge's extension hook, and GeckoLib sees an animatable item with no
 * controllers.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.IOTVGen4Renderer;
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

public class IOTVGen4Item extends EquipmentBaseItem implements GeoItem {
    /**
     * The cache is created once per item instance and returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public static final int MAX_DURABILITY = 212;
    public static final int ARMOR_CLASS = 5;

    public IOTVGen4Item(Item.Properties properties) {
        // The body-armor slot is fixed here, so the constructor takes only item properties.
        super(EquipmentSlotType.BODY_ARMOR, properties);
    }

    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.ARAMID; }
    @Override public float getMovementSpeedPenalty() { return -5; }
    @Override public float getTurnSpeedPenalty() { return -4; }
    @Override public float getErgonomicsPenalty() { return -5; }

    /**
     * The renderer is created on the first getCustomRenderer call and reused, so each extension
     * builds at most one.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private IOTVGen4Renderer renderer;
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new IOTVGen4Renderer();
                return renderer;
            }
        });
    }

    /**
     * No controllers are registered and the tick is always 0, so the model stays unanimated.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    public double getTick(Object entity) { return 0; }
}
