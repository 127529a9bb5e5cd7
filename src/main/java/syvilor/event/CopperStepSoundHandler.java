/*
 * Replaces copper block step sounds, whether played at a position or at an entity, with the mod's
 * COPPER_STEP sound by swapping the event's sound holder.
 */
package syvilor.event;

import syvilor.sounds.ModSounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.GAME)
public class CopperStepSoundHandler {

    @SubscribeEvent
    public static void onSoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
        if (isCopperStep(event.getSound())) {
            event.setSound(Holder.direct(ModSounds.COPPER_STEP.get()));
        }
    }

    @SubscribeEvent
    public static void onSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        if (isCopperStep(event.getSound())) {
            event.setSound(Holder.direct(ModSounds.COPPER_STEP.get()));
        }
    }

    private static boolean isCopperStep(Holder<SoundEvent> sound) {
        // A missing holder or value counts as no match, so the event's sound stays unchanged.
        if (sound == null || sound.value() == null) {
            return false;
        }

        String path = sound.value().getLocation().getPath();
        // Only the path is tested, not the namespace. Any path that starts with block.copper and
        // ends in .step is replaced, including paths such as block.copper_bulb.step.
        return path.startsWith("block.copper") && path.endsWith(".step");
    }
}
