package syvilor.client.discovery;

import syvilor.attachments.ModAttachments;
import syvilor.discovery.DiscoverySource;
import syvilor.discovery.ItemDiscoveryData;
import syvilor.network.discovery.CancelIdentifyPacket;
import syvilor.network.discovery.IdentifyItemPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Точки применения системы знания предметов на клиенте. Набор знаний живёт в
 * attachment ItemDiscoveryData на игроке.
 */
public final class ClientItemDiscovery {

    private ClientItemDiscovery() {}

    /** Полный пересинк: заменить набор знания целиком. */
    public static void applyFull(List<ResourceLocation> discovered) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player the payload is dropped, not queued.
        if (player == null) return;
        ItemDiscoveryData data = player.getData(ModAttachments.ITEM_DISCOVERY.get());
        data.replaceAll(discovered);
        player.setData(ModAttachments.ITEM_DISCOVERY.get(), data);
    }

    /** Дельта опознания: один предмет узнан. Активная полоса для него гаснет;
     *  объявление — только для источников, которые объявляют. */
    public static void applyDiscovered(ResourceLocation itemId, DiscoverySource source) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || itemId == null) return;

        ItemDiscoveryData data = player.getData(ModAttachments.ITEM_DISCOVERY.get());
        // An already known item returns here, so repeats neither clear the bar nor announce again.
        if (!data.add(itemId)) return; // уже известен
        player.setData(ModAttachments.ITEM_DISCOVERY.get(), data);
        // This clears the bar only if this item is the current target.
        ClientIdentifyState.onCancelled(itemId);

        if (source != null && source.announces()) {
            announce(itemId);
        }
    }

    private static void announce(ResourceLocation itemId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Item item = BuiltInRegistries.ITEM.get(itemId);
        // When the lookup gives null, the raw id text is shown.
        Component name = item == null
                ? Component.literal(itemId.toString())
                : new ItemStack(item).getHoverName();
        mc.player.displayClientMessage(
                Component.translatable("message.syvilor.discovery.identified", name), true);
        // The level-up sound is played quieter, at 0.35 volume, and higher, at 1.8 pitch.
        mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.35f, 1.8f);
    }

    /**
     * Запрашивает у сервера опознавание неизвестного предмета. Возвращает, ушёл ли запрос.
     */
    public static boolean beginIdentify(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        // Known items, and every item while the feature is off, send no request.
        if (!ItemDiscoveryScreenHandler.isUnknown(stack)) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return false;
        PacketDistributor.sendToServer(new IdentifyItemPacket(id));
        // True only means the packet was sent; the bar starts once a progress payload reaches
        // ClientIdentifyState.onProgress.
        return true;
    }

    /**
     * Отмена: мгновенно гасим полосу локально и шлём серверу отмену. Ничего не делает,
     * если опознавание не активно.
     */
    public static void cancelIdentify() {
        if (!ClientIdentifyState.isActive()) return;
        // The bar is cleared before the packet is sent, so it disappears without waiting for the
        // server.
        ClientIdentifyState.clear();
        PacketDistributor.sendToServer(CancelIdentifyPacket.INSTANCE);
    }
}
