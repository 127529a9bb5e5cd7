package syvilor.util;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EarpieceItem;
import syvilor.items.equipment.EarpieceStats;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The stats of the earpiece a player wears, or EarpieceStats.NONE when there is none, so callers
 * need no null check.
 */
public final class EarpieceUtil {

    private EarpieceUtil() {}

    /**
     * On the client the character comes from the synced copy, since attachments live on the
     * server.
     */
    public static EarpieceStats getStats(Player player) {
        if (player == null) return EarpieceStats.NONE;
        CharacterData character = player.level().isClientSide()
                ? ClientPlayerData.getCharacter()
                : player.getData(ModAttachments.CHARACTER.get());
        if (character == null) return EarpieceStats.NONE;
        EquipmentSlotData slot = character.getSlot(EquipmentSlotType.EARPIECE);
        if (slot == null || slot.isEmpty()) return EarpieceStats.NONE;
        ItemStack stack = slot.getItem().getItem().getStack();
        return stack.getItem() instanceof EarpieceItem earpiece ? earpiece.getEarpieceStats() : EarpieceStats.NONE;
    }
}
