/*
 * Holds one claimable batch of returned units with its reason and creation time, and writes and
 * reads it as a compound tag in the same layout offers use. Quantity can change after
 * construction; the other fields stay as given.
 */
package syvilor.flea;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Units of a cancelled or expired offer waiting to be claimed back into the seller's stash. The
 * reason is "CANCELLED" or "EXPIRED".
 */
public class FleaReturnEntry {

    private final UUID entryId;
    private final ItemStack unitPrototype;
    private int quantity;
    private final long createdAt;
    private final String reason;

    public FleaReturnEntry(UUID entryId, ItemStack unitPrototype, int quantity, long createdAt, String reason) {
        this.entryId = entryId;
        // The stack is kept as given, without copying or resizing it to one unit.
        this.unitPrototype = unitPrototype;
        this.quantity = quantity;
        this.createdAt = createdAt;
        this.reason = reason;
    }

    public UUID getEntryId() { return entryId; }
    public ItemStack getUnitPrototype() { return unitPrototype; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public String getReason() { return reason; }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", entryId);
        tag.put("unit", unitPrototype.save(registries));
        tag.putInt("quantity", quantity);
        tag.putLong("created", createdAt);
        // Written as the plain string given and read back without checking it against the two
        // reasons.
        tag.putString("reason", reason);
        return tag;
    }

    /** Null when the stored item no longer exists. */
    public static FleaReturnEntry load(CompoundTag tag, HolderLookup.Provider registries) {
        ItemStack unit = ItemStack.parseOptional(registries, tag.getCompound("unit"));
        // parseOptional yields an empty stack for a missing or unknown item, and
        // FleaMarketData.load then skips the entry.
        if (unit.isEmpty()) return null;
        return new FleaReturnEntry(tag.getUUID("id"), unit, tag.getInt("quantity"), tag.getLong("created"),
                tag.getString("reason"));
    }
}
