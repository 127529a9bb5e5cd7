package syvilor.items.weaponmod;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * An item that holds mods in named slots. Every host stores them in the same WEAPON_MODS list of
 * InstalledMod.
 */
public interface ModHost {

    /**
     * By default every slot is visible. An implementation may hide some, depending on the stack.
     */
    default List<String> getVisibleModSlots(ItemStack hostStack) {
        return getModSlots();
    }

    /** The ordered slot ids this host offers. Only mods in these slots are read or stored. */
    List<String> getModSlots();

    /** The installed mods keyed by slot name, read from the generic
     * {@link syvilor.component.ModDataComponents#WEAPON_MODS} list so every host uses the
     * same storage. Entries with an empty slot, an empty stack or an unknown slot are skipped. */
    default java.util.Map<String, ItemStack> getInstalledModStacks(ItemStack hostStack) {
        java.util.List<InstalledMod> list =
                hostStack.get(syvilor.component.ModDataComponents.WEAPON_MODS.get());
        if (list == null || list.isEmpty()) return java.util.Map.of();
        java.util.Map<String, ItemStack> out = new java.util.LinkedHashMap<>();
        for (InstalledMod im : list) {
            // If a slot appears twice, the later entry wins. Slots this host no longer offers are
            // filtered out here.
            if (!im.slot().isEmpty() && !im.stack().isEmpty() && getModSlots().contains(im.slot())) out.put(im.slot(), im.stack());
        }
        return out;
    }

    /** The installed mods as registry ids keyed by slot name. */
    default java.util.Map<String, String> getInstalledMods(ItemStack hostStack) {
        java.util.Map<String, String> out = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<String, ItemStack> e : getInstalledModStacks(hostStack).entrySet()) {
            // Uses the item registry id, e.g. "syvilor:m4a1" style strings.
            out.put(e.getKey(), BuiltInRegistries.ITEM.getKey(e.getValue().getItem()).toString());
        }
        return out;
    }

    default ItemStack getInstalledModStack(ItemStack hostStack, String slotName) {
        // Never null: an empty or unknown slot yields ItemStack.EMPTY.
        return getInstalledModStacks(hostStack).getOrDefault(slotName, ItemStack.EMPTY);
    }

    default boolean canInstallMod(ItemStack hostStack, String slotName, ItemStack modStack) {
        // Null, empty, unknown-slot and non-WeaponModItem inputs are all rejected before the slot
        // and fit checks.
        if (slotName == null || modStack == null || modStack.isEmpty()) return false;
        if (!getModSlots().contains(slotName)) return false;
        if (!(modStack.getItem() instanceof WeaponModItem acc)) return false;
        // Match the base mod slot, so e.g. "tactical" fits "tactical", "tactical_2", "tactical_3", …
        return acc.getModSlot().equals(baseSlot(slotName)) && acc.fits(hostStack);
    }

    default void installMod(ItemStack hostStack, String slotName, ItemStack modStack) {
        if (!canInstallMod(hostStack, slotName, modStack)) return;
        java.util.Map<String, ItemStack> mods = new java.util.LinkedHashMap<>(getInstalledModStacks(hostStack));
        // Only a one-item copy is stored. The caller's stack keeps its count.
        ItemStack one = modStack.copy();
        one.setCount(1);
        // An occupied slot is overwritten and the previous mod is not returned. Callers that need
        // it should call removeMod first.
        mods.put(slotName, one);
        setInstalledMods(hostStack, mods);
    }

    default ItemStack removeMod(ItemStack hostStack, String slotName) {
        if (slotName == null || slotName.isBlank()) return ItemStack.EMPTY;
        java.util.Map<String, ItemStack> mods = new java.util.LinkedHashMap<>(getInstalledModStacks(hostStack));
        // A slot with nothing in it returns EMPTY and leaves the component untouched.
        ItemStack removed = mods.remove(slotName);
        if (removed == null) return ItemStack.EMPTY;
        setInstalledMods(hostStack, mods);
        return removed;
    }

    /** Replaces the stack in an occupied slot. The slot must already hold a mod on the host. */
    default void setInstalledModStack(ItemStack hostStack, String slotName, ItemStack modStack) {
        if (slotName == null || slotName.isBlank() || modStack == null || modStack.isEmpty()) return;
        java.util.Map<String, ItemStack> map = new java.util.LinkedHashMap<>(getInstalledModStacks(hostStack));
        // Only replaces an occupied slot, and skips canInstallMod, so the caller is responsible
        // for the new stack fitting.
        if (!map.containsKey(slotName)) return;
        map.put(slotName, modStack);
        setInstalledMods(hostStack, map);
    }

    /**
     * Rewrites the list in getModSlots order, so the stored order does not depend on map order.
     * Slots the host does not offer are dropped.
     */
    private void setInstalledMods(ItemStack hostStack, java.util.Map<String, ItemStack> mods) {
        java.util.List<InstalledMod> list = new java.util.ArrayList<>();
        for (String slot : getModSlots()) {
            ItemStack st = mods.get(slot);
            if (st != null && !st.isEmpty()) list.add(new InstalledMod(slot, st));
        }
        // With no mods left the component is removed rather than stored as an empty list.
        if (list.isEmpty()) {
            hostStack.remove(syvilor.component.ModDataComponents.WEAPON_MODS.get());
        } else {
            hostStack.set(syvilor.component.ModDataComponents.WEAPON_MODS.get(), list);
        }
    }

    /** The first free slot that {@code modStack} fits, honouring multi-instance slots. Returns
     * {@code null} if nothing does. */
    default String freeSlotFor(ItemStack hostStack, ItemStack modStack) {
        java.util.Map<String, ItemStack> installed = getInstalledModStacks(hostStack);
        // Walks getModSlots order, so "tactical" is filled before "tactical_2".
        for (String slot : getModSlots()) {
            ItemStack occupant = installed.get(slot);
            if (occupant == null || occupant.isEmpty()) {
                if (canInstallMod(hostStack, slot, modStack)) return slot;
            }
        }
        return null;
    }

    /** Strips a trailing "_&lt;digits&gt;" instance suffix — "tactical_2" → "tactical" — so an
     * instanced slot stays compatible with its base {@link WeaponModItem#getModSlot}. */
    static String baseSlot(String slotName) {
        // Examples: "tactical_2" becomes "tactical"; "tactical_" and "_2" stay as they are (no
        // tail, or no base).
        int us = slotName.lastIndexOf('_');
        if (us <= 0 || us == slotName.length() - 1) return slotName;
        String tail = slotName.substring(us + 1);
        for (int i = 0; i < tail.length(); i++) {
            // A non-digit tail is part of the name: "gas_block" stays "gas_block".
            if (!Character.isDigit(tail.charAt(i))) return slotName;
        }
        return slotName.substring(0, us);
    }

    /** Whether the stack can be installed as a mod: any weapon mod, or the Maska-1SCh face shield. */
    static boolean isInstallable(ItemStack stack) {
        // The face shield is accepted here even though it is not a WeaponModItem.
        if (stack == null || stack.isEmpty()) return false;
        return stack.getItem() instanceof WeaponModItem
                || stack.is(syvilor.items.ModItems.MASKA_1SCH_FACE_SHIELD.get());
    }

    static ModHost of(ItemStack stack) {
        // Returns null for null, empty or non-host stacks, so callers must check the result.
        if (stack == null || stack.isEmpty()) return null;
        return stack.getItem() instanceof ModHost host ? host : null;
    }
}
