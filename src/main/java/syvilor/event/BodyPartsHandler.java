/*
 * Replaces vanilla health for players with per-body-part HP, and sends scav damage to the scav's
 * own body-part methods. Incoming vanilla damage is set to zero and then applied to the parts. A
 * fall past the safe height breaks or blackens legs, scaled by carried weight. Other hits are
 * resolved to a hitbox, then go through overflow, bleed and fracture rolls. Gun and melee hits
 * from weapon code enter through the applyGunDamage overload chain, which adds armor reduction,
 * ricochet fragments, stamina drain and reputation stats. After each change the data is written
 * back with setData, vanilla health is set to the thorax's share of max health, and a sync packet
 * goes to the client. A per-server-tick loop drives bleeding, fresh wounds, elite regeneration,
 * painkiller and contusion countdowns, poisoning and pain blur. Kills are issued through
 * player.hurt while APPLYING_KILL is set, so the nested damage event passes through untouched.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.F1GrenadeProjectile;
import syvilor.entity.F1ShrapnelProjectile;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.medical.Contusion;
import syvilor.medical.FractureChance;
import syvilor.medical.FreshWound;
import syvilor.medical.HitboxResolver;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stamina.SyncArmStaminaPacket;
import syvilor.network.stamina.SyncStaminaPacket;
import syvilor.network.vitals.SyncPainkillerPacket;
import syvilor.particle.ModParticles;
import syvilor.reputation.StatKeys;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.util.ArmorUtil;
import syvilor.util.SpeedModifierUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "syvilor")
public class BodyPartsHandler {

    /** Расход стамины на единицу урона от попадания. */
    private static final float GUN_HIT_STAMINA_DRAIN_PER_DAMAGE = 0.35F;
    /** Удар по руке — дополнительный расход стамины рук на единицу урона. */
    private static final float ARM_HIT_STAMINA_DRAIN_PER_DAMAGE = 0.75F;
    /** Минимум за факт попадания даже при слабом уроне. */
    private static final float MIN_GUN_HIT_STAMINA_DRAIN = 2.0F;
    /**
     * Floor for arm stamina drain. At 0.75 per damage, any hit under about 5.33 damage drains
     * exactly 4.
     */
    private static final float MIN_ARM_HIT_STAMINA_DRAIN = 4.0F;

    /** Минимальный интервал между звуками попадания на игрока (в тиках). */
    private static final long HURT_SOUND_COOLDOWN_TICKS = 8L;
    /**
     * Holds the game time of the last hurt sound for each player UUID. playGunHurtSound compares
     * against it to enforce the cooldown.
     */
    private static final java.util.Map<java.util.UUID, Long> LAST_HURT_SOUND_TICK = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Re-entrancy guard, true only while this class runs its own killing hurt() call. While it is
     * set, onDamage returns early so the Float.MAX_VALUE kill reaches vanilla, applyGunDamage
     * returns 0, and the bleed and poison ticks are skipped. The flag is per thread, so a set flag
     * on one thread does not affect another.
     */
    private static final ThreadLocal<Boolean> APPLYING_KILL =
            ThreadLocal.withInitial(() -> false);

    /** Часть тела, по которой прошёл последний урон. */
    public static BodyPart lastHitBodyPart = BodyPart.THORAX;

    /** UUID жертвы → кто последний ударил. */
    private static final java.util.Map<java.util.UUID, net.minecraft.world.entity.LivingEntity> LAST_ATTACKERS =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Recording a living attacker also clears the grenade flag. That is why callers set the
     * grenade flag after the attacker, never before. Passing null drops only the attacker entry
     * and leaves any grenade flag in place.
     */
    public static void setLastAttacker(java.util.UUID victimUuid, @org.jetbrains.annotations.Nullable net.minecraft.world.entity.LivingEntity attacker) {
        if (attacker != null) { LAST_ATTACKERS.put(victimUuid, attacker); LAST_HIT_GRENADE.remove(victimUuid); }
        else LAST_ATTACKERS.remove(victimUuid);
    }

    /**
     * Returns null when no attacker has been recorded for the victim or it was removed.
     */
    @org.jetbrains.annotations.Nullable
    public static net.minecraft.world.entity.LivingEntity getLastAttacker(java.util.UUID victimUuid) {
        return LAST_ATTACKERS.get(victimUuid);
    }

    /**
     * Clears both the attacker entry and the grenade flag for one victim.
     */
    public static void removeLastAttacker(java.util.UUID victimUuid) { LAST_ATTACKERS.remove(victimUuid); LAST_HIT_GRENADE.remove(victimUuid); }

    /**
     * Empties both victim maps for every entity at once.
     */
    public static void clearAllLastAttackers() { LAST_ATTACKERS.clear(); LAST_HIT_GRENADE.clear(); }

    /**
     * Used as a set: only true is ever stored, and isLastHitByGrenade tests presence, not the
     * value.
     */
    private static final Map<UUID, Boolean> LAST_HIT_GRENADE = new ConcurrentHashMap<>();

    /**
     * Passing false removes the entry instead of storing false, so the map holds only grenade-hit
     * victims.
     */
    public static void setLastHitByGrenade(UUID victimUuid, boolean grenade) {
        if (grenade) LAST_HIT_GRENADE.put(victimUuid, true);
        else LAST_HIT_GRENADE.remove(victimUuid);
    }

    /**
     * Presence in the map means the most recent recorded hit came from a grenade or its shrapnel.
     */
    public static boolean isLastHitByGrenade(UUID victimUuid) {
        return LAST_HIT_GRENADE.containsKey(victimUuid);
    }

    /**
     * Both the direct and the causing entity are checked. A hit counts as a grenade hit whether
     * the projectile is the direct damager or is named as the cause.
     */
    private static boolean isGrenadeSource(net.minecraft.world.damagesource.DamageSource source) {
        net.minecraft.world.entity.Entity direct = source.getDirectEntity();
        net.minecraft.world.entity.Entity causing = source.getEntity();
        return direct instanceof F1GrenadeProjectile || direct instanceof F1ShrapnelProjectile
                || causing instanceof F1GrenadeProjectile || causing instanceof F1ShrapnelProjectile;
    }

    /**
     * These tick counters are global, not per player. They advance once per server tick in
     * onServerTick, so every player reaches the pain, bleed and fresh-wound intervals on the same
     * tick.
     */
    private static int painTickCounter = 0;
    private static final int PAIN_SOUND_INTERVAL = 200; // каждые 10 секунд
    /**
     * Light bleeding ticks every 120 server ticks (6 s at 20 TPS).
     */
    private static int lightBleedTickCounter = 0;
    /**
     * Heavy bleeding ticks every 80 server ticks (4 s at 20 TPS).
     */
    private static int heavyBleedTickCounter = 0;
    /**
     * Every 40 ticks a sprinting player rolls the fresh-wound strain check.
     */
    private static int freshWoundTickCounter = 0;
    /**
     * Counts how many ticks a player with the elite vitality skill has had at least one light
     * bleed. It resets when the bleed stops or the skill is lost.
     */
    private static final java.util.Map<UUID, Integer> ELITE_LIGHT_BLEED_TICKS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Same counter for heavy bleeds. tickEliteVitality clears heavy bleeds once it reaches 600.
     */
    private static final java.util.Map<UUID, Integer> ELITE_HEAVY_BLEED_TICKS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Compared against the raw fall distance before weight scaling. A fall below 4 returns from
     * onDamage with no body-part damage at all, because the vanilla amount was already zeroed.
     */
    private static final float FALL_SAFE_BODY_PART_THRESHOLD = 4.0F;
    // Порог эффективной высоты падения для перелома ноги.
    private static final float FRACTURE_THRESHOLD = 4.0F;
    // При падении >= 5: одна нога чернеет и ломается.
    // При эффективной высоте >= 10: обе ноги чернеют.
    private static final float BLACK_THRESHOLD = 5.0F;

    // При падении с высоты >= FRACTURE_THRESHOLD HP ноги ограничивается этой долей от макс. HP
    // вместо прямого обнуления.
    private static final float FRACTURE_HP_FRACTION = 0.15f;
    // Вес снаряжения (в граммах), удваивающий эффективную высоту падения.
    private static final float WEIGHT_SCALE_GRAMS = 30000.0F;

    // ========== Урон ==========

    private static void spawnBloodParticles(net.minecraft.world.entity.LivingEntity entity, float damage) {
        // Particles and sounds are sent only from the server side, where ServerLevel exists.
        if (!(entity.level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;
        // Particle count is 3 + round(1.5 * damage), capped at 20. For example, 4 damage gives 9
        // particles, and 12 damage gives 21, capped to 20.
        int count = Math.min(20, 3 + Math.round(damage * 1.5f));
        serverLevel.sendParticles(ModParticles.BLOOD.get(),
            entity.getX(), entity.getY() + entity.getBbHeight() * 0.6,
            entity.getZ(), count, 0.25, 0.25, 0.25, 0.05);
        // Всплеск крови: громкость зависит от урона, слышно в радиусе 24
        float volume = Math.min(1.0f, 0.5f + damage * 0.05f);
        // Volume is 0.5 + 0.05 per damage, reaching 1.0 at 10 damage. Pitch varies randomly
        // between 0.9 and 1.2.
        syvilor.sounds.PositionalAudio.playPositional(serverLevel, entity.position(),
            syvilor.sounds.ModSounds.BLOOD_SPLATTER.get(),
            net.minecraft.sounds.SoundSource.PLAYERS, null, volume,
            0.9f + entity.getRandom().nextFloat() * 0.3f, 24.0);
    }

    /** След кровотечения: капли крови и декаль для игроков в радиусе 40 блоков. */
    public static void spawnBleedTrailParticles(net.minecraft.world.entity.LivingEntity entity, boolean heavy) {
        // Server-side only, like spawnBloodParticles.
        if (!(entity.level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;
        // Heavy bleeding drops twice as many particles per trail tick.
        int count = heavy ? 4 : 2;
        serverLevel.sendParticles(ModParticles.BLOOD.get(),
            entity.getX(), entity.getY() + 0.15, entity.getZ(),
            count, 0.15, 0.05, 0.15, 0.01);
        // One decal payload is built at the entity's feet and sent to every nearby player.
        syvilor.network.medical.BloodDecalPayload decal =
            new syvilor.network.medical.BloodDecalPayload(entity.getX(), entity.getY(), entity.getZ());
        // 1600 is 40 squared, so only players within 40 blocks in the same level get the decal
        // packet.
        for (net.minecraft.server.level.ServerPlayer nearby : serverLevel.getPlayers(p -> p.distanceToSqr(entity) < 1600)) {
            PacketDistributor.sendToPlayer(nearby, decal);
        }
    }

    /**
     * Player and mob attacks count as melee. Projectiles, explosions and every other damage type
     * do not.
     */
    private static boolean isMeleeSource(net.minecraft.world.damagesource.DamageSource source) {
        return source.is(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK) ||
               source.is(net.minecraft.world.damagesource.DamageTypes.MOB_ATTACK) ||
               source.is(net.minecraft.world.damagesource.DamageTypes.MOB_ATTACK_NO_AGGRO);
    }

    /**
     * Handles incoming damage for players and scavs. Players follow one of three paths: the kill
     * guard, the fall-damage leg logic, or hitbox damage with bleed and fracture rolls. Each path
     * writes the data back and syncs the client.
     */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Scavs are routed away before any player checks and never reach the player body-part
        // model.
        if (event.getEntity() instanceof ScavEntity scav) {
            onScavDamage(scav, event);
            return;
        }

        // Living entities that are neither players nor scavs keep their vanilla damage untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The genericKill hurt() calls below re-enter this handler. Returning here leaves their
        // Float.MAX_VALUE amount intact so the player actually dies.
        if (APPLYING_KILL.get()) return;

        float damage = event.getAmount();
        // Zero or negative amounts leave the event as it is, with no blood or attacker tracking.
        if (damage <= 0) return;

        // Vanilla damage is cancelled. All harm is expressed through body-part HP and the
        // setHealth call further down.
        event.setAmount(0);

        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);

        // If the head or thorax is already at zero, any further hit finishes the player instead of
        // adding more damage.
        if (data.get(BodyPart.HEAD) <= 0 || data.get(BodyPart.THORAX) <= 0) {
            APPLYING_KILL.set(true);
            try {
                player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
            } finally {
                // Clearing the flag in finally means an exception in hurt() cannot leave it set,
                // which would otherwise block all later damage on this thread.
                APPLYING_KILL.set(false);
            }
            return;
        }

        // Запомнить атакующего и признак попадания гранатой
        var attackerEntity = event.getSource().getEntity();
        // Falls back to the direct entity when the causing entity is missing or not living.
        if (!(attackerEntity instanceof LivingEntity)) attackerEntity = event.getSource().getDirectEntity();
        // Recording the attacker clears the grenade flag, so the grenade flag is set on the next
        // line, after it.
        if (attackerEntity instanceof LivingEntity sourceAttacker) setLastAttacker(player.getUUID(), sourceAttacker);
        setLastHitByGrenade(player.getUUID(), isGrenadeSource(event.getSource()));

        // Blood is spawned before the fall check, so even falls below the safe height show blood.
        spawnBloodParticles(player, damage);

        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.FALL)) {
            // When fallDistance has already been reset to zero, the height is estimated as damage
            // + 3, reversing vanilla's distance-minus-three fall damage.
            float fallDist = player.fallDistance > 0 ? player.fallDistance : damage + 3f;
            // A raw fall under 4 applies no body-part damage at all.
            if (fallDist < FALL_SAFE_BODY_PART_THRESHOLD) return;

            // Total equipment weight in grams raises the effective fall height. See
            // WEIGHT_SCALE_GRAMS.
            syvilor.character.CharacterData character = player.getData(syvilor.attachments.ModAttachments.CHARACTER.get());
            int totalWeight = syvilor.inventory.grid.WeightCalculator.calculateTotalGrams(character, player.registryAccess());
            float weightMultiplier = 1f + (totalWeight / WEIGHT_SCALE_GRAMS);
            float effectiveFallDist = fallDist * weightMultiplier;

            // The black branch needs both the raw and the effective height to be at least 5.
            if (fallDist >= BLACK_THRESHOLD && effectiveFallDist >= BLACK_THRESHOLD) {
                // A random leg is zeroed and fractured. The other leg is zeroed too once the
                // effective height reaches 10.
                BodyPart darkLeg = player.level().getRandom().nextBoolean() ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
                lastHitBodyPart = darkLeg;
                BodyPart fracLeg = darkLeg == BodyPart.LEFT_LEG ? BodyPart.RIGHT_LEG : BodyPart.LEFT_LEG;
                boolean blackBoth = effectiveFallDist >= 10f;

                data.set(darkLeg, 0);
                data.setFractured(darkLeg, true);
                if (blackBoth) {
                    data.set(fracLeg, 0);
                    data.setFractured(fracLeg, true);
                }
                // Data is written back and synced, then leg speed penalties are applied. The
                // return skips hitbox damage, so other parts lose nothing from this fall.
                player.setData(ModAttachments.BODY_PARTS, data);
                PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
                applyLimbEffects(player, data);
                syvilor.sounds.PositionalAudio.playPositional((net.minecraft.server.level.ServerLevel) player.level(), player.position(), syvilor.sounds.ModSounds.LEG_BREAK.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, null, 1.0f, 0.9f + player.getRandom().nextFloat() * 0.2f, 40);
                return;
            }
            // The fracture branch caps one leg's HP instead of zeroing it. Math.min keeps a lower
            // existing value.
            if (effectiveFallDist >= FRACTURE_THRESHOLD) {
                BodyPart fracLeg = player.level().getRandom().nextBoolean() ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
                lastHitBodyPart = fracLeg;
                float fracHp = fracLeg.maxHp * FRACTURE_HP_FRACTION;
                data.set(fracLeg, Math.min(data.get(fracLeg), fracHp));
                data.setFractured(fracLeg, true);
                player.setData(ModAttachments.BODY_PARTS, data);
                PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
                applyLimbEffects(player, data);
                syvilor.sounds.PositionalAudio.playPositional((net.minecraft.server.level.ServerLevel) player.level(), player.position(), syvilor.sounds.ModSounds.LEG_BREAK.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, null, 0.7f, 1.1f + player.getRandom().nextFloat() * 0.2f, 40);
                // As with the black branch, the fall stops here and never reaches the hitbox path.
                return;
            }
        }

        // Часть тела определяется по хитбоксу.
        BodyPart targetPart = syvilor.medical.HitboxResolver.resolve(player, event.getSource());
        // lastHitBodyPart is a single static field, so it holds the last part hit across all
        // players.
        lastHitBodyPart = targetPart;

        // HP-урон (со скейлом части тела) с переносом излишка в другие части.
        syvilor.medical.DamageOverflow.apply(data, targetPart, targetPart.scaleIncomingDamage(damage));

        // Union of the light and heavy bleed masks taken before the roll, so
        // awardVitalityForDamageAndBleed can tell whether a new bleed started.
        int beforeBleedMask = data.getLightBleedMask() | data.getHeavyBleedMask();

        // Шанс кровотечения с учётом множителя навыка.
        float bleedingSkillMul = SkillEffects.bleedingChanceMultiplier(player);
        // The bleed roll uses the raw, unscaled damage with zero blunt bonuses, scaled by the
        // player's skill multiplier.
        syvilor.medical.BleedTable.maybeStartBleed(data, targetPart, damage, player.getRandom(), 0f, 0f, bleedingSkillMul);
        // Awards VITALITY XP for the damage, plus a bonus if the roll above opened a new bleed.
        awardVitalityForDamageAndBleed(player, damage, beforeBleedMask, data);

        // Перелом от взрыва или удара в ближнем бою.
        if (!data.isFractured(targetPart)) {
            // Only explosions and melee sources can fracture here. Other damage types never set a
            // fracture on this path.
            boolean fractured = false;
            if (event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION)) {
                // Explosion fractures apply the skill fracture multiplier; the melee roll below
                // takes none.
                fractured = syvilor.medical.FractureChance.rollExplosionFracture(targetPart, damage, player.getRandom(), SkillEffects.fractureChanceMultiplier(player));
            } else if (isMeleeSource(event.getSource())) {
                fractured = syvilor.medical.FractureChance.rollMeleeFracture(targetPart, damage, player.getRandom());
            }
            if (fractured) {
                data.setFractured(targetPart, true);
                // Leg fractures play LEG_BREAK. Arms and torso parts play BONE_BREAK.
                boolean isLimb = targetPart == BodyPart.LEFT_LEG || targetPart == BodyPart.RIGHT_LEG;
                syvilor.sounds.PositionalAudio.playPositional((net.minecraft.server.level.ServerLevel) player.level(), player.position(), (isLimb ? syvilor.sounds.ModSounds.LEG_BREAK : syvilor.sounds.ModSounds.BONE_BREAK).get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, null, 1.0f, 0.9f + player.getRandom().nextFloat() * 0.2f, 40);
            }
        }

        // Written back before health and sync are derived from it.
        player.setData(ModAttachments.BODY_PARTS, data);
        // Vanilla HP = доля HP грудной клетки от текущего maxHealth.
        float thoraxHp = data.get(BodyPart.THORAX);
        // Vanilla health is the thorax's share of max health, with a floor of 0.5. With a thorax
        // at half its max and max health 20, health becomes 10. The floor keeps vanilla from
        // killing the player; death comes only from the explicit kill calls.
        float vanillaHp = Math.max(0.5f, thoraxHp / BodyPart.THORAX.maxHp * player.getMaxHealth());
        player.setHealth(vanillaHp);
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));

        // Rechecked after the damage, because overflow or the direct hit may have emptied the head
        // or thorax.
        if (data.get(BodyPart.HEAD) <= 0 || data.get(BodyPart.THORAX) <= 0) {
            APPLYING_KILL.set(true);
            try {
                player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
            } finally {
                APPLYING_KILL.set(false);
            }
        }

        // Runs even after a kill so leg speed modifiers and arm weakness match the final data.
        applyLimbEffects(player, data);
    }

    /**
     * Scav damage goes to the scav's own body-part methods. Its own kill flag keeps its killing
     * damage from being redistributed.
     */
    private static void onScavDamage(ScavEntity scav, LivingIncomingDamageEvent event) {
        if (scav.isApplyingBodyPartKill()) return;

        float damage = event.getAmount();
        if (damage <= 0) return;

        // The vanilla amount is cleared so the scav loses HP only through applyBodyPartDamage.
        event.setAmount(0);
        spawnBloodParticles(scav, damage);

        // For scavs, fall damage always hits one random leg with the raw amount, with no height
        // threshold or weight scaling.
        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.FALL)) {
            BodyPart leg = scav.level().getRandom().nextBoolean() ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
            scav.applyBodyPartDamage(leg, damage);
            return;
        }

        BodyPart part = HitboxResolver.resolve(scav, event.getSource());
        net.minecraft.world.entity.Entity sourceEntity = event.getSource().getEntity();
        // The threat position comes from the causing entity and is null when there is none.
        net.minecraft.world.phys.Vec3 threatPosition = sourceEntity != null ? sourceEntity.position() : null;
        // Same living-attacker fallback as the player path: causing entity first, then the direct
        // entity.
        net.minecraft.world.entity.Entity attacker = event.getSource().getEntity();
        if (!(attacker instanceof net.minecraft.world.entity.LivingEntity)) {
            attacker = event.getSource().getDirectEntity();
        }
        net.minecraft.world.entity.LivingEntity livingAttacker = attacker instanceof net.minecraft.world.entity.LivingEntity l ? l : null;
        if (livingAttacker != null) setLastAttacker(scav.getUUID(), livingAttacker);
        setLastHitByGrenade(scav.getUUID(), isGrenadeSource(event.getSource()));
        // Melee uses the long overload with zero bonuses and a true flag. Every other source uses
        // the short overload.
        if (isMeleeSource(event.getSource())) {
            scav.applyBodyPartDamage(part, damage, threatPosition, livingAttacker, 0f, 0f, 0f, 0f, 0f, 0f, 0f, true);
            return;
        }
        scav.applyBodyPartDamage(part, damage, threatPosition, livingAttacker);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only server players are reset.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A new default BodyPartHpData replaces whatever the dead player had, including bleeds and
        // fractures.
        BodyPartHpData fresh = new BodyPartHpData();
        player.setData(ModAttachments.BODY_PARTS, fresh);
        // Vanilla health is restored to max so it matches the new data.
        player.setHealth(player.getMaxHealth());
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(fresh));
    }

    /** При входе заново отправляет клиенту состояние частей тела, обезболивающего,
     *  контузии, отравления и навыков. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Each attachment is pushed separately. The client keeps none of them from its previous
        // session.
        if (event.getEntity() instanceof ServerPlayer player) {
            BodyPartHpData d = player.getData(ModAttachments.BODY_PARTS);
            PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(d));
            PacketDistributor.sendToPlayer(player, new SyncPainkillerPacket(
                player.getData(ModAttachments.PAINKILLER_TICKS.get())));
            syvilor.medical.Contusion.sync(player);
            syvilor.medical.Poisoning.sync(player);
            syvilor.skill.SkillManager.sync(player);
        }
    }

    // ========== Свежие раны при прыжке ==========

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        // Only server-side players jumping with at least one fresh wound can tear it open.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        // No fresh wounds means nothing to roll, and nothing is written.
        if (data.getFreshWoundMask() == 0) return;
        // Шанс открыть кровотечение из свежей раны — 10%.
        if (!FreshWound.rollStrainBleed(data, player.getRandom(), 0.10f)) return;
        player.setData(ModAttachments.BODY_PARTS, data);
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
    }

    // ========== Тики состояний и кровотечение ==========

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Each counter advances once per server tick and resets when it reaches its interval. The
        // boolean marks the one tick in each cycle when that effect runs for every player.
        painTickCounter++;
        boolean playPain = painTickCounter >= PAIN_SOUND_INTERVAL;
        if (playPain) painTickCounter = 0;

        lightBleedTickCounter++;
        boolean shouldTickLight = lightBleedTickCounter >= 120;
        if (shouldTickLight) lightBleedTickCounter = 0;

        heavyBleedTickCounter++;
        boolean shouldTickHeavy = heavyBleedTickCounter >= 80;
        if (shouldTickHeavy) heavyBleedTickCounter = 0;

        freshWoundTickCounter++;
        boolean tickFreshWound = freshWoundTickCounter >= 40;
        if (tickFreshWound) freshWoundTickCounter = 0;

        // Everything below runs once per online player on every server tick.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
            // Elite vitality runs first, so bleeds it clears this tick are not ticked again below.
            boolean dataChanged = tickEliteVitality(player, data);

            // Fresh wounds age by one tick every server tick. The return value says whether
            // anything changed.
            boolean freshChanged = data.tickFreshWounds(1);
            // When sprinting, the 6% strain roll happens only on the 40-tick fresh-wound interval.
            if (tickFreshWound && player.isSprinting()) {
                // При беге свежая рана может открыться: 6% каждые 40 тиков.
                if (syvilor.medical.FreshWound.rollStrainBleed(data, player.getRandom(), 0.06f)) {
                    freshChanged = true;
                }
            }
            // One write and sync covers both elite and fresh-wound changes.
            if (freshChanged || dataChanged) {
                player.setData(ModAttachments.BODY_PARTS, data);
                PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
            }

            // Блокировка спринта при обеих заблекших ногах.
            // Под обезболом блок снимается.
            boolean painkillerActive = player.getData(ModAttachments.PAINKILLER_TICKS.get()) > 0;
            // With both legs at zero and no painkiller, sprinting is cancelled every tick.
            if (!painkillerActive
                    && data.get(BodyPart.LEFT_LEG) <= 0 && data.get(BodyPart.RIGHT_LEG) <= 0
                    && player.isSprinting()) {
                player.setSprinting(false);
            }

            // Тики лёгкого и тяжёлого кровотечения.
            boolean didLightBleed = shouldTickLight && !APPLYING_KILL.get() && syvilor.medical.BleedTable.tickLight(data);
            boolean didHeavyBleed = shouldTickHeavy && !APPLYING_KILL.get() && syvilor.medical.BleedTable.tickHeavy(data);
            if (didLightBleed | didHeavyBleed) {
                var rep = player.getData(ModAttachments.REPUTATION.get());
                // The blood_lost stat grows by 1 or 2, depending on how many bleed types ticked.
                if (rep != null) rep.addStat("blood_lost", (didLightBleed ? 1 : 0) + (didHeavyBleed ? 1 : 0));
                // A heavy tick drops the larger trail.
                spawnBleedTrailParticles(player, didHeavyBleed);
            }
            if (didLightBleed | didHeavyBleed) {
                player.setData(ModAttachments.BODY_PARTS, data);
                float thoraxHp = data.get(BodyPart.THORAX);
                float vanillaHp = Math.max(0.5f, thoraxHp / BodyPart.THORAX.maxHp * player.getMaxHealth());
                player.setHealth(vanillaHp);
                PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
                // Bleeding kills only when total HP across all parts is at or below zero, using
                // the starve damage source.
                if (data.totalHp() <= 0) {
                    APPLYING_KILL.set(true);
                    try {
                        player.hurt(player.damageSources().starve(), Float.MAX_VALUE);
                    } finally {
                        APPLYING_KILL.set(false);
                    }
                }
            }

            // Декремент обезболивающего; на нуле переприменяем эффекты конечностей.
            // Синхронизация с клиентом раз в 20 тиков, либо немедленно, когда достигли нуля.
            int ticksLeftRaw = player.getData(syvilor.attachments.ModAttachments.PAINKILLER_TICKS.get());
            // The painkiller counts down one tick at a time. The client is synced when the
            // remaining count is a multiple of 20, or at zero. From 45 ticks, syncs happen at 40,
            // 20 and 0.
            if (ticksLeftRaw > 0) {
                int left = ticksLeftRaw - 1;
                player.setData(syvilor.attachments.ModAttachments.PAINKILLER_TICKS.get(), left);
                if (left == 0 || (left % 20) == 0) {
                    PacketDistributor.sendToPlayer(player,
                        new syvilor.network.vitals.SyncPainkillerPacket(left));
                }
                // When the painkiller runs out, leg speed penalties that it had been suppressing
                // are restored.
                if (left == 0) applyLimbEffects(player, data);
            }

            // Контузия: декремент, синхронизация раз в 20 тиков или на нуле.
            int concRaw = player.getData(syvilor.attachments.ModAttachments.CONTUSION_TICKS.get());
            // The contusion counter decrements the same way, syncing on multiples of 20 or at
            // zero.
            if (concRaw > 0) {
                int leftC = concRaw - 1;
                player.setData(syvilor.attachments.ModAttachments.CONTUSION_TICKS.get(), leftC);
                if (leftC == 0 || (leftC % 20) == 0) syvilor.medical.Contusion.sync(player);
            }

            // Отравление: каждую секунду (20 тиков) 70/30 урона по желудку,
            // умноженные на SkillEffects.poisonForceMultiplier.
            boolean isPoisoned = syvilor.medical.Poisoning.isActive(player);
            // Each second, poison deals 70/30 (about 2.33) damage times the skill multiplier to
            // the stomach, with overflow. It keys off the player's own tickCount, so each player
            // is on their own phase.
            if (isPoisoned) {
                int ticksAlive = player.tickCount;
                if (ticksAlive % 20 == 0 && !APPLYING_KILL.get()) { // раз в секунду
                    float tick_dmg = (70f / 30f) * SkillEffects.poisonForceMultiplier(player);
                    syvilor.medical.DamageOverflow.apply(data, BodyPart.STOMACH, tick_dmg);
                    player.setData(ModAttachments.BODY_PARTS, data);
                    float thoraxHp2 = data.get(BodyPart.THORAX);
                    player.setHealth(Math.max(0.5f, thoraxHp2 / BodyPart.THORAX.maxHp * player.getMaxHealth()));
                    PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
                    syvilor.medical.Poisoning.sync(player);
                    // Poison kills only when total HP is at or below zero, same as bleeding.
                    if (data.totalHp() <= 0) {
                        APPLYING_KILL.set(true);
                        try { player.hurt(player.damageSources().starve(), Float.MAX_VALUE); }
                        finally { APPLYING_KILL.set(false); }
                    }
                }
            }

            // Any fracture, any limb at zero, or active poisoning counts as a painful state.
            boolean hasSkeleton = data.getFractureMask() != 0 ||
                                 data.get(BodyPart.LEFT_LEG) <= 0 || data.get(BodyPart.RIGHT_LEG) <= 0 ||
                                 data.get(BodyPart.LEFT_ARM) <= 0 || data.get(BodyPart.RIGHT_ARM) <= 0 ||
                                 isPoisoned;

            // Без переломов, заблекших конечностей и отравления или под обезболом — снимаем размытие.
            // Иначе каждые 20 тиков 1 XP STRESS_RESISTANCE, размытие и стон боли.
            if (!hasSkeleton || painkillerTicksFromPlayer(player) > 0) {
                // Without a painful state, or under a painkiller, the nausea blur is removed.
                player.removeEffect(MobEffects.CONFUSION);
            } else {
                if (player.tickCount % 20 == 0) {
                    // While in pain, 1 STRESS_RESISTANCE XP every 20 player ticks.
                    SkillManager.award(player, Skill.STRESS_RESISTANCE, 1);
                }
                MobEffectInstance currentBlur = player.getEffect(MobEffects.CONFUSION);
                // The 80-tick blur is refreshed once 40 ticks or fewer remain, so it never lapses.
                // Ambient is false and particles are hidden.
                if (currentBlur == null || currentBlur.getDuration() <= 40) {
                    player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 0, false, false));
                }
                // The groan uses the shared 200-tick counter, so all players in pain groan on the
                // same tick.
                if (playPain) {
                    syvilor.sounds.PositionalAudio.playPositional((net.minecraft.server.level.ServerLevel) player.level(), player.position(), syvilor.sounds.ModSounds.PAIN_GROAN.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS, null, 1.0f, 0.9f + player.getRandom().nextFloat() * 0.2f, 40);
                }
            }

            // Общее HP < 50% макс. — 1 XP STRESS_RESISTANCE раз в 60 тиков.
            if (data.totalHp() < maxTotalHp() * 0.5f && player.tickCount % 60 == 0) {
                // A second STRESS_RESISTANCE source: below half of total max HP, 1 XP every 60
                // player ticks.
                SkillManager.award(player, Skill.STRESS_RESISTANCE, 1);
            }
        }
    }

    // ========== Helper accessors ==========

    private static float maxTotalHp() {
        // Recomputed on every call by summing maxHp over every BodyPart.
        float sum = 0;
        for (BodyPart part : BodyPart.values()) sum += part.maxHp;
        return sum;
    }

    /**
     * Painkiller ticks remaining; above zero means active.
     */
    private static int painkillerTicksFromPlayer(ServerPlayer player) {
        return player.getData(ModAttachments.PAINKILLER_TICKS.get());
    }

    /**
     * Modifies data in place and sets vanilla health itself, but leaves setData and the sync to
     * the caller. It returns true only when data changed.
     */
    private static boolean tickEliteVitality(ServerPlayer player, BodyPartHpData data) {
        java.util.UUID playerId = player.getUUID();
        // Without the skill, both counters are dropped, so gaining the skill later starts from
        // zero.
        if (!SkillEffects.hasEliteVitality(player)) {
            ELITE_LIGHT_BLEED_TICKS.remove(playerId);
            ELITE_HEAVY_BLEED_TICKS.remove(playerId);
            return false;
        }

        boolean hasLight = false;
        boolean hasHeavy = false;
        boolean changed = false;
        // Only needs to know whether any part has a light or heavy bleed, not which parts.
        for (BodyPart part : BodyPart.values()) {
            BleedLevel level = data.getBleedLevel(part);
            hasLight |= level == BleedLevel.LIGHT;
            hasHeavy |= level == BleedLevel.HEAVY;
        }

        if (hasLight) {
            // merge starts at 1 and adds 1 each tick. The count is per player, not per part, so a
            // bleed opened mid-cycle is cleared along with older ones.
            int ticks = ELITE_LIGHT_BLEED_TICKS.merge(playerId, 1, Integer::sum);
            // After 400 ticks (20 s) with a light bleed, every light bleed is cleared at once and
            // the counter restarts.
            if (ticks >= 400) {
                for (BodyPart part : BodyPart.values()) {
                    if (data.getBleedLevel(part) == BleedLevel.LIGHT) {
                        data.setBleedLevel(part, BleedLevel.NONE);
                        changed = true;
                    }
                }
                ELITE_LIGHT_BLEED_TICKS.remove(playerId);
            }
        } else {
            ELITE_LIGHT_BLEED_TICKS.remove(playerId);
        }

        if (hasHeavy) {
            int ticks = ELITE_HEAVY_BLEED_TICKS.merge(playerId, 1, Integer::sum);
            // After 600 ticks (30 s), every heavy bleed is cleared at once.
            if (ticks >= 600) {
                for (BodyPart part : BodyPart.values()) {
                    if (data.getBleedLevel(part) == BleedLevel.HEAVY) {
                        data.setBleedLevel(part, BleedLevel.NONE);
                        changed = true;
                    }
                }
                ELITE_HEAVY_BLEED_TICKS.remove(playerId);
            }
        } else {
            ELITE_HEAVY_BLEED_TICKS.remove(playerId);
        }

        // Every 40 player ticks, each part strictly between 0 and max HP regains 1 HP, capped at
        // max. A part at zero does not regenerate. A part at max minus 0.5 ends exactly at max.
        if (player.tickCount % 40 == 0) {
            for (BodyPart part : BodyPart.values()) {
                float current = data.get(part);
                if (current <= 0 || current >= part.maxHp) continue;
                data.set(part, Math.min(part.maxHp, current + 1f));
                changed = true;
            }
        }

        // Vanilla health is refreshed only when something changed, using the same thorax ratio as
        // elsewhere.
        if (changed) {
            float thoraxHp = data.get(BodyPart.THORAX);
            player.setHealth(Math.max(0.5f, thoraxHp / BodyPart.THORAX.maxHp * player.getMaxHealth()));
        }
        return changed;
    }

    /**
     * XP is max(1, round(damage / 5)). 2 damage gives 1, 12 gives 2, and 13 gives 3. Any bit
     * present after the hit but absent before adds a flat 5 for a newly started bleed.
     */
    private static void awardVitalityForDamageAndBleed(ServerPlayer player, float damage, int beforeBleedMask, BodyPartHpData data) {
        int damageXp = Math.max(1, Math.round(damage / 5f));
        SkillManager.award(player, Skill.VITALITY, damageXp);

        int afterBleedMask = data.getLightBleedMask() | data.getHeavyBleedMask();
        if ((afterBleedMask & ~beforeBleedMask) != 0) {
            SkillManager.award(player, Skill.VITALITY, 5);
        }
    }

    // ========== Публичный re-apply эффектов конечностей ==========

    public static void applyLimbEffectsPublic(ServerPlayer player, BodyPartHpData data) {
        applyLimbEffects(player, data);
    }

    /**
     * Each overload in this chain fills the next parameter with a neutral default (null, 0f or
     * false) and delegates, ending at the full version with the round item.
     */
    public static float applyGunDamage(ServerPlayer player, BodyPart part, float rawDamage, float pen) {
        return applyGunDamage(player, part, rawDamage, pen, null);
    }

    public static float applyGunDamage(ServerPlayer player, BodyPart part, float rawDamage, float pen, @Nullable Vec3 shooterPosition) {
        return applyGunDamage(player, part, rawDamage, pen, shooterPosition, 0f);
    }

    public static float applyGunDamage(ServerPlayer player, BodyPart part, float rawDamage, float pen, @Nullable Vec3 shooterPosition, float bluntBleedBonus) {
        return applyGunDamage(player, part, rawDamage, pen, shooterPosition, bluntBleedBonus, 0f);
    }

    public static float applyGunDamage(ServerPlayer player, BodyPart part, float rawDamage, float pen, @Nullable Vec3 shooterPosition, float bluntBleedBonus, float heavyBluntBleedBonus) {
        return applyGunDamage(player, part, rawDamage, pen, shooterPosition, bluntBleedBonus, heavyBluntBleedBonus, 0f);
    }

    public static float applyGunDamage(ServerPlayer player, BodyPart part, float rawDamage, float pen, @Nullable Vec3 shooterPosition, float bluntBleedBonus, float heavyBluntBleedBonus, float bluntDamageMultiplier) {
        return applyGunDamage(player, part, rawDamage, pen, shooterPosition, bluntBleedBonus, heavyBluntBleedBonus, bluntDamageMultiplier, 0f, 0f, 0f);
    }

    public static float applyGunDamage(ServerPlayer player, BodyPart part, float rawDamage, float pen, @Nullable Vec3 shooterPosition,
                                       float bluntBleedBonus, float heavyBluntBleedBonus, float bluntDamageMultiplier,
                                       float ricochetBonus,
                                       float fragmentRicochetChanceBonus,
                                       float fragmentRicochetDamageMultiplier) {
        return applyGunDamage(player, part, rawDamage, pen, shooterPosition, bluntBleedBonus, heavyBluntBleedBonus,
            bluntDamageMultiplier, ricochetBonus, fragmentRicochetChanceBonus, fragmentRicochetDamageMultiplier, false);
    }

    /**
     * meleeStrike switches the fracture roll to the melee one, enables the light-vest melee
     * multiplier, and suppresses the gun hurt sound.
     */
    public static float applyGunDamage(ServerPlayer player, BodyPart part, float rawDamage, float pen, @Nullable Vec3 shooterPosition,
                                       float bluntBleedBonus, float heavyBluntBleedBonus, float bluntDamageMultiplier,
                                       float ricochetBonus,
                                       float fragmentRicochetChanceBonus,
                                       float fragmentRicochetDamageMultiplier,
                                       boolean meleeStrike) {
        return applyGunDamage(player, part, rawDamage, pen, shooterPosition, bluntBleedBonus, heavyBluntBleedBonus,
            bluntDamageMultiplier, ricochetBonus, fragmentRicochetChanceBonus, fragmentRicochetDamageMultiplier,
            meleeStrike, null);
    }

    /**
     * Урон от попадания по части тела с учётом брони, кровотечения, переломов и осколков.
     * @param round — патрон или null.
     */
    public static float applyGunDamage(ServerPlayer player, BodyPart part, float rawDamage, float pen, @Nullable Vec3 shooterPosition,
                                       float bluntBleedBonus, float heavyBluntBleedBonus, float bluntDamageMultiplier,
                                       float ricochetBonus,
                                       float fragmentRicochetChanceBonus,
                                       float fragmentRicochetDamageMultiplier,
                                       boolean meleeStrike,
                                       @Nullable net.minecraft.world.item.Item round) {
        // A hit landing while a kill is in progress on this thread deals nothing and reports 0.
        if (APPLYING_KILL.get()) return 0f;

        syvilor.character.CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        // The head is checked against headwear. Other parts use body armor if it is working, else
        // the tactical rig, else the body armor slot even if empty.
        EquipmentSlotType armorSlotType = resolveArmorSlotType(character, part);
        EquipmentSlotData armorSlot = character.getSlot(armorSlotType);
        // Headwear with armor class 0 or no durability counts as no helmet.
        boolean headshotWithoutHelmet = part == BodyPart.HEAD && !hasArmor(armorSlot);
        // Попадание в лицо: урон по голове считается половинным.
        boolean helmetProtectsFace = part == BodyPart.HEAD && ArmorUtil.isFaceHit(player, shooterPosition);
        // Durability before the hit, or -1 with no armor item, so awardVestDamageXp can measure
        // the loss.
        int beforeArmorDurability = getArmorDurability(armorSlot);
        float effectiveDamage = ArmorUtil.applyArmorReduction(part, rawDamage, pen, armorSlot, helmetProtectsFace, bluntDamageMultiplier, ricochetBonus, player.getRandom(), player, round);
        // Read straight after applyArmorReduction so the ricochet result belongs to this hit.
        boolean ricocheted = ArmorUtil.consumeLastRicochet();
        // Рикошет по голове (не в лицо) вызывает контузию.
        if (ricocheted && part == BodyPart.HEAD && !helmetProtectsFace) {
            // 180 ticks is 9 seconds of contusion.
            Contusion.apply(player, 180);
        }
        // Penetrated means armor removed nothing, so effective damage is at least the raw damage.
        boolean penetrated = effectiveDamage >= rawDamage;
        // Clamped so a value above raw never records negative absorption.
        float damageAbsorbedByArmor = Math.max(0f, rawDamage - effectiveDamage);
        // The light-vest melee multiplier is applied after penetration and absorption are
        // computed, so it does not change either.
        if (meleeStrike && hasLightArmor(armorSlot)) {
            effectiveDamage *= SkillEffects.lightVestMeleeDamageMultiplier(player);
        }
        // Лицо — половина урона после брони; голова без шлема — полный HP головы.
        float damageAmount = helmetProtectsFace ? effectiveDamage * 0.5f : (headshotWithoutHelmet ? BodyPart.HEAD.maxHp : effectiveDamage);
        // Armor durability may have changed, so the occupied slot is resynced.
        if (armorSlot != null && !armorSlot.isEmpty()) {
            syvilor.network.character.CharacterSyncUtil.syncSlot(player, character, armorSlotType);
        }
        // Skill XP for vest durability lost during this hit.
        awardVestDamageXp(player, armorSlot, beforeArmorDurability);

        // Shared across all players, like in onDamage.
        lastHitBodyPart = part;
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        var rep = player.getData(ModAttachments.REPUTATION.get());
        // Reputation data is used here without a null check.
        if (damageAbsorbedByArmor > 0) rep.addDamageAbsorbedByArmor(damageAbsorbedByArmor);
        // A limb is counted as lost only when it goes from above zero to zero during this hit.
        boolean limbWasBeforeMain = isLimb(part) && data.get(part) > 0;
        // Поглощение урона навыком.
        float mainBodyAmount = part.scaleIncomingDamage(damageAmount) * (1f - SkillEffects.healthDamageAbsorption(player));
        // Skill absorption scales the already part-scaled amount. With 10 scaled damage and
        // absorption 0.2, 8 goes into overflow.
        syvilor.medical.DamageOverflow.apply(data, part, mainBodyAmount);
        if (limbWasBeforeMain && data.get(part) <= 0) {
            rep.incrementLimbsLost();
        }
        // The per-part stat records the amount before part scaling and skill absorption.
        rep.addStat(StatKeys.damageToPart(part.name()), Math.round(damageAmount));

        // The bleed union is taken after the HP damage but before the roll, so only a bleed opened
        // by this hit earns the bonus.
        int beforeBleedMask = data.getLightBleedMask() | data.getHeavyBleedMask();
        // Элитный навык лёгких жилетов при лёгкой броне полностью предотвращает кровотечение.
        if (!preventsBleedWithEliteLightVest(player, armorSlot)) {
            // The bleed roll uses damageAmount together with the caller's blunt bleed bonuses.
            float skillMulGun = SkillEffects.bleedingChanceMultiplier(player);
            syvilor.medical.BleedTable.maybeStartBleed(
                data, part, damageAmount, player.getRandom(),
                bluntBleedBonus, heavyBluntBleedBonus, skillMulGun
            );
        }
        awardVitalityForDamageAndBleed(player, damageAmount, beforeBleedMask, data);

        // An already fractured part is not rolled at all. Melee rolls ignore penetration and the
        // skill multiplier; gun rolls use both.
        boolean shouldRollFracture = !data.isFractured(part) && (meleeStrike
                ? FractureChance.rollMeleeFracture(part, damageAmount, player.getRandom())
                : FractureChance.rollGunFracture(part, damageAmount, pen, player.getRandom(), SkillEffects.fractureChanceMultiplier(player)));
        if (shouldRollFracture) {
            data.setFractured(part, true);
            // Fractures are counted in reputation only on this path; onDamage does not count them.
            rep.incrementFractures();
            boolean isLimb = part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
            syvilor.sounds.PositionalAudio.playPositional((net.minecraft.server.level.ServerLevel) player.level(), player.position(),
                (isLimb ? syvilor.sounds.ModSounds.LEG_BREAK : syvilor.sounds.ModSounds.BONE_BREAK).get(),
                net.minecraft.sounds.SoundSource.PLAYERS, null, 1.0f, 0.9f + player.getRandom().nextFloat() * 0.2f, 40);
        }

        // A fragment is rolled only when the round fully penetrated and the caller gave a positive
        // chance.
        if (penetrated && fragmentRicochetChanceBonus > 0f && player.getRandom().nextFloat() < fragmentRicochetChanceBonus) {
            // The fragment hits a random part other than the one struck.
            BodyPart fragmentPart = syvilor.medical.BodyPart.randomOther(part, player.getRandom());
            // Fragment damage is the main amount times the multiplier. No armor reduction is
            // applied to the fragment.
            float fragmentDamageAmount = damageAmount * fragmentRicochetDamageMultiplier;
            boolean fragLimbBefore = isLimb(fragmentPart) && data.get(fragmentPart) > 0;
            syvilor.medical.DamageOverflow.apply(data, fragmentPart, fragmentPart.scaleIncomingDamage(fragmentDamageAmount));
            if (fragLimbBefore && data.get(fragmentPart) <= 0) {
                rep.incrementLimbsLost();
            }
            // Snapshot taken after the fragment's HP damage, so only a bleed opened by the
            // fragment counts as new.
            int beforeFragmentBleedMask = data.getLightBleedMask() | data.getHeavyBleedMask();
            // The fragment part's own armor slot decides whether the elite light-vest bleed
            // protection applies.
            EquipmentSlotData fragmentSlot = character.getSlot(resolveArmorSlotType(character, fragmentPart));
            // Для осколка — та же защита элитным лёгким жилетом.
            if (!preventsBleedWithEliteLightVest(player, fragmentSlot)) {
                syvilor.medical.BleedTable.maybeStartBleed(
                    data, fragmentPart, fragmentDamageAmount, player.getRandom(),
                    bluntBleedBonus, heavyBluntBleedBonus, SkillEffects.bleedingChanceMultiplier(player));
            }
            awardVitalityForDamageAndBleed(player, fragmentDamageAmount, beforeFragmentBleedMask, data);
        }
        // Main hit and fragment are written back together before health and sync.
        player.setData(ModAttachments.BODY_PARTS, data);
        float thoraxHp = data.get(BodyPart.THORAX);
        float vanillaHp = Math.max(0.5f, thoraxHp / BodyPart.THORAX.maxHp * player.getMaxHealth());
        player.setHealth(vanillaHp);

        // Melee strikes skip the gun hurt sound, but still drain stamina below.
        if (!meleeStrike) {
            playGunHurtSound(player, damageAmount);
        }
        drainStaminaOnGunHit(player, part, damageAmount);
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
        // Reputation is pushed so the client sees limbs lost, fractures and absorbed damage.
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(0, 0f, rep));

        // Same head or thorax kill rule as onDamage.
        if (data.get(BodyPart.HEAD) <= 0 || data.get(BodyPart.THORAX) <= 0) {
            APPLYING_KILL.set(true);
            try {
                player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
            } finally {
                APPLYING_KILL.set(false);
            }
        }

        applyLimbEffects(player, data);
        // Returns the amount after armor, face halving or helmetless override, and the melee
        // light-vest multiplier, but before part scaling and skill absorption.
        return damageAmount;
    }

    /**
     * All four limbs count here, unlike the legs-only sound check.
     */
    private static boolean isLimb(BodyPart part) {
        return part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM
            || part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
    }

    /**
     * An empty or broken body armor with a working rig resolves to the rig. With neither working,
     * BODY_ARMOR is returned anyway.
     */
    private static EquipmentSlotType resolveArmorSlotType(CharacterData character, BodyPart part) {
        if (part == BodyPart.HEAD) return EquipmentSlotType.HEADWEAR;
        EquipmentSlotData body = character.getSlot(EquipmentSlotType.BODY_ARMOR);
        if (hasArmor(body)) return EquipmentSlotType.BODY_ARMOR;
        EquipmentSlotData rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (hasArmor(rig)) return EquipmentSlotType.TACTICAL_RIG;
        return EquipmentSlotType.BODY_ARMOR;
    }

    /**
     * Working armor needs an EquipmentBaseItem with armor class above 0 and durability above 0.
     */
    private static boolean hasArmor(EquipmentSlotData slotData) {
        if (slotData == null || slotData.isEmpty()) return false;
        ItemStack stack = slotData.getItem().getItem().getStack();
        return stack.getItem() instanceof EquipmentBaseItem item &&
            item.getArmorClass() > 0 &&
            item.getCurrentDurability(stack) > 0;
    }

    /**
     * Same checks as hasArmor, plus a light armor material.
     */
    private static boolean hasLightArmor(EquipmentSlotData slotData) {
        if (slotData == null || slotData.isEmpty()) return false;
        ItemStack stack = slotData.getItem().getItem().getStack();
        return stack.getItem() instanceof EquipmentBaseItem item &&
            item.getArmorClass() > 0 &&
            item.getCurrentDurability(stack) > 0 &&
            ArmorUtil.isLightMaterial(item.getArmorMaterial());
    }

    /**
     * Needs both the elite light-vest skill and working light armor in the given slot.
     */
    private static boolean preventsBleedWithEliteLightVest(ServerPlayer player, EquipmentSlotData armorSlot) {
        return SkillEffects.hasEliteLightVests(player) && hasLightArmor(armorSlot);
    }

    /**
     * -1 marks an empty slot or a non-equipment item. awardVestDamageXp skips when it sees it.
     */
    private static int getArmorDurability(EquipmentSlotData slotData) {
        if (slotData == null || slotData.isEmpty()) return -1;
        ItemStack stack = slotData.getItem().getItem().getStack();
        if (!(stack.getItem() instanceof EquipmentBaseItem item)) return -1;
        return item.getCurrentDurability(stack);
    }

    /**
     * Heavy material earns HEAVY_VESTS at 1 XP per durability point. Any other material earns
     * LIGHT_VESTS at 2 per point. Losing 3 points gives 3 or 6.
     */
    private static void awardVestDamageXp(ServerPlayer player, EquipmentSlotData armorSlot, int beforeDurability) {
        if (beforeDurability < 0 || armorSlot == null || armorSlot.isEmpty()) return;
        ItemStack stack = armorSlot.getItem().getItem().getStack();
        if (!(stack.getItem() instanceof EquipmentBaseItem item)) return;
        int lost = Math.max(0, beforeDurability - item.getCurrentDurability(stack));
        if (lost <= 0) return;

        boolean heavy = ArmorUtil.isHeavyMaterial(item.getArmorMaterial());
        Skill skill = heavy ? Skill.HEAVY_VESTS : Skill.LIGHT_VESTS;
        int multiplier = heavy ? 1 : 2;
        SkillManager.award(player, skill, lost * multiplier * 1);
    }

    /** Уменьшает HP сломанных (ещё не заблекших) ног на {@code amount}. */
    public static void applySprintLegDamage(ServerPlayer player, float amount) {
        // Only fractured legs still above zero lose HP. HP is clamped at 0, so a leg reaching 0
        // becomes blacked and applyLimbEffects switches it to LEG_BLACK.
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        boolean changed = false;
        for (BodyPart leg : new BodyPart[]{ BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG }) {
            if (data.isFractured(leg) && data.get(leg) > 0) {
                data.set(leg, Math.max(0f, data.get(leg) - amount));
                changed = true;
            }
        }
        if (!changed) return;
        player.setData(ModAttachments.BODY_PARTS, data);
        float thoraxHp = data.get(BodyPart.THORAX);
        player.setHealth(Math.max(0.5f, thoraxHp / BodyPart.THORAX.maxHp * player.getMaxHealth()));
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));
        applyLimbEffects(player, data);
    }

    /** Звук попадания: громкость зависит от урона, не чаще раза в HURT_SOUND_COOLDOWN_TICKS тиков на игрока. */
    private static void playGunHurtSound(ServerPlayer player, float damage) {
        // Server-side only. Zero damage makes no sound and does not start the cooldown.
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;
        if (damage <= 0f) return;
        long now = serverLevel.getGameTime();
        Long last = LAST_HURT_SOUND_TICK.get(player.getUUID());
        // Within 8 game ticks of the last sound, the hit is silent.
        if (last != null && (now - last) < HURT_SOUND_COOLDOWN_TICKS) return;
        LAST_HURT_SOUND_TICK.put(player.getUUID(), now);
        // Volume is 0.55 + 0.018 per damage, capped at 1. 20 damage gives 0.91, and 25 reaches
        // 1.0.
        float volume = Math.min(1.0f, 0.55f + damage * 0.018f);
        float pitch = 0.92f + player.getRandom().nextFloat() * 0.16f;
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
            syvilor.sounds.ModSounds.HURT.get(), net.minecraft.sounds.SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Every hit with positive damage drains general stamina. Arm hits also drain arm stamina.
     */
    private static void drainStaminaOnGunHit(ServerPlayer player, BodyPart part, float damage) {
        if (damage <= 0f) return;

        // Drain is max(2, 0.35 * damage). 10 damage drains 3.5; 4 damage gives 1.4, raised to 2.
        float staminaDrain = Math.max(MIN_GUN_HIT_STAMINA_DRAIN, damage * GUN_HIT_STAMINA_DRAIN_PER_DAMAGE);
        float stamina = Math.max(0f, player.getData(ModAttachments.STAMINA) - staminaDrain);
        player.setData(ModAttachments.STAMINA, stamina);
        PacketDistributor.sendToPlayer(player, new SyncStaminaPacket(stamina, StaminaEvents.maxStaminaFor(player)));

        if (part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM) {
            // Arm drain is max(4, 0.75 * damage). 10 damage drains 7.5; 4 damage gives 3, raised
            // to 4.
            float armDrain = Math.max(MIN_ARM_HIT_STAMINA_DRAIN, damage * ARM_HIT_STAMINA_DRAIN_PER_DAMAGE);
            float armStamina = Math.max(0f, player.getData(ModAttachments.ARM_STAMINA) - armDrain);
            player.setData(ModAttachments.ARM_STAMINA, armStamina);
            PacketDistributor.sendToPlayer(player, new SyncArmStaminaPacket(armStamina));
        }
    }

    /**
     * Sets leg speed modifiers from leg state and the painkiller, and gives weakness when an arm
     * is at zero. It runs after each body-part change, not every tick.
     */
    private static void applyLimbEffects(ServerPlayer player, BodyPartHpData data) {
        boolean leftBlacked  = data.get(BodyPart.LEFT_LEG)  <= 0;
        boolean rightBlacked = data.get(BodyPart.RIGHT_LEG) <= 0;
        boolean leftFrac     = data.isFractured(BodyPart.LEFT_LEG);
        boolean rightFrac    = data.isFractured(BodyPart.RIGHT_LEG);
        boolean leftArmBlacked  = data.get(BodyPart.LEFT_ARM)  <= 0;
        boolean rightArmBlacked = data.get(BodyPart.RIGHT_ARM) <= 0;

        boolean hasAnalgesic = painkillerTicksFromPlayer(player) > 0;

        // A painkiller lifts both leg speed modifiers but not the arm weakness below.
        if (hasAnalgesic) {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_FRACTURE);
            SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_BLACK);
        } else {
            boolean leftAffected  = leftBlacked  || leftFrac;
            boolean rightAffected = rightBlacked || rightFrac;
            // The penalty is based on which legs are blacked or fractured. Zero means neither leg
            // is affected, and both modifiers are removed.
            double penalty = SpeedModifierUtil.legPenalty(leftAffected, rightAffected);
            if (penalty != 0) {
                // Если хотя бы одна нога заблекла — LEG_BLACK, иначе LEG_FRACTURE
                if (leftBlacked || rightBlacked) {
                    SpeedModifierUtil.set(player, SpeedModifierUtil.LEG_BLACK, penalty);
                    SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_FRACTURE);
                } else {
                    SpeedModifierUtil.set(player, SpeedModifierUtil.LEG_FRACTURE, penalty);
                    SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_BLACK);
                }
                // An affected leg without a painkiller stops sprinting immediately.
                player.setSprinting(false);
            } else {
                SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_BLACK);
                SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_FRACTURE);
            }
        }

        // Weakness lasts 120 ticks and is refreshed only when this method runs.
        if (leftArmBlacked || rightArmBlacked) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0, false, false));
        }
    }

}
