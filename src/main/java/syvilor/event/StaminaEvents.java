/*
 * Runs the server-side stamina, arm-stamina and movement-speed logic for each player, plus the
 * jump limits. Each post-tick, onPlayerTick reads the STAMINA attachment and works out carried
 * weight from WeightCalculator grams. From that weight it derives the regen rate and the
 * skill-scaled overweight flags. It then changes stamina, sets or removes each named
 * SpeedModifierUtil modifier, plays breathing sounds, saves and periodically syncs, and finally
 * calls tickArmStamina. onPlayerJump runs separately: it zeroes or scales vertical velocity and
 * charges jump stamina. The two static UUID-keyed maps carry sound state from one tick to the next
 * and are touched only by onPlayerTick.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.WeightCalculator;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.stamina.SyncArmStaminaPacket;
import syvilor.network.stamina.SyncStaminaPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.sounds.ModSounds;
import syvilor.util.ArmorUtil;
import syvilor.util.SpeedModifierUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Система стамины, инвентарного веса и скорости.
 *
 * <h4>Регенерация стамины</h4>
 * <ul>
 *   <li>До 10 кг - максимальный реген</li>
 *   <li>10..60 кг - реген плавно падает</li>
 *   <li>Более 60 кг - почти нулевой реген</li>
 * </ul>
 *
 * <h4>Скорость в зависимости от веса</h4>
 * <ul>
 *   <li>10 кг и менее - без штрафов</li>
 *   <li>До 40 кг - до -5% скорости</li>
 *   <li>До 60 кг - до -20% скорости</li>
 *   <li>До 80 кг - до -40% скорости</li>
 * </ul>
 *
 * <h4>Пороги перегруза</h4>
 * <ul>
 *   <li>{@link #OVERWEIGHT_THRESHOLD_KG} 33.77 - перегруз: прыжки ослаблены, ходьба тратит стамину</li>
 *   <li>{@link #CRITICAL_OVERWEIGHT_THRESHOLD_KG} 60.0 - критический перегруз: нет спринта, прыжков и регена</li>
 * </ul>
 */
@EventBusSubscriber(modid = "syvilor")
public class StaminaEvents {

    /**
     * Base maximum before the skill multiplier in maxStaminaFor; the low-stamina speed penalty
     * compares against this base, not against the skill-scaled maximum.
     */
    public static final float MAX_STAMINA = 100f;

    /** Стамина ниже {@code maxStamina * LOW_STAMINA_RATIO} → спринт запрещён. */
    public static final float LOW_STAMINA_RATIO = 0.20f;

    /**
     * Applied once per sprinting tick, which is 4.4 per second at 20 ticks per second; going from
     * 100 down to the 20 sprint cutoff takes about 364 ticks, roughly 18 seconds.
     */
    private static final float SPRINT_DRAIN             = 0.22f;
    /**
     * Flat cost per jump before jumpStaminaMultiplier is applied in onPlayerJump.
     */
    private static final float JUMP_COST                = 6f;
    /**
     * Leg damage passed to BodyPartsHandler once every SPRINT_LEG_DAMAGE_INTERVAL ticks while
     * sprinting with a fractured leg.
     */
    private static final float SPRINT_LEG_DAMAGE        = 1.0f;
    private static final int   SPRINT_LEG_DAMAGE_INTERVAL = 20;
    /**
     * Arm stamina is a separate 0..100 pool; the drains below are per tick, and ADS drain lies
     * between ARM_ADS_DRAIN_MAX and ARM_ADS_DRAIN_MIN depending on weapon ergonomics.
     */
    public static final float MAX_ARM_STAMINA = 100f;
    private static final float ARM_DRAIN                = 0.15f;
    private static final float ARM_ADS_DRAIN_MAX        = 0.20f;
    private static final float ARM_ADS_DRAIN_MIN        = 0.05f;
    private static final float ARM_HOLD_BREATH_DRAIN    = 0.40f;
    /**
     * Per-tick arm regen chosen by stance; a lower stance recovers faster, before
     * breathRecoveryMultiplier.
     */
    private static final float ARM_REGEN_STANDING   = 0.25f;
    private static final float ARM_REGEN_CROUCHING  = 0.38f;
    private static final float ARM_REGEN_PRONE      = 0.55f;
    /**
     * Per-tick body stamina regen levels; REGEN_LIGHT refills 0 to 100 in 500 ticks, about 25
     * seconds.
     */
    private static final float REGEN_LIGHT   = 0.20f;
    private static final float REGEN_MEDIUM  = 0.08f;
    private static final float REGEN_HEAVY   = 0.02f;
    private static final float REGEN_MAX     = 0.005f;
    /**
     * Speed penalties as fractions passed straight to SpeedModifierUtil, so -0.05 means -5%.
     */
    private static final double WEIGHT_PENALTY_MEDIUM   = -0.05;
    private static final double WEIGHT_PENALTY_HEAVY    = -0.20;
    private static final double WEIGHT_PENALTY_MAX      = -0.40;
    /**
     * Base thresholds; the ServerPlayer overloads pass them through SkillEffects.carryCapacityKg,
     * while the float overloads compare against them unchanged.
     */
    public static final float OVERWEIGHT_THRESHOLD_KG         = 33.77f;
    public static final float CRITICAL_OVERWEIGHT_THRESHOLD_KG = 60f;
    /**
     * Stamina and arm-stamina packets go out when tickCount is a multiple of this, so the client
     * value can lag by up to four ticks.
     */
    private static final int SYNC_INTERVAL              = 5;

