package syvilor.event;

import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.items.equipment.EarpieceStats;
import syvilor.skill.SkillEffects;
import syvilor.sounds.PositionalAudio;
import syvilor.util.EarpieceUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Footstep noise. A walking player's steps alert scavs within a radius set by gait, the surface
 * underfoot and the Covert Movement skill. Any footstep (a player's or a scav's) is also played to
 * players whose earpiece picks up steps within its range.
 */
@EventBusSubscriber(modid = "syvilor")
public class FootstepNoiseHandler {

    private static final double CROUCH_RADIUS = 4.0;
    private static final double WALK_RADIUS = 10.0;
    private static final double SPRINT_RADIUS = 30.0;
    private static final int CROUCH_CADENCE = 12;
    private static final int WALK_CADENCE = 8;
    private static final int SPRINT_CADENCE = 5;
    /** Horizontal speed below this (0.004 blocks per tick) counts as standing still. */
    private static final double MOVING_SPEED_SQR = 1.6e-5;

    private static final Map<UUID, Integer> COOLDOWNS = new ConcurrentHashMap<>();

    /**
     * Loudness of the surface at {@code pos}: metal, gravel and glass are loud, soft ground is
     * quiet, anything else is 1.
     */
    public static double surfaceMultiplier(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        SoundType sound = state.getSoundType();
        if (sound == SoundType.METAL) return 1.5;
        if (sound == SoundType.GRAVEL || sound == SoundType.GLASS) return 1.3;
        if (sound == SoundType.WOOL || sound == SoundType.GRASS || sound == SoundType.SNOW
                || sound == SoundType.SAND) {
            return 0.7;
        }
        return 1.0;
    }

    /** Plays one step of {@code walker} to every player whose earpiece hears steps that far. */
    public static void broadcastEarpieceFootstep(ServerLevel level, Entity walker, @Nullable ServerPlayer except) {
        BlockPos below = walker.blockPosition().below();
        SoundType soundType = level.getBlockState(below).getSoundType();
        for (ServerPlayer listener : level.players()) {
            if (listener == except || listener == walker || !listener.isAlive()) continue;
            EarpieceStats stats = EarpieceUtil.getStats(listener);
            double range = walker.isSprinting() ? stats.footstepSprintRange() : stats.footstepWalkRange();
            if (range <= 0 || listener.distanceToSqr(walker) > range * range) continue;
            float volume = (float) Math.min(1.0, 0.3 * stats.footstepAmplification());
            PositionalAudio.sendSound(listener, walker.position(), soundType.getStepSound(), SoundSource.PLAYERS,
                    volume, soundType.getPitch());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (player.isSpectator() || player.isCreative()) return;
        UUID id = player.getUUID();
        int cooldown = COOLDOWNS.getOrDefault(id, 0);
        if (cooldown > 0) {
            COOLDOWNS.put(id, cooldown - 1);
            return;
        }
        if (!player.onGround() || player.getDeltaMovement().horizontalDistanceSqr() < MOVING_SPEED_SQR) return;

        boolean crouching = player.isShiftKeyDown();
        boolean sprinting = player.isSprinting();
        double radius = crouching ? CROUCH_RADIUS : sprinting ? SPRINT_RADIUS : WALK_RADIUS;
        double surface = surfaceMultiplier(level, player.blockPosition().below());
        // Covert Movement quietens loud (uncommon) surfaces and ordinary ones by separate amounts.
        float covert = surface > 1.0
                ? SkillEffects.covertUncommonFootstepNoiseMultiplier(player)
                : SkillEffects.covertCommonFootstepNoiseMultiplier(player);
        COOLDOWNS.put(id, crouching ? CROUCH_CADENCE : sprinting ? SPRINT_CADENCE : WALK_CADENCE);
        ScavSoundAlerts.lookOnly(level, player.position(), radius * surface * covert);
        broadcastEarpieceFootstep(level, player, player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        COOLDOWNS.remove(event.getEntity().getUUID());
    }
}
