package syvilor.network.corpse;

import syvilor.discovery.ItemUseGate;
import syvilor.entity.CorpseEntity;
import syvilor.event.EatingHandler;
import syvilor.gui.stash.drag.DragSource;
import syvilor.loot.search.CorpseSearchManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class UseCorpseItemPacketHandler {

    private static final double MAX_REACH = 2.0;

    /**
     * Starts using a revealed consumable straight from a corpse. The timed use itself runs in
     * EatingHandler, which reads the item from the corpse again when it completes and stops if the
     * player walks away. Grenades are not thrown from a corpse.
     */
    public static void handle(UseCorpseItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (!(player.level().getEntity(packet.entityId()) instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.zone(), packet.x(), packet.y())) return;

            CorpseWeaponResolver.Ref ref = CorpseWeaponResolver.resolve(
                    player, corpse.getSnapshot(), packet.zone(), packet.x(), packet.y());
            if (ref == null || ref.stack().isEmpty()) return;
            if (!ItemUseGate.allow(player, ref.stack())) return;

            EatingHandler.ConsumableType type = EatingHandler.detectType(ref.stack(), packet.useAll());
            if (type == null || type == EatingHandler.ConsumableType.GRENADE) return;

            // EatingHandler reads EQUIP items by slot ordinal in gridX and pockets by pocketSlot.
            boolean pocket = "POCKET".equals(packet.zone());
            DragSource uiSource = switch (packet.zone()) {
                case "EQUIP" -> DragSource.CORPSE_EQUIP;
                case "POCKET" -> DragSource.CORPSE_POCKET;
                default -> DragSource.CORPSE_STORAGE_CELL;
            };
            EatingHandler.startEatingFromCorpse(player, type, uiSource, packet.entityId(), packet.zone(),
                    pocket ? 0 : packet.x(), pocket ? 0 : packet.y(), pocket ? packet.x() : -1, packet.uses());
        });
    }
}