    /**
     * Максимум стамины с учётом навыков игрока.
     * Сервер - источник правды; клиент получает значение через
     * {@link SyncStaminaPacket}.
     */
    public static float maxStaminaFor(net.minecraft.server.level.ServerPlayer player) {
        // Multiplies the base by the skill factor; for example, a factor of 1.2 gives 120.
        return MAX_STAMINA * SkillEffects.staminaMaxMultiplier(player);
    }

    /**
     * Ticks left before the next breathing sound may play; it is counted down by one each tick
     * while positive.
     */
    private static final java.util.Map<java.util.UUID, Integer> breathCooldowns  = new java.util.HashMap<>();
    /**
     * Exhaustion state from the previous tick, so that the exhausted gasp plays only on the tick
     * stamina first reaches zero.
     */
    private static final java.util.Map<java.util.UUID, Boolean>  wasExhausted   = new java.util.HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player ticks are ignored; all stamina state is changed only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Записываем пройденное расстояние для статистики репутации
        recordDistanceWalked(player);

        float stamina = player.getData(ModAttachments.STAMINA);
        // Recomputed every tick from the full carried weight in grams and converted to kilograms.
        float carryWeightKg = getCarryWeightKg(player);
        float regenRate = getRegenRate(carryWeightKg);
        float maxStamina = maxStaminaFor(player);
        BodyPartHpData bodyParts = player.getData(ModAttachments.BODY_PARTS);
        // A leg at 0 HP or below counts as blacked out; a fracture is tracked separately.
        boolean legBlacked = bodyParts.get(BodyPart.LEFT_LEG) <= 0f || bodyParts.get(BodyPart.RIGHT_LEG) <= 0f;
        boolean legFractured = bodyParts.isFractured(BodyPart.LEFT_LEG) || bodyParts.isFractured(BodyPart.RIGHT_LEG);
        boolean hasPainkiller = player.getData(ModAttachments.PAINKILLER_TICKS.get()) > 0;
        boolean overweight = isOverweight(player, carryWeightKg);
        boolean criticalOverweight = isCriticalOverweight(player, carryWeightKg);
        // Walking means walkDist grew during this tick, which covers both walking and sprinting.
        boolean walking  = player.walkDist > player.walkDistO;
        // Uses the skill-scaled maximum with a strict comparison; with a maximum of 100, stamina
        // must be above 20. A painkiller overrides both leg conditions, but nothing overrides
        // critical overweight or a bolt-action reload.
        boolean canSprint = stamina > maxStamina * LOW_STAMINA_RATIO
                && (!legBlacked || hasPainkiller)
                && (!legFractured || hasPainkiller)
                && !criticalOverweight
                && !isReloadingBoltActionRifle(player);

