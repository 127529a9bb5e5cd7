/*
 * On the client, when the player logs in to a remote server, sends the id of every loaded mod to
 * the server as a ClientModListPayload; integrated single-player sessions send nothing.
 */
package syvilor.network.modwhitelist;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ModWhitelistClientEvents {

    private ModWhitelistClientEvents() {}

    @SubscribeEvent
    public static void onPlayerJoin(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.hasSingleplayerServer()) {
            return;
        }

        // Ids keep the order ModList reports them in; the server folds them into a set, so order
        // and duplicates carry no meaning.
        List<String> modIds = ModList.get().getMods().stream()
                .<String>map(m -> m.getModId())
                .toList();
        String[] modArray = modIds.toArray(new String[0]);

        PacketDistributor.sendToServer(new ClientModListPayload(modArray));
    }
}
