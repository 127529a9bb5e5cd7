package syvilor.inventory.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Carried weight in grams: every equipped item and pocket item, plus everything inside worn
 * containers at any depth. The stash is not carried and is not counted.
 */
public class WeightCalculator {

    public static int calculateTotalGrams(ServerPlayer player) {
        return calculateTotalGrams(player.getData(ModAttachments.CHARACTER.get()), player.registryAccess());
    }

    /**
     * Client side: container contents are read with the client level's registries. Before a level
     * or a character exists the total is 0.
     */
    public static int calculateTotalGrams(CharacterData character) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return calculateTotalGrams(character, mc.level.registryAccess());
    }

    public static int calculateTotalGrams(CharacterData character, RegistryAccess registryAccess) {
        if (character == null) return 0;
        int total = 0;
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            EquipmentSlotData slot = character.getSlot(type);
            if (slot != null && !slot.isEmpty()) {
                total += stackGrams(slot.getItem().getItem().getStack(), registryAccess);
            }
        }
        PocketInventory pockets = character.getPocketInventory();
        for (int i = 0; i < pockets.size(); i++) {
            PlacedItem placed = pockets.getItem(i);
            if (placed != null) total += stackGrams(placed.getItem().getStack(), registryAccess);
        }
        return total;
    }

    private static int stackGrams(ItemStack stack, RegistryAccess registryAccess) {
        if (stack.isEmpty()) return 0;
        int grams = ItemWeightRegistry.getWeight(stack);
        GridInventory inner = StashCostUtil.getInnerInventory(stack, registryAccess);
        if (inner != null) {
            for (PlacedItem placed : inner.getItems()) {
                grams += stackGrams(placed.getItem().getStack(), registryAccess);
            }
        }
        return grams;
    }

    /** For example, 12500 g gives "12.500 kg". */
    public static String formatKg(int grams) {
        return String.format("%.3f kg", grams / 1000.0);
    }
}
