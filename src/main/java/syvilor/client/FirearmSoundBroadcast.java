package syvilor.client;

import syvilor.network.firearm.PlayFirearmSoundPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Plays a weapon-handling sound at its holder on this client. When the holder is the local
 * player, the server is told too, so it replays the sound for everyone else nearby.
 */
public final class FirearmSoundBroadcast {

    private FirearmSoundBroadcast() {}

    public static void play(Entity holder, SoundEvent sound, float volume, float pitch) {
        if (holder == null || sound == null || !holder.level().isClientSide()) return;
        holder.level().playLocalSound(holder.getX(), holder.getY(), holder.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch, false);
        if (holder == Minecraft.getInstance().player) {
            ResourceLocation id = BuiltInRegistries.SOUND_EVENT.getKey(sound);
            if (id != null) {
                PacketDistributor.sendToServer(new PlayFirearmSoundPacket(id, volume, pitch));
            }
        }
    }
}
