package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.entity.AirDropEntity;
import syvilor.entity.BulletImpactEntity;
import syvilor.entity.BulletTracerEntity;
import syvilor.entity.ModEntities;
import syvilor.entity.ScavEntity;
import syvilor.entity.ShellCasingEntity;
import syvilor.event.BodyPartsHandler;
import syvilor.event.EatingHandler;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Item;
import syvilor.loot.search.SearchManager;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartKinematics;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.reputation.ReputationData;
import syvilor.reputation.StatKeys;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.sounds.BulletWhizHandler;
import syvilor.sounds.GunshotSoundHandler;
import syvilor.util.ArmPenaltyUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side handler for {@link ShootPacket}.
 * Validates the shooter, raycasts up to {@code REACH} blocks for entities,
 * calls {@link BodyPartsHandler#applyGunDamage} on player hits,
 * consumes durability on the weapon, and syncs the updated weapon stack to the shooter.
 */
@EventBusSubscriber(modid = "syvilor")
public class ShootPacketHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShootPacketHandler.class);

    // Vanilla-style shots use a generous direct-fire range. Damage falloff
    // still uses each weapon's effective range below.
    private static final double REACH = 150D;

    /** Small step used after piercing a wooden door so block traversal cannot loop on the same face. */
    private static final double DOOR_PENETRATION_STEP = 0.35D;

    /**
     * Maximum close-range damage multiplier, reached at point-blank and falling
     * linearly to 1 at the weapon's effective distance.
     */
    private static final float CLOSE_RANGE_BONUS_MULT = 1.5f;

    // ── Delayed shell-eject queue ────────────────────────────────────────────────
    // Guns with a shell-eject delay (e.g. pump action) spawn the casing after that
    // delay, not immediately on fire. We store pending (playerRef + casingType +
    // fireTickGameTime) and check them in a ServerTickEvent handler.
    private record ScheduledShell(
            net.minecraft.server.level.ServerPlayer player,
            ShellCasingEntity.CasingType casingType,
            long fireTick) {}

    private static final java.util.List<ScheduledShell> SHELL_QUEUE = new java.util.ArrayList<>();

    /** Schedule a casing to be spawned after {@code delayTicks} game ticks. delayTicks <= 0 = immediate. */
    static void scheduleShellCasing(net.minecraft.server.level.ServerPlayer player,
                                    ShellCasingEntity.CasingType casingType, int delayTicks) {
        if (delayTicks <= 0) {
            spawnShellCasing(player, casingType);
        } else {
            SHELL_QUEUE.add(new ScheduledShell(player, casingType,
                    player.level().getGameTime() + delayTicks));
        }
    }

    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // The early return keeps the per-tick cost at zero while nothing is queued.
        if (SHELL_QUEUE.isEmpty()) return;
        var it = SHELL_QUEUE.iterator();
        while (it.hasNext()) {
            ScheduledShell s = it.next();
            // Each entry is compared against its own player's level game time.
            long now = s.player().level().getGameTime();
            if (now >= s.fireTick()) {
                it.remove();
                // Due casings are dropped, not spawned, if the shooter died or left the server.
                if (s.player().isAlive() && event.getServer().getPlayerList()
                        .getPlayer(s.player().getUUID()) != null) {
                    spawnShellCasing(s.player(), s.casingType());
                }
            }
        }
    }

    // Side-lean offsets per stance.
    private static final double LEAN_SIDE_STANDING  = 0.15;
    private static final double LEAN_SIDE_CROUCHING = 0.10;
    private static final double LEAN_SIDE_PRONE     = 0.08;
    // Stance eye-height offsets.
    private static final double STANCE_Y_CROUCHING = -0.1;
    private static final double STANCE_Y_PRONE     = -0.55;

    /**
     * Traces block collisions, passing through see-through cover such as glass,
     * iron bars and fences. Returns the nearer of that block hit and any air-drop
     * crate hit, so normal bullet impact FX can be played at the first real collision.
     */
    private static BlockHitResult traceThroughGlassAndFences(ServerPlayer player, Vec3 from, Vec3 to, boolean playSound) {
        return AirDropEntity.nearerOfCrate(player.level(), from, to,
                traceBlocksThroughGlassAndFences(player, from, to, playSound));
    }

    private static BlockHitResult traceBlocksThroughGlassAndFences(ServerPlayer player, Vec3 from, Vec3 to, boolean playSound) {
        net.minecraft.world.level.Level level = player.level();
        Vec3 dir = to.subtract(from);
        // A zero-length segment returns a miss at its start. This avoids normalizing a zero
        // vector.
        if (dir.lengthSqr() < 1.0e-8) {
            return BlockHitResult.miss(from, Direction.UP, BlockPos.containing(from));
        }
        dir = dir.normalize();

        // At most 32 see-through blocks are passed this way. After that, a plain clip decides the
        // result.
        for (int i = 0; i < 32; i++) {
            ClipContext clipCtx = new ClipContext(
                    from,
                    to,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player);
            BlockHitResult hit = level.clip(clipCtx);
            if (hit.getType() == HitResult.Type.MISS) return hit;

            BlockState state = level.getBlockState(hit.getBlockPos());
            if (!ScavEntity.isSeeThroughCover(state)) return hit;

            // Iron bars and fences let bullets through but get no glass holes.
            boolean isGlass = state.getBlock() != net.minecraft.world.level.block.Blocks.IRON_BARS
                    && !state.is(BlockTags.FENCES)
                    && !state.is(BlockTags.FENCE_GATES);
            Direction face = hit.getDirection();
            Vec3 entryLoc = hit.getLocation();
            // If the ray grazes the face (axis component near zero), the next trace starts only
            // 0.05 past the entry point, and no holes are spawned.
            Vec3 nextFrom = entryLoc.add(dir.scale(0.05));
            double axisDir = switch (face.getAxis()) {
                case X -> dir.x;
                case Y -> dir.y;
                case Z -> dir.z;
            };
            if (Math.abs(axisDir) > 1.0e-5) {
                // Moving 1/|axisDir| along the unit ray crosses exactly one block along the hit
                // face's axis. This treats see-through cover as one block thick. For example, an
                // axis component of 0.5 means a 2-block step along the ray.
                Vec3 exitLoc = entryLoc.add(dir.scale(1.0 / Math.abs(axisDir)));
                nextFrom = exitLoc.add(dir.scale(0.05));
                // Spawn entry-face and exit-face holes, for glass only.
                if (playSound && isGlass) {
                    spawnGlassHole(level, entryLoc, face.getStepX(), face.getStepY(), face.getStepZ());
                    spawnGlassHole(level, exitLoc, -face.getStepX(), -face.getStepY(), -face.getStepZ());
                }
            }
            from = nextFrom;
            // If the last crossing lands within 0.05 of the target, the trace counts as a miss at
            // the target point.
            if (from.distanceTo(to) < 0.05) {
                return BlockHitResult.miss(to, hit.getDirection(), BlockPos.containing(to));
            }
        }

        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    /** Spawns a glass-hole {@link BulletImpactEntity} at {@code pos}. */
    private static void spawnGlassHole(net.minecraft.world.level.Level level, Vec3 pos, float nx, float ny, float nz) {
        spawnBulletImpact(level, pos, nx, ny, nz, (byte) 3);
    }

    private static void spawnBulletImpact(net.minecraft.world.level.Level level, Vec3 pos, float nx, float ny, float nz, byte hitType) {
        net.minecraft.world.entity.Entity glassHole = new BulletImpactEntity(
                ModEntities.BULLET_IMPACT.get(), level);
        glassHole.setPos(pos.x, pos.y, pos.z);
        ((BulletImpactEntity) glassHole).setImpactData(nx, ny, nz, hitType);
        level.addFreshEntity(glassHole);
    }

    /**
     * Wooden doors are thin blockers: a bullet with positive {@code penetrationPower}
     * passes through with a chance of that power (clamped to 0–100) in percent.
     * Anything else is stopped.
     */
    private static boolean tryPenetrateWoodenDoor(
            net.minecraft.world.level.Level level, BlockHitResult hit, float penetrationPower,
            RandomSource random) {
        // Non-positive power never penetrates, whatever the block.
        if (penetrationPower <= 0.0F || hit.getType() == HitResult.Type.MISS) return false;
        if (!level.getBlockState(hit.getBlockPos()).is(BlockTags.WOODEN_DOORS)) return false;
        // nextFloat is in [0,1), so a power of 35 passes 35% of the time, and 100 or more always
        // passes.
        float chance = Mth.clamp(penetrationPower, 0.0F, 100.0F) / 100.0F;
        return random.nextFloat() < chance;
    }

    /** Classifies a hit block's surface for {@link BulletImpactEntity} particle tinting. */
    private static byte classifySurface(net.minecraft.world.level.Level level, BlockPos pos) {
        return BulletImpactEntity.classifySurface(level, pos);
    }

    /**
     * The shooter does not affect the result. The part comes only from the target and the hit
     * point.
     */
    private static BodyPart resolveBodyPart(ServerPlayer shooter, LivingEntity target, Vec3 hitPos) {
        return BodyPartKinematics.resolve(target, hitPos);
    }

    // ── Handler ───────────────────────────────────────────────────────────────

    public static void handle(ShootPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the server thread, where world and attachment access
        // belongs.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            // ── Cancel any active search ──────────────────────────────────────
            SearchManager.cancelSearchForPlayer(player, "shot");

            // ── Validate weapon ───────────────────────────────────────────────
            CharacterData characterData = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotType activeSlot = characterData.getActiveWeaponSlot();
            EquipmentSlotData slotData = characterData.getSlot(activeSlot);
            // No item in the active weapon slot means no shot.
            if (slotData == null || slotData.isEmpty()) return;

            PlacedItem placedItem = slotData.getItem();
            if (placedItem == null) return;

            ItemStack weaponStack = placedItem.getItem().getStack();
            Item weaponItem = weaponStack.getItem();
            if (!(weaponItem instanceof FirearmItem gun)) return;

            // These rejections resync the slot so the client sees the current weapon state. The
            // guards below simply return.
            if (!gun.hasRequiredParts(weaponStack)) {
                CharacterSyncUtil.syncSlot(player, characterData, activeSlot);
                return;
            }

            if (gun.getWeaponDurability(weaponStack) <= 0.0F) {
                CharacterSyncUtil.syncSlot(player, characterData, activeSlot);
                return;
            }

            if (gun.isJammed(weaponStack)) {
                CharacterSyncUtil.syncSlot(player, characterData, activeSlot);
                return;
            }

            // Any open container menu blocks firing.
            if (player.containerMenu != player.inventoryMenu) return;

            if (EatingHandler.isEating(player)) return;

            // ── Guard: weapon must not be mid-reload ──────────────────────────
            if (gun.isReloading(weaponStack)) return;

            // ── Guard: weapon must have a round chambered ─────────────────────
            if (!gun.hasChamberRound(weaponStack)) return;

            // ── Guard: the chambered round must match the weapon's caliber ────
            if (!gun.acceptsChamberedRound(weaponStack)) {
                // The repeat-protection flag is consumed on any mismatch, whether or not a jam
                // follows. With the flag set, the jam chance is 50%; without it, a mismatch always
                // jams. Either way no round is fired.
                boolean protectedRepeat = weaponStack.getOrDefault(
                        ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false);
                if (protectedRepeat) {
                    weaponStack.set(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false);
                }
                if (!protectedRepeat || player.level().random.nextFloat() < 0.5f) {
                    gun.jam(weaponStack);
                }
                CharacterSyncUtil.syncSlot(player, characterData, activeSlot);
                return;
            }

            // ── Guard: weapon must be off cooldown ────────────────────────────
            // Every weapon must respect the fire-rate delay.
            if (gun.isOnCooldown(weaponStack, player.level().getGameTime())) {
                return;
            }

            // The chambered id must be read here, before clearChamber runs at the end of the
            // handler.
            String chamberedForWear = gun.getChamberedRound(weaponStack);
            Item chamberedItem = chamberedForWear != null
                    ? BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(chamberedForWear))
                    : null;
            // Heat is added before the jam roll. A heat jam therefore keeps the added heat, skips
            // durability wear and leaves the round chambered.
            int weaponHeat = syvilor.items.firearm.WeaponHeat.onShot(
                    weaponStack, player.level().getGameTime(), AmmoItem.heatMultiplier(chamberedItem));
            if (gun.tryJam(weaponStack, weaponHeat, player.level().random)) {
                CharacterSyncUtil.syncSlot(player, characterData, activeSlot);
                return;
            }
            gun.damageWeaponDurability(weaponStack, weaponHeat, player,
                    AmmoItem.wearMultiplier(chamberedItem));
            // Maintenance XP and ammo use are counted once per trigger pull, not per pellet. Hits
            // are counted per pellet.
            SkillManager.award(player, Skill.WEAPON_MAINTENANCE, 1);

            // Track ammo used
            ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
            rep.incrementAmmoUsed();

            // ── Ammo damage/penetration ──────────────────────────────────────
            String chamberedRound = gun.getChamberedRound(weaponStack);
            float  ammoDamage = gun.getBaseDamage();
            AmmoItem ammo = null;
            if (chamberedRound != null) {
                net.minecraft.world.item.Item ammoItem = BuiltInRegistries.ITEM.get(
                        net.minecraft.resources.ResourceLocation.parse(chamberedRound));
                if (ammoItem instanceof AmmoItem resolvedAmmo) {
                    ammo = resolvedAmmo;
                    ammoDamage = ammo.getDamage();
                }
            }
            float ammoPenetration = ammo != null ? ammo.getPenetration() : 0f;
            float ammoBleedChanceModifier = ammo != null ? ammo.getBleedChanceModifier() : 0f;
            float ammoHeavyBleedChanceModifier = ammo != null ? ammo.getHeavyBleedChanceModifier() : 0f;
            float ammoArmorDamageModifier = ammo != null ? ammo.getArmorDamageModifier() : 0f;
            float ammoRicochetModifier = ammo != null ? ammo.getRicochetModifier() : 0f;
            float ammoFragmentChance = ammo != null ? ammo.getFragmentChance() : 0f;
            float ammoFragmentDamageMultiplier = ammo != null ? ammo.getFragmentDamageMultiplier() : 0f;
            // The projectile count comes from the ammo (or the gun without ammo);
            // multi-projectile rounds split the damage evenly across pellets.
            int pelletCount = Math.max(1, ammo != null ? ammo.getProjectileCount() : gun.getPelletCount());
            // Damage is split evenly, for example 80 over 8 pellets gives 10 each. Math.max above
            // ensures at least one pellet even when the count is zero.
            if (pelletCount > 1) ammoDamage /= pelletCount;

            // ── Broadcast fire-animation to nearby players ────────────────────
            PlayerFireAnimPayload fireAnimPayload = new PlayerFireAnimPayload(player.getId());
            // The shooter is excluded from this 300-block broadcast and sent the animation once
            // below.
            for (ServerPlayer nearby : ((ServerLevel) player.level()).getPlayers(
                    p -> p != player && p.distanceToSqr(player) < 300d * 300d)) {
                PacketDistributor.sendToPlayer(nearby, fireAnimPayload);
            }
            // Also send to the shooter so their own screen plays the animation.
            PacketDistributor.sendToPlayer(player, fireAnimPayload);

            // ── Bullet origin correction ──────────────────────────────────────
            Vec3 eyePos  = player.getEyePosition(1f);
            Vec3 lookVec = new Vec3(packet.lookX(), packet.lookY(), packet.lookZ());
            // A zero look vector from the client is replaced by the server look angle before
            // normalizing.
            if (lookVec.lengthSqr() < 1e-8) lookVec = player.getLookAngle();
            lookVec = lookVec.normalize();

            Vec3 muzzlePos = new Vec3(packet.muzzleX(), packet.muzzleY(), packet.muzzleZ());
            // Client-supplied positions more than 3 blocks from the server eye position are not
            // used as sent. The M9A3 keeps the client's direction but is pulled in to 2.25 blocks
            // from the eye.
            if (muzzlePos.distanceToSqr(eyePos) > 3d * 3d) {
                if (weaponStack.getItem() instanceof M9A3Item) {
                    Vec3 eyeToMuzzle = muzzlePos.subtract(eyePos);
                    if (eyeToMuzzle.lengthSqr() > 1.0e-8) {
                        muzzlePos = eyePos.add(eyeToMuzzle.normalize().scale(2.25d));
                    } else {
                        muzzlePos = eyePos.add(lookVec.scale(0.55d));
                    }
                } else {
                    // Implausibly distant muzzle: fall back to the eye position.
                    muzzlePos = eyePos;
                }
            }

            Vec3 camPos = new Vec3(packet.aimX(), packet.aimY(), packet.aimZ());
            // The aim ray start gets the same 3-block limit as the muzzle.
            if (camPos.distanceToSqr(eyePos) > 3d * 3d) camPos = eyePos;

            Vec3 camFarEnd = camPos.add(lookVec.scale(REACH));
            // Aim point: the first solid block along the camera ray (seen through
            // glass and fences), or the far end of the ray.
            BlockHitResult camBlockHit = traceThroughGlassAndFences(
                    player,
                    camPos, camFarEnd, false);
            Vec3 aimPoint = camBlockHit.getType() != HitResult.Type.MISS
                    ? camBlockHit.getLocation()
                    : camFarEnd;

            Vec3 muzzleToAim = aimPoint.subtract(muzzlePos);
            Vec3 baseBulletDir = muzzleToAim.normalize();
            // For the M9A3, fall back to the player's forward look when the aim
            // point is not clearly ahead of the muzzle.
            if (weaponStack.getItem() instanceof M9A3Item && muzzleToAim.dot(lookVec) <= 0.15) {
                baseBulletDir = lookVec.normalize();
            }

            // ── Spread / accuracy ─────────────────────────────────────────────
            // Weapon MOA scaled by the right-arm penalty; a destroyed or fractured
            // right arm also adds a fixed term. Each axis offset is the difference
            // of two uniform draws on the right+up basis vectors of the aim
            // direction, which piles results toward the center.
            var bodySpread   = player.getData(ModAttachments.BODY_PARTS);
            boolean armGone  = bodySpread.get(BodyPart.RIGHT_ARM) <= 0.0F;
            boolean armBroke = bodySpread.isFractured(BodyPart.RIGHT_ARM);
            // A destroyed arm takes precedence over a fracture. It scales the MOA and then adds
            // 15; a fracture adds 7.
            float moa = gun.getAccuracyMOA(weaponStack)
                    * ArmPenaltyUtil.accuracyMoaMultiplier(armGone, armBroke)
                    + (armGone ? 15.0f : armBroke ? 7.0f : 0.0f);
            if (ammo != null && ammo.getAccuracyModifier() != 0.0f) {
                // A positive modifier narrows spread by that percent, for example 20 → ×0.8. A
                // negative one widens it.
                moa *= (1.0f - ammo.getAccuracyModifier() / 100.0f);
            }

            // ── Ballistic trajectory (gravity drop per step) ─────────────────
            final double GRAVITY  = 9.8;
            final double STEP_DIST = 1.0;   // blocks per ray step
            // Ammo speed (or the gun's muzzle velocity), scaled by the weapon's velocity multiplier.
            double muzzleVel = ((ammo != null && ammo.getProjectileSpeed() > 0f)
                    ? ammo.getProjectileSpeed() : gun.getMuzzleVelocity())
                    * FirearmItem.muzzleVelocityMultiplier(weaponStack);
            // 150 one-block steps cover the full reach.
            int maxSteps = (int)Math.ceil(REACH); // ray-march to full reach, gravity corrected per-step

            for (int pellet = 0; pellet < pelletCount; pellet++) {
                Vec3 bulletDir = baseBulletDir;
                // Per-pellet spread: single projectiles use only the MOA error,
                // multi-pellet rounds add the weapon's pellet spread cone on top.
                double pelletSpreadRad = pelletCount > 1 ? Math.toRadians(gun.getPelletSpreadDegrees()) : 0.0;
                // 1 MOA is 1/60 degree. For example, 2 MOA ≈ 0.00058 rad, and a pellet cone is
                // added only for multi-projectile rounds.
                double spreadRad = moa * (Math.PI / 180.0 / 60.0) + pelletSpreadRad;
                if (spreadRad > 0) {
                    // World up is the reference axis unless the bullet is nearly vertical (|y| ≥
                    // 0.9). Near vertical, X is used so the cross product does not collapse.
                    Vec3 axisRef = Math.abs(bulletDir.y) < 0.9
                            ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                    Vec3 right = bulletDir.cross(axisRef).normalize();
                    Vec3 up    = right.cross(bulletDir).normalize();
                    // The difference of two uniform draws gives a triangular distribution on
                    // [-spreadRad, spreadRad], peaked at zero.
                    double ox = (player.getRandom().nextDouble() - player.getRandom().nextDouble()) * spreadRad;
                    double oy = (player.getRandom().nextDouble() - player.getRandom().nextDouble()) * spreadRad;
                    bulletDir = bulletDir
                            .add(right.scale(ox))
                            .add(up.scale(oy))
                            .normalize();
                }

                // ── Ray-march: entity sweep + static block collision ─────────
                LivingEntity closestTarget = null;
                double       closestDist   = Double.MAX_VALUE;
                Vec3         closestHitPoint = null;
                BlockHitResult blockHit = null;
                Vec3 prevPos = muzzlePos;

                for (int step = 1; step <= maxSteps; step++) {
                    double horizDist = step * STEP_DIST;
                    // t is the distance along bulletDir divided by muzzleVel, so drop grows with
                    // the square of distance. For example, at 400 m/s and step 150, t = 0.375 and
                    // drop ≈ 0.69 blocks. muzzleVel must be positive, because at zero t and the
                    // drop become infinite.
                    double t = horizDist / muzzleVel;
                    double drop = 0.5 * GRAVITY * t * t;
                    Vec3 curPos = muzzlePos.add(
                            bulletDir.x * horizDist,
                            bulletDir.y * horizDist - drop,
                            bulletDir.z * horizDist);

                    // Block collision — server-authoritative. Glass and fences pass,
                    // wooden doors may be penetrated, anything else stops the round.
                    BlockHitResult segBlock =
                            traceThroughGlassAndFences(player, prevPos, curPos, true);
                    Vec3 segEnd = segBlock.getType() != HitResult.Type.MISS
                            ? segBlock.getLocation() : curPos;

                    // Entity sweep along this segment, up to the first block hit
                    AABB segBox = new AABB(prevPos, segEnd).inflate(0.5);
                    for (LivingEntity entity : player.level()
                            .getEntitiesOfClass(LivingEntity.class, segBox)) {
                        if (entity == player) continue;
                        AABB entityBox = entity.getBoundingBox().inflate(0.3);
                        Vec3 hitPoint = entityBox.clip(prevPos, segEnd).orElse(null);
                        if (hitPoint != null) {
                            double dist = muzzlePos.distanceTo(hitPoint);
                            if (dist < closestDist) {
                                closestDist     = dist;
                                closestTarget   = entity;
                                closestHitPoint = hitPoint;
                            }
                        }
                    }
                    // The entity sweep in each segment stops at the first block hit, so a wall
                    // stops the round before an entity behind it can be hit, while an entity in
                    // front of it is still hit. Among entities, the one nearest the muzzle wins.
                    if (closestTarget != null) break; // entity takes priority

                    if (segBlock.getType() != HitResult.Type.MISS) {
                        // Only wooden doors can be penetrated. Glass and fences were already
                        // passed inside the trace.
                        if (tryPenetrateWoodenDoor(player.level(), segBlock, ammoPenetration, player.getRandom())) {
                            Direction face = segBlock.getDirection();
                            spawnBulletImpact(player.level(), segBlock.getLocation(),
                                    face.getStepX(), face.getStepY(), face.getStepZ(),
                                    (byte) 4);
                            // After a door pass, the next segment starts 0.35 past the door along
                            // the bullet direction, and curPos is not copied into prevPos. The
                            // following step therefore traces from beyond the door to the next
                            // step point, and the door face is not hit again.
                            prevPos = segBlock.getLocation().add(bulletDir.scale(DOOR_PENETRATION_STEP));
                            continue;
                        }
                        blockHit = segBlock;
                        break;
                    }

                    prevPos = curPos;
                }

                // Impact surface data for BulletImpactEntity, set per branch below.
                Vec3  impactPos = null;
                float impactNX = 0, impactNY = 0, impactNZ = 0;
                byte  impactType = 0;

                if (closestTarget != null && closestHitPoint != null) {
                    // ── Entity hit ──────────────────────────────────────────────
                    BodyPart part   = resolveBodyPart(player, closestTarget, closestHitPoint);
                    float    damage = gun.getDamageForBodyPart(part, ammoDamage);

                    // ── Tiered distance damage ────────────────────────────
                    double shotDist = muzzlePos.distanceTo(closestHitPoint);
                    double effectiveMetres = gun.getEffectiveDistance();

                    // A shot at exactly the effective distance keeps its damage unchanged.
                    if (shotDist < effectiveMetres) {
                        // Close range: bonus damage (up to 50% extra)
                        double t = effectiveMetres > 0
                                ? Mth.clamp(shotDist / effectiveMetres, 0.0, 1.0) : 1.0;
                        // Linear bonus from 1.5× at point-blank down to 1× at the effective
                        // distance. For example, effective 50 at 10 gives t = 0.2 and ×1.4.
                        float closeRangeBonus = (float)(1.0 + (CLOSE_RANGE_BONUS_MULT - 1.0) * (1.0 - t));
                        damage *= closeRangeBonus;
                    } else if (shotDist > effectiveMetres) {
                        // Long range: damage falloff (up to 30% minimum at 2x effective range)
                        double excess = shotDist - effectiveMetres;
                        // Falloff loses 70% over one extra effective distance, floored at 0.3. For
                        // example, effective 50 at 75 gives ×0.65, and at 100 or beyond ×0.3. An
                        // effective distance of 0 gives 0.3 at any positive range.
                        float falloff = (float)Math.max(0.3, 1.0 - (excess / effectiveMetres) * 0.7);
                        damage *= falloff;
                    }

                    rep.incrementHitsCount();
                    rep.addDamageDealtToBody(damage);
                    // Per-part stats use the damage before armor, rounded. Hits under 0.5 record
                    // nothing and send no stats sync.
                    int partDamage = Math.round(damage);
                    if (partDamage > 0) {
                        rep.addStat(StatKeys.damageToPart(part), partDamage);
                        SyncPlayerStatsPayload.send(player);
                    }

                    // Players and scavs go through the armor/body-part pipeline;
                    // other entities take plain player-attack damage.
                    float dealtDamage = damage;
                    if (closestTarget instanceof ServerPlayer targetPlayer) {
                        BodyPartsHandler.setLastAttacker(targetPlayer.getUUID(), player);
                        dealtDamage = BodyPartsHandler.applyGunDamage(
                                targetPlayer, part, damage, ammoPenetration, muzzlePos,
                                ammoBleedChanceModifier,
                                ammoHeavyBleedChanceModifier,
                                ammoArmorDamageModifier,
                                ammoRicochetModifier,
                                ammoFragmentChance,
                                ammoFragmentDamageMultiplier,
                                false,
                                ammo);
                    } else if (closestTarget instanceof ScavEntity scav) {
                        BodyPartsHandler.setLastAttacker(scav.getUUID(), player);
                        dealtDamage = scav.applyBodyPartDamage(
                                part, damage, muzzlePos, player,
                                ammoPenetration,
                                ammoBleedChanceModifier,
                                ammoHeavyBleedChanceModifier,
                                ammoArmorDamageModifier,
                                ammoRicochetModifier,
                                ammoFragmentChance,
                                ammoFragmentDamageMultiplier,
                                false, ammo);
                    } else {
                        closestTarget.hurt(player.damageSources().playerAttack(player), damage);
                    }
                    // XP scales with damage relative to the part's HP pool. For example, 14 damage
                    // on a 35-HP part gives 20.
                    int heavyXp = (int) (50.0F * damage / part.maxHp);
                    if (heavyXp > 0) rep.addXp(heavyXp);

                    // Shooting skill progression — scales with damage relative to the
                    // body part's HP pool so headshots naturally award more XP.
                    int skillXp = Math.max(1, Math.round(damage / part.maxHp * 2f));
                    Skill weaponSkill = SkillXpRules.forWeaponClass(gun.getWeaponClass());
                    if (weaponSkill != null) {
                        int weaponXp = SkillEffects.weaponMasteryXp(player, gun.getWeaponClass(), skillXp);
                        SkillManager.award(player, weaponSkill, weaponXp);
                    }
                    // Aim drills — only when the round was fired ADS.
                    if (player.getData(ModAttachments.IS_AIMING)) {
                        // Half the skill XP, at least 1.
                        SkillManager.award(player, Skill.AIM_DRILLS, Math.max(1, skillXp / 2));
                    }

                    // Send floating damage number to the shooter's client.
                    PacketDistributor.sendToPlayer(player, new DamageNumberPayload(
                            closestHitPoint.x, closestHitPoint.y + 1.0, closestHitPoint.z,
                            dealtDamage, (byte) part.ordinal(), chamberedRound != null ? chamberedRound : ""));

                    impactPos  = closestHitPoint;
                    impactType = 1;
                    // For entity hits, the impact normal points back toward the muzzle.
                    Vec3 toShooter = muzzlePos.subtract(closestHitPoint).normalize();
                    impactNX = (float) toShooter.x;
                    impactNY = (float) toShooter.y;
                    impactNZ = (float) toShooter.z;
                } else if (blockHit != null && blockHit.getType() != HitResult.Type.MISS) {
                    // ── Block hit ─────────────────────────────────────────────
                    impactPos  = blockHit.getLocation();
                    Direction face = blockHit.getDirection();
                    // Face normal points outward from the hit face.
                    impactNX   = face.getStepX();
                    impactNY   = face.getStepY();
                    impactNZ   = face.getStepZ();
                    impactType = classifySurface(player.level(), blockHit.getBlockPos());
                }

                // ── Spawn BulletImpactEntity ─────────────────────────────────────
                if (impactPos != null) {
                    BulletImpactEntity impactEntity = new BulletImpactEntity(
                            ModEntities.BULLET_IMPACT.get(), player.level());
                    impactEntity.setPos(impactPos.x, impactPos.y, impactPos.z);
                    impactEntity.setImpactData(impactNX, impactNY, impactNZ, impactType);
                    player.level().addFreshEntity(impactEntity);
                }

                // Visible tracer for creative players and tracer rounds.
                if (player.isCreative() || (ammo != null && ammo.isTracer())) {
                    // A miss draws the tracer over the full reach.
                    double tracerDistance = impactPos != null
                            ? muzzlePos.distanceTo(impactPos)
                            : REACH;
                    BulletTracerEntity tracer = new BulletTracerEntity(
                            ModEntities.BULLET_TRACER.get(), player.level());
                    tracer.setPos(muzzlePos.x, muzzlePos.y, muzzlePos.z);
                    tracer.setup(muzzlePos, bulletDir, muzzleVel, tracerDistance);
                    player.level().addFreshEntity(tracer);
                }

                // Whiz/snap: flybys near the fired bullet's path get whiz passes
                Vec3 flybyEnd = impactPos != null ? impactPos : muzzlePos.add(bulletDir.scale(REACH));
                // Subsonic rounds make no supersonic crack, so they get no whiz/snap flybys.
                if (ammo == null || !ammo.isSubsonic()) {
                    BulletWhizHandler.checkFlybys((ServerLevel) player.level(), muzzlePos, flybyEnd, player, closestTarget);
                }
            } // end pellet loop

            // A heated weapon adds a smoke puff.
            if (weaponHeat >= 1) {
                net.minecraft.server.level.ServerLevel smokeLevel =
                        (net.minecraft.server.level.ServerLevel) player.level();
                smokeLevel.sendParticles(
                        syvilor.particle.ModParticles.MUZZLE_SMOKE.get(),
                        muzzlePos.x, muzzlePos.y, muzzlePos.z,
                        1,
                        0.02, 0.02, 0.02,
                        0.01);
            }

            // ── Sync weapon back ──────────────────────────────────────────────
            gun.setLastShotTick(weaponStack, player.level().getGameTime());
            gun.clearChamber(weaponStack);
            gun.chamberFromMag(weaponStack);
            // If the magazine is now empty and the chamber is clear, lock the slide open.
            if (gun.isCompletelyEmpty(weaponStack)) {
                gun.setSlideLocked(weaponStack, true);
            }
            CharacterSyncUtil.syncSlot(player, characterData, activeSlot);
            PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(0, 0f, rep));

            // ── Spawn shell casing ────────────────────────────────────────────
            // Guns with a shell-eject delay (e.g. pump action) spawn the casing
            // that many ticks after the shot instead of instantly.
            int shellEjectDelay = gun.getShellEjectDelayTicks();
            var casingType = gun.getCasingType();
            // This branch follows the same rule as scheduleShellCasing.
            if (shellEjectDelay <= 0) {
                spawnShellCasing(player, casingType);
            } else {
                SHELL_QUEUE.add(new ScheduledShell(
                        player, casingType,
                        player.level().getGameTime() + shellEjectDelay));
            }

            // ── Play gunshot sound ────────────────────────────────────────────
            // Close / mid / far / distant sound tiers up to audibleRange, played
            // from the muzzle position. Subsonic rounds halve the audible range.
            boolean suppressed = syvilor.items.weaponmod.PBS1SuppressorItem.isSuppressed(weaponStack);
            net.minecraft.sounds.SoundEvent closeSound =
                    gun.getFireSoundClose() != null ? gun.getFireSoundClose() : gun.getFireSound();
            // The caps stack. For example, range 200 with a subsonic round gives 100, and with the
            // suppressor fitted 48.
            double audibleRange = (ammo != null && ammo.isSubsonic())
                    ? gun.getAudibleRange() * 0.5
                    : gun.getAudibleRange();
            // The PBS-1 caps the shot's audible range at 48 blocks and uses its own sounds.
            if (suppressed) audibleRange = Math.min(audibleRange, 48.0);
            GunshotSoundHandler.playGunshot(
                    (net.minecraft.server.level.ServerLevel) player.level(),
                    muzzlePos,
                    suppressed
                            ? syvilor.items.weaponmod.PBS1SuppressorItem.suppressedSounds(weaponStack)
                            : GunshotSoundHandler.GunSounds.of(closeSound,
                            gun.getFireSoundMid(), gun.getFireSoundFar(),
                            gun.getFireSoundDistant()),
                    SoundSource.HOSTILE,
                    player,
                    1.0f,
                    audibleRange);

            // ── Muzzle particles ─────────────────────────────────────────────
            // Muzzle smoke; the suppressor may thin out the particle count.
            int smokeCount = syvilor.items.weaponmod.PBS1SuppressorItem.thinSmoke(weaponStack, 2);
            if (smokeCount > 0) {
                ((net.minecraft.server.level.ServerLevel) player.level()).sendParticles(
                        syvilor.particle.ModParticles.MUZZLE_SMOKE.get(),
                        muzzlePos.x, muzzlePos.y, muzzlePos.z,
                        smokeCount,
                        0.04, 0.04, 0.04,
                        0.01);
            }

            // ── Muzzle light entity (dynamiczne światło) ──────────────────────
            // No light when the suppressor hides the muzzle flash. Otherwise the
            // light sits 0.6 blocks ahead of the player's eye along the look vector.
            if (!syvilor.items.weaponmod.PBS1SuppressorItem.hidesMuzzleFlash(weaponStack)) {
            float _yawRad = (float)Math.toRadians(player.getYRot());
            Vec3 lightEye = eyePos.add(0, 0, 0);
            Vec3 lightPos = lightEye.add(lookVec.scale(0.6));
            syvilor.entity.MuzzleFlashLightEntity light =
                    new syvilor.entity.MuzzleFlashLightEntity(
                            ModEntities.MUZZLE_FLASH_LIGHT.get(), player.level());
            light.setPos(lightPos.x, lightPos.y, lightPos.z);
            player.level().addFreshEntity(light);
            }
        });
    }

    /**
     * Spawns a {@link ShellCasingEntity} at the shooter's eye position offset slightly
     * to the right and forward, ejected in the player's right-hand direction.
     *
     * <p>Called either immediately or, for guns with an eject delay, from the
     * delayed shell queue.
     */
    static void spawnShellCasing(ServerPlayer player, ShellCasingEntity.CasingType casingType) {
        // SHELL_RIGHT/FORWARD/DOWN are per-axis offsets from the eye position:
        //   SHELL_RIGHT   + = further right, − = toward center
        //   SHELL_FORWARD + = further forward, − = more rearward
        //   SHELL_DOWN    + = higher, − = lower
        final double SHELL_RIGHT   =  0.10;
        final double SHELL_FORWARD =  0.50;
        final double SHELL_DOWN    = -0.0;

        // Player's horizontal basis from yaw:
        // right = (−cos(yaw), −sin(yaw)), forward = (−sin(yaw), cos(yaw)).
        double shellYawRad = Math.toRadians(player.getYRot());
        // At yaw 0 this gives right = (−1, 0) and forward = (0, 1), so the casing appears 0.1
        // toward −X and 0.5 toward +Z.
        double rightX =  -Math.cos(shellYawRad);
        double rightZ =  -Math.sin(shellYawRad);
        double fwdX =  -Math.sin(shellYawRad);
        double fwdZ =  Math.cos(shellYawRad);

        Vec3 eyePos = player.getEyePosition();
        double sx = eyePos.x + rightX * SHELL_RIGHT + fwdX * SHELL_FORWARD;
        double sy = eyePos.y + SHELL_DOWN;
        double sz = eyePos.z + rightZ * SHELL_RIGHT + fwdZ * SHELL_FORWARD;

        // Velocity: up and in the player's right-hand direction, no forward component
        double svx = rightX * 0.25 + (player.getRandom().nextFloat() - 0.5f) * 0.05;
        double svy = 0.14 + player.getRandom().nextFloat() * 0.04;
        double svz = rightZ * 0.25 + (player.getRandom().nextFloat() - 0.5f) * 0.05;

        ShellCasingEntity shell = new ShellCasingEntity(
                ModEntities.SHELL_CASING.get(), player.level());
        shell.setCasingType(casingType);
        shell.setPos(sx, sy, sz);
        shell.setDeltaMovement(svx, svy, svz);
        player.level().addFreshEntity(shell);
    }
}
