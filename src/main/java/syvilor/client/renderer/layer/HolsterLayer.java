/*
 * Draws a player's sidearm and 6KH5 bayonet on the third-person body, either in hand or stowed,
 * and also offers a first-person entry point that draws only the stowed sidearm. render resolves
 * the character and stops while the player is eating or holding a grenade. It then draws the
 * scabbard through renderSixKh5, and after that the holster, picking one of the prebuilt body
 * renderers for each weapon. Each player has one animatable per map, keyed by UUID:
 * HELD_ANIMATABLES for in-hand drawing and HOLSTER_ANIMATABLES for stowed drawing, both created
 * and refreshed only through getOrCreate. Every branch wraps its pose changes in pushPose and
 * popPose, so later layers see the pose unchanged.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.StanceClientData;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.m9a3.Glock17HeldGeoModel;
import syvilor.client.model.weapon.m9a3.Glock17HolsterGeoModel;
import syvilor.client.model.weapon.m9a3.Glock17SlideTppGeoModel;
import syvilor.client.model.weapon.m9a3.M9A3HeldGeoModel;
import syvilor.client.model.weapon.m9a3.M9A3HolsterGeoModel;
import syvilor.client.model.weapon.m9a3.MP443HeldGeoModel;
import syvilor.client.model.weapon.m9a3.MP443HolsterGeoModel;
import syvilor.client.model.weapon.melee.SixKh5HeldGeoModel;
import syvilor.client.renderer.melee.SixKh5BayonetRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.Glock17Item;
import syvilor.items.firearm.M9A3Item;
import syvilor.items.firearm.MP443Item;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.stance.StanceType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders holstered or equipped weapons on the player model.
 * - Holster pistol: held when the holster slot is active, holstered when no other weapon slot is active.
 * - 6KH5 bayonet: held when the scabbard slot is active, sheathed when no weapon slot is active.
 */
