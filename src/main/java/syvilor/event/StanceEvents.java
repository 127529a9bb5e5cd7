/*
 * Keeps each player's stance, lean and aiming state on the server: packet handlers check client
 * requests on the main thread, store the result in player attachments, adjust movement-speed
 * modifiers and send sync packets to the player and everyone tracking them. A post-tick hook
 * undoes states that current movement no longer allows. The size hook reshapes the hitbox from the
 * stored stance, so every stance change calls refreshDimensions after writing the attachment.
 * Stance, aiming and lean each use their own modifier id, so all three penalties can be active
 * together and each is replaced without touching the others.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.client.StanceClientData;
import syvilor.lean.LeanState;
import syvilor.network.firearm.SetAimingPacket;
import syvilor.network.firearm.SetHoldBreathPacket;
import syvilor.network.lean.SetLeanPacket;
import syvilor.network.lean.SyncLeanPacket;
import syvilor.network.stamina.SyncArmStaminaPacket;
import syvilor.network.stamina.SyncStaminaPacket;
import syvilor.network.stance.ChangeStancePacket;
import syvilor.network.stance.SyncStancePacket;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "syvilor")
public class StanceEvents {

    /**
     * Each id names one modifier slot, so removing the stance modifier never clears an active
     * aiming or lean modifier.
     */
    private static final ResourceLocation STANCE_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("syvilor", "stance_speed");
    private static final ResourceLocation ADS_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("syvilor", "ads_speed");
    private static final ResourceLocation LEAN_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("syvilor", "lean_speed");

    /**
     * These are ADD_MULTIPLIED_TOTAL amounts, so each one multiplies the final speed by one plus
     * the amount: crouching keeps 0.7 of normal speed, while prone, aiming and leaning together
     * give 0.3 × 0.65 × 0.65 ≈ 0.127.
     */
    private static final double CROUCH_SPEED_PENALTY = -0.30;
    private static final double PRONE_SPEED_PENALTY  = -0.70;
    private static final double ADS_SPEED_PENALTY    = -0.35;
    private static final double LEAN_SPEED_PENALTY   = -0.35;

    public static void handleChangeStance(ChangeStancePacket packet, IPayloadContext context) {
        // The work is queued to the server thread because the lambda reads and writes player
        // attachments and attributes.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (EatingHandler.isEating(player)) return;

            StanceType requested = packet.stance();

            // Going prone needs ground contact, but other changes, including leaving prone, are
            // allowed in mid-air.
            if (requested == StanceType.PRONE && !player.onGround()) return;

            StanceType current = player.getData(ModAttachments.STANCE);
            // Asking for the current stance costs nothing and sends nothing.
            if (current == requested) return;

            float cost = stanceChangeCost(current, requested);

            // The cost is taken from both stamina pools and each is floored at zero, but low
            // stamina never blocks the change: with 3 stamina, standing to prone costs 10, leaves
            // 0 and the player still goes prone.
            float stamina = Math.max(0.0f, player.getData(ModAttachments.STAMINA) - cost);
            player.setData(ModAttachments.STAMINA, stamina);
            PacketDistributor.sendToPlayer(player,
                    new SyncStaminaPacket(stamina, StaminaEvents.maxStaminaFor(player)));

            float armStamina = Math.max(0.0f, player.getData(ModAttachments.ARM_STAMINA) - cost);
            player.setData(ModAttachments.ARM_STAMINA, armStamina);
            PacketDistributor.sendToPlayer(player,
                    new SyncArmStaminaPacket(armStamina));

            // The attachment must be written before refreshDimensions, because onEntitySize reads
            // it to choose the new hitbox.
            player.setData(ModAttachments.STANCE, requested);
            applyStanceEffects(player, requested);
            player.refreshDimensions();
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new SyncStancePacket(player.getUUID(), requested));
        });
    }

    /**
     * Costs are the same in both directions and grow with the height difference; any pair not
     * listed, such as a change to a stance not named here, falls back to 5.
     */
    private static float stanceChangeCost(StanceType from, StanceType to) {
        if (from == StanceType.STANDING   && to == StanceType.CROUCHING) return 5f;
        if (from == StanceType.CROUCHING  && to == StanceType.STANDING)   return 5f;
        if (from == StanceType.STANDING   && to == StanceType.PRONE)      return 10f;
        if (from == StanceType.PRONE      && to == StanceType.STANDING)   return 10f;
        if (from == StanceType.CROUCHING  && to == StanceType.PRONE)      return 7f;
        if (from == StanceType.PRONE      && to == StanceType.CROUCHING)  return 7f;
        return 5f;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Stance and lean are enforced only on the server; clients learn the result from the sync
        // packets.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        StanceType stance = player.getData(ModAttachments.STANCE);

        // Prone ends only when the player is off the ground and moving upward faster than 0.1
        // blocks per tick, as from a jump or knockback; falling while prone keeps it. The return
        // skips the sprint and lean checks for this tick.
        if (stance == StanceType.PRONE && !player.onGround() && player.getDeltaMovement().y > 0.1) {
            player.setData(ModAttachments.STANCE, StanceType.STANDING);
            applyStanceEffects(player, StanceType.STANDING);
            player.refreshDimensions();
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new SyncStancePacket(player.getUUID(), StanceType.STANDING));
            return;
        }

        // A crouching sprinter stands up and pays the crouch-to-stand cost of 5, while a prone
        // player has the sprint cancelled and stays prone.
        if (stance != StanceType.STANDING && player.isSprinting()) {
            if (stance == StanceType.CROUCHING) {
                float cost = stanceChangeCost(StanceType.CROUCHING, StanceType.STANDING);
                float stamina = Math.max(0.0f, player.getData(ModAttachments.STAMINA) - cost);
                player.setData(ModAttachments.STAMINA, stamina);
                PacketDistributor.sendToPlayer(player,
                        new SyncStaminaPacket(stamina, StaminaEvents.maxStaminaFor(player)));

                float armStamina = Math.max(0.0f, player.getData(ModAttachments.ARM_STAMINA) - cost);
                player.setData(ModAttachments.ARM_STAMINA, armStamina);
                PacketDistributor.sendToPlayer(player, new SyncArmStaminaPacket(armStamina));

                player.setData(ModAttachments.STANCE, StanceType.STANDING);
                applyStanceEffects(player, StanceType.STANDING);
                player.refreshDimensions();
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new SyncStancePacket(player.getUUID(), StanceType.STANDING));
            } else {
                player.setSprinting(false);
            }
        }

        LeanState lean = player.getData(ModAttachments.LEAN_STATE);
        // Lean is checked again every tick, so a lean that was allowed when it started ends once
        // the player sprints, leaves the ground, swims or climbs.
        if (lean != LeanState.NONE) {
            boolean disallowed = player.isSprinting()
                    || !player.onGround()
                    || player.isSwimming()
                    || player.onClimbable();
            if (disallowed) {
                player.setData(ModAttachments.LEAN_STATE, LeanState.NONE);
                applyLeanSpeed(player, LeanState.NONE);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new SyncLeanPacket(player.getUUID(), LeanState.NONE));
            }
        }
    }

    /**
     * Runs on both sides: the server reads the attachment, a client resolves the stance of any
     * player it renders, and all other entities keep their size.
     */
    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        StanceType stance;
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            stance = serverPlayer.getData(ModAttachments.STANCE);
        } else if (FMLEnvironment.dist.isClient() && event.getEntity() instanceof Player player) {
            stance = StanceClientData.resolveStance(player);
        } else {
            return;
        }

        EntityDimensions base = event.getNewSize();
        // Prone keeps the width but uses a fixed 0.5 height with eyes at 0.4. Crouching sets
        // height 1.35 and scales the eyes to match: a base of 1.8 high with eyes at 1.62 gives
        // eyes at 1.62 × 1.35 / 1.8 = 1.215. Standing leaves the size unchanged.
        if (stance == StanceType.PRONE) {
            event.setNewSize(EntityDimensions.fixed(base.width(), 0.5f)
                    .withEyeHeight(0.4f));
        } else if (stance == StanceType.CROUCHING) {
            event.setNewSize(EntityDimensions.scalable(base.width(), 1.35f)
                    .withEyeHeight(base.eyeHeight() * 1.35f / base.height()));
        }
    }

    public static void handleSetAiming(SetAimingPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The flag is stored even when the speed attribute is missing, in which case only the
            // modifier step is skipped.
            player.setData(ModAttachments.IS_AIMING, packet.aiming());
            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speedAttr == null) return;
            // Removing first lets a repeated true packet replace the modifier instead of adding a
            // second one with the same id.
            speedAttr.removeModifier(ADS_SPEED_ID);
            if (packet.aiming()) {
                speedAttr.addTransientModifier(new AttributeModifier(
                        ADS_SPEED_ID, ADS_SPEED_PENALTY,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        });
    }

    /**
     * The hold-breath flag is stored as sent, with no stance or movement checks.
     */
    public static void handleSetHoldBreath(SetHoldBreathPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            player.setData(ModAttachments.IS_HOLD_BREATH, packet.holding());
        });
    }

    public static void handleSetLean(SetLeanPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            LeanState requested = packet.lean();
            // A lean that fails the same checks as the tick hook becomes NONE, so a refused
            // request also ends an existing lean: leaning one way and asking for the other while
            // airborne clears the lean and syncs NONE.
            if (requested != LeanState.NONE) {
                boolean disallowed = player.isSprinting()
                        || !player.onGround()
                        || player.isSwimming()
                        || player.onClimbable();
                if (disallowed) {
                    requested = LeanState.NONE;
                }
            }

            LeanState current = player.getData(ModAttachments.LEAN_STATE);
            if (current == requested) return;

            player.setData(ModAttachments.LEAN_STATE, requested);
            applyLeanSpeed(player, requested);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new SyncLeanPacket(player.getUUID(), requested));
        });
    }

    /**
     * Removes and then adds again, so the lean modifier is present only while the lean is not
     * NONE.
     */
    private static void applyLeanSpeed(ServerPlayer player, LeanState lean) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr == null) return;
        speedAttr.removeModifier(LEAN_SPEED_ID);
        if (lean != LeanState.NONE) {
            speedAttr.addTransientModifier(new AttributeModifier(
                    LEAN_SPEED_ID, LEAN_SPEED_PENALTY,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Stands the player up at no stamina cost. It does nothing for a null player and leaves lean
     * and aiming as they are.
     */
    public static void forceStanding(ServerPlayer player) {
        if (player == null) return;
        player.setData(ModAttachments.STANCE, StanceType.STANDING);
        applyStanceEffects(player, StanceType.STANDING);
        player.refreshDimensions();
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new SyncStancePacket(player.getUUID(), StanceType.STANDING));
    }

    /**
     * Replaces the stance speed modifier: crouching and prone each set their own penalty, and
     * standing leaves no stance modifier at all.
     */
    private static void applyStanceEffects(ServerPlayer player, StanceType stance) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr == null) return;
        speedAttr.removeModifier(STANCE_SPEED_ID);
        switch (stance) {
            case CROUCHING -> speedAttr.addTransientModifier(new AttributeModifier(
                    STANCE_SPEED_ID, CROUCH_SPEED_PENALTY,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            case PRONE -> speedAttr.addTransientModifier(new AttributeModifier(
                    STANCE_SPEED_ID, PRONE_SPEED_PENALTY,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            default -> {}
        }
    }
}
