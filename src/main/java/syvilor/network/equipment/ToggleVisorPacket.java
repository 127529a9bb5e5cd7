package syvilor.network.equipment;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.headwear.Maska1SchHelmetItem;
import syvilor.network.character.CharacterSyncUtil;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S — flip the Маска-1Ш visor. Carries no payload: server reads the helmet
 * off the sender's HEADWEAR slot, validates it has a visor, toggles the
 * visor state, plays a sound, and syncs the slot to the player and trackers.
 */
public record ToggleVisorPacket() implements CustomPacketPayload {

    public static final Type<ToggleVisorPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "toggle_visor"));

    /**
     * Unit codec: nothing goes on the wire, and every decode yields the same instance. The server
     * works out everything from the sender's own state.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleVisorPacket> STREAM_CODEC =
            StreamCodec.unit(new ToggleVisorPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleVisorPacket packet, IPayloadContext ctx) {
        // Enqueued so the slot and stack are read and changed on the server thread, not the
        // network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            CharacterData data = player.getData(ModAttachments.CHARACTER.get());
            if (data == null) return;
            EquipmentSlotData headwearSlot = data.getSlot(EquipmentSlotType.HEADWEAR);
            // No helmet, or a helmet without a visor, ends the request silently. Nothing is sent
            // back.
            if (headwearSlot == null || headwearSlot.isEmpty()) return;

            ItemStack stack = headwearSlot.getItem().getItem().getStack();
            if (!Maska1SchHelmetItem.hasVisor(stack)) return;

            // The new state comes from the stack, not the client, so a duplicated packet just
            // toggles the visor back.
            boolean newState = !Maska1SchHelmetItem.isVisorClosed(stack);
            Maska1SchHelmetItem.setVisorClosed(stack, newState);

            // Sound at player position — iron trapdoor close when the visor
            // closes, iron trapdoor open when it opens.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    newState ? SoundEvents.IRON_TRAPDOOR_CLOSE : SoundEvents.IRON_TRAPDOOR_OPEN,
                    SoundSource.PLAYERS, 0.6f, 1.2f);

            // Push the updated slot to the player and to tracking players
            // so the helmet re-renders with the new state.
            CharacterSyncUtil.syncSlot(player, data, EquipmentSlotType.HEADWEAR);
            // Trackers get the character data too, so other players also see the visor change.
            CharacterSyncUtil.broadcastToTrackers(player, data);
        });
    }
}
