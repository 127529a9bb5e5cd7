/*
 * Describes a steel face shield with durability 50 and class 6 that covers the face, eyes and
 * jaws. Both slot queries reject every slot, so it can never be equipped on its own. The helmet
 * class in this package accepts exactly this item in its visor mod slot, and that is how it
 * reaches the player. Its tooltip appends armor areas, flash protection and an eyewear line to the
 * base tooltip. Rendering goes through a lazily created GeckoLib renderer with no controllers.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.Maska1SchFaceShieldRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Maska1SchFaceShieldItem extends EquipmentBaseItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public static final int MAX_DURABILITY = 50;
    public static final int ARMOR_CLASS = 6;
    /**
     * List.of returns an immutable list, so getArmorAreas can hand this out directly without
     * callers changing it.
     */
    private static final List<String> ARMOR_AREAS = List.of("Face", "Eyes", "Jaws");
    /**
     * This is stored as a float but printed through an int cast, so 35.0f shows as 35%, and a
     * fractional value such as 35.9f would also show as 35%.
     */
    private static final float FLASH_PROTECTION_PERCENT = 35.0f;

    public Maska1SchFaceShieldItem(Item.Properties properties) {
        // HEADWEAR is passed to the base class, yet the two slot overrides below reject every
        // slot, that one included.
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    @Override
    public Set<EquipmentSlotType> getValidSlots() {
        return Set.of();
    }

    @Override
    public boolean isValidForSlot(EquipmentSlotType slot) {
        return false;
    }

    @Override
    public int getMaxDurability() { return MAX_DURABILITY; }
    @Override
    public int getArmorClass() { return ARMOR_CLASS; }
    @Override
    public ArmorMaterial getArmorMaterial() { return ArmorMaterial.STEEL; }
    /**
     * Only the turn and ergonomics penalties are overridden; the movement penalty falls back to
     * the base class.
     */
    @Override
    public float getTurnSpeedPenalty() { return 0; }
    @Override
    public float getErgonomicsPenalty() { return -13.0f; }

    @Override
    public List<String> getArmorAreas() {
        return ARMOR_AREAS;
    }

    /**
     * The renderer is built on the first getCustomRenderer call and reused afterward.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Maska1SchFaceShieldRenderer renderer;
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new Maska1SchFaceShieldRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The base tooltip lines come first, then the three shield lines in this order: areas,
        // flash protection, eyewear.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Armor areas: " + String.join(", ", getArmorAreas())));
        tooltip.add(Component.literal("Flash/Glare protection: " + (int) FLASH_PROTECTION_PERCENT + "%"));
        tooltip.add(Component.literal("Blocks Eyewear: No"));
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    public double getTick(Object entity) { return 0; }
}
