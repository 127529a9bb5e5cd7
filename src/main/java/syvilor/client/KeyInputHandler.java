/*
 * Turns raw keyboard, mouse and wheel input plus a per-tick crosshair ray into raid actions on the
 * client, and sends the matching packets to the server. Every client tick, onClientTick runs the
 * delayed loot and door timers, the quick-use hold timer, the grenade throw and pin-sound timers,
 * the mag-loading loops of open screens, hover detection, sprint and stance handling, and the
 * bindings read by consuming clicks. Key and mouse events drive two grenade paths that share
 * static fields. On the first path, a quick-use slot bound to a grenade arms on press and throws
 * far on release. On the second, the draw key puts a grenade in the hands, and mouse buttons then
 * arm and throw it. Hover detection stores the winning target in InteractionClientData, and the
 * pickup key later acts on whichever action the wheel selected there.
 */
package syvilor.client;

import syvilor.blocks.StashBlock;
import syvilor.blocks.loot.LootContainerBlock;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.client.overlay.CompassOverlay;
import syvilor.client.overlay.MaskaVisorOverlay;
import syvilor.client.weapon.CorpseMagLoadingClientData;
import syvilor.entity.AirDropEntity;
import syvilor.entity.CorpseEntity;
import syvilor.entity.GroundLootEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.corpse.CorpseLootScreen;
import syvilor.gui.playerinventory.PlayerInventoryScreen;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.headwear.Maska1SchHelmetItem;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.loot.search.SearchAmbientSoundConfig;
import syvilor.medical.BodyPart;
import syvilor.network.corpse.LoadCorpseMagRoundPacket;
import syvilor.network.corpse.OpenCorpsePacket;
import syvilor.network.door.ToggleDoorPacket;
import syvilor.network.eating.CancelEatingPacket;
import syvilor.network.equipment.ToggleVisorPacket;
import syvilor.network.extraction.ConfirmExtractionPacket;
import syvilor.network.firearm.LoadMagPacket;
import syvilor.network.grenade.GrenadeCookAction;
import syvilor.network.grenade.GrenadeCookPacket;
import syvilor.network.lootcontainer.OpenAirDropPacket;
import syvilor.network.lootcontainer.OpenGroundContainerPacket;
import syvilor.network.lootcontainer.OpenLootContainerBlockPacket;
import syvilor.network.pickup.PickupItemPacket;
import syvilor.network.stance.ChangeStancePacket;
import syvilor.network.stash.OpenStashBlockPacket;
import syvilor.sounds.ModSounds;
import syvilor.stance.StanceType;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side input handling: tracks which world items, entities and blocks the client is looking at
 * and fills the shared {@link InteractionClientData} state, sends the matching interaction packets,
 * drives {@link StanceClientData#poseProgress} every client tick, and handles quick use, grenade
 * cooking and extraction keys.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class KeyInputHandler {

    /** Hold a quick-use key for this long to open the body-part selector instead of instant quick use. */
    private static final long QUICK_USE_HOLD_MS = 220L;

    /**
     * Delay in client ticks shared by the delayed loot-container open and the delayed door toggle.
     * Because the tick methods post-decrement, the packet goes out on the 21st tick after the
     * start.
     */
    private static final int LOOT_OPEN_ANIM_TICKS = 20;

    /**
     * Hotbar key and slot of a quick-use press that is still waiting to be told apart as a tap or
     * a hold; -1 means nothing is pending.
     */
    private static int pendingQuickUseKey = -1;
    private static int pendingQuickUseSlot = -1;
    /**
     * Wall-clock millis when that press began, compared with QUICK_USE_HOLD_MS on each tick.
     */
    private static long pendingQuickUseStartedAt = 0L;
    /**
     * Key and slot of a quick-use press that armed a grenade; releasing that key throws it far. -1
     * means none.
     */
    private static int pendingGrenadeKey = -1;
    private static int pendingGrenadeSlot = -1;

    /**
     * Set when a left or right press armed the drawn grenade. Only the matching button's release
     * throws it, and a repeated trigger of the same side does not arm again.
     */
    private static boolean lmbCookArmed = false;
    private static boolean rmbCookArmed = false;
    /**
     * A release that came before the ADS hold finished. tickPendingGrenadeThrow fires it later in
     * the stored direction, where true means left, far.
     */
    private static boolean pendingGrenadeThrow = false;
    private static boolean pendingGrenadeThrowLeft = true;
    /**
     * ClientAnimClock tick at which the pin-pull sound plays, or -1 when none is scheduled.
     */
    private static long pendingPinClickTick = -1L;
    /**
     * Loot container waiting for its search animation to end, with the ticks left before its open
     * packet is sent.
     */
    private static BlockPos pendingLootOpenPos = null;
    private static int pendingLootOpenTicks = 0;
    /**
     * Last container whose search animation was already played here. consumePreplayedLootOpen
     * clears it once for a matching position.
     */
    private static BlockPos preplayedLootOpenPos = null;
    /**
     * Door waiting for its delayed toggle, with the ticks left.
     */
    private static BlockPos pendingDoorTogglePos = null;
    private static int pendingDoorToggleTicks = 0;

    /**
     * Order matters here. The loot, door and quick-use timers run before a drawn grenade is put
     * away, and the grenade throw and pin timers run after it. So a throw queued for a grenade
     * cancelled in this tick is dropped in the same tick. Hover detection runs before the pickup
     * key is read, so the action uses this tick's target.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Every later step reads mc.player. A scheduled pin sound is also dropped so it cannot
        // play once a player is present again.
        if (mc.player == null) { pendingPinClickTick = -1; return; }

        tickPendingLootOpen(mc);
        tickPendingDoorToggle(mc);
        tickPendingQuickUseSelector(mc);
        // A drawn grenade is put away as soon as any screen opens or the player is outside a raid
        // dimension; cancelDrawnGrenade also tells the server.
        if (GrenadeCookClientData.isDrawn()
                && (mc.screen != null || !RaidGameplayEvents.isRaidDimension(mc.player.level()))) {
            cancelDrawnGrenade();
        }
        tickPendingGrenadeThrow(mc);
        tickPendingPinClick(mc);

        // Drive the pocket-mag reload loop while the player inventory screen is open.
        if (mc.screen instanceof PlayerInventoryScreen pis
                && pis.magLoading.isActive()
                && pis.magLoading.tick()) {
            // tick() returning true means one round is due. A LoadMagPacket for a single round
            // (the last argument, 1) goes out, and the shared screen state is told that a round
            // was loaded.
            PacketDistributor.sendToServer(new LoadMagPacket(
                    pis.magLoading.getAmmoSrc(),  pis.magLoading.getAmmoGx(),  pis.magLoading.getAmmoGy(),
                    pis.magLoading.getAmmoPocket(), pis.magLoading.getAmmoContainerPos(),
                    pis.magLoading.getMagSrc(),   pis.magLoading.getMagGx(),   pis.magLoading.getMagGy(),
                    pis.magLoading.getMagPocket(),  pis.magLoading.getMagContainerPos(), 1));
            PlayerInventoryScreen.ClientMagLoadingState.onRoundLoaded();
            // When that round ended the loading, the static loading state is cleared as well.
            if (!pis.magLoading.isActive())
                PlayerInventoryScreen.ClientMagLoadingState.clear();
        }

        // Drive the loose-static-weapon loading loop while the player inventory screen is open.
        if (mc.screen instanceof PlayerInventoryScreen pisLoose
                && pisLoose.looseLoading.isActive()
                && pisLoose.looseLoading.tick()) {
            // The loose-loading state builds its own packet; this loop only decides when to send
            // it.
            PacketDistributor.sendToServer(pisLoose.looseLoading.getPacket());
        }

        // Advance the client-side corpse mag loading state.
        if (CorpseMagLoadingClientData.isActive()) CorpseMagLoadingClientData.tick();

        // Drive the corpse mag loading loop while the corpse loot screen is open.
        if (mc.screen instanceof CorpseLootScreen cls
                && cls.corpseMagLoading.isActive()
                && cls.corpseMagLoading.tick()) {
            // The corpse is identified by the entity id stored when the corpse screen opened. Mag
            // and ammo positions come from the screen's loading state, and isAmmoFromCorpse tells
            // whether the ammo sits on the corpse.
            PacketDistributor.sendToServer(new LoadCorpseMagRoundPacket(
                    CorpseLootClientData.openCorpseEntityId,
                    cls.corpseMagLoading.getMagZone(),
                    cls.corpseMagLoading.getMagX(),
                    cls.corpseMagLoading.getMagY(),
                    cls.corpseMagLoading.isAmmoFromCorpse(),
                    cls.corpseMagLoading.getAmmoZone(),
                    cls.corpseMagLoading.getAmmoX(),
                    cls.corpseMagLoading.getAmmoY()));
        }

        // ── Ground loot hover detection ───────────────────────────────────────
        updateGroundLootHover(mc);

        // Legs count as blacked out only while no painkiller is running and at least one leg is at
        // zero health or below. In that case sprint and jump are suppressed below.
        boolean legBlacked = VitalsClientData.painkillerTicks <= 0 && (
                BodyPartsClientData.get(BodyPart.LEFT_LEG)  <= 0.0F ||
                BodyPartsClientData.get(BodyPart.RIGHT_LEG) <= 0.0F);

        // Sprint — Shift + moving forward (forwardImpulse > 0)
        // Cancelled while any leg part is blacked out (no painkiller active).
        if (!legBlacked && mc.options.keyShift.isDown() && mc.player.input.forwardImpulse > 0) {
            // Sprinting out of a crouch first stands the player up, both locally and on the
            // server.
            if (StanceClientData.stance == StanceType.CROUCHING) {
                StanceClientData.stance = StanceType.STANDING;
                PacketDistributor.sendToServer(new ChangeStancePacket(StanceType.STANDING));
            }
            // Sprint is set again on every tick while Shift is held and the player moves forward.
            mc.player.setSprinting(true);
        } else if (legBlacked) {
            if (mc.player.isSprinting()) mc.player.setSprinting(false);
            // Jump is cleared on the input every tick, so a blacked-out leg stops jumping even
            // while the key is held.
            mc.player.input.jumping = false;
        }

        // Extraction panel shortcut.
        while (ModKeyBindings.EXTRACTION_KEY.consumeClick()) {
            // Outside a raid dimension the click is still consumed but does nothing.
            if (!RaidGameplayEvents.isRaidDimension(mc.player.level())) continue;
            ExtractionClientData.showExtractionList = true;
            // The list stays up for 10 000 ms from the latest press. For example, a press at 5 000
            // ms hides it after 15 000 ms.
            ExtractionClientData.extractionListHideTime = System.currentTimeMillis() + 10_000L;
        }
        // Auto-hide once the 10 s window expires, unless the list should stay visible.
        if (ExtractionClientData.showExtractionList
                && !ExtractionClientData.shouldKeepExtractionListVisible()
                && System.currentTimeMillis() > ExtractionClientData.extractionListHideTime) {
            ExtractionClientData.showExtractionList = false;
        }

        // Mask 1-SCh visor toggle — only when the worn helmet has a visor.
        while (ModKeyBindings.TOGGLE_VISOR_KEY.consumeClick()) {
            // The toggle packet is sent only when the worn helmet reports a visor; otherwise the
            // click is consumed silently.
            if (Maska1SchHelmetItem.hasVisor(MaskaVisorOverlay.localHelmet())) {
                PacketDistributor.sendToServer(new ToggleVisorPacket());
            }
        }

        // Pickup / open container
        while (ModKeyBindings.PICKUP_KEY.consumeClick()) {
            // Each queued click acts on the target that updateGroundLootHover chose earlier in
            // this tick.
            executeSelectedInteraction(mc);
        }

        // Drive poseProgress toward target every client tick (local and remote players)
        tickStanceProgress();
        // Remote players' stance progress advances in the same tick as the local one.
        StanceClientData.tickAllRemote();

        // Crouch
        while (ModKeyBindings.CROUCH_KEY.consumeClick()) {
            // Crouch toggles between crouching and standing from any other stance, so pressing it
            // while prone asks for crouching. Only the server is told; the local stance field is
            // not written here.
            StanceType next = StanceClientData.stance == StanceType.CROUCHING
                    ? StanceType.STANDING : StanceType.CROUCHING;
            PacketDistributor.sendToServer(new ChangeStancePacket(next));
        }

        // Prone
        while (ModKeyBindings.PRONE_KEY.consumeClick()) {
            // Prone toggles the same way: prone goes to standing, and any other stance goes to
            // prone.
            StanceType next = StanceClientData.stance == StanceType.PRONE
                    ? StanceType.STANDING : StanceType.PRONE;
            PacketDistributor.sendToServer(new ChangeStancePacket(next));
        }

        // Inventory — open/close the player inventory screen.
        while (ModKeyBindings.INVENTORY_KEY.consumeClick() && mc.player != null) {
            // The key closes the inventory when it is the open screen and opens it only when no
            // screen is shown, so it does nothing over other screens.
            if (mc.screen instanceof PlayerInventoryScreen) { mc.setScreen(null); continue; }
            if (mc.screen == null) {
                // The menu is built directly on the client with container id 0 around the local
                // player's inventory.
                StashMenu menu = new StashMenu(0, mc.player.getInventory());
                mc.setScreen(new PlayerInventoryScreen(menu, mc.player.getInventory(),
                        Component.empty()));
            }
        }
    }

    /** Cancel the mouse-scroll event so the held hotbar slot does not change. */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // An open body-part dropdown takes the wheel first, even when the player is missing or a
        // screen is open.
        if (CompassOverlay.handleQuickUseBodyPartScroll(event.getScrollDeltaY())) {
            event.setCanceled(true);
            return;
        }
        if (mc.player == null || mc.screen != null) return;
        if (!InteractionClientData.hasTarget()) return; // no HUD panel → let the default handle hotbar
        // NeoForge scroll delta: positive = wheel up, negative = wheel down. Wheel-up == previous (left).
        int direction = event.getScrollDeltaY() > 0 ? -1 : 1;
        InteractionClientData.scroll(direction);
        // Cancelling keeps the held hotbar slot while the panel's selected option moves.
        event.setCanceled(true);
    }

    /** F key — confirm extraction OR cancel an in-progress eating action. */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Any key press other than the draw key or a fixed movement key ends grenade mode.
        // Movement keys are raw GLFW codes (W, A, S, D, Space, left Shift, left Ctrl, left Alt, Q,
        // E), not the current bindings.
        if (GrenadeCookClientData.isDrawn()
                && event.getAction() == GLFW.GLFW_PRESS
                && !isGrenadeDrawKey(event.getKey(), event.getScanCode())
                && !isMovementKey(event.getKey())) {
            if (isWeaponSwitchKey(event.getKey())) {
                // Only the weapon-switch keys 1, 2, 3 and U raise this flag on
                // ClientFirearmHandler, and they raise it before the grenade is put away.
                ClientFirearmHandler.weaponSwitchBlockedByGrenade = true;
            }
            cancelDrawnGrenade();
        }
        // The quick-use and draw-key handlers return true when they own the event, which ends
        // handling before the F key check.
        if (handleQuickUseKey(event.getKey(), event.getAction())) return;
        if (handleThrowGrenadeKey(event.getKey(), event.getScanCode(), event.getAction())) return;
        if (event.getKey() != GLFW.GLFW_KEY_F) return;
        if (event.getAction() != GLFW.GLFW_PRESS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return;
        // F confirms extraction unless the player is eating. While eating, it zeroes the local
        // eating progress and asks the server to cancel.
        if (!ClientEatingState.isEating()) {
            PacketDistributor.sendToServer(new ConfirmExtractionPacket());
        } else {
            ClientEatingState.update(0, 0);
            PacketDistributor.sendToServer(new CancelEatingPacket());
        }
    }

    /**
     * Returns true when the key event is consumed; slot is negative for keys that are not hotbar
     * keys. A press arms a grenade slot, starts the hold timer on a body-part slot, or uses any
     * other slot at once. A release completes a grenade throw or a tap.
     */
    private static boolean handleQuickUseKey(int key, int action) {
        Minecraft mc = Minecraft.getInstance();
        int slot = QuickUseHotbarRenderer.hotbarSlotForKey(key);

        // While the body-part dropdown is open, a press it accepts is consumed. Any hotbar key is
        // also swallowed, including the release after a hold, so it cannot start a new quick use.
        if (CompassOverlay.isQuickUseBodyPartDropdownOpen()) {
            if (action == GLFW.GLFW_PRESS && CompassOverlay.confirmQuickUseBodyPartDropdown(key)) {
                return true;
            }
            return slot >= 0;
        }

        if (slot < 0) return false;

        // Releases are matched before the screen, eating and raid checks. A grenade armed by a
        // quick-use press is therefore thrown on release without those conditions being checked
        // again.
        if (action == GLFW.GLFW_RELEASE) {
            if (key == pendingGrenadeKey) {
                // g[0] is used as an ordinal into DragSource.values() and g[1] to g[3] go straight
                // into the packet. A null binding skips the throw, but the pending key is still
                // cleared.
                int[] g = QuickUseHotbarRenderer.grenadeBinding(pendingGrenadeSlot);
                if (g != null) {
                    F1GrenadeItem.triggerThrowLeft(mc.player);
                    PacketDistributor.sendToServer(new GrenadeCookPacket(
                            GrenadeCookAction.THROW_FAR, DragSource.values()[g[0]], g[1], g[2], g[3],
                            BlockPos.ZERO));
                    GrenadeCookClientData.clear();
                }
                pendingGrenadeKey = -1;
                pendingGrenadeSlot = -1;
                return true;
            }
            // A release before QUICK_USE_HOLD_MS means the dropdown never opened, so the slot is
            // used instantly.
            if (key == pendingQuickUseKey) {
                QuickUseHotbarRenderer.quickUseSlot(pendingQuickUseSlot);
                clearPendingQuickUse();
                return true;
            }
            return false;
        }

        // Key-repeat events are neither handled nor consumed.
        if (action != GLFW.GLFW_PRESS) return false;

        if (mc.player == null || mc.screen != null || ClientEatingState.isEating()) return false;
        if (!RaidGameplayEvents.isRaidDimension(mc.player.level())) return false;
        // The HUD pulses on every press that passes these checks, whatever the slot holds.
        QuickUseHotbarRenderer.pulseHud();

        int[] grenade = QuickUseHotbarRenderer.grenadeBinding(slot);
        if (grenade != null) {
            // Arming happens on press: the server gets ARM at once and the pin sound follows 7
            // ticks later. Slot-based grenades use BlockPos.ZERO as the container position.
            pendingGrenadeKey = key;
            pendingGrenadeSlot = slot;
            schedulePinClick();
            PacketDistributor.sendToServer(new GrenadeCookPacket(
                    GrenadeCookAction.ARM, DragSource.values()[grenade[0]], grenade[1], grenade[2], grenade[3],
                    BlockPos.ZERO));
            return true;
        }

        // Body-part slots defer the choice. A release within 220 ms uses the slot instantly, and a
        // longer hold lets tickPendingQuickUseSelector open the dropdown.
        if (QuickUseHotbarRenderer.isBodyPartSelectableSlot(slot)) {
            pendingQuickUseKey = key;
            pendingQuickUseSlot = slot;
            pendingQuickUseStartedAt = System.currentTimeMillis();
            return true;
        }
        // Other slots are used at once, and the returned flag decides whether the key is consumed.
        return QuickUseHotbarRenderer.quickUseSlot(slot);
    }

    /**
     * Grenade draw key — draws the first grenade found in pocket or rig to the hands.
     * Pressing it again while a grenade is drawn cancels grenade mode.
     * Does nothing while eating or with a screen open.
     */
    private static boolean handleThrowGrenadeKey(int key, int scanCode, int action) {
        // Every event of the draw key returns true, so the key never reaches the F handling; only
        // presses act.
        if (!isGrenadeDrawKey(key, scanCode)) return false;
        if (action != GLFW.GLFW_PRESS) return true;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null || ClientEatingState.isEating()) return true;
        if (!RaidGameplayEvents.isRaidDimension(mc.player.level())) return true;

        if (GrenadeCookClientData.isDrawn()) {
            cancelDrawnGrenade();
            return true;
        }

        // The first grenade found supplies the DragSource ordinal and coordinates. When there is
        // none, the HUD pulse is the only feedback.
        int[] g = QuickUseHotbarRenderer.firstGrenadeInPocketOrRig();
        if (g == null) {
            QuickUseHotbarRenderer.pulseHud();
            return true;
        }

        // The draw request is stored locally, and the same source and coordinates go to the server
        // with DRAW.
        GrenadeCookClientData.requestDraw(DragSource.values()[g[0]], g[1], g[2], g[3], BlockPos.ZERO);
        PacketDistributor.sendToServer(new GrenadeCookPacket(
                GrenadeCookAction.DRAW, DragSource.values()[g[0]], g[1], g[2], g[3], BlockPos.ZERO));
        QuickUseHotbarRenderer.pulseHud();
        return true;
    }

    private static boolean isGrenadeDrawKey(int key, int scanCode) {
        // Matching uses both the key code and the scan code through the binding, so a rebound draw
        // key is followed.
        return ModKeyBindings.THROW_GRENADE_KEY.matches(key, scanCode);
    }

    private static boolean isMovementKey(int key) {
        return switch (key) {
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_D,
                 GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_LEFT_CONTROL,
                 GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_E -> true;
            default -> false;
        };
    }

    /** Weapon-switch keys (1, 2, 3, U) that should end grenade mode. */
    private static boolean isWeaponSwitchKey(int key) {
        return switch (key) {
            case GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_3, GLFW.GLFW_KEY_U -> true;
            default -> false;
        };
    }

    /** Cancel grenade mode on the client immediately and tell the server. */
    private static void cancelDrawnGrenade() {
        // Local state is cleared before the server is told: holster animation, stored grenade, pin
        // sound, quick-use grenade key and both armed flags. A later release or tick then finds
        // nothing armed. pendingGrenadeThrow is left as is; tickPendingGrenadeThrow drops it when
        // isDrawn reports false.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) F1GrenadeItem.triggerHolsterAnim(mc.player);
        GrenadeCookClientData.clear();
        pendingPinClickTick = -1;
        pendingGrenadeKey = -1;
        pendingGrenadeSlot = -1;
        lmbCookArmed = false;
        rmbCookArmed = false;
        // CANCEL carries fixed pocket and zero coordinates rather than the stored ones.
        PacketDistributor.sendToServer(new GrenadeCookPacket(
                GrenadeCookAction.CANCEL, DragSource.POCKET, 0, 0, 0, BlockPos.ZERO));
    }

    /** Mouse press while a grenade is drawn — cook ARM + delayed pin-pull click. */
    @SubscribeEvent
    public static void onMousePress(InputEvent.MouseButton.Pre event) {
        // Only presses of the left or right button count, and only while a grenade is drawn,
        // inside a raid, with no screen open.
        if (event.getAction() != GLFW.GLFW_PRESS) return;
        boolean left = event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT;
        boolean right = event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT;
        if (!left && !right) return;
        if (!GrenadeCookClientData.isDrawn()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;
        if (!RaidGameplayEvents.isRaidDimension(mc.player.level())) return;

        int[] g = GrenadeCookClientData.storedCoords();
        if (g == null) return;
        // Cancelling stops the press from attacking or using an item. Any throw still waiting for
        // the ADS hold is dropped, because this press starts a new cook.
        event.setCanceled(true);
        pendingGrenadeThrow = false;
        DragSource src = DragSource.values()[g[0]];
        // The container position comes from what was stored with the drawn grenade, not from the
        // slot coordinates.
        BlockPos pos = GrenadeCookClientData.storedContainerPos();
        PacketDistributor.sendToServer(new GrenadeCookPacket(
                GrenadeCookAction.ARM, src, g[1], g[2], g[3], pos));
        GrenadeCookClientData.markArmed();
        schedulePinClick();
        // Records which button armed, so only that button's release throws.
        if (left) lmbCookArmed = true; else rmbCookArmed = true;
    }

    /** Attack / use while a grenade is drawn — cook ARM + delayed pin-pull click. */
    @SubscribeEvent
    public static void onGrenadeInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // Catches attack and use triggered through key mappings. The event is cancelled whenever a
        // grenade is drawn inside a raid with no screen, even when no ARM follows.
        if (!GrenadeCookClientData.isDrawn()) return;
        if (!event.isAttack() && !event.isUseItem()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;
        if (!RaidGameplayEvents.isRaidDimension(mc.player.level())) return;

        event.setCanceled(true);
        if (event.isAttack()) {
            // Skips a second ARM when that side is already armed, for example by onMousePress for
            // the same click.
            if (lmbCookArmed) return;
        } else {
            if (rmbCookArmed) return;
        }
        int[] g = GrenadeCookClientData.storedCoords();
        if (g == null) return;
        DragSource src = DragSource.values()[g[0]];
        BlockPos pos = GrenadeCookClientData.storedContainerPos();
        PacketDistributor.sendToServer(new GrenadeCookPacket(
                GrenadeCookAction.ARM, src, g[1], g[2], g[3], pos));
        GrenadeCookClientData.markArmed();
        schedulePinClick();
        if (event.isAttack()) lmbCookArmed = true; else rmbCookArmed = true;
    }

    /** Mouse release of an armed grenade — LMB far, RMB near; waits for the ADS hold if needed. */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Post event) {
        // A release throws only if the same button armed the grenade. Both flags are reset before
        // the throw, so one cook gives at most one throw.
        if (event.getAction() != GLFW.GLFW_RELEASE) return;
        boolean left = event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT;
        boolean right = event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT;
        if (!left && !right) return;

        if (left && !lmbCookArmed) return;
        if (right && !rmbCookArmed) return;

        if (!GrenadeCookClientData.isDrawn()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;
        if (!RaidGameplayEvents.isRaidDimension(mc.player.level())) return;

        lmbCookArmed = false;
        rmbCookArmed = false;
        int[] g = GrenadeCookClientData.storedCoords();
        if (g == null) return;

        // If the ADS hold has not finished, the release is stored and tickPendingGrenadeThrow
        // throws once it does, keeping this button's direction.
        if (!GrenadeCookClientData.adsHoldComplete()) {
            pendingGrenadeThrow = true;
            pendingGrenadeThrowLeft = left;
            return;
        }

        performGrenadeThrow(left, g);
    }

    /** Pin-pull sound plays 7 client ticks after arming. */
    private static void schedulePinClick() {
        // For example, armed at ClientAnimClock.tick 100, the sound plays on the first client tick
        // where the clock reads 107 or more. A new arm replaces any earlier schedule.
        pendingPinClickTick = ClientAnimClock.tick + 7L;
    }

    /**
     * Left throws far and right throws near, each with its own hand animation and the stored
     * container position. Local grenade state is cleared only after the packet is sent.
     */
    private static void performGrenadeThrow(boolean left, int[] g) {
        Minecraft mc = Minecraft.getInstance();
        if (left) {
            F1GrenadeItem.triggerThrowLeft(mc.player);
            PacketDistributor.sendToServer(new GrenadeCookPacket(
                    GrenadeCookAction.THROW_FAR, DragSource.values()[g[0]], g[1], g[2], g[3],
                    GrenadeCookClientData.storedContainerPos()));
        } else {
            F1GrenadeItem.triggerThrowRight(mc.player);
            PacketDistributor.sendToServer(new GrenadeCookPacket(
                    GrenadeCookAction.THROW_NEAR, DragSource.values()[g[0]], g[1], g[2], g[3],
                    GrenadeCookClientData.storedContainerPos()));
        }
        GrenadeCookClientData.clear();
    }

    /**
     * Checked every client tick. The schedule is reset before the sound plays, so each arm gives
     * one pin sound at most.
     */
    private static void tickPendingPinClick(Minecraft mc) {
        if (pendingPinClickTick < 0) return;
        if (ClientAnimClock.tick < pendingPinClickTick) return;
        pendingPinClickTick = -1;
        if (mc.player == null) return;
        FirearmSoundBroadcast.play(mc.player, ModSounds.F1_PIN_PULL.get(), 1f, 1f);
    }

    /** ADS hold completed — fire pending LMB/RMB throw. */
    private static void tickPendingGrenadeThrow(Minecraft mc) {
        // mc.player is non-null here because onClientTick returns early without a player. A queued
        // throw is dropped when the grenade is gone, a screen opens or the player leaves the raid.
        if (!pendingGrenadeThrow) return;
        if (!GrenadeCookClientData.isDrawn() || mc.screen != null
                || !RaidGameplayEvents.isRaidDimension(mc.player.level())) {
            pendingGrenadeThrow = false;
            return;
        }
        if (!GrenadeCookClientData.adsHoldComplete()) return;
        pendingGrenadeThrow = false;
        int[] g = GrenadeCookClientData.storedCoords();
        if (g == null) return;
        performGrenadeThrow(pendingGrenadeThrowLeft, g);
    }

    /**
     * Polls the physical key state each tick instead of waiting for events. A released key simply
     * returns, because handleQuickUseKey already handled the release.
     */
    private static void tickPendingQuickUseSelector(Minecraft mc) {
        if (pendingQuickUseKey < 0) return;
        if (mc.screen != null || ClientEatingState.isEating()
                || !RaidGameplayEvents.isRaidDimension(mc.player.level())) {
            // A screen, eating, or leaving the raid abandons the hold without using the slot.
            clearPendingQuickUse();
            return;
        }
        long window = mc.getWindow().getWindow();
        if (GLFW.glfwGetKey(window, pendingQuickUseKey) != GLFW.GLFW_PRESS) return;
        // For example, a press at 1 000 ms opens the dropdown on the first tick at 1 220 ms or
        // later. Clearing the pending press keeps the dropdown from being reopened on later ticks.
        if (System.currentTimeMillis() - pendingQuickUseStartedAt >= QUICK_USE_HOLD_MS) {
            CompassOverlay.openQuickUseBodyPartDropdown(pendingQuickUseSlot, pendingQuickUseKey);
            clearPendingQuickUse();
        }
    }

    private static void clearPendingQuickUse() {
        pendingQuickUseKey = -1;
        pendingQuickUseSlot = -1;
        pendingQuickUseStartedAt = 0L;
    }

    // ── Stance pose tick ──────────────────────────────────────────────────────

    /**
     * Drive {@code poseProgress} one step toward its target once per client tick.
     * Uses a linear ease so the transition is frame-rate-independent-ish and snappy.
     */
    private static void tickStanceProgress() {
        // Standing targets 0, and crouching and prone both target 1, so progress alone does not
        // tell crouch from prone. At 0.12 per tick a full change takes 9 ticks: eight steps reach
        // 0.96 and the ninth snaps the last 0.04.
        float target = StanceClientData.stance == StanceType.STANDING ? 0.0f : 1.0f;
        float speed  = 0.12f;
        float diff   = target - StanceClientData.poseProgress;
        // Snapping once within one step stops progress from overshooting and swinging around the
        // target.
        if (Math.abs(diff) <= speed) {
            StanceClientData.poseProgress = target;
        } else {
            StanceClientData.poseProgress += Math.signum(diff) * speed;
        }
    }

    // ── Hover detection ───────────────────────────────────────────────────────

    // Per-option labels — player scrolls between them when multiple are
    // available for the targeted entity.
    public static final String ACTION_PICK_UP = "Take";
    public static final String ACTION_SEARCH  = "Search";
    public static final String ACTION_OPEN    = "Open";

    /**
     * Reach in blocks. Air drops, corpses and blocks compare it with the eye-to-hit distance,
     * while ground loot compares it with player.distanceTo.
     */
    private static final float LOOT_INTERACTION_REACH = 2.0f;
    private static final float DOOR_INTERACTION_REACH = 2.0f;

    /**
     * Ray-cast from the player's eye to find the nearest {@link GroundLootEntity},
     * landed {@link AirDropEntity}, {@link CorpseEntity}, and the hit block
     * ({@link LootContainerBlock}, {@link StashBlock} or door). Updates the static
     * hover globals plus {@link InteractionClientData} to reflect whichever target wins.
     */
    private static void updateGroundLootHover(Minecraft mc) {
        LocalPlayer player = mc.player;
        // Without a player, every hover id and the panel are cleared so no stale target stays
        // selectable.
        if (player == null) {
            GroundLootClientData.hoveredEntityId = -1;
            CorpseHoverClientData.hoveredEntityId = -1;
            InteractionClientData.clear();
            return;
        }

        // The ray is 5 blocks long, beyond the 2-block reach. Targets out of reach are still found
        // and still set the loot and corpse hover ids below.
        double range = 5.0;
        Vec3 eyePos  = player.getEyePosition(1f);
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos  = eyePos.add(lookVec.scale(range));

        // Entities are gathered from the ray's box grown by one block, and each candidate is then
        // clipped against the ray itself.
        AABB searchBox = new AABB(eyePos, endPos).inflate(1.0);

        // Nearest ground loot entity under the crosshair (within search box)
        GroundLootEntity closestLoot = null;
        double closestLootDist = Double.MAX_VALUE;
        for (GroundLootEntity e : player.level().getEntitiesOfClass(GroundLootEntity.class, searchBox)) {
            // Boxes grown by 0.3 make small items easier to aim at; the distance is measured to
            // the ray's entry point on that grown box.
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(eyePos, endPos);
            if (hit.isPresent()) {
                double d = eyePos.distanceTo(hit.get());
                if (d < closestLootDist) { closestLootDist = d; closestLoot = e; }
            }
        }
        // Nearest landed air drop along the same ray (in-world canister). We use the
        // physical canister's AABB so hovering it under the reticle is the trigger.
        AirDropEntity closestDrop = null;
        double closestDropDist = Double.MAX_VALUE;
        for (AirDropEntity e : player.level().getEntitiesOfClass(AirDropEntity.class, searchBox)) {
            // Air drops still falling are skipped, and landed ones get a wider 0.6 margin.
            if (!e.hasLanded()) continue;
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.6).clip(eyePos, endPos);
            if (hit.isPresent()) {
                double d = eyePos.distanceTo(hit.get());
                if (d < closestDropDist) { closestDropDist = d; closestDrop = e; }
            }
        }

        // Nearest death-body corpse under the crosshair (within search box)
        CorpseEntity closestCorpse = null;
        double closestCorpseDist = Double.MAX_VALUE;
        for (CorpseEntity e : player.level().getEntitiesOfClass(CorpseEntity.class, searchBox)) {
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(eyePos, endPos);
            if (hit.isPresent()) {
                double d = eyePos.distanceTo(hit.get());
                if (d < closestCorpseDist) { closestCorpseDist = d; closestCorpse = e; }
            }
        }

        // Loot container, stash or door block hit along the same ray.
        BlockPos lootBlockPos  = null;
        double   closestBlockDist = Double.MAX_VALUE;
        BlockPos stashBlockPos = null;
        double   closestStashDist = Double.MAX_VALUE;
        BlockPos doorBlockPos  = null;
        double   closestDoorDist = Double.MAX_VALUE;
        // OUTLINE clips against block outline shapes and ignores fluids, so only the first block
        // the ray meets can become a block target.
        BlockHitResult blockHit = player.level().clip(new ClipContext(
                eyePos, endPos,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player));
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            BlockState hitState =
                    player.level().getBlockState(blockHit.getBlockPos());
            Block hitBlock = hitState.getBlock();
            // A loot container and a stash exclude each other, but the door test is separate and
            // only needs the OPEN property.
            if (hitBlock instanceof LootContainerBlock) {
                lootBlockPos    = blockHit.getBlockPos();
                closestBlockDist = eyePos.distanceTo(blockHit.getLocation());
            } else if (hitBlock instanceof StashBlock) {
                stashBlockPos   = blockHit.getBlockPos();
                closestStashDist = eyePos.distanceTo(blockHit.getLocation());
            }
            if (hitBlock instanceof DoorBlock
                    && hitState.hasProperty(BlockStateProperties.OPEN)) {
                doorBlockPos = blockHit.getBlockPos();
                closestDoorDist = eyePos.distanceTo(blockHit.getLocation());
            }
        }

        // These ids follow the nearest entity under the crosshair whatever the reach, independent
        // of which target wins the panel.
        GroundLootClientData.hoveredEntityId =
                (closestLoot != null) ? closestLoot.getId() : -1;
        CorpseHoverClientData.hoveredEntityId =
                (closestCorpse != null) ? closestCorpse.getId() : -1;

        // Pick the closest among {air drop, corpse, loot block, door, stash, loot} for the panel.
        AirDropEntity winningDrop = closestDrop;
        // Candidates are tried in a fixed order: air drop, corpse, loot container, door, stash,
        // ground loot. Each wins only if within reach and no farther than the rivals it checks, so
        // ties go to the earlier one. The drop ignores stash and door, and the corpse ignores the
        // door. For example, a corpse at 1.2 beats ground loot at 1.5, and a drop at 2.5 fails
        // reach and falls through.
        if (winningDrop != null
                && (closestLoot == null || closestDropDist <= closestLootDist)
                && (closestCorpse == null || closestDropDist <= closestCorpseDist)
                && (lootBlockPos == null || closestDropDist <= closestBlockDist)
                && closestDropDist <= LOOT_INTERACTION_REACH) {
            InteractionClientData.setTarget(
                    winningDrop.getId(),
                    "Air drop",
                    List.of(ACTION_SEARCH));
            AirDropHoverClientData.hoveredEntityId = winningDrop.getId();
            return;
        }
        // Cleared whenever no drop wins, because executeSelectedInteraction recognises drops by
        // this id.
        AirDropHoverClientData.hoveredEntityId = -1;
        if (closestCorpse != null
                && (closestLoot == null || closestCorpseDist <= closestLootDist)
                && (lootBlockPos == null || closestCorpseDist <= closestBlockDist)
                && (stashBlockPos == null || closestCorpseDist <= closestStashDist)
                && closestCorpseDist <= LOOT_INTERACTION_REACH) {
            // An empty label gives "Corpse", and any other label L gives "L Corpse".
            String corpseTitle = closestCorpse.getCorpseLabel().isEmpty()
                    ? "Corpse"
                    : closestCorpse.getCorpseLabel() + " Corpse";
            // The final true marks the target as a corpse, which executeSelectedInteraction checks
            // before the air-drop and ground-loot branches.
            InteractionClientData.setTarget(
                    closestCorpse.getId(),
                    corpseTitle,
                    List.of(ACTION_SEARCH),
                    true);
            return;
        }
        if (lootBlockPos != null
                && (closestLoot == null || closestBlockDist <= closestLootDist)
                && (stashBlockPos == null || closestBlockDist <= closestStashDist)
                && (doorBlockPos == null || closestBlockDist <= closestDoorDist)
                && closestBlockDist <= LOOT_INTERACTION_REACH) {
            InteractionClientData.setBlockTarget(
                    lootBlockPos,
                    "Container",
                    List.of(ACTION_OPEN));
            return;
        }
        if (doorBlockPos != null
                && (closestLoot == null || closestDoorDist <= closestLootDist)
                && (stashBlockPos == null || closestDoorDist <= closestStashDist)
                && closestDoorDist <= DOOR_INTERACTION_REACH) {
            BlockState doorState =
                    player.level().getBlockState(doorBlockPos);
            // An open door offers "Close" and a closed one offers "Open";
            // executeSelectedInteraction accepts both.
            boolean isOpen = doorState.hasProperty(
                    BlockStateProperties.OPEN)
                    && doorState.getValue(
                            BlockStateProperties.OPEN);
            String doorAction = isOpen ? "Close" : ACTION_OPEN;
            InteractionClientData.setBlockTarget(
                    doorBlockPos,
                    "Door",
                    List.of(doorAction));
            return;
        }
        // A stash has no reach check here and loses only to nearer ground loot.
        if (stashBlockPos != null
                && (closestLoot == null || closestStashDist <= closestLootDist)) {
            InteractionClientData.setBlockTarget(
                    stashBlockPos,
                    "Stash",
                    List.of(ACTION_OPEN));
            return;
        }
        if (closestLoot == null) {
            InteractionClientData.clear();
            return;
        }
        // The registry's short name is used when it is non-empty; otherwise the item's display
        // name is used.
        String shortName = ItemShortNameRegistry.getShortName(closestLoot.getItem());
        String title = shortName.isEmpty()
                ? closestLoot.getItem().getHoverName().getString()
                : shortName;

        // Out of reach, no actions remain and the panel is cleared, even though the loot hover id
        // above stays set.
        boolean canInteract = player.distanceTo(closestLoot) <= LOOT_INTERACTION_REACH;
        boolean isGroundContainer = GroundContainerUtil.isContainer(closestLoot.getItem());
        List<String> actions = isGroundContainer
                ? (canInteract ? List.of(ACTION_PICK_UP, ACTION_SEARCH) : List.of())
                : (canInteract ? List.of(ACTION_PICK_UP) : List.of());
        if (actions.isEmpty()) {
            InteractionClientData.clear();
            return;
        }
        // The false flag marks ground loot as not a corpse.
        InteractionClientData.setTarget(closestLoot.getId(), title, actions, false);
    }

    /** Fire the network packet for whichever action the user picked using the cursor. */
    private static void executeSelectedInteraction(Minecraft mc) {
        if (!InteractionClientData.hasTarget()) return;
        String action = InteractionClientData.selectedAction();

        // The branches run in order: block, then corpse, then air drop, then ground loot. The
        // first three return, so an action that does not fit its target sends nothing.
        if (InteractionClientData.hoveredBlockPos != null) {
            // Only Open and Close apply to blocks. Doors wait for the delayed toggle, stashes open
            // at once, and any other block goes through the delayed container open.
            if (ACTION_OPEN.equals(action) || "Close".equals(action)) {
                BlockState blockState =
                        Minecraft.getInstance().player.level()
                                .getBlockState(InteractionClientData.hoveredBlockPos);
                if (blockState.getBlock() instanceof DoorBlock
                        && blockState.hasProperty(
                                BlockStateProperties.OPEN)) {
                    beginDelayedDoorToggle(mc, InteractionClientData.hoveredBlockPos, blockState);
                } else if (blockState.getBlock() instanceof StashBlock) {
                    PacketDistributor.sendToServer(new OpenStashBlockPacket(
                            InteractionClientData.hoveredBlockPos));
                } else {
                    beginDelayedLootContainerOpen(mc, InteractionClientData.hoveredBlockPos, blockState);
                }
            }
            return;
        } else if (InteractionClientData.isCorpse) {
            if (ACTION_SEARCH.equals(action)) {
                PacketDistributor.sendToServer(new OpenCorpsePacket(
                        InteractionClientData.hoveredEntityId));
            }
            return;
        } else if (AirDropHoverClientData.hoveredEntityId == InteractionClientData.hoveredEntityId
                && AirDropHoverClientData.hoveredEntityId != -1) {
            // An air drop is recognised when its hover id equals the panel's entity id and is not
            // -1.
            if (ACTION_SEARCH.equals(action)) {
                PacketDistributor.sendToServer(new OpenAirDropPacket(
                        InteractionClientData.hoveredEntityId));
            }
            return;
        }

        // Pickup plays the loot animation with the leather equip sound before asking the server to
        // pick up the entity.
        if (ACTION_PICK_UP.equals(action)) {
            ClientNetworkEvents.triggerFirearmLootAnim(
                    mc, SoundEvents.ARMOR_EQUIP_LEATHER.value());
            PacketDistributor.sendToServer(new PickupItemPacket(
                    InteractionClientData.hoveredEntityId));
        } else if (ACTION_SEARCH.equals(action)) {
            PacketDistributor.sendToServer(new OpenGroundContainerPacket(
                    InteractionClientData.hoveredEntityId));
        }
    }

    /** Play the search animation and open the loot container after a short delay. */
    private static void beginDelayedLootContainerOpen(Minecraft mc, BlockPos pos,
            BlockState blockState) {
        // Only LootContainerBlock gets the animation and delay, with an ambient sound chosen by
        // container type; other blocks send the open packet at once. The position is made
        // immutable because it is kept across ticks.
        if (blockState.getBlock() instanceof LootContainerBlock loot) {
            pendingLootOpenPos = pos.immutable();
            pendingLootOpenTicks = LOOT_OPEN_ANIM_TICKS;
            // Marks this position as already animated, so consumePreplayedLootOpen can report it
            // once.
            preplayedLootOpenPos = pendingLootOpenPos;
            ClientNetworkEvents.triggerFirearmLootAnim(mc,
                    SearchAmbientSoundConfig.ambientSoundFor(loot.getContainerType()));
            return;
        }
        PacketDistributor.sendToServer(new OpenLootContainerBlockPacket(pos));
    }

    /**
     * Opening any screen during the wait cancels the open, but the preplayed mark stays. With 20
     * ticks, the calls that see 20 down to 1 return, and the 21st call sends the packet.
     */
    private static void tickPendingLootOpen(Minecraft mc) {
        if (pendingLootOpenPos == null) return;
        if (mc.screen != null) {
            pendingLootOpenPos = null;
            pendingLootOpenTicks = 0;
            return;
        }
        if (pendingLootOpenTicks-- > 0) return;
        BlockPos pos = pendingLootOpenPos;
        pendingLootOpenPos = null;
        PacketDistributor.sendToServer(new OpenLootContainerBlockPacket(pos));
    }

    /**
     * The sound follows the current state, so an open door plays the close sound. The caller has
     * already checked the OPEN property that getValue needs.
     */
    private static void beginDelayedDoorToggle(Minecraft mc, BlockPos pos,
            BlockState blockState) {
        pendingDoorTogglePos = pos.immutable();
        pendingDoorToggleTicks = LOOT_OPEN_ANIM_TICKS;
        boolean wasOpen = blockState.getValue(
                BlockStateProperties.OPEN);
        ClientNetworkEvents.triggerFirearmLootAnim(mc,
                wasOpen ? SoundEvents.WOODEN_DOOR_CLOSE
                        : SoundEvents.WOODEN_DOOR_OPEN);
    }

    /**
     * Same timing as the loot open: any screen cancels it, and the toggle packet goes out on the
     * 21st tick.
     */
    private static void tickPendingDoorToggle(Minecraft mc) {
        if (pendingDoorTogglePos == null) return;
        if (mc.screen != null) {
            pendingDoorTogglePos = null;
            pendingDoorToggleTicks = 0;
            return;
        }
        if (pendingDoorToggleTicks-- > 0) return;
        BlockPos pos = pendingDoorTogglePos;
        pendingDoorTogglePos = null;
        PacketDistributor.sendToServer(new ToggleDoorPacket(pos));
    }

    /**
     * Returns true at most once per mark, and only for the same position; asking about another
     * position leaves the mark in place.
     */
    static boolean consumePreplayedLootOpen(BlockPos pos) {
        if (preplayedLootOpenPos != null && preplayedLootOpenPos.equals(pos)) {
            preplayedLootOpenPos = null;
            return true;
        }
        return false;
    }
}
