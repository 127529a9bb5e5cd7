/*
 * Checks a received redemption code on the server thread. It then either answers with a failure
 * result packet or passes the trimmed code to RedeemApi.send.
 */
package syvilor.network.redeem;

import syvilor.api.RedeemApi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class RedeemCodePacketHandler {
    private RedeemCodePacketHandler() {
    }

    public static void handle(RedeemCodePacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the main game thread instead of the network thread, so
        // player access happens there.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }

            // A null code becomes empty and surrounding spaces are dropped, so " AB12 " is
            // forwarded as "AB12".
            String code = packet.code() == null ? "" : packet.code().trim();
            // The 64 matches RedeemCodePacket.MAX_LENGTH. A blank code such as "   " gets a
            // failure result with a fixed message and never reaches RedeemApi.
            if (code.isEmpty() || code.length() > 64) {
                PacketDistributor.sendToPlayer(player, new RedeemResultPacket(false, "กรุณากรอกโค้ด"));
                return;
            }

            RedeemApi.send(player, code);
        });
    }
}
