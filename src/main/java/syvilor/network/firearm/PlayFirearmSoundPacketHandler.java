package syvilor.network.firearm;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Replays a client's weapon-handling sound at its player for everyone else in range. The sender
 * already heard it, so it is left out.
 */
public class PlayFirearmSoundPacketHandler {

    public static void handle(PlayFirearmSoundPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Unknown ids are dropped rather than played as a missing sound.
            SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(packet.soundId());
            if (sound == null) return;
            player.level().playSound(player, player.getX(), player.getY(), player.getZ(),
                    sound, SoundSource.PLAYERS, packet.volume(), packet.pitch());
        });
    }
}
