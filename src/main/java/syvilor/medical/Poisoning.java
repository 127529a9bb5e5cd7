package syvilor.medical;

import syvilor.attachments.ModAttachments;
import syvilor.network.medical.SyncPoisoningPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Poisoning follows the poison effect: while it lasts, BodyPartsHandler drains the stomach. The
 * remaining ticks are mirrored into POISONING_TICKS and sent to the client.
 */
public final class Poisoning {

    private Poisoning() {}

    public static boolean isActive(ServerPlayer player) {
        return player.hasEffect(MobEffects.POISON);
    }

    public static void sync(ServerPlayer player) {
        MobEffectInstance poison = player.getEffect(MobEffects.POISON);
        int ticks = poison != null ? poison.getDuration() : 0;
        player.setData(ModAttachments.POISONING_TICKS.get(), ticks);
        PacketDistributor.sendToPlayer(player, new SyncPoisoningPacket(ticks));
    }
}
