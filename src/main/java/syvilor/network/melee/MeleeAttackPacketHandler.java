package syvilor.network.melee;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.EatingHandler;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.loot.search.SearchManager;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of a 6Kh5 bayonet strike. The blade reaches the stab or chop distance from the tip
 * the client sent, stopped by the first solid block; the nearest living entity along it takes the
 * stab or chop damage, scaled by Strength. The damage goes through a player-attack damage source,
 * so players and scavs take it on the body part the hit lands on, as any melee hit. A strike that
 * comes sooner than the client's 12-tick cooldown after the player's last one is refused.
 */
public class MeleeAttackPacketHandler {

    /** A client tip further than this from the eye is not trusted and the eye is used. */
    private static final double MAX_TIP_OFFSET = 3.0;

    /** The server tick of each player's last strike; light and heavy share SixKh5BayonetItem.FIRE_ANIM_TICKS. */
    private static final Map<UUID, Integer> LAST_STRIKE = new ConcurrentHashMap<>();

    public static void handle(MeleeAttackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotData slot = character.getSlot(character.getActiveWeaponSlot());
            if (slot == null || slot.isEmpty()) return;
            ItemStack knifeStack = slot.getItem().getItem().getStack();
            if (!(knifeStack.getItem() instanceof SixKh5BayonetItem knife)) return;
            if (EatingHandler.isEating(player)) return;
            int now = player.server.getTickCount();
            Integer last = LAST_STRIKE.get(player.getUUID());
            // A last strike after now was on an earlier server (the map outlives it) and does not count.
            if (last != null && now >= last && now - last < SixKh5BayonetItem.FIRE_ANIM_TICKS) return;
            LAST_STRIKE.put(player.getUUID(), now);

            SearchManager.cancelSearchForPlayer(player, "attacked");

            Vec3 eye = player.getEyePosition(1f);
            Vec3 tip = new Vec3(packet.tipX(), packet.tipY(), packet.tipZ());
            if (tip.distanceToSqr(eye) > MAX_TIP_OFFSET * MAX_TIP_OFFSET) tip = eye;
            if (player.level().clip(new ClipContext(eye, tip, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player)).getType() != HitResult.Type.MISS) tip = eye;
            Vec3 dir = new Vec3(packet.dirX(), packet.dirY(), packet.dirZ());
            if (dir.lengthSqr() < 1e-8) dir = player.getLookAngle();
            dir = dir.normalize();

            double reach = packet.heavy() ? knife.getStabDistanceMeters() : knife.getChopDistanceMeters();
            Vec3 end = tip.add(dir.scale(reach));
            BlockHitResult wall = player.level().clip(new ClipContext(tip, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (wall.getType() != HitResult.Type.MISS) end = wall.getLocation();

            // The entity nearest the tip along the blade is hit.
            LivingEntity target = null;
            double nearest = Double.MAX_VALUE;
            AABB sweep = new AABB(tip, end).inflate(0.5);
            for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class, sweep)) {
                if (entity == player || !entity.isAlive()) continue;
                AABB box = entity.getBoundingBox().inflate(0.3);
                Vec3 hit = box.contains(tip) ? tip : box.clip(tip, end).orElse(null);
                if (hit == null) continue;
                double dist = tip.distanceToSqr(hit);
                if (dist < nearest) {
                    nearest = dist;
                    target = entity;
                }
            }
            if (target == null) return;

            float damage = (packet.heavy() ? knife.getStabDamage() : knife.getChopDamage())
                    * SkillEffects.meleePowerMultiplier(player);
            target.hurt(player.damageSources().playerAttack(player), damage);
            SkillManager.award(player, Skill.MELEE, SkillXpRules.MELEE_PER_HIT);
        });
    }
}
