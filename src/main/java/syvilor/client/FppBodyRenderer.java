/*
 * Drives first-person rendering of the local player: one handler replaces the vanilla hand with
 * the renderer of whichever carried weapon or grenade is in use, and another draws the character's
 * body and worn layers around the camera. On each frame the hand handler reads the equipped slots
 * and the active weapon slot from ClientPlayerData and resolves one candidate stack per weapon
 * family. It compares that result with the static prev* fields from the last main-hand call to
 * fire holster and draw animations. Draws that would overlap another weapon's timed holster motion
 * are parked in pending* flags until that motion has passed. It then picks one stack by a fixed
 * priority and flushes its geometry at once, while the login handler clears the shared static
 * state so a new session starts idle.
 */
package syvilor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.renderer.layer.ArmorLayer;
import syvilor.client.renderer.layer.BackpackLayer;
import syvilor.client.renderer.layer.BearUniformLayer;
import syvilor.client.renderer.layer.HolsterLayer;
import syvilor.client.renderer.layer.PlayerGeckoBodyLayer;
import syvilor.client.renderer.layer.RigLayer;
import syvilor.client.renderer.layer.UsecUniformLayer;
import syvilor.client.renderer.melee.SixKh5BayonetRenderer;
import syvilor.client.renderer.tool.F1GrenadeRenderer;
import syvilor.client.renderer.tool.M67GrenadeRenderer;
import syvilor.client.renderer.weapon.AK74ItemRenderer;
import syvilor.client.renderer.weapon.AK74MItemRenderer;
import syvilor.client.renderer.weapon.AKMItemRenderer;
import syvilor.client.renderer.weapon.AKS74UItemRenderer;
import syvilor.client.renderer.weapon.Glock17ItemRenderer;
import syvilor.client.renderer.weapon.M4A1ItemRenderer;
import syvilor.client.renderer.weapon.M9A3ItemRenderer;
import syvilor.client.renderer.weapon.MP133ItemRenderer;
import syvilor.client.renderer.weapon.MP443ItemRenderer;
import syvilor.client.renderer.weapon.MP5ItemRenderer;
import syvilor.client.renderer.weapon.MosinItemRenderer;
import syvilor.client.renderer.weapon.SKSItemRenderer;
import syvilor.client.renderer.weapon.VPO101ItemRenderer;
import syvilor.client.renderer.weapon.VPO136ItemRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.AKS74UItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.Glock17Item;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.firearm.M9A3Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MP443Item;
import syvilor.items.firearm.MP5Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.items.firearm.VPO101Item;
import syvilor.items.firearm.VPO136Item;
import syvilor.items.melee.SixKh5BayonetItem;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Registered on the client event bus only, so both static handlers run client-side and share the
 * static fields below across frames.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class FppBodyRenderer {

    /**
     * Renderer instances are created once and reused every frame; the render* helpers choose among
     * them by the stack's item type.
     */
    private static final M9A3ItemRenderer  M9A3_RENDERER       = new M9A3ItemRenderer();
    private static final Glock17ItemRenderer  GLOCK17_RENDERER   = new Glock17ItemRenderer();
    private static final MP443ItemRenderer    MP443_RENDERER     = new MP443ItemRenderer();
    /**
     * The prev*Active fields hold each family's active state as of the last main-hand event.
     * Comparing them with the current frame gives the rising edge that starts a draw and the
     * falling edge that starts a holster.
     */
    private static boolean prevM9A3Active                = false;
    private static final MP133ItemRenderer MP133_RENDERER      = new MP133ItemRenderer();
    private static boolean prevMp133Active               = false;
    private static final MP5ItemRenderer   MP5_RENDERER        = new MP5ItemRenderer();
    private static boolean prevMp5Active                 = false;
    private static final AKMItemRenderer   AKM_RENDERER        = new AKMItemRenderer();
    private static final VPO136ItemRenderer VPO136_RENDERER    = new VPO136ItemRenderer();
    private static final VPO101ItemRenderer VPO101_RENDERER    = new VPO101ItemRenderer();
    private static boolean prevAkmActive                 = false;
    private static final AK74ItemRenderer   AK74_RENDERER      = new AK74ItemRenderer();
    private static final AKS74UItemRenderer AKS74U_RENDERER    = new AKS74UItemRenderer();
    private static final AK74MItemRenderer  AK74M_RENDERER     = new AK74MItemRenderer();
    private static final M4A1ItemRenderer   M4A1_RENDERER      = new M4A1ItemRenderer();
    private static boolean prevAkm74Active               = false;
    private static final MosinItemRenderer MOSIN_RENDERER      = new MosinItemRenderer();
    private static boolean prevMosinActive               = false;
    private static final SKSItemRenderer  SKS_RENDERER         = new SKSItemRenderer();
    private static boolean prevSksActive                 = false;
    private static final SixKh5BayonetRenderer SIX_KH5_RENDERER = new SixKh5BayonetRenderer();
    private static boolean prevSixKh5Active               = false;
    private static final F1GrenadeRenderer  F1_RENDERER       = new F1GrenadeRenderer();
    private static final M67GrenadeRenderer M67_RENDERER      = new M67GrenadeRenderer();
    /**
     * Grenade drawn state and throw-animation state from the last main-hand event, used to notice
     * the grenade being put away or a throw finishing.
     */
    private static boolean prevGrenadeDrawn             = false;
    private static boolean prevThrowPlaying             = false;
    /**
     * Slot each mounted-weapon family resolved to on the last frame (ON_SLING, ON_BACK or null); a
     * change while the family stays active counts as an in-slot swap.
     */
    private static syvilor.inventory.equipment.EquipmentSlotType prevMp5Slot                  = null;
    private static syvilor.inventory.equipment.EquipmentSlotType prevAkmSlot                  = null;
    private static syvilor.inventory.equipment.EquipmentSlotType prevAkm74Slot                = null;
    private static syvilor.inventory.equipment.EquipmentSlotType prevMosinSlot                = null;
    private static syvilor.inventory.equipment.EquipmentSlotType prevSksSlot                  = null;
    private static syvilor.inventory.equipment.EquipmentSlotType prevMp133Slot                = null;
    /**
     * Item of the stack each mounted family resolved to on the last frame, read through itemOf and
     * compared by identity in swappedWithinFamily, so two stacks of the same item type count as no
     * change.
     */
    private static net.minecraft.world.item.Item prevMp133Item                                      = null;
    private static net.minecraft.world.item.Item prevMp5Item                                        = null;
    private static net.minecraft.world.item.Item prevAkmItem                                        = null;
    private static net.minecraft.world.item.Item prevAkm74Item                                      = null;
    private static net.minecraft.world.item.Item prevMosinItem                                      = null;
    private static net.minecraft.world.item.Item prevSksItem                                        = null;

    /** The item held by {@code placed}, or {@code null} if nothing is placed. */
    private static net.minecraft.world.item.Item itemOf(PlacedItem placed) {
        return placed == null ? null : placed.getItem().getStack().getItem();
    }

    /** True if {@code prev} was equipped and the slot now holds a different weapon of the same
     *  family — i.e. an in-slot weapon-to-weapon swap. NOT when {@code prev} is null (slot was
     *  empty → active, their transitions are handled on the rising edge) and NOT when {@code now}
     *  is empty (handled by the holster-to-nothing path). */
    private static boolean swappedWithinFamily(net.minecraft.world.item.Item prev, PlacedItem now) {
        // Example: prev is item A and the slot now holds item B, so this returns true. The same
        // item again, an empty slot (itemOf gives null) or prev null all give false.
        return prev != null && itemOf(now) != null && itemOf(now) != prev;
    }
    // Deferred draw flags: set while another weapon is still mid-holster, so the draw waits
    // until that holster motion finishes.
    private static boolean pendingDrawM9A3      = false;
    private static boolean pendingDrawMp133     = false;
    private static boolean pendingDrawMp5       = false;
    private static boolean pendingDrawAkm       = false;
    private static boolean pendingDrawAkm74     = false;
    private static boolean pendingDrawMosin     = false;
    private static boolean pendingDrawSks       = false;
    private static boolean pendingDrawSixKh5    = false;
    /** F1 grenade draw has been requested and is waiting for the other weapons' holster animations to finish. */
    private static boolean pendingDrawF1        = false;
    /** Grenade just released — waiting for grenade's holster to finish so we can draw the active weapon. */
    private static boolean pendingDrawAfterF1   = false;

    /** Reset all FPP body state on every (re)join — most notably the per-weapon renderer sway
     *  globals, which are static and would otherwise leak from the previous session. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn event) {
        // Pistol family: clears its active flag plus the sway of all three renderers that
        // renderM9A3 chooses between.
        prevM9A3Active = false; M9A3ItemRenderer.resetSway();
        Glock17ItemRenderer.resetSway(); MP443ItemRenderer.resetSway();
        // Clearing every mounted family's last item as well as the MP-133 edge state means the
        // first frame after joining cannot read as a within-family swap.
        prevMp133Active = false; prevMp133Slot = null; prevMp133Item = null; prevMp5Item = null; prevAkmItem = null; prevAkm74Item = null; prevMosinItem = null; prevSksItem = null; MP133ItemRenderer.resetSway();
        // Chained assignment clears several deferred draws in one statement; the remaining pending
        // flags are cleared on later lines.
        pendingDrawM9A3 = pendingDrawMp133 = pendingDrawMp5 = pendingDrawMosin = pendingDrawSks = false;
        prevMp5Active = false; prevMp5Slot = null; MP5ItemRenderer.resetSway();
        prevAkmActive = false; prevAkmSlot = null; syvilor.client.renderer.weapon.AKMItemRenderer.resetSway();
        prevAkm74Active = false; prevAkm74Slot = null;
        // The AK-74 family renders through four renderers, so the sway of each one is reset.
        syvilor.client.renderer.weapon.AK74ItemRenderer.resetSway();
        syvilor.client.renderer.weapon.AKS74UItemRenderer.resetSway();
        syvilor.client.renderer.weapon.AK74MItemRenderer.resetSway();
        syvilor.client.renderer.weapon.M4A1ItemRenderer.resetSway();
        prevMosinActive = false; prevMosinSlot = null; MosinItemRenderer.resetSway();
        prevSksActive = false; prevSksSlot = null; SKSItemRenderer.resetSway();
        pendingDrawAkm = pendingDrawAkm74 = pendingDrawSixKh5 = false;
        prevSixKh5Active = false;
        // Clears the grenade edge flags and both grenade deferrals, so a grenade that was out when
        // leaving fires no holster or draw on the next world.
        prevGrenadeDrawn = prevThrowPlaying = false; pendingDrawF1 = pendingDrawAfterF1 = false;
        syvilor.client.renderer.tool.F1GrenadeRenderer.resetSway();
        // Drop stale remote characters so others' bodies/names don't leak across worlds.
        syvilor.character.data.RemoteCharacterCache.clear();
    }

    /**
     * Fires for each hand. Only the main-hand call advances the animation state machine; after
     * that, either hand's vanilla render may be cancelled and replaced.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // No hand rendering at all during the scope's picture-in-picture pass.
        if (syvilor.client.scope.ScopeState.renderingScopePass) {
            // Cancelling also suppresses the vanilla hand, so the scope's picture-in-picture view
            // shows neither hand nor weapon.
            event.setCanceled(true);
            return;
        }
        // Outside first person everything is skipped, state updates included, so a transition made
        // there shows up as an edge only once first person resumes.
        if (Minecraft.getInstance().options.getCameraType() != CameraType.FIRST_PERSON) return;
        syvilor.character.CharacterData character = ClientPlayerData.getCharacter();
        // Without a character there is no equipment to read; the vanilla hand renders and the prev
        // state keeps its old values.
        if (character == null) return;

        Minecraft mc = Minecraft.getInstance();

        // ===== State computation: resolve which weapon of each family is equipped and active. =====

        PlacedItem holster = character.getEquippedItem(EquipmentSlotType.HOLSTER);
        // The pistol family is active only when the holster slot is the active slot and holds an
        // M9A3Item; Glock 17 and MP-443 stacks are told apart later in renderM9A3.
        boolean m9a3Active = character.getActiveWeaponSlot() == EquipmentSlotType.HOLSTER
                && holster != null
                && holster.getItem().getStack().getItem() instanceof M9A3Item;

        PlacedItem scabbard = character.getEquippedItem(EquipmentSlotType.SCABBARD);
        // Same rule for the bayonet in the scabbard; with a non-null character this helper returns
        // the same slot as getActiveWeaponSlot.
        boolean sixKh5Active = activeWeaponSlot(character) == EquipmentSlotType.SCABBARD
                && scabbard != null
                && scabbard.getItem().getStack().getItem() instanceof SixKh5BayonetItem;

        // Resolve which mounted weapon (if any) is active. The sling slot takes priority unless
        // the back slot is the active one.
        PlacedItem sling  = character.getEquippedItem(EquipmentSlotType.ON_SLING);
        PlacedItem onBack = character.getEquippedItem(EquipmentSlotType.ON_BACK);
        boolean slingHasMp133  = sling  != null && sling.getItem().getStack().getItem()  instanceof MP133Item;
        boolean onBackHasMp133 = onBack != null && onBack.getItem().getStack().getItem() instanceof MP133Item;
        syvilor.inventory.equipment.EquipmentSlotType mp133Slot = null;
        PlacedItem mp133Placed = null;
        syvilor.inventory.equipment.EquipmentSlotType activeWeaponSlot = character.getActiveWeaponSlot();
        // Resolution order: the back slot wins only when it is the active slot, otherwise the
        // sling, otherwise the back. Example: MP-133 on both and active slot ON_SLING gives
        // ON_SLING and active; active slot HOLSTER gives ON_SLING but inactive.
        if (activeWeaponSlot == EquipmentSlotType.ON_BACK && onBackHasMp133) { mp133Slot = EquipmentSlotType.ON_BACK; mp133Placed = onBack; }
        else if (slingHasMp133) { mp133Slot = EquipmentSlotType.ON_SLING; mp133Placed = sling; }
        else if (onBackHasMp133) { mp133Slot = EquipmentSlotType.ON_BACK; mp133Placed = onBack; }
        // mp133Placed stays set while the family is inactive; the render block uses it to keep
        // showing the stack during its holster motion.
        boolean mp133Active = mp133Slot != null
                && activeWeaponSlot == mp133Slot;

        // SAIGA9 and VITYAZ stacks are excluded here even when their item is an MP5Item; the AKM
        // family picks them up instead, so they use its animations and renderAkm.
        boolean slingHasMp5  = sling  != null && sling.getItem().getStack().getItem()  instanceof syvilor.items.firearm.MP5Item
                && !sling.getItem().getStack().is(syvilor.items.ModItems.SAIGA9.get())
                && !sling.getItem().getStack().is(syvilor.items.ModItems.VITYAZ.get());
        boolean onBackHasMp5 = onBack != null && onBack.getItem().getStack().getItem() instanceof syvilor.items.firearm.MP5Item
                && !onBack.getItem().getStack().is(syvilor.items.ModItems.SAIGA9.get())
                && !onBack.getItem().getStack().is(syvilor.items.ModItems.VITYAZ.get());
        syvilor.inventory.equipment.EquipmentSlotType mp5Slot = null;
        PlacedItem             mp5Placed = null;
        // Same back and sling priority as MP-133. Example: MP-133 on the sling, MP5 on the back,
        // active slot ON_BACK gives MP-133 resolved to ON_SLING but inactive, and MP5 resolved to
        // ON_BACK and active.
        if (activeWeaponSlot == EquipmentSlotType.ON_BACK && onBackHasMp5) { mp5Slot = EquipmentSlotType.ON_BACK; mp5Placed = onBack; }
        else if (slingHasMp5) { mp5Slot = EquipmentSlotType.ON_SLING; mp5Placed = sling; }
        else if (onBackHasMp5) { mp5Slot = EquipmentSlotType.ON_BACK; mp5Placed = onBack; }
        boolean mp5Active = mp5Slot != null
                && activeWeaponSlot == mp5Slot;

        // AKM family: AKMItem instances plus the SAIGA9 and VITYAZ stacks. renderAkm later chooses
        // the VPO-101, VPO-136 or AKM renderer.
        boolean slingHasAkm  = sling  != null && (sling.getItem().getStack().getItem()  instanceof syvilor.items.firearm.AKMItem
                || sling.getItem().getStack().is(syvilor.items.ModItems.SAIGA9.get())
                || sling.getItem().getStack().is(syvilor.items.ModItems.VITYAZ.get()));
        boolean onBackHasAkm = onBack != null && (onBack.getItem().getStack().getItem()  instanceof syvilor.items.firearm.AKMItem
                || onBack.getItem().getStack().is(syvilor.items.ModItems.SAIGA9.get())
                || onBack.getItem().getStack().is(syvilor.items.ModItems.VITYAZ.get()));
        syvilor.inventory.equipment.EquipmentSlotType akmSlot = null;
        PlacedItem             akmPlaced = null;
        if (activeWeaponSlot == EquipmentSlotType.ON_BACK && onBackHasAkm) { akmSlot = EquipmentSlotType.ON_BACK; akmPlaced = onBack; }
        else if (slingHasAkm) { akmSlot = EquipmentSlotType.ON_SLING; akmPlaced = sling; }
        else if (onBackHasAkm) { akmSlot = EquipmentSlotType.ON_BACK; akmPlaced = onBack; }
        boolean akmActive = akmSlot != null
                && activeWeaponSlot == akmSlot;

        // AK-74 family by instanceof AK74Item; renderAkm74 later splits stacks of this family by
        // item type across four renderers.
        boolean slingHasAkm74  = sling  != null && sling.getItem().getStack().getItem()  instanceof syvilor.items.firearm.AK74Item;
        boolean onBackHasAkm74 = onBack != null && onBack.getItem().getStack().getItem() instanceof syvilor.items.firearm.AK74Item;
        syvilor.inventory.equipment.EquipmentSlotType akm74Slot = null;
        PlacedItem             akm74Placed = null;
        if (activeWeaponSlot == EquipmentSlotType.ON_BACK && onBackHasAkm74) { akm74Slot = EquipmentSlotType.ON_BACK; akm74Placed = onBack; }
        else if (slingHasAkm74) { akm74Slot = EquipmentSlotType.ON_SLING; akm74Placed = sling; }
        else if (onBackHasAkm74) { akm74Slot = EquipmentSlotType.ON_BACK; akm74Placed = onBack; }
        boolean akm74Active = akm74Slot != null
                && activeWeaponSlot == akm74Slot;

        // Mosin-Nagant — same Sling / Back priority as AK-74.
        boolean slingHasMosin  = sling  != null && sling.getItem().getStack().getItem()  instanceof MosinItem;
        boolean onBackHasMosin = onBack != null && onBack.getItem().getStack().getItem() instanceof MosinItem;
        syvilor.inventory.equipment.EquipmentSlotType mosinSlot = null;
        PlacedItem             mosinPlaced = null;
        if (activeWeaponSlot == EquipmentSlotType.ON_BACK && onBackHasMosin) { mosinSlot = EquipmentSlotType.ON_BACK; mosinPlaced = onBack; }
        else if (slingHasMosin) { mosinSlot = EquipmentSlotType.ON_SLING; mosinPlaced = sling; }
        else if (onBackHasMosin) { mosinSlot = EquipmentSlotType.ON_BACK; mosinPlaced = onBack; }
        boolean mosinActive = mosinSlot != null
                && activeWeaponSlot == mosinSlot;

        // SKS — same Sling / Back priority as Mosin.
        boolean slingHasSks  = sling  != null && sling.getItem().getStack().getItem()  instanceof SKSItem;
        boolean onBackHasSks = onBack != null && onBack.getItem().getStack().getItem() instanceof SKSItem;
        syvilor.inventory.equipment.EquipmentSlotType sksSlot = null;
        PlacedItem             sksPlaced = null;
        if (activeWeaponSlot == EquipmentSlotType.ON_BACK && onBackHasSks) { sksSlot = EquipmentSlotType.ON_BACK; sksPlaced = onBack; }
        else if (slingHasSks) { sksSlot = EquipmentSlotType.ON_SLING; sksPlaced = sling; }
        else if (onBackHasSks) { sksSlot = EquipmentSlotType.ON_BACK; sksPlaced = onBack; }
        boolean sksActive = sksSlot != null
                && activeWeaponSlot == sksSlot;

        // Transitions run only on the main-hand call, so each frame's edges are detected once even
        // though the event fires per hand; the prev* fields are written at the end of this block.
        if (event.getHand() == InteractionHand.MAIN_HAND) {

        // Pre-compute holster-in-progress for every weapon before any transition check.
        // A draw is deferred if any other weapon is still mid-holster.
        long  _now               = ClientAnimClock.tick;
        boolean m9a3HolsterInProgress   = (_now - M9A3Item.holsterTick)       < 18L; // 18t
        boolean mp133HolsterInProgress = (_now - MP133Item.holsterTick) < 14L; // 14t
        boolean mp5HolsterInProgress    = (_now - MP5Item.holsterTick)   < 13L; // 13t
        boolean akmHolsterInProgress    = (_now - AKMItem.holsterTick)   < 13L; // 13t
        boolean akm74HolsterInProgress  = (_now - AK74Item.holsterTick)  < 13L; // 13t
        boolean mosinHolsterInProgress  = (_now - MosinItem.holsterTick) < 15L; // 15t
        boolean sksHolsterInProgress    = (_now - SKSItem.holsterTick)   < 15L; // 15t
        boolean sixKh5HolsterInProgress = (_now - SixKh5BayonetItem.holsterTick) < 18L; // 18t

        // Weapon went inactive — play its holster animation.
        if (!m9a3Active  && prevM9A3Active)  M9A3Item.triggerHolsterAnim(mc.player);
        if (!mp133Active && prevMp133Active) MP133Item.triggerHolsterAnim(mc.player);
        if (!mp5Active   && prevMp5Active)   MP5Item.triggerHolsterAnim(mc.player);
        if (!akmActive   && prevAkmActive)   AKMItem.triggerHolsterAnim(mc.player);
        if (!akm74Active && prevAkm74Active) AK74Item.triggerHolsterAnim(mc.player);
        if (!mosinActive && prevMosinActive) MosinItem.triggerHolsterAnim(mc.player);
        if (!sksActive   && prevSksActive)   SKSItem.triggerHolsterAnim(mc.player);
        if (!sixKh5Active && prevSixKh5Active) SixKh5BayonetItem.triggerHolsterAnim(mc.player);

        // Weapon became active → start its draw animation and reset sway.
        // If another weapon is still mid-holster, defer the draw instead.
        if (m9a3Active && !prevM9A3Active) {
            // Rising edge: the draw is deferred when another family is mid-holster, or when the
            // bayonet was active on the previous frame, as on a direct switch from it. Otherwise
            // it draws now and resets the sway of the three pistol renderers.
            if (mp133HolsterInProgress || mp5HolsterInProgress || akmHolsterInProgress || akm74HolsterInProgress || mosinHolsterInProgress || sksHolsterInProgress || sixKh5HolsterInProgress || prevSixKh5Active) { pendingDrawM9A3 = true; }
            else { M9A3Item.triggerDrawAnim(mc.player); M9A3ItemRenderer.resetSway(); GLOCK17_RENDERER.resetSway(); MP443_RENDERER.resetSway(); }
        }
        // The firearm families repeat this pattern, each checking the other families' in-progress
        // flags and the bayonet's previous-frame flag, but not its own flag.
        if (mp133Active && !prevMp133Active) {
            if (m9a3HolsterInProgress || mp5HolsterInProgress || akmHolsterInProgress || akm74HolsterInProgress || mosinHolsterInProgress || sksHolsterInProgress || sixKh5HolsterInProgress || prevSixKh5Active) { pendingDrawMp133 = true; }
            else { MP133Item.triggerDrawAnim(mc.player); MP133ItemRenderer.resetSway(); }
        }
        if (mp5Active && !prevMp5Active) {
            if (m9a3HolsterInProgress || mp133HolsterInProgress || akmHolsterInProgress || akm74HolsterInProgress || mosinHolsterInProgress || sksHolsterInProgress || sixKh5HolsterInProgress || prevSixKh5Active) { pendingDrawMp5 = true; }
            else { MP5Item.triggerDrawAnim(mc.player); MP5ItemRenderer.resetSway(); }
        }
        if (akmActive && !prevAkmActive) {
            if (m9a3HolsterInProgress || mp133HolsterInProgress || mp5HolsterInProgress || akm74HolsterInProgress || mosinHolsterInProgress || sksHolsterInProgress || sixKh5HolsterInProgress || prevSixKh5Active) { pendingDrawAkm = true; }
            else { AKMItem.triggerDrawAnim(mc.player); AKMItemRenderer.resetSway(); }
        }
        if (akm74Active && !prevAkm74Active) {
            // The AK-74 draw resets all four renderers the family may render with, since which one
            // applies depends only on the stack.
            if (m9a3HolsterInProgress || mp133HolsterInProgress || mp5HolsterInProgress || akmHolsterInProgress || mosinHolsterInProgress || sksHolsterInProgress || sixKh5HolsterInProgress || prevSixKh5Active) { pendingDrawAkm74 = true; }
            else { AK74Item.triggerDrawAnim(mc.player); syvilor.client.renderer.weapon.AK74ItemRenderer.resetSway(); syvilor.client.renderer.weapon.AKS74UItemRenderer.resetSway(); syvilor.client.renderer.weapon.AK74MItemRenderer.resetSway(); syvilor.client.renderer.weapon.M4A1ItemRenderer.resetSway(); }
        }
        if (mosinActive && !prevMosinActive) {
            if (m9a3HolsterInProgress || mp133HolsterInProgress || mp5HolsterInProgress || akmHolsterInProgress || akm74HolsterInProgress || sksHolsterInProgress || sixKh5HolsterInProgress || prevSixKh5Active) { pendingDrawMosin = true; }
            else { MosinItem.triggerDrawAnim(mc.player); MosinItemRenderer.resetSway(); }
        }
        if (sksActive && !prevSksActive) {
            if (m9a3HolsterInProgress || mp133HolsterInProgress || mp5HolsterInProgress || akmHolsterInProgress || akm74HolsterInProgress || mosinHolsterInProgress || sixKh5HolsterInProgress || prevSixKh5Active) { pendingDrawSks = true; }
            else { SKSItem.triggerDrawAnim(mc.player); SKSItemRenderer.resetSway(); }
        }
        // The bayonet checks only the firearm families' in-progress flags, not its own flag or its
        // previous-frame state.
        if (sixKh5Active && !prevSixKh5Active) {
            if (m9a3HolsterInProgress || mp133HolsterInProgress || mp5HolsterInProgress || akmHolsterInProgress || akm74HolsterInProgress || mosinHolsterInProgress || sksHolsterInProgress) { pendingDrawSixKh5 = true; }
            else { SixKh5BayonetItem.triggerDrawAnim(mc.player); SixKh5BayonetRenderer.resetSway(); }
        }

        // ===== Grenade state transitions =====
        boolean grenadeDrawn   = (syvilor.client.grenade.GrenadeCookClientData.isDrawn());
        // Grenade state comes from GrenadeCookClientData and the F1 throw-animation state rather
        // than equipment slots, so it has its own edge flags.
        boolean throwPlaying   = (syvilor.items.tool.F1GrenadeItem.throwAnimPlaying());

        // Grenade put away with no throw animation playing → play its holster anim,
        // then draw the active weapon once it finishes.
        if (!grenadeDrawn && prevGrenadeDrawn && !throwPlaying) {
            // Put away without a throw: the grenade's holster plays and any pending grenade draw
            // is dropped, so a grenade released while still waiting to draw is never drawn.
            syvilor.items.tool.F1GrenadeItem.triggerHolsterAnim(mc.player);
            pendingDrawAfterF1 = true;
            pendingDrawF1 = false;
        }
        // Throw animation just ended with the grenade no longer drawn → draw the active weapon
        // once the grenade's holster anim has finished.
        if (!grenadeDrawn && prevThrowPlaying && !throwPlaying) {
            // After a throw, the branch above is skipped because throwPlaying was true when the
            // grenade left the hand; this branch queues the weapon draw once the throw animation
            // ends.
            pendingDrawAfterF1 = true;
        }

        // Grenade drawn → play draw anim (deferred if another weapon is mid-holster).
        if (grenadeDrawn && !prevGrenadeDrawn) {
            if (m9a3HolsterInProgress || mp133HolsterInProgress || mp5HolsterInProgress || akmHolsterInProgress
                    || akm74HolsterInProgress || mosinHolsterInProgress || sksHolsterInProgress || sixKh5HolsterInProgress) {
                // Deferred the same way as a weapon draw, but without the bayonet's previous-frame
                // check; the flag is consumed further down.
                pendingDrawF1 = true;
            } else {
                syvilor.items.tool.F1GrenadeItem.triggerDrawAnim(mc.player);
                syvilor.client.renderer.tool.F1GrenadeRenderer.resetSway();
            }
        }

        // In-slot weapon-to-weapon ("within-family") swap. Caught because the slot identity or the
        // weapon item changed while the weapon stayed active. Fire the holster animation for the
        // outgoing weapon immediately and defer the new draw until that holster finishes.
        if (mp133Active && prevMp133Active && (mp133Slot != prevMp133Slot || swappedWithinFamily(prevMp133Item, mp133Placed))) { MP133Item.triggerHolsterAnim(mc.player); pendingDrawMp133 = true; }
        if (mp5Active   && prevMp5Active   && (mp5Slot   != prevMp5Slot   || swappedWithinFamily(prevMp5Item,   mp5Placed)))   { MP5Item.triggerHolsterAnim(mc.player);   pendingDrawMp5   = true; }
        // Example: the AKM family was active from the sling last frame and is now active from the
        // back. The slot changed, so the holster fires and the redraw waits. A previous slot of
        // null or an emptied slot does not count here.
        if (akmActive   && prevAkmActive   && (akmSlot   != prevAkmSlot   || swappedWithinFamily(prevAkmItem,   akmPlaced)))   { AKMItem.triggerHolsterAnim(mc.player);   pendingDrawAkm   = true; }
        if (akm74Active && prevAkm74Active && (akm74Slot != prevAkm74Slot || swappedWithinFamily(prevAkm74Item, akm74Placed))) { AK74Item.triggerHolsterAnim(mc.player);  pendingDrawAkm74 = true; }
        if (mosinActive && prevMosinActive && (mosinSlot != prevMosinSlot || swappedWithinFamily(prevMosinItem, mosinPlaced))) { MosinItem.triggerHolsterAnim(mc.player);  pendingDrawMosin = true; }
        if (sksActive   && prevSksActive   && (sksSlot   != prevSksSlot   || swappedWithinFamily(prevSksItem,   sksPlaced)))   { SKSItem.triggerHolsterAnim(mc.player);    pendingDrawSks   = true; }

        // Deferred draw fires once the blocking holster animations are done.
        if (pendingDrawM9A3   && (_now - MP133Item.holsterTick) >= 14L && (_now - MP5Item.holsterTick) >= 13L && (_now - AK74Item.holsterTick) >= 13L && (_now - SKSItem.holsterTick) >= 15L && (_now - SixKh5BayonetItem.holsterTick) >= 18L) {
            // Deferred draws all compare against the same _now; each fires on the first frame its
            // listed holster timers have run out, then clears its flag. Example: MP-133 holstered
            // at tick 200, so the pending pistol draw can fire from tick 214 if the other listed
            // timers have also run out.
            M9A3Item.triggerDrawAnim(mc.player); M9A3ItemRenderer.resetSway(); GLOCK17_RENDERER.resetSway(); MP443_RENDERER.resetSway(); pendingDrawM9A3   = false; }
        if (pendingDrawMp133 && (_now - M9A3Item.holsterTick)       >= 18L && (_now - MP133Item.holsterTick) >= 14L && (_now - MP5Item.holsterTick) >= 13L && (_now - AK74Item.holsterTick) >= 13L && (_now - SKSItem.holsterTick) >= 15L && (_now - SixKh5BayonetItem.holsterTick) >= 18L) {
            // This check includes the family's own timer, which is the one an in-slot swap waits
            // on before the new stack is drawn.
            MP133Item.triggerDrawAnim(mc.player); MP133ItemRenderer.resetSway(); pendingDrawMp133 = false; }
        if (pendingDrawMp5 && (_now - M9A3Item.holsterTick) >= 18L && (_now - MP133Item.holsterTick) >= 14L && (_now - MP5Item.holsterTick) >= 13L && (_now - AK74Item.holsterTick) >= 13L && (_now - SKSItem.holsterTick) >= 15L && (_now - SixKh5BayonetItem.holsterTick) >= 18L) {
            MP5Item.triggerDrawAnim(mc.player); MP5ItemRenderer.resetSway(); pendingDrawMp5 = false; }
        if (pendingDrawAkm  && (_now - M9A3Item.holsterTick)       >= 18L && (_now - MP133Item.holsterTick) >= 14L && (_now - MP5Item.holsterTick) >= 13L && (_now - AKMItem.holsterTick) >= 13L && (_now - AK74Item.holsterTick) >= 13L && (_now - SKSItem.holsterTick) >= 15L && (_now - SixKh5BayonetItem.holsterTick) >= 18L) {
            AKMItem.triggerDrawAnim(mc.player); AKMItemRenderer.resetSway(); pendingDrawAkm = false; }
        // Same checks as the AKM draw, and it resets all four renderers of the family just as the
        // immediate draw does.
        if (pendingDrawAkm74 && (_now - M9A3Item.holsterTick)   >= 18L && (_now - MP133Item.holsterTick) >= 14L && (_now - MP5Item.holsterTick) >= 13L && (_now - AKMItem.holsterTick) >= 13L && (_now - AK74Item.holsterTick) >= 13L && (_now - SKSItem.holsterTick) >= 15L && (_now - SixKh5BayonetItem.holsterTick) >= 18L) {
            AK74Item.triggerDrawAnim(mc.player);
            syvilor.client.renderer.weapon.AK74ItemRenderer.resetSway();
            syvilor.client.renderer.weapon.AKS74UItemRenderer.resetSway();
            syvilor.client.renderer.weapon.AK74MItemRenderer.resetSway();
            syvilor.client.renderer.weapon.M4A1ItemRenderer.resetSway();
            pendingDrawAkm74 = false; }
        // Mosin and SKS wait on each other's 15-tick timers as well as the shorter firearm timers
        // and the bayonet's 18 ticks.
        if (pendingDrawMosin   && (_now - M9A3Item.holsterTick)       >= 18L && (_now - MP133Item.holsterTick) >= 14L && (_now - MP5Item.holsterTick) >= 13L && (_now - AKMItem.holsterTick) >= 13L && (_now - AK74Item.holsterTick) >= 13L && (_now - SKSItem.holsterTick) >= 15L && (_now - MosinItem.holsterTick) >= 15L && (_now - SixKh5BayonetItem.holsterTick) >= 18L) {
            MosinItem.triggerDrawAnim(mc.player); MosinItemRenderer.resetSway(); pendingDrawMosin  = false; }
        if (pendingDrawSks     && (_now - M9A3Item.holsterTick)       >= 18L && (_now - MP133Item.holsterTick) >= 14L && (_now - MP5Item.holsterTick) >= 13L && (_now - AKMItem.holsterTick) >= 13L && (_now - AK74Item.holsterTick) >= 13L && (_now - MosinItem.holsterTick) >= 15L && (_now - SKSItem.holsterTick) >= 15L && (_now - SixKh5BayonetItem.holsterTick) >= 18L) {
            SKSItem.triggerDrawAnim(mc.player); SKSItemRenderer.resetSway(); pendingDrawSks     = false; }
        if (pendingDrawSixKh5  && (_now - M9A3Item.holsterTick)       >= 18L && (_now - MP133Item.holsterTick) >= 14L && (_now - MP5Item.holsterTick) >= 13L && (_now - AKMItem.holsterTick) >= 13L && (_now - AK74Item.holsterTick) >= 13L && (_now - MosinItem.holsterTick) >= 15L && (_now - SKSItem.holsterTick) >= 15L) {
            // The bayonet draw lists only firearm timers, matching its immediate-draw check.
            SixKh5BayonetItem.triggerDrawAnim(mc.player); SixKh5BayonetRenderer.resetSway(); pendingDrawSixKh5 = false; }

        // Grenade draw fires once all other holster anims are done.
        if (pendingDrawF1 && (_now - M9A3Item.holsterTick) >= 18L && (_now - MP133Item.holsterTick) >= 14L && (_now - MP5Item.holsterTick) >= 13L && (_now - AKMItem.holsterTick) >= 13L && (_now - AK74Item.holsterTick) >= 13L && (_now - MosinItem.holsterTick) >= 15L && (_now - SKSItem.holsterTick) >= 15L && (_now - SixKh5BayonetItem.holsterTick) >= 18L) {
            // Fires only after every weapon and bayonet timer listed has run out; the renderer is
            // chosen later by drawnGrenadeStack, not here.
            syvilor.items.tool.F1GrenadeItem.triggerDrawAnim(mc.player);
            syvilor.client.renderer.tool.F1GrenadeRenderer.resetSway();
            pendingDrawF1 = false;
        }

        // After grenade release, the grenade's 18t holster anim plays; draw the active weapon
        // as soon as it finishes.
        if (pendingDrawAfterF1 && !syvilor.client.grenade.GrenadeCookClientData.isDrawn()
                && (_now - syvilor.items.tool.F1GrenadeItem.holsterTick) >= 18L) {
            // isDrawn is checked again here, so a grenade drawn again during the wait holds back
            // the weapon draw. The weapon drawn is the highest-priority active family, or none.
            triggerActiveWeaponDraw(mc, m9a3Active, mp133Active, mp5Active, akmActive, akm74Active, mosinActive, sksActive, sixKh5Active);
            // Cleared even when no family was active, so a later weapon activation goes through
            // the normal rising edge.
            pendingDrawAfterF1 = false;
        }

        // Snapshot for the next frame's edge and swap checks; it must come after every comparison
        // above.
        prevM9A3Active   = m9a3Active;
        prevMp133Active = mp133Active; prevMp133Slot = mp133Slot; prevMp133Item = itemOf(mp133Placed);
        prevMp5Active   = mp5Active;   prevMp5Slot   = mp5Slot;   prevMp5Item   = itemOf(mp5Placed);
        prevAkmActive   = akmActive;   prevAkmSlot   = akmSlot;   prevAkmItem   = itemOf(akmPlaced);
        prevAkm74Active = akm74Active; prevAkm74Slot = akm74Slot; prevAkm74Item = itemOf(akm74Placed);
        prevMosinActive = mosinActive; prevMosinSlot = mosinSlot; prevMosinItem = itemOf(mosinPlaced);
        prevSksActive   = sksActive;   prevSksSlot   = sksSlot;   prevSksItem   = itemOf(sksPlaced);
        prevSixKh5Active = sixKh5Active;
        prevGrenadeDrawn = grenadeDrawn;
        prevThrowPlaying = throwPlaying;
        }

        // ===== FPP rendering — MAIN_HAND only (OFF_HAND has no weapon renderer) =====
        long _rtick = ClientAnimClock.tick;
        // Same thresholds as the state block, recomputed from a fresh tick reading; only the
        // main-hand render choice below reads them.
        boolean holsterAnimPlaying   = (_rtick - M9A3Item.holsterTick)       < 18L;
        boolean mp133HolsterAnimPlaying = (_rtick - MP133Item.holsterTick) < 14L;
        boolean mp5HolsterAnimPlaying = (_rtick - MP5Item.holsterTick)   < 13L;
        boolean akmHolsterAnimPlaying = (_rtick - syvilor.items.firearm.AKMItem.holsterTick) < 13L;
        boolean akm74HolsterAnimPlaying = (_rtick - syvilor.items.firearm.AK74Item.holsterTick) < 13L;
        boolean mosinHolsterAnimPlaying = (_rtick - MosinItem.holsterTick) < 15L;
        boolean sksHolsterAnimPlaying   = (_rtick - SKSItem.holsterTick)   < 15L;
        boolean sixKh5HolsterAnimPlaying = (_rtick - SixKh5BayonetItem.holsterTick) < 18L;

        // Render priority: grenade, then a weapon still holstering, then the first active family
        // in fixed order. The first match cancels the vanilla hand, draws its stack and returns.
        if (event.getHand() == InteractionHand.MAIN_HAND) {
            // The grenade's holster window is 18 ticks, the same value the post-grenade weapon
            // draw waits on.
            boolean f1HolsterAnimPlaying = (_rtick - syvilor.items.tool.F1GrenadeItem.holsterTick) < 18L;

            // Priority 1: grenade drawn, throwing, or holstering → render grenade over everything
            if (syvilor.client.grenade.GrenadeCookClientData.isDrawn() || syvilor.items.tool.F1GrenadeItem.throwAnimPlaying() || f1HolsterAnimPlaying) {
                event.setCanceled(true);
                // drawnGrenadeStack decides between the M67 and F1 renderers inside renderGrenade.
                renderGrenade(event, mc, drawnGrenadeStack());
                return;
            }
            // Holstering stacks win over active ones, so during a switch the outgoing weapon stays
            // on screen until its timer runs out and only then does the incoming one appear.
            if (holsterAnimPlaying && holster != null
                    && holster.getItem().getStack().getItem() instanceof M9A3Item) {
                event.setCanceled(true);
                renderM9A3(event, mc, holster.getItem().getStack());
                return;
            }

            // Holster-out priority: keep rendering the weapon being put away until its
            // holster motion finishes.
            if (mp133HolsterAnimPlaying && mp133Placed != null) { event.setCanceled(true); renderMp133(event, mc, mp133Placed.getItem().getStack()); return; }
            // The *Placed values come from the current slots, so a family whose stack has already
            // left its slot has nothing to show here and is skipped.
            if (mp5HolsterAnimPlaying && mp5Placed != null) { event.setCanceled(true); renderMp5(event, mc, mp5Placed.getItem().getStack()); return; }
            if (akmHolsterAnimPlaying && akmPlaced != null) { event.setCanceled(true); renderAkm(event, mc, akmPlaced.getItem().getStack()); return; }
            if (akm74HolsterAnimPlaying && akm74Placed != null) { event.setCanceled(true); renderAkm74(event, mc, akm74Placed.getItem().getStack()); return; }
            if (mosinHolsterAnimPlaying && mosinPlaced != null) { event.setCanceled(true); renderMosin(event, mc, mosinPlaced.getItem().getStack()); return; }
            if (sksHolsterAnimPlaying && sksPlaced != null) { event.setCanceled(true); renderSks(event, mc, sksPlaced.getItem().getStack()); return; }
            // The bayonet is shown while holstering only if the scabbard still holds a
            // SixKh5BayonetItem.
            if (sixKh5HolsterAnimPlaying && scabbard != null
                    && scabbard.getItem().getStack().getItem() instanceof SixKh5BayonetItem) { event.setCanceled(true); renderSixKh5(event, mc, scabbard.getItem().getStack()); return; }

            // With no holster motion running, the first active family in this order is rendered;
            // it is the same order triggerActiveWeaponDraw uses.
            if (m9a3Active && holster != null
                    && holster.getItem().getStack().getItem() instanceof M9A3Item) {
                event.setCanceled(true);
                renderM9A3(event, mc, holster.getItem().getStack());
                return;
            }
            // mp133Placed is non-null whenever mp133Active is true, so this null check adds a
            // second guard rather than a separate case.
            if (mp133Active && mp133Placed != null) {
                event.setCanceled(true);
                renderMp133(event, mc, mp133Placed.getItem().getStack());
                return;
            }
            if (mp5Active && mp5Placed != null) {
                event.setCanceled(true);
                renderMp5(event, mc, mp5Placed.getItem().getStack());
                return;
            }
            if (akmActive && akmPlaced != null) {
                event.setCanceled(true);
                renderAkm(event, mc, akmPlaced.getItem().getStack());
                return;
            }
            if (akm74Active && akm74Placed != null) {
                event.setCanceled(true);
                renderAkm74(event, mc, akm74Placed.getItem().getStack());
                return;
            }
            if (mosinActive && mosinPlaced != null) {
                event.setCanceled(true);
                renderMosin(event, mc, mosinPlaced.getItem().getStack());
                return;
            }
            if (sksActive && sksPlaced != null) {
                event.setCanceled(true);
                renderSks(event, mc, sksPlaced.getItem().getStack());
                return;
            }
            // The bayonet is last in priority; any active firearm family above it renders instead.
            if (sixKh5Active && scabbard != null
                    && scabbard.getItem().getStack().getItem() instanceof SixKh5BayonetItem) {
                event.setCanceled(true);
                renderSixKh5(event, mc, scabbard.getItem().getStack());
                return;
            }
            // No active weapon — fall through; the hand render is cancelled below unless
            // a firearm or 6Kh5 is held.
        }

        // Leave hand rendering to the item itself when a firearm or 6Kh5 is held.
        if (mc.player != null && (mc.player.getItemInHand(event.getHand()).getItem() instanceof FirearmItem
                || mc.player.getItemInHand(event.getHand()).getItem() instanceof SixKh5BayonetItem)) return;
        // Reached when nothing above rendered, and on every off-hand call. The vanilla hand is
        // hidden unless that hand holds a firearm or 6Kh5, in which case the check above returns
        // and rendering is left to the item.
        event.setCanceled(true);
    }

    /**
     * Null-safe read of the active weapon slot, returning null for a null character.
     */
    private static syvilor.inventory.equipment.EquipmentSlotType activeWeaponSlot(syvilor.character.CharacterData character) {
        return character != null ? character.getActiveWeaponSlot() : null;
    }

    /** Pack the local player's light for use in FPP rendering, capped at block 9 / sky 10. */
    private static int fppPackedLight(Minecraft mc) {
        // Light at the player's block position is split into block and sky parts so each can be
        // capped. Example: block 14 and sky 15 become block 9 and sky 10, while block 3 and sky 6
        // pass unchanged.
        int packed = net.minecraft.client.renderer.LevelRenderer.getLightColor(
                mc.player.level(), mc.player.blockPosition());
        int block = Math.min(net.minecraft.client.renderer.LightTexture.block(packed), 9);
        int sky   = Math.min(net.minecraft.client.renderer.LightTexture.sky(packed),   10);
        return net.minecraft.client.renderer.LightTexture.pack(block, sky);
    }

    /**
     * Pistol family dispatch by item type: MP-443 first, then Glock 17, otherwise the M9A3
     * renderer, always in the right-hand first-person context on the event's pose stack.
     */
    private static void renderM9A3(RenderHandEvent event, Minecraft mc, net.minecraft.world.item.ItemStack stack) {
        int packedLight = fppPackedLight(mc);
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        if (stack.getItem() instanceof MP443Item) {
            MP443_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
            // endBatch flushes the shared buffer source at once, so the weapon is drawn under the
            // hand pose before the event returns; the MP-443 branch flushes and returns on its
            // own.
            buffer.endBatch();
            return;
        }
        if (stack.getItem() instanceof Glock17Item) {
            GLOCK17_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        } else {
            M9A3_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        }
        // Flush for the Glock 17 and M9A3 branches.
        buffer.endBatch();
    }

    /**
     * Single-renderer helpers share one shape: capped light, the shared buffer source, the
     * right-hand context, then an immediate flush.
     */
    private static void renderMp133(RenderHandEvent event, Minecraft mc, net.minecraft.world.item.ItemStack stack) {
        int packedLight = fppPackedLight(mc);
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        MP133_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        buffer.endBatch();
    }

    private static void renderMp5(RenderHandEvent event, Minecraft mc, net.minecraft.world.item.ItemStack stack) {
        int packedLight = fppPackedLight(mc);
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        MP5_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        buffer.endBatch();
    }

    /**
     * VPO-101 is tested before VPO-136. Other stacks of the AKM family, including SAIGA9 and
     * VITYAZ stacks that are neither of those types, use AKM_RENDERER.
     */
    private static void renderAkm(RenderHandEvent event, Minecraft mc, net.minecraft.world.item.ItemStack stack) {
        int packedLight = fppPackedLight(mc);
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        if (stack.getItem() instanceof VPO101Item) {
            VPO101_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        } else if (stack.getItem() instanceof VPO136Item) {
            VPO136_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        } else {
            AKM_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        }
        buffer.endBatch();
    }

    private static void renderAkm74(RenderHandEvent event, Minecraft mc, net.minecraft.world.item.ItemStack stack) {
        int packedLight = fppPackedLight(mc);
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        // M4A1 is tested first, then AKS-74U, then AK-74M; AK74_RENDERER takes any other stack of
        // the family.
        if (stack.getItem() instanceof M4A1Item) {
            M4A1_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        } else if (stack.getItem() instanceof AKS74UItem) {
            AKS74U_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        } else if (stack.getItem() instanceof AK74MItem) {
            AK74M_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        } else {
            AK74_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        }
        // One flush covers whichever branch ran.
        buffer.endBatch();
    }

    private static void renderMosin(RenderHandEvent event, Minecraft mc, net.minecraft.world.item.ItemStack stack) {
        int packedLight = fppPackedLight(mc);
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        MOSIN_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        buffer.endBatch();
    }

    private static void renderSks(RenderHandEvent event, Minecraft mc, net.minecraft.world.item.ItemStack stack) {
        int packedLight = fppPackedLight(mc);
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        SKS_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        buffer.endBatch();
    }

    /**
     * Same shape as the firearm helpers, using the bayonet renderer with the right-hand context.
     */
    private static void renderSixKh5(RenderHandEvent event, Minecraft mc, net.minecraft.world.item.ItemStack stack) {
        int packedLight = fppPackedLight(mc);
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        SIX_KH5_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        buffer.endBatch();
    }

    /** Triggers the draw animation for whatever weapon is currently active (priority order matches
     *  the render block). Used to resume the previous weapon after a grenade throw completes. */
    private static void triggerActiveWeaponDraw(Minecraft mc,
            boolean m9a3, boolean mp133, boolean mp5, boolean akm, boolean akm74, boolean mosin, boolean sks, boolean sixKh5) {
        // Only the first true flag draws, in the same order as the active-weapon render block, so
        // at most one draw fires; with every flag false nothing happens.
        if (m9a3) {
            M9A3Item.triggerDrawAnim(mc.player);
            // Matches the immediate pistol draw, resetting all three pistol renderers.
            M9A3ItemRenderer.resetSway(); GLOCK17_RENDERER.resetSway(); MP443_RENDERER.resetSway();
        } else if (mp133) {
            MP133Item.triggerDrawAnim(mc.player); MP133ItemRenderer.resetSway();
        } else if (mp5) {
            MP5Item.triggerDrawAnim(mc.player); MP5ItemRenderer.resetSway();
        } else if (akm) {
            AKMItem.triggerDrawAnim(mc.player); AKMItemRenderer.resetSway();
        } else if (akm74) {
            // Resets the same four renderers as the immediate AK-74 draw.
            AK74Item.triggerDrawAnim(mc.player);
            syvilor.client.renderer.weapon.AK74ItemRenderer.resetSway();
            syvilor.client.renderer.weapon.AKS74UItemRenderer.resetSway();
            syvilor.client.renderer.weapon.AK74MItemRenderer.resetSway();
            syvilor.client.renderer.weapon.M4A1ItemRenderer.resetSway();
        } else if (mosin) {
            MosinItem.triggerDrawAnim(mc.player); MosinItemRenderer.resetSway();
        } else if (sks) {
            SKSItem.triggerDrawAnim(mc.player); SKSItemRenderer.resetSway();
        } else if (sixKh5) {
            SixKh5BayonetItem.triggerDrawAnim(mc.player); SixKh5BayonetRenderer.resetSway();
        }
    }

    /** Resolves the {@link net.minecraft.world.item.ItemStack} for the currently drawn grenade
     *  (position stored in {@link GrenadeCookClientData}) so the FPP renderer can pick the right
     *  per-type renderer (F1 vs M67). Falls back to F1 when the source slot can't be resolved. */
    private static net.minecraft.world.item.ItemStack drawnGrenadeStack() {
        // As read here, the coords hold the DragSource ordinal at [0], the rig grid cell at [1]
        // and [2], and the pocket index at [3]. With no stored coords or no character, an F1 stack
        // is returned.
        int[] coords = syvilor.client.grenade.GrenadeCookClientData.storedCoords();
        if (coords == null || syvilor.character.data.ClientPlayerData.getCharacter() == null)
            return new net.minecraft.world.item.ItemStack(syvilor.items.ModItems.F1_GRENADE.get());
        // coords[0] is used as an index into DragSource.values(); only POCKET and RIG resolve, and
        // any other source gives null and the F1 fallback.
        syvilor.gui.stash.drag.DragSource src = syvilor.gui.stash.drag.DragSource.values()[coords[0]];
        syvilor.inventory.grid.PlacedItem placed = switch (src) {
            case POCKET -> syvilor.character.data.ClientPlayerData.getCharacter().getPocketInventory().getItem(coords[3]);
            case RIG    -> rigGrenadeAt(coords[1], coords[2]);
            default     -> null;
        };
        // Missing or empty stacks also fall back to F1, so renderGrenade always receives a
        // non-empty stack.
        if (placed == null || placed.getItem() == null || placed.getItem().getStack().isEmpty())
            return new net.minecraft.world.item.ItemStack(syvilor.items.ModItems.F1_GRENADE.get());
        return placed.getItem().getStack();
    }

    /** Looks up the item placed at grid cell {@code (gx, gy)} inside the player's currently
     *  equipped RigItem, or {@code null} if there is no rig. */
    private static syvilor.inventory.grid.PlacedItem rigGrenadeAt(int gx, int gy) {
        // Returns null when the character or player is missing, no rig is equipped, or the
        // equipped stack is not a RigItem.
        if (syvilor.character.data.ClientPlayerData.getCharacter() == null) return null;
        if (net.minecraft.client.Minecraft.getInstance().player == null) return null;
        syvilor.inventory.grid.PlacedItem rigPlaced = syvilor.character.data.ClientPlayerData.getCharacter()
                .getEquippedItem(syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG);
        if (rigPlaced == null || rigPlaced.getItem() == null) return null;
        net.minecraft.world.item.ItemStack rigStack = rigPlaced.getItem().getStack();
        if (!(rigStack.getItem() instanceof syvilor.items.equipment.rigs.RigItem rig)) return null;
        // The grid is read from the rig stack using the rig's own width and height and the
        // player's registry access, then the cell at (gx, gy) is looked up.
        syvilor.inventory.grid.GridInventory inv = syvilor.items.equipment.rigs.RigUtils.getInventory(
                rigStack, rig.getGridWidth(), rig.getGridHeight(),
                net.minecraft.client.Minecraft.getInstance().player.registryAccess());
        return inv.getItemAt(gx, gy);
    }

    private static void renderGrenade(RenderHandEvent event, Minecraft mc,
            net.minecraft.world.item.ItemStack stack) {
        int packedLight = fppPackedLight(mc);
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        // M67 stacks use M67_RENDERER; anything else, including the F1 fallback, uses F1_RENDERER.
        if (stack.is(syvilor.items.ModItems.M67_GRENADE.get())) {
            M67_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        } else {
            F1_RENDERER.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    event.getPoseStack(), buffer, packedLight, OverlayTexture.NO_OVERLAY);
        }
        buffer.endBatch();
    }

    /**
     * Draws the character's body and worn layers in world space, only in first person with both a
     * player and a character present.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Never render the first-person body while a scope pass is active.
        if (syvilor.client.scope.ScopeState.renderingScopePass) return;
        // The event fires for several stages per frame; only AFTER_ENTITIES draws the body.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.getCameraType() != CameraType.FIRST_PERSON) return;
        if (mc.player == null) return;
        syvilor.character.CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return;

        LocalPlayer player = mc.player;
        // Animatable shared per player UUID with the body layer; head pitch is written into it
        // below before the layers render.
        PlayerStanceAnimatable gl = PlayerGeckoBodyLayer.getOrCreateAnimatable(player.getUUID(), player);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        // Partial tick for this frame, used to interpolate the player position between ticks.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        // Lift the body by the head + waist bone Y offsets from the shared bone snapshot
        // (0 when no snapshot exists yet).
        syvilor.client.model.PlayerBoneCache.Snapshot bonesSnap =
                syvilor.client.model.PlayerBoneCache.get(player.getUUID());
        // Example: head bone Y 0.1 and waist bone Y -0.3 give -0.2, which lowers the body by 0.2
        // once added to eyeY.
        float tiltingDropY = (bonesSnap != null)
                ? (bonesSnap.headPosY + bonesSnap.waistPosY)
                : 0f;

        // Player position interpolated by pt and made camera-relative by subtracting the camera
        // position, so the translate below places the body at the player.
        double eyeX = Mth.lerp(pt, player.xOld, player.getX()) - cam.x;
        double eyeY = Mth.lerp(pt, player.yOld, player.getY()) - cam.y + tiltingDropY;
        double eyeZ = Mth.lerp(pt, player.zOld, player.getZ()) - cam.z;
        float yawDeg = player.getYHeadRot();
        // Head yaw is already applied through the pose rotation; only pitch goes to the animatable.
        gl.netHeadYaw = 0f;
        // Pitch comes from the player's view rotation, so the animated head follows looking up and
        // down.
        gl.headPitch  = player.getXRot();

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

        // Packed light for the FPP body geo, capped the same way as the hand items.
        int _fppBxz = Math.min(net.minecraft.client.renderer.LightTexture.block(
                net.minecraft.client.renderer.LevelRenderer.getLightColor(mc.player.level(), mc.player.blockPosition())), 9);
        int _fppSky = Math.min(net.minecraft.client.renderer.LightTexture.sky(
                net.minecraft.client.renderer.LevelRenderer.getLightColor(mc.player.level(), mc.player.blockPosition())), 10);
        int fppPackedLightBody = net.minecraft.client.renderer.LightTexture.pack(_fppBxz, _fppSky);

        poseStack.pushPose();
        // Adding 1.62 lifts the origin from the feet to eye height; the rotation then turns the
        // model to the head yaw, offset by 180 degrees.
        poseStack.translate(eyeX, eyeY + 1.62, eyeZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - yawDeg));
        // Shift the body down and back so the head sits at the camera; when prone, drop it
        // further by the stance transition progress.
        poseStack.translate(0, -1.6, 1.0);
        // The shift above runs after the rotation, so its 1.0 backward offset follows the head
        // yaw. Prone example: poseProgress 0.5 lowers the body a further 0.8.
        if (syvilor.client.StanceClientData.stance == syvilor.stance.StanceType.PRONE) {
            poseStack.translate(0.0, -1.6 * syvilor.client.StanceClientData.poseProgress, 0.0);
        }

        // Each layer applies its own FPP transforms and filtering.
        PlayerGeckoBodyLayer.renderForFpp(poseStack, gl, buffer, fppPackedLightBody, pt);
        // The layers render in this order into one buffer source and are flushed together below,
        // each receiving the same pose, animatable, light and partial tick.
        BearUniformLayer.renderForFpp(poseStack, gl, buffer, fppPackedLightBody, pt);
        UsecUniformLayer.renderForFpp(poseStack, gl, buffer, fppPackedLightBody, pt);
        BackpackLayer.renderForFpp(poseStack, gl, buffer, fppPackedLightBody, pt);
        HolsterLayer.renderForFpp(poseStack, gl, buffer, fppPackedLightBody, pt);
        syvilor.client.renderer.layer.SlingBackLayer.renderForFpp(poseStack, gl, buffer, fppPackedLightBody, pt);
        RigLayer.renderForFpp(poseStack, gl, buffer, fppPackedLightBody, pt);
        ArmorLayer.renderForFpp(poseStack, gl, buffer, fppPackedLightBody, pt);

        // Flushes every layer's geometry at once; popPose then restores the level pose stack for
        // later renderers.
        buffer.endBatch();
        poseStack.popPose();
    }
}
