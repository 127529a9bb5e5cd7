/*
 * Defines a UHMWPE helmet with durability 66, class 4 and a ricochet chance of 0.8, built on the
 * parent helmet class. Each instance takes its texture path at construction, so one class can back
 * several colour variants. The tooltip adds a low sound-reduction line after the parent's lines,
 * and a lazily built renderer replaces the parent's.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.UlachHelmetRenderer;
import syvilor.items.equipment.ArmorMaterial;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class UlachHelmetItem extends UntarHelmetItem {

    /**
     * These are the two texture paths offered for variants, but the constructor accepts any
     * string, so nothing enforces them.
     */
    public static final String TAN_TEXTURE = "textures/model/ulach_tan.png";
    public static final String BLACK_TEXTURE = "textures/model/ulach_blk.png";
    public static final int MAX_DURABILITY = 66;
    public static final int ARMOR_CLASS = 4;

    /**
     * Set once in the constructor and only exposed through getTexturePath; no code in this class
     * reads it.
     */
    private final String texturePath;

    public UlachHelmetItem(Item.Properties properties, String texturePath) {
        super(properties);
        this.texturePath = texturePath;
    }

    public String getTexturePath() {
        return this.texturePath;
    }

    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.UHMWPE; }
    @Override public float getRicochetChance() { return 0.8f; }
    /**
     * The movement penalty is not overridden here, so it comes from the parent class.
     */
    @Override public float getTurnSpeedPenalty() { return -2; }
    @Override public float getErgonomicsPenalty() { return -1; }

    /**
     * This replaces the parent's renderer registration; the renderer is created on first request
     * and reused.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private UlachHelmetRenderer renderer;
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new UlachHelmetRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Sound reduction: Low"));
    }
}