        // ── Стамина ─────────────────────────────────────────────────────
        if (player.isSprinting()) {
            if (!canSprint) {
                // Sprint is cancelled and no sprint drain is taken this tick; the stamina update
                // is skipped for this tick.
                player.setSprinting(false);
            } else {
                stamina = Math.max(0f, stamina - SPRINT_DRAIN);
                // Skill XP is awarded once per second of sprinting, on ticks where tickCount is a
                // multiple of 20.
                if (!criticalOverweight && player.tickCount % 20 == 0) {
                    // При перегрузе спринт качает Strength; в остальных
                    // случаях спринт качает Endurance.
                    if (overweight) {
                        SkillManager.award(player, Skill.STRENGTH, 1);
                    } else {
                        SkillManager.award(player, Skill.ENDURANCE, 1);
                    }
                }
            }
        } else {
            // При критическом перегрузе реген отключён, а ходьба тратит стамину.
            if (criticalOverweight) {
                // Under critical overweight nothing regenerates, and walking costs 0.10 per tick,
                // which is 2 per second.
                if (walking) stamina = Math.max(0f, stamina - 0.10f);
            } else {
                // Regen is clamped to the skill-scaled maximum, not to MAX_STAMINA.
                stamina = Math.min(maxStamina, stamina + regenRate);
                // При перегрузе ходьба понемногу тратит стамину
                if (overweight && walking) {
                    // Walking drain is subtracted after regen; at 40 kg with base thresholds,
                    // regen of 0.08 minus 0.035 leaves a net gain of 0.045 per tick.
                    stamina = Math.max(0f, stamina - 0.035f);
                }
            }
            // Каждая секунда ходьбы даёт опыт: без перегруза - Endurance,
            // при перегрузе - Strength.
            if (walking && !criticalOverweight && player.tickCount % 20 == 0) {
                if (overweight) {
                    SkillManager.award(player, Skill.STRENGTH, 1);
                } else {
                    SkillManager.award(player, Skill.ENDURANCE, 1);
                }
            }
        }

