package syvilor.consumable;

import syvilor.attachments.ModAttachments;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.vitals.SyncPainkillerPacket;
import syvilor.network.vitals.SyncTremorPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Applies a consumable's effects to the player and runs the per-tick state
 * machine: a persisted list of countdowns (delay counts down, then duration),
 * where effects act while delay == 0 and duration > 0.
 * Applying the same kind (and skill) again replaces the existing entry.
 * Positive effects are scaled by the player's skills; negative effects may be
 * ignored through elite immunity, otherwise their magnitude and duration are scaled.
 */
public final class ConsumableEffects {
    private ConsumableEffects() {
    }

    // Chance that elite immunity blocks a negative effect entirely.
    private static final float ELITE_IMMUNITY_IGNORE_CHANCE = 0.9f;

    public static void apply(ServerPlayer player, List<ConsumableEffect> effects) {
        if (effects == null || effects.isEmpty()) return;
        // Mutable copy: the stored list is always written as List.copyOf and cannot be edited in
        // place.
        List<ConsumableEffect> active =
                new ArrayList<>(player.getData(ModAttachments.CONSUMABLE_EFFECTS.get()));
        for (ConsumableEffect incoming : effects) {
            // Painkillers bypass the skill adjustment and are kept as a separate counter.
            if (incoming.kind() == ConsumableEffect.Kind.PAINKILLER) {
                applyPainkiller(player, incoming);
                continue;
            }
            ConsumableEffect effect = adjust(player, incoming);
            if (effect == null) continue; // resisted
            // A new dose replaces the old entry, even a longer one, so timers reset rather than
            // stack. Within one call, the later effect in the list wins.
            active.removeIf(existing -> sameEffect(existing, effect));
            active.add(effect);
        }
        // Skipped painkillers and resisted effects leave the list unchanged, but it is still
        // written back.
        player.setData(ModAttachments.CONSUMABLE_EFFECTS.get(), List.copyOf(active));
        // Synced once after the whole batch. It sends 0 when no tremor is past its delay.
        syncTremor(player, active);
    }

    /** Converts a painkiller into the remaining-ticks counter, skill-scaled, keeping the longer one. */
    private static void applyPainkiller(ServerPlayer player, ConsumableEffect effect) {
        // Example: a 30 s painkiller is 600 ticks; a multiplier of 1.5 gives 900.
        int ticks = Math.round(effect.durationTicks()
                * SkillEffects.painkillerDurationMultiplier(player));
        int current = player.getData(ModAttachments.PAINKILLER_TICKS.get());
        // Doses never add up, and a shorter dose never cuts the remaining time.
        if (ticks <= current) return; // the current, longer effect survives
        player.setData(ModAttachments.PAINKILLER_TICKS.get(), ticks);
        PacketDistributor.sendToPlayer(player, new SyncPainkillerPacket(ticks));
    }

    /** Pushes the current tremor duration (0 when off) to the player's client. */
    private static void syncTremor(ServerPlayer player, List<ConsumableEffect> active) {
        int ticks = 0;
        for (ConsumableEffect e : active) {
            // Delayed tremors are ignored. The client gets the longest remaining duration among
            // active ones.
            if (e.kind() == ConsumableEffect.Kind.HANDS_TREMOR && e.delayTicks() <= 0) {
                ticks = Math.max(ticks, e.durationTicks());
            }
        }
        PacketDistributor.sendToPlayer(player, new SyncTremorPacket(ticks));
    }

    /** Scales positive effects; negative ones may be resisted by elite immunity, otherwise scaled. */
    private static ConsumableEffect adjust(ServerPlayer player, ConsumableEffect incoming) {
        // Zero magnitude takes this branch and stays zero. Positive effects keep their delay and
        // duration unscaled.
        if (!incoming.isNegative()) {
            float adjustedMagnitude = incoming.magnitude()
                    * SkillEffects.positiveConsumableEffectMultiplier(player);
            return new ConsumableEffect(incoming.kind(), incoming.skill(), adjustedMagnitude,
                    incoming.delayTicks(), incoming.durationTicks());
        }
        // On a 90% roll the effect is dropped before replacement, so an existing entry of the same
        // kind survives.
        if (SkillEffects.hasEliteImmunity(player)
                && player.getRandom().nextFloat() < ELITE_IMMUNITY_IGNORE_CHANCE) {
            return null;
        }
        float magnitude = incoming.magnitude()
                * SkillEffects.negativeConsumableEffectMultiplier(player);
        // Example: 200 ticks × 0.75 = 150. The max(0, …) keeps it non-negative; a 0-duration entry
        // is discarded once its delay ends.
        int duration = Math.round(incoming.durationTicks()
                * SkillEffects.negativeConsumableDurationMultiplier(player));
        return new ConsumableEffect(incoming.kind(), incoming.skill(), magnitude,
                incoming.delayTicks(), Math.max(0, duration));
    }

    /**
     * Skill is compared by identity. Null equals null, so non-skill kinds hold at most one entry
     * each.
     */
    private static boolean sameEffect(ConsumableEffect a, ConsumableEffect b) {
        return a.kind() == b.kind() && a.skill() == b.skill();
    }

