/*
 * Defines a colour-variant stock mod for the M4A1's "stock" slot, with a recoil modifier and a
 * texture string per instance. fittedStack finds the stock on a weapon by first asking
 * ColtA2BufferTubeItem for the stock mounted on the buffer tube, and only then checking the gun's
 * own stock slot. A stock on the tube therefore takes precedence over one in the slot.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.LMTSopmodStockRenderer;
import syvilor.items.firearm.FirearmItem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * The LMT SOPMOD stock for the M4A1, cutting recoil by 21%.
 */
public class LMTSopmodStockItem extends WeaponModItem {
    public static final float ERGONOMICS = 7.0F;
    /**
     * This is private, so outside code reads it through getRecoilModifier; the tooltip passes it
     * unsigned to the recoil key.
     */
    private static final float RECOIL_PERCENT = -21.0F;

    private final String texture;

    public LMTSopmodStockItem(Properties properties, String colour, String texture) {
        super(properties, "AR-15 LMT SOPMOD stock (" + colour + ")", "stock", 0.148F, ERGONOMICS, "syvilor:m4a1");
        this.texture = texture;
    }

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    /** The texture of this colour variant. */
    public String getTexture() {
        return texture;
    }

    /** The LMT SOPMOD stock fitted to {@code weaponStack}: on its buffer tube, else in the stock slot, or empty if absent. */
    public static ItemStack fittedStack(ItemStack weaponStack) {
        // Non-firearms yield EMPTY before any slot lookup, since getInstalledModStack is only
        // reached through the FirearmItem cast.
        if (!(weaponStack.getItem() instanceof FirearmItem gun)) return ItemStack.EMPTY;
        ItemStack onTube = ColtA2BufferTubeItem.stockOnTube(weaponStack);
        // A tube carrying some other stock falls through to the slot check instead of returning
        // EMPTY.
        if (onTube.getItem() instanceof LMTSopmodStockItem) return onTube;
        ItemStack stock = gun.getInstalledModStack(weaponStack, "stock");
        // An empty slot and a different stock both give EMPTY, so callers can test the result with
        // isEmpty.
        return stock.getItem() instanceof LMTSopmodStockItem ? stock : ItemStack.EMPTY;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent", RECOIL_PERCENT));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private LMTSopmodStockRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new LMTSopmodStockRenderer();
                }
                return renderer;
            }
        });
    }
}