        // ── Штраф скорости от низкой стамины (<20 % от MAX_STAMINA) ─────
        if (stamina < MAX_STAMINA * LOW_STAMINA_RATIO) {
            // A -20% speed modifier; it is removed as soon as stamina is back at 20 or more.
            SpeedModifierUtil.set(player, SpeedModifierUtil.STAMINA_LOW, -0.20);
        } else {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.STAMINA_LOW);
        }

        // ── Штраф скорости за повреждения ног ───────────────────────────
        if (hasPainkiller || (!legBlacked && !legFractured)) {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_BLACK);
            SpeedModifierUtil.remove(player, SpeedModifierUtil.LEG_FRACTURE);
        } else {
            // A leg counts as bad if it is blacked or fractured; legPenalty receives the state of
            // each leg.
            boolean leftBad = bodyParts.get(BodyPart.LEFT_LEG) <= 0f || bodyParts.isFractured(BodyPart.LEFT_LEG);
            boolean rightBad = bodyParts.get(BodyPart.RIGHT_LEG) <= 0f || bodyParts.isFractured(BodyPart.RIGHT_LEG);
            double penalty = SpeedModifierUtil.legPenalty(leftBad, rightBad);
            // Only one leg modifier is active at a time: LEG_BLACK takes precedence when any leg
            // is blacked, and the other one is removed on the next line.
            SpeedModifierUtil.set(player, legBlacked ? SpeedModifierUtil.LEG_BLACK : SpeedModifierUtil.LEG_FRACTURE, penalty);
            SpeedModifierUtil.remove(player, legBlacked ? SpeedModifierUtil.LEG_FRACTURE : SpeedModifierUtil.LEG_BLACK);
        }

        // A fractured leg without a painkiller already cancelled sprint above, so this damage
        // applies while a painkiller lets the player sprint on a fracture.
        if (player.isSprinting() && legFractured && player.tickCount % SPRINT_LEG_DAMAGE_INTERVAL == 0) {
            BodyPartsHandler.applySprintLegDamage(player, SPRINT_LEG_DAMAGE);
        }

        // ── Штраф скорости от брони ─────────────────────────────────────
        CharacterData armorCharacter = player.getData(ModAttachments.CHARACTER.get());
        // Vest and rig penalties are added up in the items' own percent units; for example, 5 plus
        // 3 gives 8, which is set as 0.08.
        float armorSpeedPenalty = 0f;
        armorSpeedPenalty += equipmentMovementPenalty(player, armorCharacter, EquipmentSlotType.BODY_ARMOR);
        armorSpeedPenalty += equipmentMovementPenalty(player, armorCharacter, EquipmentSlotType.TACTICAL_RIG);
        if (armorSpeedPenalty != 0f) {
            // Divides by 100 to turn the percent into the fraction SpeedModifierUtil expects.
            SpeedModifierUtil.set(player, SpeedModifierUtil.ARMOR_PENALTY, armorSpeedPenalty / 100.0);
        } else {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.ARMOR_PENALTY);
        }

        // штраф скорости от рюкзака
        EquipmentSlotData backpackSlot = armorCharacter.getSlot(EquipmentSlotType.BACKPACK);
        float backpackSpeedPenalty = 0f;
        // Any empty or missing slot, or a non-backpack item, leaves the penalty at zero, so the
        // modifier is removed.
        if (backpackSlot != null && !backpackSlot.isEmpty()) {
            PlacedItem backpackPlaced = backpackSlot.getItem();
            if (backpackPlaced != null) {
                net.minecraft.world.item.ItemStack backpackStack = backpackPlaced.getItem().getStack();
                if (backpackStack.getItem() instanceof BackpackItem backpackItem) {
                    backpackSpeedPenalty = backpackItem.getMovementSpeedPenalty();
                }
            }
        }
        if (backpackSpeedPenalty != 0f) {
            SpeedModifierUtil.set(player, SpeedModifierUtil.BACKPACK_PENALTY, backpackSpeedPenalty / 100.0);
        } else {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.BACKPACK_PENALTY);
        }

        // ── Штраф скорости от веса ───────────────────────────────
        double weightSpeedPenalty = getWeightSpeedPenalty(carryWeightKg);
        if (weightSpeedPenalty != 0.0) {
            SpeedModifierUtil.set(player, SpeedModifierUtil.WEIGHT_PENALTY, weightSpeedPenalty);
        } else {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.WEIGHT_PENALTY);
        }

        // ── бонус скорости от Strength ─────────────
        double strengthSpeedBonus = SkillEffects.movementSpeedBonus(player);
        if (strengthSpeedBonus != 0.0) {
            SpeedModifierUtil.set(player, SpeedModifierUtil.STRENGTH_BONUS, strengthSpeedBonus);
        } else {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.STRENGTH_BONUS);
        }

        // бонус скорости в приседе от Covert.
        // Применяется только в стойке CROUCHING.
        syvilor.stance.StanceType currentStance = player.getData(ModAttachments.STANCE);
        // Outside CROUCHING the value is forced to zero, so the bonus is removed the first tick
        // after the player leaves the crouch.
        double covertSpeedBonus = currentStance == syvilor.stance.StanceType.CROUCHING
                ? SkillEffects.covertMovementSpeedBonus(player)
                : 0.0;
        if (covertSpeedBonus != 0.0) {
            SpeedModifierUtil.set(player, SpeedModifierUtil.COVERT_MOVEMENT_BONUS, covertSpeedBonus);
        } else {
            SpeedModifierUtil.remove(player, SpeedModifierUtil.COVERT_MOVEMENT_BONUS);
        }

        // ── Звуки дыхания и усталости ───────────────────────────────────
        java.util.UUID id = player.getUUID();
        int cooldown = breathCooldowns.getOrDefault(id, 0);
        boolean exhaustedNow = stamina <= 0f;
        boolean wasAlreadyExhausted = wasExhausted.getOrDefault(id, false);

        // While a cooldown is running, no sound plays, not even the exhaustion gasp; wasExhausted
        // is still updated below, so exhaustion that begins during a cooldown gets no gasp.
        if (cooldown > 0) {
            breathCooldowns.put(id, cooldown - 1);
        } else if (exhaustedNow) {
            if (!wasAlreadyExhausted) {
                // Random pitch between 0.90 and 1.00.
                float pitch = 0.90f + player.level().getRandom().nextFloat() * 0.10f;
                player.playNotifySound(ModSounds.EXHAUSTED.get(), SoundSource.PLAYERS, 1.0f, pitch);
                // Самые громкие гаспы: пауза 6 сек чтобы не спамить
                breathCooldowns.put(id, 120);
            }
        } else if (stamina < 25f) {
            float pitch = 0.85f + player.level().getRandom().nextFloat() * 0.20f;
            player.playNotifySound(ModSounds.HEAVY_BREATH.get(), SoundSource.PLAYERS, 1.0f, pitch);
            // Чем ниже стамина — тем чаще гаспы
            int interval = 25 + (int)((stamina / 25f) * 15);
            breathCooldowns.put(id, interval);
        } else if (stamina < 50f) {
            float pitch = 0.90f + player.level().getRandom().nextFloat() * 0.15f;
            player.playNotifySound(ModSounds.HEAVY_BREATH.get(), SoundSource.PLAYERS, 0.65f, pitch);
            // 25 gives 45 ticks and 49 gives 64.
            int interval = 45 + (int)((stamina - 25f) / 25f * 20);
            breathCooldowns.put(id, interval);
        } else if (stamina < 75f) {
            float pitch = 0.92f + player.level().getRandom().nextFloat() * 0.12f;
            player.playNotifySound(ModSounds.LIGHT_BREATH.get(), SoundSource.PLAYERS, 0.50f, pitch);
            // 50 gives 70 ticks and 74 gives 98; at 75 or above no sound plays and the cooldown
            // stays at zero.
            int interval = 70 + (int)((stamina - 50f) / 25f * 30);
            breathCooldowns.put(id, interval);
        }

        // Stored every tick whether or not a sound played, so the next tick compares against the
        // current state.
        wasExhausted.put(id, exhaustedNow);

        // ── Сохранение и синхронизация ──────────────────────────────────
        player.setData(ModAttachments.STAMINA, stamina);
        if (player.tickCount % SYNC_INTERVAL == 0) {
            // Sends the current value together with the skill-scaled maximum, so the client can
            // draw the bar against the correct cap.
            PacketDistributor.sendToPlayer(player, new SyncStaminaPacket(stamina, maxStaminaFor(player)));
        }
        // Arm stamina is updated after body stamina and uses the same sync schedule.
        tickArmStamina(player);
    }

    /**
     * Branch priority is using an item, then holding breath while aiming, then aiming, and
     * otherwise regen; exactly one branch runs each tick.
     */
    private static void tickArmStamina(ServerPlayer player) {
        float arm = player.getData(ModAttachments.ARM_STAMINA);
        syvilor.stance.StanceType stance = player.getData(ModAttachments.STANCE);
        boolean isAiming = player.getData(ModAttachments.IS_AIMING);
        boolean isHoldingBreath = player.getData(ModAttachments.IS_HOLD_BREATH);

        if (player.isUsingItem()) {
            // Any item use drains a flat ARM_DRAIN, whatever the item is.
            arm = Math.max(0f, arm - ARM_DRAIN);
        } else if (isHoldingBreath && isAiming) {
            // задержка дыхания жёстко дрейнит ArmStamina: ARM_HOLD_BREATH_DRAIN,
            // умноженный на breathHoldDrainMultiplier. При нуле задержка сбрасывается.
            arm = Math.max(0f, arm - ARM_HOLD_BREATH_DRAIN * SkillEffects.breathHoldDrainMultiplier(player));
            // Clears the hold-breath flag once arm stamina reaches zero, so the next tick drains
            // at the plain ADS rate instead.
            if (arm <= 0f) {
                player.setData(ModAttachments.IS_HOLD_BREATH, false);
            }
        } else if (isAiming) {
            // ADS drain depends on the active weapon's ergonomics; see adsArmDrainFor.
            arm = Math.max(0f, arm - adsArmDrainFor(player));
        } else {
            // PRONE and CROUCHING get faster regen; any other stance uses the standing rate.
            float regen = switch (stance) {
                case PRONE      -> ARM_REGEN_PRONE;
                case CROUCHING  -> ARM_REGEN_CROUCHING;
                default         -> ARM_REGEN_STANDING;
            };
            // Реген зависит от стойки и умножается на breathRecoveryMultiplier.
            arm = Math.min(MAX_ARM_STAMINA, arm + regen * SkillEffects.breathRecoveryMultiplier(player));
        }

        if (arm < 20f && !player.hasEffect(MobEffects.DIG_SLOWDOWN)) {
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 20, 0, false, false));
        }

        player.setData(ModAttachments.ARM_STAMINA, arm);
        if (player.tickCount % SYNC_INTERVAL == 0) {
            PacketDistributor.sendToPlayer(player, new SyncArmStaminaPacket(arm));
        }
    }

    private static float adsArmDrainFor(ServerPlayer player) {
        syvilor.character.CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        syvilor.inventory.equipment.EquipmentSlotData slotData = character.getSlot(character.getActiveWeaponSlot());
        // An empty weapon slot, or a missing item, drains at the maximum rate with no skill
        // multiplier.
        if (slotData == null || slotData.isEmpty()) return ARM_ADS_DRAIN_MAX;
        syvilor.inventory.grid.PlacedItem placed = slotData.getItem();
        if (placed == null) return ARM_ADS_DRAIN_MAX;
        net.minecraft.world.item.ItemStack stack = placed.getItem().getStack();
        if (stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun) {
            // Ergonomics is clamped to 0..100 and scaled to t; for example, 60 gives 0.20 + (0.05
            // - 0.20) * 0.6 = 0.11 per tick, before aimingStaminaDrainMultiplier.
            float t = Math.max(0f, Math.min(1f, gun.getErgonomics(stack) / 100f));
            return lerp(ARM_ADS_DRAIN_MAX, ARM_ADS_DRAIN_MIN, t)
                    * SkillEffects.aimingStaminaDrainMultiplier(player);
        }
        // A non-firearm in the weapon slot also drains at the full rate without the skill
        // multiplier.
        return ARM_ADS_DRAIN_MAX;
    }

    private static float getCarryWeightKg(ServerPlayer player) {
        // WeightCalculator reports grams; every threshold in this class is in kilograms.
        return WeightCalculator.calculateTotalGrams(player) / 1000.0f;
    }

    /**
     * Регэн стамины таблица:
     * <ul>
     *   <li>0..10 кг: {@code REGEN_LIGHT} - быстро</li>
     *   <li>10..40 кг: до {@code REGEN_MEDIUM} - линейная интерполяция</li>
     *   <li>40..60 кг: до {@code REGEN_HEAVY} - линейно падает</li>
     *   <li>более 60 кг: {@code REGEN_MAX} - почти нулевой</li>
     * </ul>
     */
    private static float getRegenRate(float kg) {
        // For example, 25 kg gives t = 0.5 and 0.14 per tick; 50 kg gives 0.05. Just above 60 kg
        // the rate drops from 0.02 straight to 0.005.
        if (kg <= 10f) return REGEN_LIGHT;
        if (kg <= 40f) {
            float t = (kg - 10f) / 30f;
            return lerp(REGEN_LIGHT, REGEN_MEDIUM, t);
        }
        if (kg <= 60f) {
            float t = (kg - 40f) / 20f;
            return lerp(REGEN_MEDIUM, REGEN_HEAVY, t);
        }
        return REGEN_MAX;
    }

    /**
     * Поправка скорости в зависимости от веса:
     * <ul>
     *   <li>0..10 кг: ноль поправки</li>
     *   <li>10..40 кг: до {@code WEIGHT_PENALTY_MEDIUM} -5%</li>
     *   <li>40..60 кг: до {@code WEIGHT_PENALTY_HEAVY} -20%</li>
     *   <li>60..80 кг и более: до {@code WEIGHT_PENALTY_MAX} -40%</li>
     * </ul>
     * Интерполяция между порогами.
     */
    private static double getWeightSpeedPenalty(float kg) {
        // Continuous across the steps: 25 kg gives -0.025, 50 kg gives -0.125, 70 kg gives -0.30,
        // and 80 kg or more stays at -0.40 because t is clamped.
        if (kg <= 10f) return 0.0;
        if (kg <= 40f) {
            double t = (kg - 10f) / 30f;
            return lerp(0.0, WEIGHT_PENALTY_MEDIUM, t);
        }
        if (kg <= 60f) {
            double t = (kg - 40f) / 20f;
            return lerp(WEIGHT_PENALTY_MEDIUM, WEIGHT_PENALTY_HEAVY, t);
        }
        double t = Math.min(1.0, (kg - 60f) / 20f);
        return lerp(WEIGHT_PENALTY_HEAVY, WEIGHT_PENALTY_MAX, t);
    }

    /**
     * Compares against the unscaled threshold; onPlayerJump uses this form, and onPlayerTick uses
     * the ServerPlayer overload.
     */
    public static boolean isOverweight(float kg) {
        return kg > OVERWEIGHT_THRESHOLD_KG;
    }

    /**
     * Перегруз с учётом навыков игрока: порог пересчитывается через
     * {@link SkillEffects#carryCapacityKg}.
     */
    public static boolean isOverweight(net.minecraft.server.level.ServerPlayer player, float kg) {
        // carryCapacityKg receives the base threshold and returns the player's threshold.
        return kg > SkillEffects.carryCapacityKg(player, OVERWEIGHT_THRESHOLD_KG);
    }

    public static boolean isCriticalOverweight(float kg) {
        return kg > CRITICAL_OVERWEIGHT_THRESHOLD_KG;
    }

    /** Критический перегруз с учётом навыков. см. {@link #isOverweight(ServerPlayer, float)}. */
    public static boolean isCriticalOverweight(net.minecraft.server.level.ServerPlayer player, float kg) {
        // Uses the same skill scaling as isOverweight, but on the critical threshold.
        return kg > SkillEffects.carryCapacityKg(player, CRITICAL_OVERWEIGHT_THRESHOLD_KG);
    }

    /**
     * Возвращает {@code true} если активное оружие игрока - Mosin или SKS
     * и оно сейчас перезаряжается. В этом случае спринт запрещён.
     */
    private static boolean isReloadingBoltActionRifle(ServerPlayer player) {
        syvilor.character.CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        // Any missing character data, slot or item returns false, so sprint is not blocked.
        if (character == null) return false;
        syvilor.inventory.equipment.EquipmentSlotType slot = character.getActiveWeaponSlot();
        if (slot == null) return false;
        syvilor.inventory.equipment.EquipmentSlotData slotData = character.getSlot(slot);
        if (slotData == null || slotData.isEmpty()) return false;
        syvilor.inventory.grid.PlacedItem placed = slotData.getItem();
        if (placed == null) return false;
        net.minecraft.world.item.ItemStack stack = placed.getItem().getStack();
        // Only the two rifle classes checked here can block sprint; the reload state comes from
        // isReloading on the stack.
        if (!(stack.getItem() instanceof MosinItem) && !(stack.getItem() instanceof SKSItem)) return false;
        return ((syvilor.items.firearm.FirearmItem) stack.getItem()).isReloading(stack);
    }

    /**
     * t is not clamped here; callers keep it between 0 and 1, apart from the explicit Math.min in
     * getWeightSpeedPenalty.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float equipmentMovementPenalty(ServerPlayer player, CharacterData character,
                                                  EquipmentSlotType slotType) {
        // Returns the item's penalty in its own percent units; the caller adds up slots and
        // divides by 100.
        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return 0f;
        PlacedItem placed = slot.getItem();
        if (placed == null) return 0f;
        net.minecraft.world.item.ItemStack stack = placed.getItem().getStack();
        if (!(stack.getItem() instanceof EquipmentBaseItem equipment)) return 0f;
        float penalty = equipment.getMovementSpeedPenalty();
        // scaling Light/Heavy armor vest movement penalty by skill.
        if (ArmorUtil.isHeavyMaterial(equipment.getArmorMaterial())) {
            penalty *= SkillEffects.heavyVestMovementPenaltyMultiplier(player);
        } else if (ArmorUtil.isLightMaterial(equipment.getArmorMaterial())) {
            penalty *= SkillEffects.lightVestMovementPenaltyMultiplier(player);
        }
        return penalty;
    }

    /**
     * Прыжок с блокировкой или снижением эффекта.
     *
     * <ul>
     *   <li>Стамина ниже 5 - прыжок отменяется.</li>
     *   <li>Обе ноги повреждены - прыжок отменяется; одна - высота ×0.5
     *       (обезболивающее снимает ограничение).</li>
     *   <li>Вес выше {@code CRITICAL_OVERWEIGHT_THRESHOLD_KG} - прыжок отменяется.</li>
     *   <li>Вес выше {@code OVERWEIGHT_THRESHOLD_KG} - высота ×0.75.</li>
     * </ul>
     * Иначе прыжок стоит {@code JUMP_COST} стамины с учётом навыков.
     */
    @SubscribeEvent
    public static void onPlayerJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        float stamina = player.getData(ModAttachments.STAMINA);
        // Below 5 stamina the vertical velocity is zeroed and no stamina is charged; hurtMarked
        // makes the server send the changed motion to the client.
        if (stamina < 5f) {
            player.setDeltaMovement(player.getDeltaMovement().x, 0, player.getDeltaMovement().z);
            player.hurtMarked = true;
            return;
        }

        // ── Повреждённые ноги ограничивают прыжок
        syvilor.medical.BodyPartHpData legData = player.getData(ModAttachments.BODY_PARTS);
        boolean hasPainkillerJump = player.getData(ModAttachments.PAINKILLER_TICKS.get()) > 0;
        boolean leftLegBad = legData.get(syvilor.medical.BodyPart.LEFT_LEG) <= 0
                || legData.isFractured(syvilor.medical.BodyPart.LEFT_LEG);
        boolean rightLegBad = legData.get(syvilor.medical.BodyPart.RIGHT_LEG) <= 0
                || legData.isFractured(syvilor.medical.BodyPart.RIGHT_LEG);
        // With a painkiller these checks are skipped entirely; otherwise two bad legs cancel the
        // jump and one halves it.
        int badLegs = (leftLegBad ? 1 : 0) + (rightLegBad ? 1 : 0);
        if (badLegs > 0 && !hasPainkillerJump) {
            if (badLegs >= 2) {
                player.setDeltaMovement(player.getDeltaMovement().x, 0, player.getDeltaMovement().z);
                player.hurtMarked = true;
                return;
            }
            // The halved jump then continues through the weight checks, so the multipliers stack:
            // one bad leg while overweight gives 0.5 * 0.75 = 0.375 of the height before the skill
            // multiplier.
            player.setDeltaMovement(player.getDeltaMovement().x, player.getDeltaMovement().y * 0.5, player.getDeltaMovement().z);
            player.hurtMarked = true;
        }

        float carryWeightKg = getCarryWeightKg(player);

        // ── Критический вес (>60 кг): прыжок отменяется ───────
        if (isCriticalOverweight(carryWeightKg)) {
            player.setDeltaMovement(player.getDeltaMovement().x, 0, player.getDeltaMovement().z);
            player.hurtMarked = true;
            return;
        }

        // ── Перегруз (non-critical): прыжок ослаблен (0.75×) ─
        if (isOverweight(carryWeightKg)) {
            player.setDeltaMovement(player.getDeltaMovement().x,
                    player.getDeltaMovement().y * 0.75, player.getDeltaMovement().z);
            player.hurtMarked = true;
        }

        // Высота прыжка умножается на jumpHeightMultiplier(),
        // расход стамины - на jumpStaminaMultiplier().
        player.setDeltaMovement(player.getDeltaMovement().x,
                player.getDeltaMovement().y * SkillEffects.jumpHeightMultiplier(player),
                player.getDeltaMovement().z);
        // Charged only when the jump goes ahead, after all scaling; with a multiplier of 1,
        // stamina 5.5 drops to 0 through the clamp.
        stamina = Math.max(0f, stamina - JUMP_COST * SkillEffects.jumpStaminaMultiplier(player));
        player.setData(ModAttachments.STAMINA, stamina);
        // Synced at once rather than waiting for the tick interval, so the client sees the jump
        // cost right away.
        PacketDistributor.sendToPlayer(player, new SyncStaminaPacket(stamina, maxStaminaFor(player)));
    }

    /**
     * Записывает пройденное расстояние как статистику
     * для системы репутации.
     *
     * <p>Считаем по изменению walkDist (расстояние, пройденное при ходьбе или
     * беге). Учитываем только если игрок находится в рейдовом измерении -
     * в лобби пройденный путь не считается.
     */
    private static void recordDistanceWalked(ServerPlayer player) {
        // Только в рейдовом измерении
        if (!RaidGameplayEvents.isRaidDimension(player.level())) return;

        // Distance moved this tick in walkDist units; zero or negative movement is not recorded.
        double walked = player.walkDist - player.walkDistO;
        if (walked <= 0) return;

        syvilor.reputation.ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        if (rep == null) return;

        // Сохраняем в сантиметрах для точности
        rep.addStat("distance_cm", java.lang.Math.round(walked * 100));
        // Каждые 1200 тиков (1 минута) - синхронизируем с клиентом для
        // обновления HUD без спама пакетами.
        if (player.tickCount % 1200 == 0) {
            // This sits after the early returns, so the stats sync on a multiple of 1200 ticks
            // happens only if the player is in a raid dimension and moved on that exact tick.
            SyncPlayerStatsPayload.send(player);
        }
    }
}
