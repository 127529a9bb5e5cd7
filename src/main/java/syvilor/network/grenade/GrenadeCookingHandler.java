package syvilor.network.grenade;

import syvilor.entity.F1GrenadeProjectile;
import syvilor.entity.M67GrenadeProjectile;
import syvilor.entity.ModEntities;
import syvilor.event.EatingHandler;
import syvilor.gui.stash.drag.DragSource;
import syvilor.items.ModItems;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.network.context.UseItemPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of grenades: drawing one from a pocket, rig or other container, pulling the pin,
 * throwing it and putting it away. The fuse starts when the pin is pulled, so a cooked grenade is
 * thrown with the fuse it has left. Players who can see the thrower follow each step through
 * GrenadeTppStatePacket.
 */
public class GrenadeCookingHandler {

    /** Launch speeds in blocks per tick for the overhand (far) and underhand (near) throws. */
    private static final float FAR_SPEED = 1.2f;
    private static final float NEAR_SPEED = 0.5f;

    /** The grenade a player holds: where it sits, and the server tick its pin was pulled (-1 before). */
    private record Held(DragSource source, int gridX, int gridY, int pocketSlot, BlockPos containerPos, int armedAt) {
        boolean armed() {
            return armedAt >= 0;
        }
    }

    private static final Map<UUID, Held> HELD = new ConcurrentHashMap<>();

    public static void handle(GrenadeCookPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            UUID uuid = player.getUUID();
            switch (packet.action()) {
                case DRAW -> {
                    if (!isGrenadeAt(player, packet)) {
                        cancel(player);
                        return;
                    }
                    HELD.put(uuid, new Held(packet.source(), packet.gridX(), packet.gridY(), packet.pocketSlot(),
                            packet.containerPos(), -1));
                    broadcast(player, GrenadeTppStatePacket.Phase.DRAWN);
                }
                case ARM -> {
                    Held held = HELD.get(uuid);
                    if (held != null && held.armed()) return;
                    // A hotbar grenade is armed straight from its slot, without a draw first.
                    if (!isGrenadeAt(player, packet)) {
                        cancel(player);
                        return;
                    }
                    HELD.put(uuid, new Held(packet.source(), packet.gridX(), packet.gridY(), packet.pocketSlot(),
                            packet.containerPos(), player.server.getTickCount()));
                    PacketDistributor.sendToPlayer(player, new GrenadeCookStartPacket(packet.source(),
                            packet.gridX(), packet.gridY(), packet.pocketSlot(), packet.containerPos(), true));
                    broadcast(player, GrenadeTppStatePacket.Phase.ARMED);
                }
                case THROW_FAR -> throwGrenade(player, packet, true);
                case THROW_NEAR -> throwGrenade(player, packet, false);
                case CANCEL -> {
                    if (HELD.remove(uuid) != null) broadcast(player, GrenadeTppStatePacket.Phase.NONE);
                }
            }
        });
    }

    /**
     * "Use" on a grenade in the item menu takes it in hand, as the draw key does for the first
     * grenade in pocket or rig. The client learns which one through GrenadeCookStartPacket.
     */
    public static void handleUse(UseItemPacket packet, ServerPlayer player) {
        if (!EatingHandler.isGrenadeAt(player, packet.source(), packet.gridX(), packet.gridY(),
                packet.pocketSlot(), packet.containerPos())) return;
        HELD.put(player.getUUID(), new Held(packet.source(), packet.gridX(), packet.gridY(), packet.pocketSlot(),
                packet.containerPos(), -1));
        PacketDistributor.sendToPlayer(player, new GrenadeCookStartPacket(packet.source(), packet.gridX(),
                packet.gridY(), packet.pocketSlot(), packet.containerPos(), false));
        broadcast(player, GrenadeTppStatePacket.Phase.DRAWN);
    }

    private static void throwGrenade(ServerPlayer player, GrenadeCookPacket packet, boolean far) {
        Held held = HELD.remove(player.getUUID());
        // The grenade is looked up where the client says it is; read before it is consumed.
        ItemStack stack = EatingHandler.peekGrenadeAt(player, packet.source(), packet.gridX(), packet.gridY(),
                packet.pocketSlot(), packet.containerPos());
        if (!EatingHandler.isThrowableGrenade(stack) || !(stack.getItem() instanceof F1GrenadeItem grenadeItem)) {
            cancel(player);
            return;
        }
        boolean m67 = stack.is(ModItems.M67_GRENADE.get());
        if (!EatingHandler.consumeGrenade(player, packet.source(), packet.gridX(), packet.gridY(),
                packet.pocketSlot(), packet.containerPos())) {
            cancel(player);
            return;
        }

        F1GrenadeProjectile grenade = m67
                ? new M67GrenadeProjectile(ModEntities.M67_GRENADE.get(), player, player.level())
                : new F1GrenadeProjectile(ModEntities.F1_GRENADE.get(), player, player.level());
        // The fuse runs from the pin pull; a cooked grenade leaves the hand with what is left.
        int fuse = Math.round(grenadeItem.getFuseSeconds() * 20f);
        if (held != null && held.armed()) {
            fuse -= player.server.getTickCount() - held.armedAt();
        }
        grenade.setRemainingFuse(Math.max(1, fuse));
        Vec3 start = new Vec3(player.getX(), player.getEyeY() - 0.1, player.getZ());
        grenade.setPos(start.x, start.y, start.z);
        Vec3 look = player.getLookAngle();
        float speed = (far ? FAR_SPEED : NEAR_SPEED)
                * SkillEffects.throwDistanceMultiplier(player) * SkillEffects.throwableStrengthMultiplier(player);
        grenade.shoot(look.x, look.y, look.z, speed, 0.0f);
        player.level().addFreshEntity(grenade);

        SkillManager.award(player, Skill.THROWABLES, SkillXpRules.THROWABLES_PER_THROW);
        broadcast(player, far ? GrenadeTppStatePacket.Phase.THROW_LEFT : GrenadeTppStatePacket.Phase.THROW_RIGHT);
    }

    private static boolean isGrenadeAt(ServerPlayer player, GrenadeCookPacket packet) {
        return EatingHandler.isGrenadeAt(player, packet.source(), packet.gridX(), packet.gridY(),
                packet.pocketSlot(), packet.containerPos());
    }

    /** Drops the held grenade and tells the client and those watching. */
    private static void cancel(ServerPlayer player) {
        HELD.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, GrenadeCookCancelPacket.INSTANCE);
        broadcast(player, GrenadeTppStatePacket.Phase.NONE);
    }

    private static void broadcast(ServerPlayer player, GrenadeTppStatePacket.Phase phase) {
        PacketDistributor.sendToPlayersTrackingEntity(player, new GrenadeTppStatePacket(player.getId(), phase));
    }
}
