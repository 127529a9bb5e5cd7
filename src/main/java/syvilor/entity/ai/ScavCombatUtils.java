package syvilor.entity.ai;

import syvilor.entity.AirDropEntity;
import syvilor.entity.BulletImpactEntity;
import syvilor.entity.BulletTracerEntity;
import syvilor.entity.ModEntities;
import syvilor.entity.MuzzleFlashLightEntity;
import syvilor.entity.ScavEntity;
import syvilor.entity.ShellCasingEntity;
import syvilor.event.BodyPartsHandler;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartKinematics;
import syvilor.sounds.BulletWhizHandler;
import syvilor.sounds.GunshotSoundHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Bullet tracing, damage application and particles for Scav gunfire.
 */
@net.neoforged.fml.common.EventBusSubscriber(modid = "syvilor")
final class ScavCombatUtils {

    /**
     * Distance (metres) the trace is advanced past the entry point of a wooden
     * door it punched through.
     */
    private static final double DOOR_PENETRATION_STEP = 0.35;

    private static final float CLOSE_RANGE_BONUS_MULT = 1.5f;

    // ── Delayed sound registry ────────────────────────────────────────────
    // Each queued sound keeps the ServerLevel it was scheduled in so it can be
    // played at its position once the level's game time reaches fireTick.
    private static final List<ScavScheduledSound> PUMP_SOUND_QUEUE = new ArrayList<>();

    /**
     * Example: scheduled at game time 1000 with a delay of 6, it plays on the first server tick
     * where the level time is 1006 or more.
     */
    private static void schedulePumpSound(ServerLevel level, net.minecraft.world.phys.Vec3 pos,
            net.minecraft.sounds.SoundEvent sound, int delayTicks) {
        PUMP_SOUND_QUEUE.add(new ScavScheduledSound(level, pos.x, pos.y, pos.z, sound,
                level.getGameTime() + delayTicks));
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        if (!PUMP_SOUND_QUEUE.isEmpty()) {
            var it = PUMP_SOUND_QUEUE.iterator();
            while (it.hasNext()) {
                var s = it.next();
                // Each sound is compared against the game time of the level it was queued in, not
                // the overworld.
                if (s.level.getGameTime() < s.fireTick) continue;
                // Removing through the iterator avoids a ConcurrentModificationException while
                // scanning the queue.
                it.remove();
                // A null player means the sound is sent to every nearby listener, the shooter's
                // side included.
                s.level.playSound(null, s.x, s.y, s.z, s.sound, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.0f);
            }
        }
        // Hot-barrel smoke for weapons held by players, every other tick.
        for (var level : event.getServer().getAllLevels()) {
            // Smoke only runs on even game ticks of each level, halving particle traffic.
            if ((level.getGameTime() & 1L) != 0L) continue;
            for (var player : level.players()) {
                tickHotWeapon(level, player, player.getMainHandItem());
                tickHotWeapon(level, player, player.getOffhandItem());
            }
        }
    }

