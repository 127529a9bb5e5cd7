package syvilor.client.model.weapon;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.weaponmod.ModHost;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * Bones of a gun model that stand for mods installed in its "mount" slot. Each mount has one bone,
 * named after the mount item, that shows only while that mount is fitted; the PU scope has its own
 * bone inside the ring mount. {@link syvilor.client.renderer.weaponmod.MountTextureLayer} draws
 * the shown mount bone with the mount's texture.
 */
public final class WeaponModBones {

    private static final String KOCHETOV_MOUNT_BONE = "mosin_kochetov_mount";
    private static final String PU_RING_MOUNT_BONE = "pu_scope_ring_mount";
    private static final String PU_SCOPE_BONE = "pu_scope_3_5x";
    private static final String SKS_DOVETAIL_MOUNT_BONE = "op_sks_dovetail_mount";

    private WeaponModBones() {}

    /**
     * The weapon in the given slot of the player's character, or in the active weapon slot when
     * the slot is null. EMPTY when there is no player, character or item.
     */
    public static ItemStack equippedWeapon(AbstractClientPlayer player, EquipmentSlotType slot) {
        if (player == null) return ItemStack.EMPTY;
        CharacterData data = ClientPlayerData.resolveFor(player);
        if (data == null) return ItemStack.EMPTY;
        EquipmentSlotType resolved = slot != null ? slot : data.getActiveWeaponSlot();
        if (resolved == null) return ItemStack.EMPTY;
        PlacedItem placed = data.getEquippedItem(resolved);
        return placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
    }

    /** The mount installed on the stack, or EMPTY for a null stack or a gun without one. */
    private static ItemStack installedMount(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return ItemStack.EMPTY;
        ModHost host = ModHost.of(stack);
        return host != null ? host.getInstalledModStack(stack, "mount") : ItemStack.EMPTY;
    }

    /** True when the stack's mount is the PU ring mount and a scope sits in its rings. */
    public static boolean hasScopeInRings(ItemStack stack) {
        ItemStack mount = installedMount(stack);
        if (!mount.is(ModItems.PU_SCOPE_RING_MOUNT.get())) return false;
        ModHost rings = ModHost.of(mount);
        return rings != null && !rings.getInstalledModStack(mount, "scope").isEmpty();
    }

    /**
     * The bone of the mount fitted to the stack, or null when none of the known mounts is fitted.
     */
    public static String mountBone(ItemStack stack) {
        ItemStack mount = installedMount(stack);
        if (mount.is(ModItems.MOSIN_KOCHETOV_MOUNT.get())) return KOCHETOV_MOUNT_BONE;
        if (mount.is(ModItems.PU_SCOPE_RING_MOUNT.get())) return PU_RING_MOUNT_BONE;
        if (mount.is(ModItems.OP_SKS_DOVETAIL_MOUNT.get())) return SKS_DOVETAIL_MOUNT_BONE;
        return null;
    }

    /**
     * Shows the bone of the fitted mount (and of a scope in the PU rings) and hides the other mount
     * bones. A null stack hides them all. Set on every call because the models are shared.
     */
    public static void applyMountBone(GeoModel<?> model, ItemStack stack) {
        String fitted = mountBone(stack);
        model.getBone(KOCHETOV_MOUNT_BONE).ifPresent(b -> b.setHidden(!KOCHETOV_MOUNT_BONE.equals(fitted)));
        model.getBone(PU_RING_MOUNT_BONE).ifPresent(b -> b.setHidden(!PU_RING_MOUNT_BONE.equals(fitted)));
        boolean scope = hasScopeInRings(stack);
        model.getBone(PU_SCOPE_BONE).ifPresent(b -> b.setHidden(!scope));
        applySksMountBone(model, stack);
    }

    /** Shows the OP-SKS dovetail mount bone only while that mount is fitted. */
    public static void applySksMountBone(GeoModel<?> model, ItemStack stack) {
        boolean dovetail = SKS_DOVETAIL_MOUNT_BONE.equals(mountBone(stack));
        model.getBone(SKS_DOVETAIL_MOUNT_BONE).ifPresent(b -> b.setHidden(!dovetail));
    }
}
