package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.consumable.ConsumableEffects;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.medical.Contusion;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.vitals.SyncVitalsPacket;
import syvilor.reputation.ReputationData;
import syvilor.skill.SkillEffects;
import syvilor.util.SpeedModifierUtil;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Replaces vanilla hunger and healing with energy, hydration and per-body-part HP, plus timers for
 * several consumable buffs.
 */
@EventBusSubscriber(modid = "syvilor")
public class VitalsHandler {

    private static final int DRAIN_INTERVAL_TICKS = 600; // every 30 seconds

    // Continuous energy drain from open wounds (fraction of 100-point pool per tick)
    private static final float LIGHT_BLEED_ENERGY_PER_TICK = 0.004166667f; // ~5 pts/min
    /**
     * Both rates add up when light and heavy bleeds are present together. At 20 ticks per second
     * that is 5 + 6 = 11 points per minute.
     */
    private static final float HEAVY_BLEED_ENERGY_PER_TICK = 0.005f; // ~6 pts/min

    // Extra energy and hydration drained per 30-second tick while the stomach part is at 0 HP
    private static final float STOMACH_DESTROYED_DRAIN = 4.0f;

    /** Cancel all healing for players. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHeal(LivingHealEvent event) {
        // Only server players are affected. Their health is derived from body-part HP in
        // drainAllBodyParts.
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Pins the vanilla food bar every tick so that energy and hydration act as the only hunger
        // meters.
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(5.0F);

        // Tick Golden Star buff
        boolean vitalsDirty = tickGoldenStarBuff(player);
        // Tick Augmentin buff countdown (delayed activation + duration)
        vitalsDirty |= tickAugmentinBuff(player);
        // Tick any timed consumable effect
        vitalsDirty |= ConsumableEffects.tick(player);
        // Enforce Poison Force vulnerability (checks every second)
        tickPoisonImmunity(player);

        // Skip all vitals processing while the player is in the safe zone
        if (!player.level().dimension().equals(SAFE_ZONE_KEY)) {
            // Bleed drain is applied every tick, not only on the 30-second interval.
            BodyPartHpData bleedBodyData = player.getData(ModAttachments.BODY_PARTS);

            float bleedEnergyDrain = 0f;
            if (bleedBodyData.getLightBleedMask() != 0) bleedEnergyDrain += LIGHT_BLEED_ENERGY_PER_TICK;
            if (bleedBodyData.getHeavyBleedMask() != 0) bleedEnergyDrain += HEAVY_BLEED_ENERGY_PER_TICK;
            if (bleedEnergyDrain > 0f) {
                float bleedEnergy = Math.max(0f, player.getData(ModAttachments.ENERGY) - bleedEnergyDrain);
                player.setData(ModAttachments.ENERGY, bleedEnergy);
                vitalsDirty = true;
            }

            long tick = player.level().getGameTime();
            // World game time is shared, so every player drains on the same tick. Other ticks send
            // a sync only when something changed the meters.
            if (tick % DRAIN_INTERVAL_TICKS != 0) {
                // Still push a vitals sync when something changed the meters this tick
                if (vitalsDirty) {
                    float energyValue = player.getData(ModAttachments.ENERGY);
                    float hydrationValue = player.getData(ModAttachments.HYDRATION);
                    PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(energyValue, hydrationValue));
                }
                return;
            }

            float energy = player.getData(ModAttachments.ENERGY);
            float hydration = player.getData(ModAttachments.HYDRATION);

            // The "multiplier" values are subtracted directly as the amount drained per 30-second
            // interval.
            energy = Math.max(0f, energy - SkillEffects.energyDrainMultiplier(player));
            hydration = Math.max(0f, hydration - SkillEffects.hydrationDrainMultiplier(player));

            player.setData(ModAttachments.ENERGY, energy);
            player.setData(ModAttachments.HYDRATION, hydration);

            // If the stomach body part has no HP left, it drains additional energy and hydration
            BodyPartHpData vitalsBodyData = player.getData(ModAttachments.BODY_PARTS);
            // This runs after the base drain, so a destroyed stomach costs the base amount plus 4
            // of each meter per interval.
            if (vitalsBodyData.get(BodyPart.STOMACH) <= 0f) {
                energy = Math.max(0f, energy - STOMACH_DESTROYED_DRAIN);
                hydration = Math.max(0f, hydration - STOMACH_DESTROYED_DRAIN);
                player.setData(ModAttachments.ENERGY, energy);
                player.setData(ModAttachments.HYDRATION, hydration);
            }

            // Receives the values after the stomach drain, so the empty-meter checks see the final
            // numbers.
            applyEffects(player, energy, hydration);
            PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(energy, hydration));
            return;
        }

        // In safe zone: slowly restore vitals while meter values are below 100
        restoreVitals(player);
        if (vitalsDirty) {
            PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(
                    player.getData(ModAttachments.ENERGY), player.getData(ModAttachments.HYDRATION)));
        }
    }

    /**
     * Ticks the Golden Star pre-buff delay and active-buff timers.
     * While the buff is active, energy and hydration are restored every tick.
     *
     * @return {@code true} when the active buff changed the meters this tick.
     */
    private static boolean tickGoldenStarBuff(ServerPlayer player) {
        boolean changed = false;

        // Phase 1 — pre-buff delay countdown; fires confusion + contusion when it runs out
        int delay = player.getData(ModAttachments.GOLDENSTAR_BUFF_DELAY);
        // The delay and active phases exclude each other, so the buff does not count down while a
        // delay is pending. It starts on the tick after the delay ends and lasts 100 ticks × 0.05
        // = +5 energy and +5 hydration.
        if (delay > 0) {
            player.setData(ModAttachments.GOLDENSTAR_BUFF_DELAY, delay - 1);
            if (delay == 1) {
                player.setData(ModAttachments.GOLDENSTAR_BUFF_TICKS, 100); // 5 seconds
                player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.CONFUSION, 100, 0, false, false));
                Contusion.apply(player, 100);
            }
        } else {
            // Phase 2 — active buff countdown
            int buffTicks = player.getData(ModAttachments.GOLDENSTAR_BUFF_TICKS);
            if (buffTicks > 0) {
                player.setData(ModAttachments.GOLDENSTAR_BUFF_TICKS, buffTicks - 1);
                changed = true;

                // +1 energy/s and +1 hydration/s (0.05 per tick)
                float energy = player.getData(ModAttachments.ENERGY);
                energy = Math.min(100f, energy + 0.05f);
                player.setData(ModAttachments.ENERGY, energy);

                float hydration = player.getData(ModAttachments.HYDRATION);
                hydration = Math.min(100f, hydration + 0.05f);
                player.setData(ModAttachments.HYDRATION, hydration);
            }
        }

        return changed;
    }

    /**
     * Ticks the Augmentin-Quilax active-buff timer.
     *
     * @return always {@code false}; the buff does not change the vitals meters.
     */
    private static boolean tickAugmentinBuff(ServerPlayer player) {
        // Same delay-then-active pattern as Golden Star. The active phase lasts 6000 ticks and
        // starts on the tick after the delay reaches 0.
        int delay = player.getData(ModAttachments.AUGMENTIN_BUFF_DELAY);
        if (delay > 0) {
            player.setData(ModAttachments.AUGMENTIN_BUFF_DELAY, delay - 1);
            if (delay == 1) {
                player.setData(ModAttachments.AUGMENTIN_BUFF_TICKS, 6000); // 300s active
                return false;
            }
            return false;
        }
        int buffTicks = player.getData(ModAttachments.AUGMENTIN_BUFF_TICKS);
        if (buffTicks <= 0) return false;
        player.setData(ModAttachments.AUGMENTIN_BUFF_TICKS, buffTicks - 1);
        return false;
    }

    /**
     * Enforces Poison Force skill vulnerability:
     * every 20 ticks (1 second) an active POISON effect is shortened according to the skill
     * multiplier; elite immunity has a 90% chance to remove it outright.
     */
    private static void tickPoisonImmunity(ServerPlayer player) {
        // Uses the player's own tickCount, not world game time, so players are checked on
        // different ticks.
        if (player.tickCount % 20 != 0) return;
        if (!player.hasEffect(MobEffects.POISON)) return;
        MobEffectInstance poison = player.getEffect(MobEffects.POISON);
        if (poison == null) return;

        // The 90% roll is made again on each one-second check while the poison lasts.
        if (SkillEffects.hasEliteImmunity(player) && player.getRandom().nextFloat() < 0.90f) {
            player.removeEffect(MobEffects.POISON);
            return;
        }

        float multiplier = SkillEffects.poisonForceMultiplier(player);
        // For example, a multiplier of 0.75 gives round(0.25 × 20) = 5 extra ticks removed per
        // second. A multiplier of 1 or more removes nothing.
        int extraReduction = Math.round((1f - multiplier) * 20f);
        if (extraReduction <= 0) return;

        int duration = poison.getDuration() - extraReduction;
        if (duration <= 0) {
            player.removeEffect(MobEffects.POISON);
        } else {
            player.removeEffect(MobEffects.POISON);
            player.addEffect(new MobEffectInstance(MobEffects.POISON, duration, poison.getAmplifier(),
                    poison.isAmbient(), poison.isVisible(), poison.showIcon()));
        }
    }

    // ── Safe-zone vitals restoration ────────────────────────────────────────

    private static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone"));

    /**
     * Gradually restores energy and hydration to 100 for a player standing in the safe zone.
     * Both meters rise by 1 unit at the normal drain interval,
     * so a player starting from 0 reaches full vitals in 50 minutes.
     */
    private static void restoreVitals(ServerPlayer player) {
        // Adds +1 per 600 ticks, so going from 0 to 100 takes 100 intervals × 30 s = 50 minutes.
        long tick = player.level().getGameTime();
        if (tick % DRAIN_INTERVAL_TICKS != 0) return;

        float energy     = player.getData(ModAttachments.ENERGY);
        float hydration  = player.getData(ModAttachments.HYDRATION);
        boolean changed  = false;

        if (energy < 100f) {
            energy = Math.min(100f, energy + 1f);
            player.setData(ModAttachments.ENERGY, energy);
            changed = true;
        }
        if (hydration < 100f) {
            hydration = Math.min(100f, hydration + 1f);
            player.setData(ModAttachments.HYDRATION, hydration);
            changed = true;
        }
        if (changed) {
            PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(energy, hydration));
        }
    }

    /** Thread-safe sets tracking exhaustion/dehydration transitions (in-memory, not persisted). */
    private static final java.util.Set<java.util.UUID> EXHAUSTED =
            java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.Set<java.util.UUID> DEHYDRATED =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static void applyEffects(ServerPlayer player, float energy, float hydration) {
        boolean energyEmpty = energy <= 0f;
        boolean hydrationEmpty = hydration <= 0f;

        // Track exhaustion/dehydration stats on the 30-second drain tick
        recordEmptyMeter(player, EXHAUSTED, energyEmpty, "exhaustions");
        recordEmptyMeter(player, DEHYDRATED, hydrationEmpty, "dehydrations");

        // When energy or hydration hits 0, drain all body parts by 1 HP per empty meter.
        // Accumulates over successive ticks and triggers death when totalHp() reaches 0.
        if ((energyEmpty || hydrationEmpty) && !SkillEffects.hasEliteMetabolism(player)) {
            // With both meters empty, every part loses 2 HP per 30-second interval.
            float drainPerPart = (energyEmpty ? 1f : 0f) + (hydrationEmpty ? 1f : 0f);
            drainAllBodyParts(player, drainPerPart);
        }

        // The low-meter penalties apply only between 0 and 20. The 620-tick weakness outlasts the
        // 600-tick interval, so it does not lapse between checks.
        if (!energyEmpty && energy < 20f) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 620, 0, false, false));
            SpeedModifierUtil.set(player, SpeedModifierUtil.ENERGY_LOW, -0.2);
        } else {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.ENERGY_LOW);
        }

        if (!hydrationEmpty && hydration < 20f) {
            SpeedModifierUtil.set(player, SpeedModifierUtil.HYDRATION_LOW, -0.2);
        } else {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.HYDRATION_LOW);
        }
    }

    /**
     * Reduces every body part HP by {@code drainPerPart}, floors the result at 0,
     * then checks if totalHp() == 0 to trigger death.
     */
    private static void drainAllBodyParts(ServerPlayer player, float drainPerPart) {
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        for (BodyPart part : BodyPart.values()) {
            data.set(part, Math.max(0f, data.get(part) - drainPerPart));
        }
        player.setData(ModAttachments.BODY_PARTS, data);
        // Scale vanilla health to the THORAX HP fraction
        float thorax = data.get(BodyPart.THORAX);
        // Floored at 0.5 so that thorax loss alone cannot kill. Example: thorax at half its max
        // with 20 max health gives 10.
        float vanillaHp = Math.max(0.5f, thorax / BodyPart.THORAX.maxHp * player.getMaxHealth());
        player.setHealth(vanillaHp);
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
        // Kill the player once every body part is at 0 HP
        if (data.totalHp() <= 0f) {
            // Float.MAX_VALUE makes sure the starve damage is lethal once total HP reaches 0.
            player.hurt(player.damageSources().starve(), Float.MAX_VALUE);
        }
    }

    private static void recordEmptyMeter(ServerPlayer player, java.util.Set<java.util.UUID> counted,
                                         boolean empty, String key) {
        var id = player.getUUID();
        if (!empty) {
            counted.remove(id);
            return;
        }
        // add returns false when the ID is already present, meaning this spell was already
        // counted.
        if (!counted.add(id)) return;
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // With no reputation data the stat is skipped, but the ID stays in the set, so this spell
        // is never retried.
        if (rep == null) return;
        rep.addStat(key, 1L);
        SyncPlayerStatsPayload.send(player);
    }
}
