/*
 * Sends one module name as a string; the server handler maps it with HideoutModuleType.byName and
 * refuses a name that matches no module.
 */
package syvilor.network.hideout;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to upgrade a hideout module, named by its serialized name, by one level.
 */
public record UpgradeHideoutModulePacket(String moduleName) implements CustomPacketPayload {

    public static final Type<UpgradeHideoutModulePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "upgrade_hideout_module"));

    /**
     * Only the name travels, not a level: the server takes the next level from its own hideout
     * data.
     */
    public static final StreamCodec<FriendlyByteBuf, UpgradeHideoutModulePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.moduleName);
            },
            buf -> new UpgradeHideoutModulePacket(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