    /**
     * Advances every active effect one tick; energy/hydration deltas are added
     * to the player's vitals (clamped to 0–100) and health deltas go to a body part.
     * Returns true when energy or hydration changed.
     */
    public static boolean tick(ServerPlayer player) {
        List<ConsumableEffect> active = player.getData(ModAttachments.CONSUMABLE_EFFECTS.get());
        if (active.isEmpty()) return false;
        List<ConsumableEffect> next = new ArrayList<>(active.size());
        float energyDelta = 0f, hydrationDelta = 0f, healthDelta = 0f;
        boolean tremorWas = false, tremorNow = false;
        for (ConsumableEffect effect : active) {
            // A tremor counts as "on" only once its delay has elapsed and it has duration left.
            if (effect.kind() == ConsumableEffect.Kind.HANDS_TREMOR && effect.delayTicks() <= 0
                    && effect.durationTicks() > 0) {
                tremorWas = true; // was actively shaking going into this tick
            }
            if (effect.delayTicks() > 0) {
                // An effect with delay N does nothing for N ticks and starts acting on the tick
                // after its delay reaches 0.
                next.add(effect.withTicks(effect.delayTicks() - 1, effect.durationTicks()));
                if (effect.kind() == ConsumableEffect.Kind.HANDS_TREMOR && effect.delayTicks() == 1
                        && effect.durationTicks() > 0) tremorNow = true;
                continue; // still waiting for the effect to begin
            }
            // Drops entries that reached 0 duration without acting, such as a negative effect
            // scaled to 0.
            if (effect.durationTicks() <= 0) continue; // finished: drop it
            // Per-second rates apply a twentieth each tick.
            switch (effect.kind()) {
                // Example: 2 per second adds 0.1 per tick, so 200 ticks add 20 in total.
                case ENERGY_PER_SECOND -> energyDelta += effect.magnitude() / 20f;
                case HYDRATION_PER_SECOND -> hydrationDelta += effect.magnitude() / 20f;
                case HEALTH_PER_SECOND -> healthDelta += effect.magnitude() / 20f;
                // Painkiller, skill-level and tremor entries add no per-tick delta but still count
                // down. Skill levels are read through skillLevelDelta.
                default -> {
                }
            }
            int remaining = effect.durationTicks() - 1;
            // Duration N gives N acting ticks; the entry is dropped on its last one.
            if (remaining > 0) {
                next.add(effect.withTicks(0, remaining));
                if (effect.kind() == ConsumableEffect.Kind.HANDS_TREMOR) tremorNow = true;
            }
        }
        // Every tick moves at least one countdown, so the list is always written back.
        player.setData(ModAttachments.CONSUMABLE_EFFECTS.get(), List.copyOf(next));
        // When the last tremor ends, next no longer holds it, so 0 is sent.
        if (tremorWas != tremorNow) syncTremor(player, next); // tremor just turned on/off
        // The tick's summed health share goes to one body part, not spread across them.
        if (healthDelta != 0f) applyHealth(player, healthDelta);
        boolean dirty = false;
        if (energyDelta != 0f) {
            float energy = player.getData(ModAttachments.ENERGY);
            float updated = clampVital(energy + energyDelta);
            // The clamp can absorb the whole delta, for example a positive delta at 100. Then
            // nothing is written and dirty stays false.
            if (updated != energy) {
                player.setData(ModAttachments.ENERGY, updated);
                dirty = true;
            }
        }
        if (hydrationDelta != 0f) {
            float hydration = player.getData(ModAttachments.HYDRATION);
            float updated = clampVital(hydration + hydrationDelta);
            if (updated != hydration) {
                player.setData(ModAttachments.HYDRATION, updated);
                dirty = true;
            }
        }
        return dirty;
    }

    /**
     * Applies the amount to the living, not-full body part with the lowest
     * health fraction. No-op when no part is both alive and injured.
     */
    private static void applyHealth(ServerPlayer player, float amount) {
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        BodyPart target = null;
        // Starting at 1 with a strict less-than excludes full parts. On ties, the part earliest in
        // BodyPart order wins.
        float bestFraction = 1f;
        for (BodyPart p : BodyPart.values()) {
            float max = data.getMax(p);
            // Skips parts with no maximum, which also avoids dividing by zero.
            if (max <= 0) continue;
            float current = data.get(p);
            if (current <= 0 || current >= max) continue;
            float fraction = current / max;
            if (fraction < bestFraction) {
                bestFraction = fraction;
                target = p;
            }
        }
        if (target == null) return; // no living, injured body part
        // This method adds the amount to that single part and does no clamping itself.
        data.set(target, data.get(target) + amount);
        player.setData(ModAttachments.BODY_PARTS, data);
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
    }

    private static float clampVital(float value) {
        return Math.min(100f, Math.max(0f, value));
    }

    /**
     * Summed active {@link ConsumableEffect.Kind#SKILL_LEVEL} magnitudes for one
     * {@link Skill}. Effects still waiting out their delay don't apply yet.
     */
    public static int skillLevelDelta(ServerPlayer player, Skill skill) {
        List<ConsumableEffect> active = player.getData(ModAttachments.CONSUMABLE_EFFECTS.get());
        if (active.isEmpty()) return 0;
        int delta = 0;
        for (ConsumableEffect effect : active) {
            if (effect.kind() == ConsumableEffect.Kind.SKILL_LEVEL
                    && effect.skill() == skill
                    && effect.delayTicks() <= 0
                    && effect.durationTicks() > 0) {
                // Each entry is rounded before summing. With a 1.3 multiplier, 1 level becomes 1.3
                // and rounds to 1, while 2 becomes 2.6 and rounds to 3.
                delta += Math.round(effect.magnitude());
            }
        }
        return delta;
    }
}