public class HolsterLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(HolsterLayer.class);

    // Holstered and held models per firearm
    private static final M9A3HolsterGeoModel M9A3_HOLSTER_MODEL = new M9A3HolsterGeoModel();
    /**
     * Every model and renderer is static, so all layer instances and all players share them;
     * per-player state travels only in the animatable passed to each render call.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer HOLSTER_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(M9A3_HOLSTER_MODEL, 4L);
    private static final Glock17HolsterGeoModel GLOCK17_HOLSTER_MODEL = new Glock17HolsterGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GLOCK17_HOLSTER_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(GLOCK17_HOLSTER_MODEL, 8L);
    private static final MP443HolsterGeoModel MP443_HOLSTER_MODEL = new MP443HolsterGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MP443_HOLSTER_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(MP443_HOLSTER_MODEL, 17L);
    private static final M9A3HeldGeoModel M9A3_HELD_MODEL = new M9A3HeldGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer HELD_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(M9A3_HELD_MODEL, 5L);
    private static final Glock17HeldGeoModel GLOCK17_HELD_MODEL = new Glock17HeldGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GLOCK17_HELD_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(GLOCK17_HELD_MODEL, 9L);
    private static final MP443HeldGeoModel MP443_HELD_MODEL = new MP443HeldGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MP443_HELD_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(MP443_HELD_MODEL, 18L);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GLOCK17_SLIDE_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(new Glock17SlideTppGeoModel(), 16L);
    /**
     * These maps are private and reached only through getOrCreate, one entry per player UUID; a
     * player can have an entry in both maps at once.
     */
    private static final Map<UUID, PlayerStanceAnimatable> HOLSTER_ANIMATABLES = new HashMap<>();
    private static final Map<UUID, PlayerStanceAnimatable> HELD_ANIMATABLES = new HashMap<>();

    private static final SixKh5HeldGeoModel SIX_KH5_HELD_MODEL = new SixKh5HeldGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SIX_KH5_HELD_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(SIX_KH5_HELD_MODEL, 7L);
    private static final SixKh5BayonetRenderer SIX_KH5_RENDERER = new SixKh5BayonetRenderer();

    public HolsterLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Returns the player's animatable from the given map, creating it on first use, after running
     * PlayerGeckoBodyLayer.pruneStale on that map. computeIfAbsent uses the player only when it
     * creates an entry, so updatePlayer is called every time to bind an existing entry to the
     * player object being drawn now.
     */
    private static PlayerStanceAnimatable getOrCreate(Map<UUID, PlayerStanceAnimatable> map, AbstractClientPlayer player) {
        PlayerGeckoBodyLayer.pruneStale(map, player.getUUID(), player);
        PlayerStanceAnimatable anim = map.computeIfAbsent(player.getUUID(), id -> new PlayerStanceAnimatable(player));
        anim.updatePlayer(player);
        return anim;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // A player with no resolved character data gets nothing from this layer, neither bayonet
        // nor sidearm.
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return;
        if (ClientEatingState.isEatingFor(player)) return;
        // The grenade check reads the held-map animatable and creates it if needed, so the entry
        // exists even for players who never draw a held weapon; while a grenade is held, both
        // bayonet and sidearm are hidden.
        PlayerStanceAnimatable grenadeState = getOrCreate(HELD_ANIMATABLES, player);
        if (grenadeState.isHoldingGrenade()) return;

        PlacedItem holster = character.getEquippedItem(EquipmentSlotType.HOLSTER);
        EquipmentSlotType activeSlot = character.getActiveWeaponSlot();

        // 6KH5 scabbard: show when the scabbard is active or no weapon slot is active
        PlacedItem scabbard = character.getEquippedItem(EquipmentSlotType.SCABBARD);
        // The bayonet shows when its own slot is active, when no slot is active, or when the
        // active slot is outside the WEAPON category; any other active WEAPON slot hides it.
        if (scabbard != null && scabbard.getItem().getStack().getItem() instanceof SixKh5BayonetItem) {
            boolean scabbardActive = activeSlot == EquipmentSlotType.SCABBARD;
            if (scabbardActive || activeSlot == null
                    || activeSlot.getCategory() != EquipmentSlotType.Category.WEAPON) {
                renderSixKh5(poseStack, buffer, packedLight, player, partialTick,
                        netHeadYaw, headPitch, limbSwingAmount, scabbard.getItem().getStack(), scabbardActive);
            }
        }

        // The scabbard was handled above, so returning here never skips the bayonet.
        if (holster == null) return;
        ItemStack stack = holster.getItem().getStack();
        // Every sidearm path needs an M9A3Item; the MP443Item and Glock17Item tests further down
        // only ever see stacks that passed this check.
        if (!(stack.getItem() instanceof M9A3Item)) return;

        boolean active = activeSlot == EquipmentSlotType.HOLSTER;
        // Same rule as the bayonet: in hand when HOLSTER is active, hidden when another WEAPON
        // slot is active, stowed when the active slot is null or of another category.
        if (!active && activeSlot != null && activeSlot.getCategory() == EquipmentSlotType.Category.WEAPON) return;

        poseStack.pushPose();

        // The held branch copies head angles and limb swing into the held-map animatable, so the
        // model is posed from this frame's values.
        if (active) {
            PlayerStanceAnimatable animatable = getOrCreate(HELD_ANIMATABLES, player);
            animatable.netHeadYaw = netHeadYaw;
            animatable.headPitch = headPitch;
            animatable.limbSwingAmount = limbSwingAmount;

            // Prone lowers the model by PRONE_DROP times pose progress, so a progress of 0.5 gives
            // half of PRONE_DROP; every other stance gives 0. The 180-degree turn about Z undoes
            // the flipped space the living-entity renderer hands to its layers, and the shift of
            // -1.5 plus that drop sets the height.
            float yOffset = StanceClientData.resolveStance(player) == StanceType.PRONE
                    ? PlayerGeckoBodyLayer.PRONE_DROP * StanceClientData.resolvePoseProgress(player) : 0f;
            poseStack.mulPose(Axis.ZP.rotationDegrees(180));
            poseStack.translate(0, -1.5f + yOffset, 0);

            // MP443 is tested before Glock17, and any other M9A3Item falls back to the M9A3 held
            // model.
            PlayerGeckoBodyLayer.PlayerBodyRenderer renderer =
                    stack.getItem() instanceof MP443Item ? MP443_HELD_RENDERER
                            : stack.getItem() instanceof Glock17Item ? GLOCK17_HELD_RENDERER : HELD_RENDERER;
            renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            // The slide model is drawn on top of the held pistol with the same pose and
            // animatable, and only when hasGlockSlide finds the slide mod installed.
            if (hasGlockSlide(stack)) {
                GLOCK17_SLIDE_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            }
        } else {
            // The stowed branch uses the holster-map animatable, so stowed and in-hand animation
            // state never share one instance.
            PlayerStanceAnimatable animatable = getOrCreate(HOLSTER_ANIMATABLES, player);
            animatable.netHeadYaw = netHeadYaw;
            animatable.headPitch = headPitch;
            animatable.limbSwingAmount = limbSwingAmount;

            float yOffset = StanceClientData.resolveStance(player) == StanceType.PRONE
                    ? PlayerGeckoBodyLayer.PRONE_DROP * StanceClientData.resolvePoseProgress(player) : 0f;
            poseStack.mulPose(Axis.ZP.rotationDegrees(180));
            // Compared with the held branch, the stowed pistol is shifted a further 0.01 on x and
            // 0.1 on z.
            poseStack.translate(0.01f, -1.5f + yOffset, 0.1f);
            // hasHolsterModel is false only for a Glock17Item, so the last branch always draws
            // when it is reached.
            if (stack.getItem() instanceof MP443Item) {
                MP443_HOLSTER_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            } else if (hasHolsterModel(stack)) {
                HOLSTER_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            } else if (stack.getItem() instanceof Glock17Item) {
                GLOCK17_HOLSTER_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            }
        }

        poseStack.popPose();
    }

    /**
     * True only for a Glock17Item whose installed "receiver" mod stack is the GLOCK17_SLIDE item;
     * any other item returns false without looking at its mods.
     */
    private static boolean hasGlockSlide(ItemStack stack) {
        if (stack.getItem() instanceof Glock17Item gun) {
            return gun.getInstalledModStack(stack, "receiver")
                    .is(ModItems.GLOCK17_SLIDE.get());
        }
        return false;
    }

    /**
     * Draws the bayonet in one of two ways: in hand through the geo body renderer with the
     * held-map animatable, or sheathed through the bayonet item renderer with the holster-map
     * animatable.
     */
    private static void renderSixKh5(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                     AbstractClientPlayer player, float partialTick,
                                     float netHeadYaw, float headPitch, float limbSwingAmount,
                                     ItemStack stack, boolean active) {
        PlayerStanceAnimatable animatable = getOrCreate(active ? HELD_ANIMATABLES : HOLSTER_ANIMATABLES, player);
        animatable.netHeadYaw = netHeadYaw;
        animatable.headPitch = headPitch;
        float yOffset = StanceClientData.resolveStance(player) == StanceType.PRONE
                ? PlayerGeckoBodyLayer.PRONE_DROP * StanceClientData.resolvePoseProgress(player) : 0f;
        poseStack.pushPose();
        if (active) {
            // Limb swing is copied only for the in-hand path; the sheathed path calls
            // renderByItem, which never receives the animatable.
            animatable.limbSwingAmount = limbSwingAmount;
            poseStack.mulPose(Axis.ZP.rotationDegrees(180));
            poseStack.translate(0, -1.5f + yOffset, 0);
            SIX_KH5_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else {
            poseStack.mulPose(Axis.ZP.rotationDegrees(180));
            // Sheathed pose: after the flip, the bayonet moves to (-0.08, -0.72 plus the prone
            // drop, 0.14), then tilts 12 degrees about X and 72 degrees about Z. The rotations
            // come after the translation, so they turn the blade about its new origin.
            poseStack.translate(-0.08f, -0.72f + yOffset, 0.14f);
            poseStack.mulPose(Axis.XP.rotationDegrees(12));
            poseStack.mulPose(Axis.ZP.rotationDegrees(72));
            // The bayonet is drawn as an ordinary item in the FIXED display context with
            // NO_OVERLAY, so no damage tint is applied.
            SIX_KH5_RENDERER.renderByItem(stack, ItemDisplayContext.FIXED, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
        }
        poseStack.popPose();
    }

    // FPP: only the holstered pistol, while the holster slot is not active
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                     MultiBufferSource buffer, int packedLight, float partialTick) {
        // Reads the local character instead of resolving one per player. There are no eating,
        // grenade or prone checks and no transform of its own here, so the caller's pose and
        // animatable place the model.
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return;
        PlacedItem holster = character.getEquippedItem(EquipmentSlotType.HOLSTER);
        if (holster == null) return;
        ItemStack stack = holster.getItem().getStack();
        if (!(stack.getItem() instanceof M9A3Item)) return;
        EquipmentSlotType activeSlot = character.getActiveWeaponSlot();
        boolean active = activeSlot == EquipmentSlotType.HOLSTER;
        // Unlike render, only an active HOLSTER hides the pistol here; another active weapon slot
        // still leaves the stowed pistol drawn.
        if (active) return;
        poseStack.pushPose();
        // Same choice as the stowed branch of render: MP443 first, then any non-Glock item, then
        // Glock17.
        PlayerGeckoBodyLayer.PlayerBodyRenderer renderer =
                stack.getItem() instanceof MP443Item ? MP443_HOLSTER_RENDERER
                        : hasHolsterModel(stack) ? HOLSTER_RENDERER : GLOCK17_HOLSTER_RENDERER;
        renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        poseStack.popPose();
    }

    /**
     * False only for a Glock17Item, which has its own holster renderer; every other M9A3Item uses
     * HOLSTER_RENDERER.
     */
    private static boolean hasHolsterModel(ItemStack stack) {
        return !(stack.getItem() instanceof Glock17Item);
    }
}
