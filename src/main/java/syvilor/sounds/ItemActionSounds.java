/*
 * Plays a one-shot cue, sent only to the acting player at their own position, when they pick up or
 * drop an item. Magazines get a clip-specific sound, and every other item gets the search finish
 * sound.
 */
package syvilor.sounds;

import syvilor.discovery.ItemDiscoveryEvents;
import syvilor.loot.search.SearchSoundConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Plays per-item cues for pickup/drop actions. Picks between
 * {@link MagazineSounds} (mag-specific IN/OUT clips) and the
 * {@link SearchSoundConfig} sound for non-magazine items.
 */
public class ItemActionSounds {
    private ItemActionSounds() {}

    public static void pickup(ServerPlayer player, ItemStack stack) {
        // Discovery is reported for every picked-up stack, including magazines, and before any
        // sound is chosen; drop has no matching call.
        ItemDiscoveryEvents.onAcquired(player, stack);
        if (MagazineSounds.isMagazine(stack)) {
            // Pickup passes out=true, so it plays the magazine OUT clip, while drop plays the IN
            // clip.
            PositionalAudio.sendSound(player, player.position(),
                    MagazineSounds.forStack(stack, true),
                    SoundSource.PLAYERS, 0.8f, 1.0f);
            // Returning here stops the generic finish sound from also playing over the magazine
            // clip.
            return;
        }
        PositionalAudio.sendSound(player, player.position(),
                SearchSoundConfig.finishSoundFor(stack),
                SoundSource.PLAYERS, 0.8f, 1.1f);
    }

    public static void drop(ServerPlayer player, ItemStack stack) {
        if (MagazineSounds.isMagazine(stack)) {
            PositionalAudio.sendSound(player, player.position(),
                    MagazineSounds.forStack(stack, false),
                    SoundSource.PLAYERS, 0.8f, 1.0f);
            return;
        }
        // Uses the same sound as pickup, but at lower volume (0.7 instead of 0.8) and lower pitch
        // (0.85 instead of 1.1).
        PositionalAudio.sendSound(player, player.position(),
                SearchSoundConfig.finishSoundFor(stack),
                SoundSource.PLAYERS, 0.7f, 0.85f);
    }
}
