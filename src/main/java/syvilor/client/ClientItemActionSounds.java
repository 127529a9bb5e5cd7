package syvilor.client;

import syvilor.loot.search.SearchSoundConfig;
import syvilor.sounds.MagazineSounds;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side UI interaction sounds for item dragging, trading and the flea market.
 */
public class ClientItemActionSounds {

    private ClientItemActionSounds() {}

    /**
     * Plays the pickup sound when an item starts being dragged.
     */
    public static void playDragStart(net.minecraft.world.entity.player.Player player,
                                      net.minecraft.world.item.ItemStack stack) {
        // A null player or an empty stack plays nothing. A null stack is not allowed.
        if (player == null || stack.isEmpty()) return;
        // Magazines use their own pickup cue; other items use their search finish cue.
        if (MagazineSounds.isMagazine(stack)) {
            // The flag picks the pickup cue (true) or the release cue (false) for the magazine.
            player.playSound(MagazineSounds.forStack(stack, true), 0.5f, 1.0f);
        } else {
            player.playSound(SearchSoundConfig.finishSoundFor(stack), 0.5f, 1.3f);
        }
    }

    /**
     * Plays the UI button click when a dragged item is released.
     */
    public static void playDragEnd(net.minecraft.world.entity.player.Player player) {
        // Goes through the stack-aware version with an empty stack.
        playDragEnd(player, net.minecraft.world.item.ItemStack.EMPTY);
    }

    /** {@link #playDragEnd(net.minecraft.world.entity.player.Player)} aware of the item: magazines get their own cue. */
    public static void playDragEnd(net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack stack) {
        if (player == null) return;
        if (MagazineSounds.isMagazine(stack)) {
            player.playSound(MagazineSounds.forStack(stack, false), 0.5f, 1.0f);
        } else {
            player.playSound(ModSounds.BUTTON_CLICK.get(), 0.4f, 1.0f);
        }
    }

    /** Trade accepted sound, played at the player. */
    public static void playTrade(net.minecraft.world.entity.player.Player player) {
        if (player == null) return;
        player.playSound(ModSounds.TRADE.get(), 0.7f, 1.0f);
    }

    /**
     * Non-positional UI click.
     */
    public static void playUiClick() {
        // forUI plays with no position, so volume does not depend on where the player is.
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0f));
    }

    /**
     * Flea market result: trade sound on success, a lower and quieter click on failure.
     */
    public static void playFleaResult(boolean success) {
        Minecraft client = Minecraft.getInstance();
        // Argument order is sound, pitch, volume. Success plays pitch 1.0 at volume 0.7; failure
        // plays pitch 0.9 at volume 0.4.
        client.getSoundManager().play(SimpleSoundInstance.forUI(
                success ? ModSounds.TRADE.get() : ModSounds.BUTTON_CLICK.get(),
                success ? 1.0f : 0.9f,
                success ? 0.7f : 0.4f));
    }

    /** Low, quiet click for a rejected trade. */
    public static void playTradeDenied() {
        // Same sound, pitch and volume as the failure branch of playFleaResult. Change both
        // together.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
            ModSounds.BUTTON_CLICK.get(), 0.9f, 0.4f));
    }

    /**
     * Flea market click; same cue as {@link #playUiClick}.
     */
    public static void playFleaClick() {
        playUiClick();
    }
}
