/*
 * Defines a steel helmet that is also a mod host with one "visor" slot, and that slot accepts only
 * the face shield item. Static helpers read a helmet stack: hasVisor checks whether the visor slot
 * holds anything, and a data component on the stack stores whether the visor is open or closed.
 * Which equipment slots are blocked depends on the stack: the earpiece is always blocked, and an
 * installed visor also blocks face cover and eyewear. The parent helmet class supplies the rest of
 * the behaviour, while this class replaces its renderer and extends its tooltip.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.Maska1SchHelmetRenderer;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.weaponmod.ModHost;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Maska1SchHelmetItem extends UntarHelmetItem implements ModHost {

    public static final int MAX_DURABILITY = 108;
    public static final int ARMOR_CLASS = 4;
    /**
     * getModSlots, canInstallMod and hasVisor all use this name, so they must keep sharing one
     * string.
     */
    public static final String VISOR_SLOT = "visor";

    public Maska1SchHelmetItem(Item.Properties properties) {
        super(properties);
    }

    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.STEEL; }
    @Override public float getRicochetChance() { return 0.15f; }
    @Override public float getMovementSpeedPenalty() { return 0; }
    @Override public float getTurnSpeedPenalty() { return -1; }
    @Override public float getErgonomicsPenalty() { return -4.0f; }

    @Override
    public List<String> getModSlots() {
        return List.of(VISOR_SLOT);
    }

    /**
     * Checks run in order: any slot other than the visor fails first, then a null or empty mod
     * stack, then any item that is not the registered face shield.
     */
    @Override
    public boolean canInstallMod(ItemStack hostStack, String slotName, ItemStack modStack) {
        if (!VISOR_SLOT.equals(slotName)) {
            return false;
        }

        if (modStack == null || modStack.isEmpty()) {
            return false;
        }

        return modStack.is(ModItems.MASKA_1SCH_FACE_SHIELD.get());
    }

    /**
     * Returns false for any stack whose item is not this class, so it can be called on any
     * headwear stack.
     */
    public static boolean hasVisor(ItemStack helmetStack) {
        return helmetStack.getItem() instanceof Maska1SchHelmetItem helmet
                && !helmet.getInstalledModStack(helmetStack, VISOR_SLOT).isEmpty();
    }

    /**
     * A stack that never had the component set counts as closed, because the default is true.
     */
    public static boolean isVisorClosed(ItemStack helmetStack) {
        return helmetStack.getOrDefault(ModDataComponents.VISOR_CLOSED.get(), true);
    }

    public static void setVisorClosed(ItemStack helmetStack, boolean closed) {
        helmetStack.set(ModDataComponents.VISOR_CLOSED.get(), closed);
    }

    /**
     * This stack-free version is what the stack-aware overload below returns when no visor is
     * installed.
     */
    @Override
    public Set<EquipmentSlotType> getBlockedSlots() {
        return Set.of(EquipmentSlotType.EARPIECE);
    }

    @Override
    public Set<EquipmentSlotType> getBlockedSlots(ItemStack stack) {
        // With a visor installed the blocked set grows from one slot to three, for example a
        // helmet with the face shield in its visor slot blocks earpiece, face cover and eyewear.
        if (hasVisor(stack)) {
            return Set.of(EquipmentSlotType.EARPIECE, EquipmentSlotType.FACE_COVER, EquipmentSlotType.EYEWEAR);
        }

        return getBlockedSlots();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Maska1SchHelmetRenderer renderer;
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new Maska1SchHelmetRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Both lines are added whether or not a visor is installed.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Sound reduction: High"));
        tooltip.add(Component.literal("Blocks Earpiece: Yes"));
    }

}
