package syvilor.medical;

import syvilor.attachments.ModAttachments;
import syvilor.network.medical.SyncContusionPacket;
import syvilor.reputation.StatKeys;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Contusion (concussion): blurred vision and slowness for a number of ticks, kept in the
 * CONTUSION_TICKS attachment that BodyPartsHandler counts down. Medkits and pills clear it.
 */
public final class Contusion {

    private Contusion() {}

    /** Contuses the player for at least {@code ticks}; a longer running contusion is kept. */
    public static void apply(ServerPlayer player, int ticks) {
        if (ticks <= 0) return;
        int current = player.getData(ModAttachments.CONTUSION_TICKS.get());
        if (current <= 0) {
            // Only a new contusion counts toward the statistic.
            player.getData(ModAttachments.REPUTATION.get()).addStat(StatKeys.CONCUSSIONS, 1);
        }
        int total = Math.max(current, ticks);
        player.setData(ModAttachments.CONTUSION_TICKS.get(), total);
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, total, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, total, 0, false, false));
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new SyncContusionPacket(player.getData(ModAttachments.CONTUSION_TICKS.get())));
    }
}