    private static void tickHotWeapon(net.minecraft.server.level.ServerLevel level,
                                       net.minecraft.world.entity.LivingEntity owner,
                                       net.minecraft.world.item.ItemStack stack) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem)) return;
        // Heat is ticked for every held firearm, but smoke only appears while it is at least 1.
        int heat = syvilor.items.firearm.WeaponHeat.tick(stack);
        if (heat < 1) return;
        net.minecraft.world.phys.Vec3 muzzle = owner.getEyePosition()
                .add(owner.getLookAngle().scale(0.55));
        level.sendParticles(syvilor.particle.ModParticles.MUZZLE_SMOKE.get(),
                muzzle.x, muzzle.y, muzzle.z,
                1, 0.018, 0.018, 0.018, 0.008);
    }

    private ScavCombatUtils() {}

    /**
     * Fire a shot from the given Scav toward the target.
     *
     * Uses the chambered {@link AmmoItem}'s stats (pellets, penetration, bleed chance,
     * fragmentation, armour damage, ricochet) when one is chambered and the gun's
     * defaults otherwise, then spawns the cosmetic effects (shell ejection, tracer,
     * gunshot sound, muzzle flash and smoke).
     */
    static void fire(ScavEntity scav, LivingEntity target) {
        // Both guards return silently. A destroyed or already jammed gun gains no heat and no
        // wear, and plays no sound.
        if (!(scav.level() instanceof ServerLevel level)) return;
        if (!(scav.getActiveFirearmStack().getItem() instanceof FirearmItem gun)) return;

        ItemStack activeWeapon = scav.getActiveFirearmStack();
        if (gun.getWeaponDurability(activeWeapon) <= 0f) return;   // DESTROYED — gun won't fire
        if (gun.isJammed(activeWeapon)) return;                    // JAMMED — fires nothing
        ScavAiConfig.Combat combatCfg = ScavAiConfig.get().combat;
        Vec3 muzzlePos = scav.getEyePosition().add(scav.getLookAngle().scale(0.5));

        // Resolve the chambered round (if any) so wear/jam scale to its heatMultiplier and
        // wearMultiplier.
        String scavChambered = gun.getChamberedRound(activeWeapon);
        Item scavRound = scavChambered != null
                ? net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(scavChambered))
                : null;
        // Heat is added before the jam roll, so the jam chance uses the heat including this shot.
        // A jam then returns after heat has risen but before wear, animation, sound or any pellet.
        int weaponHeat = syvilor.items.firearm.WeaponHeat.onShot(scav.getActiveFirearmStack(), level.getGameTime(),
                AmmoItem.heatMultiplier(scavRound));
        // Jam roll scales with how hot the barrel is.
        if (gun.tryJam(activeWeapon, weaponHeat, level.random)) return;
        gun.damageWeaponDurability(activeWeapon, weaponHeat, null,
                AmmoItem.wearMultiplier(scavRound));
        // Broadcast the fire animation to nearby clients.
        syvilor.network.firearm.ScavFireAnimPayload fireAnimPayload =
                new syvilor.network.firearm.ScavFireAnimPayload(scav.getId());
        // 90000 is 300 squared, so the animation reaches players within 300 blocks.
        for (net.minecraft.server.level.ServerPlayer nearby : level.getPlayers(p -> p.distanceToSqr(scav) < 90000)) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(nearby,
                    fireAnimPayload);
        }
        // Little muzzle smoke puff — visible cue that a shot was truly discharged.
        if (weaponHeat >= 1) {
            level.sendParticles(syvilor.particle.ModParticles.MUZZLE_SMOKE.get(),
                    muzzlePos.x, muzzlePos.y, muzzlePos.z, 1, 0.02, 0.02, 0.02, 0.01);
        }

        Vec3 aimPoint = scav.resolveLatchedAimPoint(target);
        Vec3 dir = aimPoint.subtract(muzzlePos).normalize();

        double inaccuracyDeg = combatCfg.aiInaccuracyDeg;
        if (!scav.getNavigation().isDone()) inaccuracyDeg += combatCfg.movingInaccuracyDeg;
        if (scav.isFlinching()) inaccuracyDeg += combatCfg.flinchInaccuracyDeg;
        if (scav.isRightArmDestroyed()) inaccuracyDeg += combatCfg.rightArmDestroyedInaccuracyDeg;
        ScavAiConfig.WeaponBehavior weaponBehavior = ScavAiConfig.get().getWeaponBehavior(gun.getWeaponClass());
        // Example: maxRange 64 with a preferred maximum of 40 gives 68 blocks of travel.
        double bulletRange = Math.max(combatCfg.maxRange, weaponBehavior.preferredDistanceMax) + 4.0;
        inaccuracyDeg *= weaponBehavior.accuracyMultiplier;
        // Per-Scav aim skill scaling.
        inaccuracyDeg *= scav.getAimInaccuracyMultiplier();

        // Sustained-fire accuracy: each shot on the same target tightens the cone,
        // based on the streak counter kept by registerSustainedFireShot.
        int streak = scav.registerSustainedFireShot(target);
        // Example: with sustainedFireMaxShots = 5, streak 1 gives 0, streak 3 gives 0.5, and
        // streak 5 or more stays at 1.0.
        double streakProgress = Math.min(1.0,
                (streak - 1) / (double) (combatCfg.sustainedFireMaxShots - 1));
        // Linear pull-down: progress 0 -> mult 1.0 (full cone), 1.0 -> sustainedFireMinMult
        double tightenMult = 1.0 - streakProgress * (1.0 - combatCfg.sustainedFireMinMult);
        inaccuracyDeg *= tightenMult;

        // ── Read chambered-round data (if any) and apply to EVERY pellet ────
        String chamberedRound = gun.getChamberedRound(activeWeapon);
        Item ammoRound = null;
        float ammoDamage = gun.getBaseDamage();
        float ammoPenetration = 0.0f;
        float ammoAccuracyModifier = 0.0f;
        float ammoBleedChanceModifier = 0.0f;
        float ammoHeavyBleedChanceModifier = 0.0f;
        float ammoArmorDamageModifier = 0.0f;
        float ammoRicochetModifier = 0.0f;
        float ammoFragmentChance = 0.0f;
        float ammoFragmentDamageMultiplier = 0.0f;
        boolean ammoIsTracer = false;
        boolean ammoIsSubsonic = false;
        if (chamberedRound != null) {
            Item ammoItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                    net.minecraft.resources.ResourceLocation.parse(chamberedRound));
            if (ammoItem instanceof syvilor.items.ammo.AmmoItem ammo) {
                ammoRound = ammo;
                ammoDamage = ammo.getDamage();
                ammoPenetration = ammo.getPenetration();
                ammoAccuracyModifier = ammo.getAccuracyModifier();
                ammoBleedChanceModifier = ammo.getBleedChanceModifier();
                ammoHeavyBleedChanceModifier = ammo.getHeavyBleedChanceModifier();
                ammoArmorDamageModifier = ammo.getArmorDamageModifier();
                ammoRicochetModifier = ammo.getRicochetModifier();
                ammoFragmentChance = ammo.getFragmentChance();
                ammoFragmentDamageMultiplier = ammo.getFragmentDamageMultiplier();
                ammoIsTracer = ammo.isTracer();
                ammoIsSubsonic = ammo.isSubsonic();
            }
        }
        // Math.max guarantees at least one pellet even if a round or gun reports zero or less.
        int pelletCount = Math.max(1, chamberedRound != null
                ? resolvePelletCount(chamberedRound, gun) : gun.getPelletCount());
        // Per-pellet damage so multi-pellet shots share the total budget.
        if (pelletCount > 1) ammoDamage /= pelletCount;

        // Loop state kept outside the pellet loop; holds the last pellet's values.
        Vec3 endPos = null;
        LivingEntity hitEntity = null;
        Vec3 hitPoint = null;
        net.minecraft.world.phys.BlockHitResult blockHit = null;
        Vec3 segEnd = null;

        // Single per-shot accuracy modifier from chambered ammo, as a percentage:
        // positive values tighten the spread, negative values widen it.
        double ammoAccuracyMult;
        if (ammoAccuracyModifier != 0.0f) {
            // Example: a modifier of +20 gives 0.8 (tighter cone), and −25 gives 1.25 (wider
            // cone).
            ammoAccuracyMult = 1.0 - ammoAccuracyModifier / 100.0;
        } else {
            ammoAccuracyMult = 1.0;
        }
        // If a creative player is within 300 blocks of this Scav, spawn tracers
        // on every shot even when the chambered round isn't a tracer.
        boolean creativeNearby = hasNearbyCreativePlayer(level, scav);

        // ── Pellet loop ─────────────────────────────────────────────────────
        // Each pellet is traced independently via the shared traceThroughGlassAndFences
        // so glass and fence passthrough applies per-pellet. Damage is applied per pellet.
        for (int pellet = 0; pellet < pelletCount; pellet++) {
            double pelletSpreadRad = pelletCount > 1
                    ? Math.toRadians(gun.getPelletSpreadDegrees()) : 0.0;
            // Example: 2.0 degrees of inaccuracy plus 4 MOA × 0.02 = 2.08 degrees, about 0.0363
            // rad, before the ammo multiplier. The pellet spread is added after that multiplier,
            // so ammo accuracy does not narrow a shotgun's pattern.
            double spreadRad = Math.toRadians(
                    inaccuracyDeg + gun.getAccuracyMOA(activeWeapon) * 0.02)
                    * ammoAccuracyMult
                    + pelletSpreadRad;
            Vec3 right;
            Vec3 up;
            // The helper axis must not be near-parallel to dir, or the cross product collapses
            // towards zero. When |dir.y| >= 0.9 (steep up or down shots), X is used instead of Y.
            Vec3 axis = Math.abs(dir.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            right = dir.cross(axis).normalize();
            up = right.cross(dir).normalize();
            // The difference of two uniform draws gives a triangular spread in [-spreadRad,
            // spreadRad], peaked at the aim line. Adding it sideways to the unit direction
            // approximates an angle in radians for small values.
            double ox = ((scav.getRandom().nextDouble() - scav.getRandom().nextDouble()) * spreadRad);
            double oy = ((scav.getRandom().nextDouble() - scav.getRandom().nextDouble()) * spreadRad);
            Vec3 bulletDir = dir.add(right.scale(ox)).add(up.scale(oy)).normalize();
            endPos = muzzlePos.add(bulletDir.scale(bulletRange));

            // 1. Glass + fence block pass-through.
            blockHit = traceThroughGlassAndFences(scav, level, muzzlePos, endPos);
            // 1b. Wooden-door punch-through: continue the trace past the door.
            if (tryPenetrateWoodenDoor(level, blockHit, ammoPenetration, scav.getRandom())) {
                net.minecraft.core.Direction f = blockHit.getDirection();
                spawnBulletImpact(level, blockHit.getLocation(),
                        f.getStepX(), f.getStepY(), f.getStepZ(),
                        (byte) 4);  // door hole
                Vec3 afterDoor = blockHit.getLocation()
                        .add(bulletDir.scale(DOOR_PENETRATION_STEP));
                blockHit = traceThroughGlassAndFences(scav, level, afterDoor, endPos);
            }
            // 2. Entity intersection segment — stop at whatever blocked us.
            segEnd = blockHit.getType() != net.minecraft.world.phys.HitResult.Type.MISS
                    ? blockHit.getLocation() : endPos;
            hitEntity = null;
            hitPoint = null;
            double closestDist = Double.MAX_VALUE;
            // The 1.0 inflation makes the broad-phase box wide enough to catch entities whose
            // 0.3-inflated hitbox reaches the segment from outside its exact bounds.
            AABB segBox = new AABB(muzzlePos, segEnd).inflate(1.0);
            for (LivingEntity entity : level
                    .getEntitiesOfClass(LivingEntity.class, segBox)) {
                if (entity == scav) continue;
                // Scavs don't hit other Scavs.
                if (entity instanceof ScavEntity) continue;
                // Inflating by 0.3 makes hitboxes more forgiving. hitPoint therefore lies on the
                // enlarged box, up to 0.3 outside the real body.
                AABB box = entity.getBoundingBox().inflate(0.3);
                Vec3 point = box.clip(muzzlePos, segEnd).orElse(null);
                if (point == null) continue;
                double dist = muzzlePos.distanceTo(point);
                // Only the nearest clipped entity takes damage, so a pellet never passes through
                // one target into another.
                if (dist < closestDist) {
                    closestDist = dist;
                    hitEntity = entity;
                    hitPoint = point;
                }
            }

            // 3. Resolve who/what the bullet struck and decide where to draw the impact.
            Vec3 impactPos = null;
            // Impact type codes used in this class: 0 block, 1 entity, 3 glass hole, 4 door hole.
            byte impactType = 0;
            float nx = 0, ny = 0, nz = 0;
            if (hitEntity != null) {
                // Resolve body part + apply damage. HEAD is downgraded to THORAX
                // unless allowHeadshots is enabled.
                BodyPart part = resolveHitPart(scav, hitEntity, hitPoint);
                if (part == BodyPart.HEAD && !combatCfg.allowHeadshots) {
                    part = BodyPart.THORAX;
                }
                float damage = gun.getDamageForBodyPart(part, ammoDamage);
                // Distance falloff — up to 1.5x damage close in, down to 0.3x at
                // twice the effective distance.
                damage = applyDistanceFalloff(damage,
                        muzzlePos.distanceTo(hitPoint), gun.getEffectiveDistance());
                // Players take damage through the body-part pipeline, with the
                // muzzle position as the shot source.
                if (hitEntity instanceof ServerPlayer serverPlayer) {
                    // The attacker is recorded before damage is applied, so it is already set if
                    // this hit kills.
                    BodyPartsHandler.setLastAttacker(serverPlayer.getUUID(), scav);
                    BodyPartsHandler.applyGunDamage(serverPlayer, part, damage, ammoPenetration,
                            muzzlePos,
                            ammoBleedChanceModifier, ammoHeavyBleedChanceModifier,
                            ammoArmorDamageModifier, ammoRicochetModifier,
                            ammoFragmentChance, ammoFragmentDamageMultiplier, false,
                            ammoRound);
                } else if (hitEntity instanceof ScavEntity otherScav) {
                    // Scav-vs-Scav body-part damage.
                    otherScav.applyBodyPartDamage(part, damage, muzzlePos, scav,
                            ammoPenetration,
                            ammoBleedChanceModifier, ammoHeavyBleedChanceModifier,
                            ammoArmorDamageModifier, ammoRicochetModifier,
                            ammoFragmentChance, ammoFragmentDamageMultiplier, false,
                            ammoRound);
                } else {
                    // Other entities take plain mob-attack damage credited to the Scav.
                    hitEntity.hurt(scav.damageSources().mobAttack(scav), damage);
                }
                impactPos = hitPoint;
                impactType = 1; // entity hit
                // Normal for the entity impact — back along the ray (spray direction).
                net.minecraft.world.phys.Vec3 back = muzzlePos.subtract(hitPoint).normalize();
                nx = (float) back.x;
                ny = (float) back.y;
                nz = (float) back.z;
            } else if (blockHit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                impactPos = blockHit.getLocation();
                net.minecraft.core.Direction face = blockHit.getDirection();
                nx = face.getStepX();
                ny = face.getStepY();
                nz = face.getStepZ();
            }

            // A pellet that hit nothing leaves no impact entity.
            if (impactPos != null) {
                BulletImpactEntity impact = new BulletImpactEntity(
                        ModEntities.BULLET_IMPACT.get(), level);
                impact.setPos(impactPos.x, impactPos.y, impactPos.z);
                impact.setImpactData(nx, ny, nz, impactType);
                level.addFreshEntity(impact);
            }

            // 4. Tracer — per pellet. Force-spawned if a creative player is nearby.
            if (ammoIsTracer || creativeNearby) {
                // After a door punch-through, impactPos comes from the second trace, so the tracer
                // runs through the door to the far impact.
                double tracerDistance = impactPos != null
                        ? muzzlePos.distanceTo(impactPos) : bulletRange;
                BulletTracerEntity tracer = new BulletTracerEntity(
                        ModEntities.BULLET_TRACER.get(), level);
                tracer.setPos(muzzlePos.x, muzzlePos.y, muzzlePos.z);
                // A positive projectile speed on the chambered round wins. Otherwise the gun's
                // muzzle velocity is used, and the weapon's multiplier applies either way.
                float scavMuzzleVel = (scavRound instanceof syvilor.items.ammo.AmmoItem scavAmmo
                        && scavAmmo.getProjectileSpeed() > 0)
                        ? scavAmmo.getProjectileSpeed() : gun.getMuzzleVelocity();
                scavMuzzleVel *= syvilor.items.firearm.FirearmItem.muzzleVelocityMultiplier(activeWeapon);
                tracer.setup(muzzlePos, bulletDir, scavMuzzleVel, tracerDistance);
                level.addFreshEntity(tracer);
            }

            // 5. Flinch suppression: any Scav whose eye sits within `nearMissDistance` of this
            //    pellet's segment flinches + alerts on the firing direction.
            checkNearMisses(level, muzzlePos, segEnd, scav, hitEntity);

            // 6. Bullet-whiz sound for nearby players on the line of fire. Subsonic rounds
            //    skip the whiz entirely.
            if (!ammoIsSubsonic) {
                BulletWhizHandler.checkFlybys(level, muzzlePos, segEnd, scav, hitEntity);
            }
        }

        // Pump-action MP133: queue the slide out/in sounds after the shot.
        if (gun instanceof syvilor.items.firearm.MP133Item) {
            // Both sounds are queued on the same tick, so their order comes only from the two
            // configured delays.
            schedulePumpSound(level, muzzlePos,
                    syvilor.sounds.ModSounds.MP133_SLIDE_OUT.get(),
                    combatCfg.pumpSlideOutDelayTicks);
            schedulePumpSound(level, muzzlePos,
                    syvilor.sounds.ModSounds.MP133_SLIDE_IN.get(),
                    combatCfg.pumpSlideInDelayTicks);
        }
        boolean suppressed = syvilor.items.weaponmod.PBS1SuppressorItem.isSuppressed(activeWeapon);
        // Subsonic rounds are audible at half the gun's range.
        var closeSound = gun.getFireSoundClose() != null
                ? gun.getFireSoundClose() : gun.getFireSound();
        // Example: an audible range of 200 becomes 100 for subsonic rounds. The 48-block
        // suppressor cap is applied afterwards, so a suppressed subsonic shot gets min(100, 48) =
        // 48.
        double audibleRange = ammoIsSubsonic ? gun.getAudibleRange() * 0.5 : gun.getAudibleRange();
        // Suppressed shots cap audible range at 48 blocks and use the suppressor's sound set.
        if (suppressed) audibleRange = Math.min(audibleRange, 48.0);
        GunshotSoundHandler.playGunshot(level, scav.position(),
                suppressed
                        ? syvilor.items.weaponmod.PBS1SuppressorItem.suppressedSounds(activeWeapon)
                        : GunshotSoundHandler.GunSounds.of(
                                closeSound, gun.getFireSoundMid(),
                                gun.getFireSoundFar(), gun.getFireSoundDistant()),
                net.minecraft.sounds.SoundSource.HOSTILE, null, 1.0f, audibleRange);

        // ── Muzzle flash light and smoke ──────────────────────────────────────
        // Spawn a muzzle flash light unless the suppressor hides the flash.
        boolean hidesFlash = syvilor.items.weaponmod.PBS1SuppressorItem.hidesMuzzleFlash(activeWeapon);
        if (!hidesFlash) {
            MuzzleFlashLightEntity light = new MuzzleFlashLightEntity(
                    ModEntities.MUZZLE_FLASH_LIGHT.get(), level);
            light.setPos(muzzlePos.x, muzzlePos.y, muzzlePos.z);
            level.addFreshEntity(light);
        }
        Vec3 lookDir = scav.getLookAngle();
        // Suppressor thins the muzzle smoke cloud.
        int smokeCount = syvilor.items.weaponmod.PBS1SuppressorItem.thinSmoke(activeWeapon,
                3 + scav.getRandom().nextInt(2));
        if (smokeCount > 0) {
            level.sendParticles(syvilor.particle.ModParticles.MUZZLE_SMOKE.get(),
                    muzzlePos.x, muzzlePos.y, muzzlePos.z, smokeCount,
                    lookDir.x * 0.3, lookDir.y * 0.3 + 0.1, lookDir.z * 0.3, 0.08);
        }
        if (!hidesFlash) level.sendParticles(syvilor.particle.ModParticles.MUZZLE_FLASH.get(),
                muzzlePos.x, muzzlePos.y, muzzlePos.z, 2 + scav.getRandom().nextInt(2), 0.05, 0.05, 0.05, 0.0);

        // ── Shell ejection (right of the gun) ────────────────────────────────

        final double SHELL_RIGHT = 0.1;    // gun's right side
        final double SHELL_FORWARD = 0.5;  // forward toward the muzzle
        final double SHELL_DOWN = -0.00;   // approx arm height

        // Compute right vector from yaw so shell spawns on gun's eject side
        double shellYawRad = Math.toRadians(scav.getYRot());
        // Minecraft yaw 0 faces +Z. Forward is (−sin, cos) and right is (−cos, −sin), so yaw 0
        // gives forward (0, 0, 1) and right (−1, 0, 0).
        double rightX = -Math.cos(shellYawRad);
        double rightZ = -Math.sin(shellYawRad);
        double fwdX = -Math.sin(shellYawRad);
        double fwdZ = Math.cos(shellYawRad);

        Vec3 shellEyePos = scav.getEyePosition();
        // The casing spawns 0.1 to the right and 0.5 forward of the eye, using yaw only, so pitch
        // does not move it.
        double sx = shellEyePos.x + rightX * SHELL_RIGHT + fwdX * SHELL_FORWARD;
        double sy = shellEyePos.y + SHELL_DOWN;
        double sz = shellEyePos.z + rightZ * SHELL_RIGHT + fwdZ * SHELL_FORWARD;

        // Sideways speed is 0.25 ± 0.025, and upward speed is 0.14 to 0.18.
        double svx = rightX * 0.25 + (scav.getRandom().nextFloat() - 0.5f) * 0.05;
        double svy = 0.14 + scav.getRandom().nextFloat() * 0.04;
        double svz = rightZ * 0.25 + (scav.getRandom().nextFloat() - 0.5f) * 0.05;

        ShellCasingEntity shell = new ShellCasingEntity(
                ModEntities.SHELL_CASING.get(), level);
        shell.setPos(sx, sy, sz);
        shell.setDeltaMovement(svx, svy, svz);
        shell.setCasingType(gun.getCasingType());
        level.addFreshEntity(shell);

    }

    /**
     * Resolve the pellet count for a chambered round. Uses the round's own
     * projectile count when it is an {@link AmmoItem}, otherwise the weapon's
     * default pellet count.
     */
    private static int resolvePelletCount(String chamberedRound,
                                           syvilor.items.firearm.FirearmItem gun) {
        Item ammoItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.parse(chamberedRound));
        if (ammoItem instanceof syvilor.items.ammo.AmmoItem ammo) {
            return ammo.getProjectileCount();
        }
        return gun.getPelletCount();
    }

    /**
     * Scan around the bullet segment and fire a flinch on any living Scav whose eye
     * sits within {@code nearMissDistance} of it. Skips the shooter and the entity
     * that was hit.
     */
    private static void checkNearMisses(ServerLevel level, Vec3 muzzlePos, Vec3 segEnd,
                                         ScavEntity shooter, @Nullable LivingEntity hitEntity) {
        double nearMissDistance = ScavAiConfig.get().combat.nearMissDistance;
        AABB scanBox = new AABB(muzzlePos, segEnd)
                .inflate(nearMissDistance + 1.0);
        for (ScavEntity other : level
                .getEntitiesOfClass(ScavEntity.class, scanBox)) {
            // The struck entity is skipped so a hit does not also count as a near miss.
            if (other == shooter || other == hitEntity) continue;
            if (!other.isAlive()) continue;
            Vec3 eyePos = other.getEyePosition();
            Vec3 closest = closestPointOnSegment(muzzlePos, segEnd, eyePos);
            // The test is inclusive, so an eye exactly nearMissDistance away still flinches.
            if (closest.distanceTo(eyePos) <= nearMissDistance) {
                other.triggerFlinch();
                other.alertThreat(muzzlePos);
            }
        }
    }

    private static Vec3 closestPointOnSegment(Vec3 a, Vec3 b, Vec3 p) {
        Vec3 ab = b.subtract(a);
        double lenSq = ab.lengthSqr();
        // A zero-length segment has no direction, so its start point is the closest point.
        if (lenSq < 1e-8) return a;
        // Projects p onto the line and clamps t to [0, 1] to stay on the segment. Example: a =
        // (0,0,0), b = (10,0,0), p = (4,2,0) gives t = 0.4, closest point (4,0,0), distance 2.
        double t = p.subtract(a).dot(ab) / lenSq;
        if (t < 0) t = 0;
        else if (t > 1) t = 1;
        return a.add(ab.scale(t));
    }

    /**
     * Cast a bullet path from {@code from} to {@code to} through any glass / thin
     * passthrough blocks, spawning a {@link BulletImpactEntity} hole at each glass one.
     * Returns the first REAL solid hit or {@link net.minecraft.world.phys.HitResult.Type#MISS}
     * when nothing solid blocks the path. Leaves no visual trail through the
     * tracer entity — tracer logic is decoupled from the gameplay ray.
     */
    private static net.minecraft.world.phys.BlockHitResult traceThroughGlassAndFences(
            ScavEntity scav, ServerLevel level, Vec3 from, Vec3 to) {
        // Block trace combined with air-drop crates via nearerOfCrate.
        return AirDropEntity.nearerOfCrate(level, from, to,
                traceBlocksThroughGlassAndFences(scav, level, from, to));
    }

    private static net.minecraft.world.phys.BlockHitResult traceBlocksThroughGlassAndFences(
            ScavEntity scav, ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 dir = to.subtract(from);
        // A zero-length path returns a miss at the start point. UP is only a placeholder face for
        // the result.
        if (dir.lengthSqr() < 1e-8) {
            return net.minecraft.world.phys.BlockHitResult.miss(
                    from, net.minecraft.core.Direction.UP,
                    net.minecraft.core.BlockPos.containing(from));
        }
        dir = dir.normalize();
        Vec3 cursor = from;
        // Walk up to 32 passthrough blocks.
        for (int i = 0; i < 32; i++) {
            net.minecraft.world.level.ClipContext ctx = new net.minecraft.world.level.ClipContext(
                    cursor, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, scav);
            net.minecraft.world.phys.BlockHitResult hit = level.clip(ctx);
            if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
                return hit;
            }
            net.minecraft.world.level.block.state.BlockState state =
                    level.getBlockState(hit.getBlockPos());
            // Stop at any block that isn't see-through cover.
            if (!ScavEntity.isSeeThroughCover(state)) return hit;

            // Passthrough material. Glass gets a HOLE on the entry face AND on the back face
            // of the block we're about to traverse; iron bars, fences and fence gates don't.
            boolean isGlass = state.getBlock() != net.minecraft.world.level.block.Blocks.IRON_BARS
                    && !state.is(net.minecraft.tags.BlockTags.FENCES)
                    && !state.is(net.minecraft.tags.BlockTags.FENCE_GATES);
            net.minecraft.core.Direction face = hit.getDirection();
            Vec3 entryLoc = hit.getLocation();
            // Step a micro-distance past the entry face.
            Vec3 nextFrom = entryLoc.add(dir.scale(0.05));
            // Approximate exit location: advance one block along the hit face's axis.
            double axisDir = switch (face.getAxis()) {
                case X -> dir.x;
                case Y -> dir.y;
                case Z -> dir.z;
            };
            if (Math.abs(axisDir) > 1e-5) {
                // Treats every passthrough block as one full block thick along the hit face's
                // axis: the ray distance needed to advance one unit on that axis is 1/|component|.
                // For example, dir.x = 0.5 on an X face gives an exit point 2.0 along the ray.
                double steps = 1.0 / Math.abs(axisDir);
                Vec3 exitLoc = entryLoc.add(dir.scale(steps));
                // Starting 0.05 past the exit point keeps the next clip from hitting the same
                // block again.
                nextFrom = exitLoc.add(dir.scale(0.05));
                if (isGlass) {
                    spawnGlassHole(level, entryLoc, face.getStepX(), face.getStepY(), face.getStepZ());
                    spawnGlassHole(level, exitLoc,
                            -face.getStepX(), -face.getStepY(), -face.getStepZ());
                }
            }
            cursor = nextFrom;
            // A cursor within 0.05 of the end point means the whole path was clear, so a miss
            // located at the target is returned.
            if (cursor.distanceTo(to) < 0.05) {
                // Reached the target: nothing solid in the way.
                return net.minecraft.world.phys.BlockHitResult.miss(
                        to, hit.getDirection(), net.minecraft.core.BlockPos.containing(to));
            }
        }
        // Passthrough limit reached — plain clip for the rest of the path.
        return level.clip(new net.minecraft.world.level.ClipContext(
                cursor, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, scav));
    }

    private static void spawnGlassHole(ServerLevel level, Vec3 pos, float nx, float ny, float nz) {
        spawnBulletImpact(level, pos, nx, ny, nz, (byte) 3); // glass hole
    }

    private static void spawnBulletImpact(ServerLevel level, Vec3 pos,
                                           float nx, float ny, float nz, byte hitType) {
        BulletImpactEntity impact = new BulletImpactEntity(
                ModEntities.BULLET_IMPACT.get(), level);
        impact.setPos(pos.x, pos.y, pos.z);
        impact.setImpactData(nx, ny, nz, hitType);
        level.addFreshEntity(impact);
    }

    // ── Wooden-door penetration ──────────────────────────────────────────────

    /**
     * When a shot is fired with {@code penetrationPower > 0} and the ray hits a
     * wooden door, roll a chance equal to {@code penetrationPower / 100} to
     * punch through. Other block types stop the bullet.
     *
     * <p>Returns {@code true} when a door was punched through. The caller then
     * spawns the door hole and continues the trace from
     * {@link #DOOR_PENETRATION_STEP} blocks past the entry point along the
     * bullet direction.
     */
    private static boolean tryPenetrateWoodenDoor(net.minecraft.server.level.ServerLevel level,
                                                   net.minecraft.world.phys.BlockHitResult hit,
                                                   float penetrationPower,
                                                   net.minecraft.util.RandomSource random) {
        // Rounds with no penetration never pass a door.
        if (penetrationPower <= 0) return false;
        if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS) return false;
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(hit.getBlockPos());
        if (!state.is(net.minecraft.tags.BlockTags.WOODEN_DOORS)) return false;
        // Example: penetration 30 gives a 30% chance. Anything at 100 or above always punches
        // through.
        float chance = net.minecraft.util.Mth.clamp(penetrationPower, 0f, 100f) / 100f;
        return random.nextFloat() < chance;
    }

    // ── Distance falloff ─────────────────────────────────────────────────────

    /**
     * Damage multiplier based on shot distance relative to the gun's effective
     * range. Within {@code effectiveDistance}: up to 1.5x bonus (close range),
     * past it ramps down to 0.3x at 2x range.
     */
    private static float applyDistanceFalloff(float damage, double shotDist, double effectiveMetres) {
        // A non-positive effective distance disables falloff and avoids dividing by zero.
        if (effectiveMetres <= 0) return damage;
        if (shotDist < effectiveMetres) {
            // Example: effective distance 50 at 10 m gives t = 0.2 and 1.4x, 0 m gives 1.5x, and
            // 50 m gives 1.0x, continuous with the far branch.
            double t = Math.max(0, Math.min(1, shotDist / effectiveMetres));
            return damage * (float) (1.0 + 0.5 * (1.0 - t));
        } else {
            double excess = shotDist - effectiveMetres;
            // Example: effective distance 50 at 75 m gives 1 − 0.5 × 0.7 = 0.65x. At 100 m and
            // beyond it stays at 0.3x.
            float falloff = (float) Math.max(0.3, 1.0 - (excess / effectiveMetres) * 0.7);
            return damage * falloff;
        }
    }

    /**
     * Map the world-space bullet impact position on the target to a {@link BodyPart}.
     *
     * <p>This returns the raw geometric resolution; the allowHeadshots gate is
     * applied by the caller ({@link #fire}).
     */
    private static BodyPart resolveHitPart(ScavEntity scav, LivingEntity target, Vec3 hitPos) {
        return BodyPartKinematics.resolve(target, hitPos);
    }

    /**
     * True if a creative-mode player is within 300 blocks of the Scav.
     */
    private static boolean hasNearbyCreativePlayer(ServerLevel level, ScavEntity scav) {
        // 300 × 300 = 90000 fits easily in an int and matches the 300-block radius of the fire
        // animation broadcast.
        for (var p : level.getPlayers(pl -> pl.distanceToSqr(scav) < 300 * 300)) {
            if (p.isCreative()) return true;
        }
        return false;
    }
}
