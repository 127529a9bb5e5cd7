package syvilor.client.model.weapon;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.GuiModelRenderState;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.renderer.weaponmod.DustCoverOverlay;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M4A1Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Third-person render model for whichever weapon the player has equipped in the
 * slot passed to the constructor. Geo and texture come from {@link WeaponCarryVisuals};
 * when nothing with a visual is equipped there, {@link #FALLBACK} is returned.
 */
public class WeaponCarryGeoModel extends PlayerLayerGeoModel {

    private static final String MOD_ID = "syvilor";

    /**
     * Returned for geo, texture and animation whenever no weapon case applies.
     */
    private static final ResourceLocation FALLBACK = ResourceLocation.fromNamespaceAndPath(MOD_ID,
            "animations/player.animation.json");

    private static final ResourceLocation SIXKH5_ANIMATION = ResourceLocation.fromNamespaceAndPath(MOD_ID,
            "animations/player_6kh5.animation.json");

    private static final ResourceLocation MP133_ANIMATION = ResourceLocation.fromNamespaceAndPath(MOD_ID,
            "animations/player_mp133.animation.json");

    private static final ResourceLocation MP5_ANIMATION = ResourceLocation.fromNamespaceAndPath(MOD_ID,
            "animations/player_mp5.animation.json");

    private static final ResourceLocation VPO101_ANIMATION = ResourceLocation.fromNamespaceAndPath(MOD_ID,
            "animations/player_vpo101.animation.json");

    private static final ResourceLocation AKM_ANIMATION = ResourceLocation.fromNamespaceAndPath(MOD_ID,
            "animations/player_akm.animation.json");

    private static final ResourceLocation M4A1_ANIMATION = ResourceLocation.fromNamespaceAndPath(MOD_ID,
            "animations/player_m4a1.animation.json");

    private static final ResourceLocation MOSIN_ANIMATION = ResourceLocation.fromNamespaceAndPath(MOD_ID,
            "animations/player_mosin.animation.json");

    private static final ResourceLocation SKS_ANIMATION = ResourceLocation.fromNamespaceAndPath(MOD_ID,
            "animations/player_sks.animation.json");

    /** Which body slot this model instance renders. */
    private final EquipmentSlotType slot;

    public WeaponCarryGeoModel(EquipmentSlotType slot) {
        this.slot = slot;
    }

    /**
     * Resolved again on every getter call. Nothing is cached, so an equipment change shows on the
     * next frame. Null when the slot is empty or its item has no visual registered for this slot.
     */
    private WeaponCarryVisual resolveVisual(PlayerStanceAnimatable animatable) {
        ItemStack stack = resolveStack(animatable);
        return stack != null ? WeaponCarryVisuals.get(slot, stack.getItem()) : null;
    }

    /**
     * The {@link ItemStack} of whichever item is in this model's slot, or null
     * when there is no player, no character data or nothing equipped.
     */
    private ItemStack resolveStack(PlayerStanceAnimatable animatable) {
        if (animatable == null || animatable.getPlayer() == null) {
            return null;
        }
        CharacterData data = ClientPlayerData.resolveFor(animatable.getPlayer());
        if (data == null) {
            return null;
        }
        // The lookup is per slot. A weapon in another slot does not affect this instance.
        PlacedItem equipped = data.getEquippedItem(slot);
        return equipped != null ? equipped.getItem().getStack() : null;
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        WeaponCarryVisual visual = resolveVisual(animatable);
        return visual != null ? visual.geo() : FALLBACK;
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        WeaponCarryVisual visual = resolveVisual(animatable);
        return visual != null ? visual.texture() : FALLBACK;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // With no player this returns the MP133 animation, not FALLBACK, unlike the geo and
        // texture getters.
        if (animatable == null || animatable.getPlayer() == null) {
            return MP133_ANIMATION;
        }
        // Checked before the GUI test, so it wins everywhere, whatever item is in this slot.
        if (animatable.isHoldingSixKh5()) {
            return SIXKH5_ANIMATION;
        }
        // Outside the GUI, only the listed held items get a carry animation;
        // everything else stays on FALLBACK.
        boolean inventoryGui = GuiModelRenderState.isRenderingGui();
        // In the inventory GUI this test is skipped, so the slot's item always picks the
        // animation.
        if (!inventoryGui
                && !animatable.isHoldingMP133()
                && !animatable.isHoldingMP5()
                && !animatable.isHoldingAKM()
                && !animatable.isHoldingM4A1()
                && !animatable.isHoldingMosin()
                && !animatable.isHoldingSKS()
                && !animatable.isHoldingPistol()
                && !animatable.isHoldingGrenade()) {
            return FALLBACK;
        }

        // Pick the carry animation from the item equipped in this slot.
        CharacterData data = ClientPlayerData.resolveFor(animatable.getPlayer());
        PlacedItem equipped = data != null ? data.getEquippedItem(slot) : null;
        // ItemStack.EMPTY rather than null lets the is() checks run. An empty slot falls through
        // to MP133.
        ItemStack stack = equipped != null ? equipped.getItem().getStack() : ItemStack.EMPTY;
        if (stack.is(ModItems.MP5.get())) {
            return MP5_ANIMATION;
        }
        if (stack.is(ModItems.VPO_101.get())) {
            return VPO101_ANIMATION;
        }
        // instanceof also matches subclasses of AK74MItem, while is() matches exactly one
        // registered item.
        if (stack.is(ModItems.AKM.get())
                || stack.is(ModItems.AKMS.get())
                || stack.is(ModItems.VPO_136.get())
                || stack.is(ModItems.VPO_209.get())
                /* AK-74 family uses the same carry pose */
                || stack.is(ModItems.AK74.get())
                || stack.getItem() instanceof AK74MItem
                || stack.is(ModItems.AKS_74U.get())
                /* Saiga-9 / Saiga-12K use the same carry pose as well */
                || stack.is(ModItems.SAIGA9.get())
                || stack.is(ModItems.SAIGA12K.get())) {
            return AKM_ANIMATION;
        }
        if (stack.getItem() instanceof M4A1Item) {
            return M4A1_ANIMATION;
        }
        if (stack.is(ModItems.MOSIN.get())) {
            return MOSIN_ANIMATION;
        }
        if (stack.is(ModItems.SKS.get()) || stack.is(ModItems.OP_SKS.get())) {
            return SKS_ANIMATION;
        }
        // Any unlisted item, an empty slot included, gets the MP133 animation.
        return MP133_ANIMATION;
    }

    /** Whether the item in this slot has a registered carry visual. */
    public boolean hasVisual(PlayerStanceAnimatable animatable) {
        return resolveVisual(animatable) != null;
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // Runs every animation frame, so bone visibility follows the stack's current magazine and
        // mods. The stack is null when nothing is equipped.
        super.setCustomAnimations(animatable, instanceId, animationState);
        ItemStack stack = resolveStack(animatable);
        WeaponModBones.applyMountBone(this, stack);
        DustCoverOverlay.hideStockDustCover(this);
        applyAkMagazineBones(stack);
    }

    // ─── Magazine bones ──────────────────────────────────────────────────────
    // For the AK-74, AK-74M family, AKS-74U and M4A1, show or hide the magazine
    // bones according to whether a magazine is loaded and which one it is.
    private void applyAkMagazineBones(ItemStack stack) {
        // A null or non-firearm stack leaves every bone as it was last set.
        if (!(stack != null && stack.getItem() instanceof FirearmItem gun)) return;
        if (!(stack.is(ModItems.AK74.get())
                || stack.getItem() instanceof AK74MItem
                || stack.is(ModItems.AKS_74U.get())
                || stack.getItem() instanceof M4A1Item)) {
            return;
        }
        // ak30: no magazine loaded; show6l20: the AK-74 30-round magazine is loaded.
        boolean ak30 = !gun.hasMagazineLoaded(stack);
        boolean show6l20 = !ak30 && gun.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get();
        // ifPresent skips bones that the current geo does not define.
        getBone("mag").ifPresent(b -> b.setHidden(ak30));
        getBone("6l20").ifPresent(b -> b.setHidden(ak30 || !show6l20));

        // Which other magazine type is loaded: AKM 30, Molot 75 or AK-74 6L31 60.
        boolean akmsAk55 = !ak30 && gun.getLoadedMagazineItem(stack) == ModItems.AKM_MAG_30.get();
        boolean akmsMolot = !ak30
                && gun.getLoadedMagazineItem(stack) == ModItems.MOLOT_MAG_75.get();
        boolean akmsAk55El = !ak30 && gun.getLoadedMagazineItem(stack) == ModItems.AK74_6L31_MAG_60.get();
        // This call sets the final 6l20 state. It shows only with the AK-74 30-round magazine
        // loaded.
        getBone("6l20").ifPresent(b -> b.setHidden(ak30 || !show6l20 || akmsAk55El));
        // 6l23 and ak103 show only when a magazine is loaded that is none of the four listed. With
        // the Molot 75 loaded, only mag shows.
        getBone("6l23").ifPresent(b -> b.setHidden(ak30 || show6l20 || akmsAk55 || akmsMolot || akmsAk55El));

        // Example: with the AKM 30 loaded, mag and ak55 show and 6l20, 6l23 and ak103 are hidden.
        getBone("ak55").ifPresent(b -> b.setHidden(ak30 || !akmsAk55));
        getBone("ak103").ifPresent(b ->
                b.setHidden(ak30 || show6l20 || akmsAk55 || akmsMolot || akmsAk55El));
    }
}
