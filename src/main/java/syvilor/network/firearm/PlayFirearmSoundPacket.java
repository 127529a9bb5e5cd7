package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A weapon-handling sound the client played for its own player (reload, draw, pin pull, ...). The
 * server replays it at the player for everyone else nearby. The sound is named by its id.
 */
public record PlayFirearmSoundPacket(ResourceLocation soundId, float volume, float pitch) implements CustomPacketPayload {

    public static final Type<PlayFirearmSoundPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "play_firearm_sound")
    );

    public static final StreamCodec<FriendlyByteBuf, PlayFirearmSoundPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeResourceLocation(p.soundId);
            buf.writeFloat(p.volume);
            buf.writeFloat(p.pitch);
        },
        buf -> new PlayFirearmSoundPacket(buf.readResourceLocation(), buf.readFloat(), buf.readFloat())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
