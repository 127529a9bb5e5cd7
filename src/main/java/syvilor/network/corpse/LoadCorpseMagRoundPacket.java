package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Loads one round into a magazine lying on a corpse; the client sends it once per round while
 * loading. The round comes from the corpse when ammoFromCorpse is set, else from the sender's own
 * gear, with zones and coordinates read as for the magazine.
 */
public record LoadCorpseMagRoundPacket(
        int entityId,
        String magZone,
        int magX,
        int magY,
        boolean ammoFromCorpse,
        String ammoZone,
        int ammoX,
        int ammoY
) implements CustomPacketPayload {

    public static final Type<LoadCorpseMagRoundPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "load_corpse_mag_round"));

    public static final StreamCodec<FriendlyByteBuf, LoadCorpseMagRoundPacket> STREAM_CODEC =
            StreamCodec.of(LoadCorpseMagRoundPacket::encode, LoadCorpseMagRoundPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, LoadCorpseMagRoundPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.magZone);
        buf.writeInt(packet.magX);
        buf.writeInt(packet.magY);
        buf.writeBoolean(packet.ammoFromCorpse);
        buf.writeUtf(packet.ammoZone);
        buf.writeInt(packet.ammoX);
        buf.writeInt(packet.ammoY);
    }

    private static LoadCorpseMagRoundPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String magZone = buf.readUtf();
        int magX = buf.readInt();
        int magY = buf.readInt();
        boolean ammoFromCorpse = buf.readBoolean();
        String ammoZone = buf.readUtf();
        int ammoX = buf.readInt();
        int ammoY = buf.readInt();
        return new LoadCorpseMagRoundPacket(entityId, magZone, magX, magY, ammoFromCorpse, ammoZone,
                ammoX, ammoY);
    }
}
