package syvilor.discovery;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Shared helper that checks whether a {@link net.minecraft.server.level.ServerPlayer}
 * is allowed to interact with an {@link ItemStack} based on their discovery
 * list. Blocked actions send an action-bar hint and return {@code false} so callers
 * can simply {@code return} early inside their existing listener.
 */
public final class ItemUseGate {

    private ItemUseGate() {}

    /**
     * @return true when the stack is cleared for use (either empty or discovered).
     */
    public static boolean allow(net.minecraft.server.level.ServerPlayer player, ItemStack stack) {
        // Null or empty stacks always pass, so empty-hand actions are never blocked.
        if (player == null || stack == null || stack.isEmpty()) return true;
        if (ItemDiscoveryManager.hasDiscovered(player, stack)) return true;
        // The true flag puts the hint on the action bar rather than in chat. It is sent only when
        // use is refused.
        player.displayClientMessage(
                Component.translatable("message.syvilor.discovery.must_identify"), true);
        return false;
    }

    /** Same as {@link #allow} but does not emit a message. */
    public static boolean allowQuiet(net.minecraft.server.level.ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return true;
        return ItemDiscoveryManager.hasDiscovered(player, stack);
    }
}
