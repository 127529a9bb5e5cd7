package syvilor.client.sound;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Starts any queued C-130 flyover sounds each client tick via
 * {@link C130SoundInstance#startPending()}.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class C130SoundHandler {

    private C130SoundHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Instances queued by a tier hand-off in C130SoundInstance.tick() are played here, once
        // per client tick.
        C130SoundInstance.startPending();
    }
}
