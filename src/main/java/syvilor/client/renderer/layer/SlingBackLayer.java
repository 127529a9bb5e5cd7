/*
 * Draws each player's sling and back weapons in third person. The active slot can instead use a
 * weapon-specific held model, and the carry model is used otherwise. render resolves the character
 * data, returns early while the player is eating or holding a grenade, copies head and limb values
 * into one animatable per slot, then calls renderSlot for the sling and then the back. renderSlot
 * sets the pose and publishes the slot's stack in two static fields. It then draws the base body
 * and runs the attachment overlay helpers; each one takes a per-player renderer from its own
 * UUID-keyed cache and wraps its draw in a WeaponOverlayAnimation push and pop. The two nested
 * renderer subclasses read those static stacks while bones are drawn, to skip replaced meshes,
 * swap magazine textures and show fitted foregrips, so their results depend on running inside
 * renderSlot's try block.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponCarryGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.stance.StanceType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders the weapons carried on the sling or on the back, and the active held weapon, in third person.
 * Everything goes through the shared {@link PlayerGeckoBodyLayer.PlayerBodyRenderer} pipeline, together
 * with the overlays for the attachments installed on each weapon.
 */
public class SlingBackLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Textures that magazineBoneTexture swaps onto single magazine bones rather than onto the
     * whole model. The 6L20 and 6L23 textures go on bones of those names, and the AKM texture goes
     * on the ak55 bone of an AK-74M host. Each one is wrapped in RenderType.entityCutoutNoCull
     * when it is used.
     */
    private static final ResourceLocation AK_6L20_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor",
            "textures/model/6l20.png");
    private static final ResourceLocation AK_6L23_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor",
            "textures/model/6l23.png");
    private static final ResourceLocation AKM_MAG_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor",
            "textures/model/akm.png");

    /**
     * Host stack for the bone-level overrides in Ak74MagazineBodyRenderer and
     * ForegripBodyRenderer. Despite the name it holds any stack that isAk74Family accepts,
     * including M4A1Item stacks, the Saiga-9, Vityaz, Saiga-12K and AKM-pattern rifles. renderSlot
     * sets it just before a slot is drawn and resets it to EMPTY in a finally block, so every
     * check against it outside that window sees an empty stack.
     */
    private static net.minecraft.world.item.ItemStack currentAk74Stack = net.minecraft.world.item.ItemStack.EMPTY;

    /** The AK-family stack behind the slot currently rendering, for per-bone magazine meshes. */
    public static net.minecraft.world.item.ItemStack currentAk74Stack() {
        // Returns EMPTY unless a renderSlot call is in progress, because the field is cleared in
        // renderSlot's finally block.
        return currentAk74Stack;
    }

    /**
     * Set only when the slot's stack is the registered MP5 item itself, which is an exact is check
     * and not a class test. It is reset to EMPTY together with currentAk74Stack.
     * ForegripBodyRenderer prefers it over the AK host, and isReplacedMagazineMesh uses it for the
     * MP5WT and M9x19MP5 bones.
     */
    private static net.minecraft.world.item.ItemStack currentMp5Stack = net.minecraft.world.item.ItemStack.EMPTY;

    /** The MP5 behind the slot currently rendering, for per-bone mesh overrides. */
    public static net.minecraft.world.item.ItemStack currentMp5Stack() {
        // Same lifetime as the field: EMPTY except while renderSlot is drawing a slot.
        return currentMp5Stack;
    }

    /**
     * Each carry model is bound to its slot when it is built, so the sling and the back each get
     * their own model and renderer. Both renderers are Ak74MagazineBodyRenderer, so carried
     * weapons get the same magazine, handguard and gas tube bone filtering as the held AK models.
     * The static block further down adds a mount texture layer to each of these two renderers.
     */
    private static final WeaponCarryGeoModel SLING_MODEL = new WeaponCarryGeoModel(EquipmentSlotType.ON_SLING);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SLING_RENDERER =
            new Ak74MagazineBodyRenderer(SLING_MODEL, 1L);

    private static final WeaponCarryGeoModel BACK_MODEL = new WeaponCarryGeoModel(EquipmentSlotType.ON_BACK);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer BACK_RENDERER =
            new Ak74MagazineBodyRenderer(BACK_MODEL, 2L);

    /**
     * Held models for the active slot. The MP133, Saiga-9, Vityaz, Mosin and SKS use a plain
     * PlayerBodyRenderer, so none of the bone filtering or magazine texture swapping applies to
     * them. The MP5, AKM, AK-74 variants and M4A1 use Ak74MagazineBodyRenderer instead.
     */
    private static final syvilor.client.model.weapon.mp133.MP133HeldGeoModel MP133_HELD_MODEL =
            new syvilor.client.model.weapon.mp133.MP133HeldGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MP133_HELD_RENDERER =
                        new PlayerGeckoBodyLayer.PlayerBodyRenderer(MP133_HELD_MODEL, 3L);

    private static final syvilor.client.model.weapon.mp5.MP5HeldGeoModel MP5_HELD_MODEL =
            new syvilor.client.model.weapon.mp5.MP5HeldGeoModel();
                /**
                 * Uses the magazine renderer so that, through currentMp5Stack, the MP5WT bone is
                 * dropped whenever an MP5 is the host and the M9x19MP5 bone is dropped when the X5
                 * drum is fitted.
                 */
                private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MP5_HELD_RENDERER =
                        new Ak74MagazineBodyRenderer(MP5_HELD_MODEL, 4L);

    /**
     * Attachment overlay renderers are cached per player UUID, one map per part.
     * handguardRendererFor fills them lazily the first time a player's weapon shows that part. The
     * same per-player renderer draws its part for every slot of that player, so any per-stack
     * state has to be set on it each frame; the companion model maps further down exist for that.
     */
    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> MFI_HK_MOUNT_TPP_RENDERERS =
                        new java.util.HashMap<>();

    /**
     * XPS3-2 drawn on top of the MP5's MFI mount. The M4A1, dog-leg rail, B-19, MTU002S and Troy
     * rail optics each have their own separate caches.
     */
    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> XPS32_TPP_RENDERERS =
                        new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> AR_CARRY_HANDLE_TPP_RENDERERS =
                        new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> COLT_A2_REAR_SIGHT_TPP_RENDERERS =
                        new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> AKM_REAR_SIGHT_TPP_RENDERERS =
                        new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> AKM_MUZZLE_BRAKE_TPP_RENDERERS =
                        new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> PBS1_SUPPRESSOR_TPP_RENDERERS =
                        new java.util.HashMap<>();
    /**
     * Keeps the model wrapped by each cached PBS-1 renderer, keyed by the same UUID, so
     * renderPbs1Suppressor can call setHost with the current stack before each draw. Entries are
     * added from inside the renderer factory, so a player's model is stored the first time that
     * player's renderer is built.
     */
    private static final java.util.Map<UUID, syvilor.client.model.weapon.akm.PBS1SuppressorTppGeoModel>
                        PBS1_SUPPRESSOR_TPP_MODELS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> AK74_MUZZLE_BRAKE_TPP_RENDERERS =
                        new java.util.HashMap<>();
    /**
     * Same pairing as the PBS-1 maps. The model is stored when the player's AK-74 brake renderer
     * is first built, and renderAk74MuzzleBrake calls setHost on it every frame.
     */
    private static final java.util.Map<UUID, syvilor.client.model.weapon.ak74.AK74MuzzleBrakeTppGeoModel>
                        AK74_MUZZLE_BRAKE_TPP_MODELS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        AKS74U_MUZZLE_BRAKE_TPP_RENDERERS = new java.util.HashMap<>();
    /**
     * AKS-74U brake models, stored by the factory in renderAks74uMuzzleBrake and given this slot's
     * stack through setHost before each draw.
     */
    private static final java.util.Map<UUID, syvilor.client.model.weapon.ak74.AKS74UMuzzleBrakeTppGeoModel>
                        AKS74U_MUZZLE_BRAKE_TPP_MODELS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> M4A1_XPS32_TPP_RENDERERS =
                        new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        M4_CARBINE_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        M4_FRONT_SIGHT_TPP_RENDERERS = new java.util.HashMap<>();

    /**
     * The MK12 gas block and the standard front sight each have two caches, one for the default
     * geometry and one for the Molot 16-inch barrel geometry. renderM4a1FrontSight picks one of
     * the four from the fitted sight and barrel.
     */
    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    MK12_GAS_BLOCK_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    M4_FRONT_SIGHT_16_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    MK12_GAS_BLOCK_16_TPP_RENDERERS = new java.util.HashMap<>();

    /**
     * Barrel overlays: the AR-15 14.5-inch model and the Molot 16-inch model are cached
     * separately, and renderM4a1Barrel chooses between them by barrel item.
     */
    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        AR15_BARREL_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    MOLOT_16_BARREL_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        USGI_A2_FLASH_HIDER_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> ROTOR43_TPP_RENDERERS =
                        new java.util.HashMap<>();
    /**
     * Rotor-43 models, recorded by the factory in renderM4a1Rotor43 so that setHost can reach the
     * model that the cached renderer wraps.
     */
    private static final java.util.Map<UUID, syvilor.client.model.weapon.m4a1.Rotor43SuppressorTppGeoModel>
                        ROTOR43_TPP_MODELS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> M4SS_STOCK_TPP_RENDERERS =
                        new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> ADAR_STOCK_TPP_RENDERERS =
                        new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> A2_BUFFER_TUBE_TPP_RENDERERS =
                        new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> ADAR_HANDGUARD_TPP_RENDERERS =
                        new java.util.HashMap<>();

    /**
     * Two-level cache. The outer key is the DD RIS II handguard's texture string and the inner map
     * is keyed by player, so each texture gets its own model instance for each player.
     * renderM4a1Handguard creates the inner maps on demand with computeIfAbsent.
     */
    private static final java.util.Map<String, java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>>
                        RIS_II_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> A2_PISTOL_GRIP_TPP_RENDERERS =
                        new java.util.HashMap<>();

    /**
     * Same two-level layout as the RIS II cache: SOPMOD stock texture first, then player UUID,
     * because LMTSopmodStockTppGeoModel is built with a fixed texture.
     */
    private static final java.util.Map<String, java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>>
                        SOPMOD_STOCK_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        KAC_RIS_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        AK74_WOOD_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        AKM_WOOD_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        VPO136_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        AK74M_POLYMER_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    CAF_FOREGRIP_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    MOE_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    AK100_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    SOK12_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    MTU002S_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    MTU002S_XPS32_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    B30_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    B10M_B19_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    TROY_FULL_LENGTH_RAIL_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    B19_XPS32_TPP_RENDERERS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    TROY_XPS32_TPP_RENDERERS = new java.util.HashMap<>();

    /**
     * Drawn for any AKMItem that is not the Saiga-9 or Vityaz. Its branch in renderSlot adds the
     * full AK overlay set on top of this model.
     */
    private static final syvilor.client.model.weapon.akm.AKMHeldGeoModel AKM_HELD_MODEL =
            new syvilor.client.model.weapon.akm.AKMHeldGeoModel();
                private static final PlayerGeckoBodyLayer.PlayerBodyRenderer AKM_HELD_RENDERER =
                        new Ak74MagazineBodyRenderer(AKM_HELD_MODEL, 5L);

    /**
     * The Saiga-9 and Vityaz are detected by exact item and are excluded from the MP5 and AKM
     * flags, so their own held models win. Their branches add only the shared AK handguard
     * overlays.
     */
    private static final syvilor.client.model.weapon.akm.Saiga9HeldGeoModel SAIGA9_HELD_MODEL =
            new syvilor.client.model.weapon.akm.Saiga9HeldGeoModel();
        private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SAIGA9_HELD_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(SAIGA9_HELD_MODEL, 11L);

    private static final syvilor.client.model.weapon.akm.VityazHeldGeoModel VITYAZ_HELD_MODEL =
            new syvilor.client.model.weapon.akm.VityazHeldGeoModel();
        private static final PlayerGeckoBodyLayer.PlayerBodyRenderer VITYAZ_HELD_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(VITYAZ_HELD_MODEL, 12L);

    /**
     * Catch-all held model for AK74Item stacks that match none of the AKS-74U, AK-74M, AK-102
     * family or M4A1 flags.
     */
    private static final syvilor.client.model.weapon.ak74.AK74HeldGeoModel AK74_HELD_MODEL =
            new syvilor.client.model.weapon.ak74.AK74HeldGeoModel();
                private static final PlayerGeckoBodyLayer.PlayerBodyRenderer AK74_HELD_RENDERER =
                        new Ak74MagazineBodyRenderer(AK74_HELD_MODEL, 7L);

    /**
     * Shared by the AK-102, AK-104 and AK-105 items. sharesAk102Body groups the same three classes
     * to pick the ak103 fallback magazine mesh.
     */
    private static final syvilor.client.model.weapon.ak74.AK102HeldGeoModel AK102_HELD_MODEL =
            new syvilor.client.model.weapon.ak74.AK102HeldGeoModel();
                private static final PlayerGeckoBodyLayer.PlayerBodyRenderer AK102_HELD_RENDERER =
                        new Ak74MagazineBodyRenderer(AK102_HELD_MODEL, 45L);

    private static final syvilor.client.model.weapon.ak74.AK74MHeldGeoModel AK74M_HELD_MODEL =
            new syvilor.client.model.weapon.ak74.AK74MHeldGeoModel();
                private static final PlayerGeckoBodyLayer.PlayerBodyRenderer AK74M_HELD_RENDERER =
                        new Ak74MagazineBodyRenderer(AK74M_HELD_MODEL, 10L);

    private static final syvilor.client.model.weapon.ak74.AKS74UHeldGeoModel AKS74U_HELD_MODEL =
            new syvilor.client.model.weapon.ak74.AKS74UHeldGeoModel();
                private static final PlayerGeckoBodyLayer.PlayerBodyRenderer AKS74U_HELD_RENDERER =
                        new Ak74MagazineBodyRenderer(AKS74U_HELD_MODEL, 9L);

        /**
         * Uses the magazine renderer, but isAk74MagazineBone rejects M4A1 stacks, so the
         * loaded-magazine mesh selection does not apply to it.
         */
        private static final syvilor.client.model.weapon.m4a1.M4A1HeldGeoModel M4A1_HELD_MODEL =
            new syvilor.client.model.weapon.m4a1.M4A1HeldGeoModel();
        private static final PlayerGeckoBodyLayer.PlayerBodyRenderer M4A1_HELD_RENDERER =
            new Ak74MagazineBodyRenderer(M4A1_HELD_MODEL, 13L);

        /**
         * Caches for the B-11 and wooden AKS-74U handguards. Whenever either one is installed,
         * Ak74MagazineBodyRenderer suppresses the body's aks74ugtu bone, so the overlay takes its
         * place.
         */
        private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        AKS74U_B11_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();
        private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        AKS74U_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

        /**
         * Filled by renderAkmGasTube, which renderAkmDustCover calls before it draws any cover.
         */
        private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                        AKM_GAS_TUBE_TPP_RENDERERS = new java.util.HashMap<>();

                /**
                 * Dog-leg rail cover and the XPS3-2 drawn on it. The optic is drawn inside the
                 * cover's overlay animation push.
                 */
                private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    DOG_LEG_RAIL_TPP_RENDERERS = new java.util.HashMap<>();

                private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    DOG_LEG_XPS32_TPP_RENDERERS = new java.util.HashMap<>();

                private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    AK74M_DUST_COVER_TPP_RENDERERS = new java.util.HashMap<>();

                private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    AKM_DUST_COVER_TPP_RENDERERS = new java.util.HashMap<>();

                /**
                 * Molot drum overlay. isReplacedMagazineMesh hides the matching built-in magazine
                 * bones whenever hasMolotDrum reports a drum on the host.
                 */
                private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    MOLOT_DRUM_TPP_RENDERERS = new java.util.HashMap<>();

                private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    AK74_6L31_TPP_RENDERERS = new java.util.HashMap<>();

                private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    X5_DRUM_TPP_RENDERERS = new java.util.HashMap<>();

                private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    MP5_WT_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

                private static final java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer>
                    MP5_HX5_HANDGUARD_TPP_RENDERERS = new java.util.HashMap<>();

    /**
     * Returns this player's renderer from the given map, building it with the factory on first
     * use; despite the name, every overlay part goes through it. With a null player it returns
     * null and builds nothing, which is why each caller checks for null before drawing. The
     * factory runs inside HashMap.computeIfAbsent, so it must not change that same map; the
     * factories that record models write to the separate model maps instead.
     */
    private static PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRendererFor(
            java.util.Map<UUID, PlayerGeckoBodyLayer.PlayerBodyRenderer> cache,
            AbstractClientPlayer player,
            java.util.function.Supplier<PlayerGeckoBodyLayer.PlayerBodyRenderer> factory) {
        if (player == null) {
            return null;
        }
        return cache.computeIfAbsent(player.getUUID(), id -> factory.get());
    }

    private static final syvilor.client.model.weapon.mosin.MosinHeldGeoModel MOSIN_HELD_MODEL =
            new syvilor.client.model.weapon.mosin.MosinHeldGeoModel();
                private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MOSIN_HELD_RENDERER =
                        new PlayerGeckoBodyLayer.PlayerBodyRenderer(MOSIN_HELD_MODEL, 6L);

    // Mount textures follow the weapon equipped in each slot (the held Mosin takes the active one).
    static {
        // This block has to come after the three renderer fields it names. Java runs static
        // initializers in textual order and rejects a simple-name read of a static field before
        // its declaration, so moving the block up would not compile.
        MOSIN_HELD_RENDERER.addRenderLayer(new syvilor.client.renderer.weaponmod.MountTextureLayer<>(
            MOSIN_HELD_RENDERER, ctx -> syvilor.client.model.weapon.WeaponModBones.equippedWeapon(
                ctx.getPlayer(), null)));

        SLING_RENDERER.addRenderLayer(new syvilor.client.renderer.weaponmod.MountTextureLayer<>(
            SLING_RENDERER, ctx -> syvilor.client.model.weapon.WeaponModBones.equippedWeapon(
                    ctx.getPlayer(), EquipmentSlotType.ON_SLING)));

        BACK_RENDERER.addRenderLayer(new syvilor.client.renderer.weaponmod.MountTextureLayer<>(
            BACK_RENDERER, ctx -> syvilor.client.model.weapon.WeaponModBones.equippedWeapon(
                    ctx.getPlayer(), EquipmentSlotType.ON_BACK)));
    }

    /**
     * The SKS held renderer is plain and gets no mount texture layer in the static block above,
     * unlike the Mosin, sling and back renderers.
     */
    private static final syvilor.client.model.weapon.sks.SKSHeldGeoModel SKS_HELD_MODEL =
            new syvilor.client.model.weapon.sks.SKSHeldGeoModel();
        private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SKS_HELD_RENDERER =
                new PlayerGeckoBodyLayer.PlayerBodyRenderer(SKS_HELD_MODEL, 8L);

    /** Per-player animatables, one map per slot, so each carry slot keeps its own animation state. */
    private static final Map<UUID, PlayerStanceAnimatable> SLING_ANIMATABLES = new HashMap<>();
    private static final Map<UUID, PlayerStanceAnimatable> BACK_ANIMATABLES = new HashMap<>();

    public SlingBackLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Per-player, per-frame entry point. The character data comes from resolveFor(player), so it
     * follows the player being drawn, whereas renderForFpp reads the local character through
     * getCharacter. Nothing is drawn when that data is missing or the player is eating.
     */
    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        CharacterData data = ClientPlayerData.resolveFor(player);
        if (data == null) return;

        if (ClientEatingState.isEatingFor(player)) return;

        // Holding a grenade: the slung weapon isn't drawn.
        PlayerStanceAnimatable grenadeProbe = getOrCreate(SLING_ANIMATABLES, player);
        if (grenadeProbe.isHoldingGrenade()) {
            return;
        }

        // May be null or a slot outside the weapon category; renderSlot treats either case as
        // meaning that no other weapon slot is active.
        EquipmentSlotType activeSlot = data.getActiveWeaponSlot();

        // getOrCreate returns the instance already stored for this UUID, so slingAnim is the same
        // object already used as grenadeProbe. The back slot has its own map and its own
        // animatable.
        PlayerStanceAnimatable slingAnim = getOrCreate(SLING_ANIMATABLES, player);
        PlayerStanceAnimatable backAnim = getOrCreate(BACK_ANIMATABLES, player);

        // Feed each slot's animatable the player's look and walk so the carried weapon moves with the model.
        slingAnim.netHeadYaw = netHeadYaw;
        slingAnim.headPitch = headPitch;
        slingAnim.limbSwingAmount = limbSwingAmount;
        backAnim.netHeadYaw = netHeadYaw;
        backAnim.headPitch = headPitch;
        backAnim.limbSwingAmount = limbSwingAmount;

        // Sling first, then back. Each call pushes and pops its own pose, so the flip and prone
        // drop of one slot do not compound on the other.
        renderSlot(poseStack, buffer, packedLight, partialTick, slingAnim, EquipmentSlotType.ON_SLING, SLING_MODEL, SLING_RENDERER, activeSlot, data);
        renderSlot(poseStack, buffer, packedLight, partialTick, backAnim, EquipmentSlotType.ON_BACK, BACK_MODEL, BACK_RENDERER, activeSlot, data);
    }

    /**
     * Per-player animatable lookup used by render and renderForFpp.
     * PlayerGeckoBodyLayer.pruneStale runs on the map before the lookup. computeIfAbsent creates
     * an animatable only for a UUID not yet present, and updatePlayer then hands the stored
     * animatable the current player object.
     */
    private static PlayerStanceAnimatable getOrCreate(Map<UUID, PlayerStanceAnimatable> map, AbstractClientPlayer player) {
        PlayerGeckoBodyLayer.pruneStale(map, player.getUUID(), player);
        PlayerStanceAnimatable anim = map.computeIfAbsent(player.getUUID(), id -> new PlayerStanceAnimatable(player));
        anim.updatePlayer(player);
        return anim;
    }

    /**
     * Draws one slot. The held-model flags are computed first, and only when this slot is the
     * active one. The slot may then be skipped. Otherwise the pose is pushed, the static host
     * stacks are set, exactly one branch of the if-else chain draws a base model plus its
     * overlays, and the statics are cleared.
     */
    private void renderSlot(PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick,
                            PlayerStanceAnimatable animatable, EquipmentSlotType slot, WeaponCarryGeoModel model,
                            PlayerGeckoBodyLayer.PlayerBodyRenderer renderer, EquipmentSlotType activeSlot,
                            CharacterData data) {
        // When this slot is the active one, a held weapon is drawn with its own held GeoModel
        // instead of the carry model.
        boolean useHeldModel = false;
        boolean useMP5Held = false;
        boolean useSaiga9Held = false;
        boolean useVityazHeld = false;
        boolean useAKMHeld = false;
        boolean useAKS74UHeld = false;
        boolean useAK74MHeld = false;
        boolean useAK102Held = false;
        boolean useM4A1Held = false;
        boolean useAK74Held = false;
        boolean useMosinHeld = false;
        boolean useSKSHeld = false;
        // For an inactive slot every flag stays false, which sends the slot down the carry branch.
        if (activeSlot == slot) {
            var eq = data.getEquippedItem(slot);
            // An empty slot leaves equippedItem null. instanceof on null is false, so every held
            // flag stays false and the slot falls through to the carry checks.
            Item equippedItem = eq != null ? eq.getItem().getStack().getItem() : null;
                // Saiga-9 and Vityaz are matched by exact stack item rather than by class. Both
                // are then excluded from the MP5 and AKM flags below, so only their own held
                // models are chosen.
                boolean isSaiga9 = eq != null && eq.getItem().getStack().is(syvilor.items.ModItems.SAIGA9.get());
                boolean isVityaz = eq != null && eq.getItem().getStack().is(syvilor.items.ModItems.VITYAZ.get());
                // useHeldModel chooses no model by itself. It lets the slot bypass the no-visual
                // and other-slot returns, and it selects the MP133 branch when no weapon-specific
                // flag is set. M4A1Item is not in this list; its branch is reached through
                // useM4A1Held.
                useHeldModel = equippedItem instanceof syvilor.items.firearm.MP133Item
                    || equippedItem instanceof syvilor.items.firearm.MP5Item
                    || equippedItem instanceof syvilor.items.firearm.AKMItem
                    || equippedItem instanceof syvilor.items.firearm.AK74Item
                    || equippedItem instanceof syvilor.items.firearm.MosinItem
                    || equippedItem instanceof syvilor.items.firearm.SKSItem;
                useMP5Held = equippedItem instanceof syvilor.items.firearm.MP5Item && !isSaiga9 && !isVityaz;
                useSaiga9Held = isSaiga9;
                useVityazHeld = isVityaz;
                useAKMHeld = equippedItem instanceof syvilor.items.firearm.AKMItem && !isSaiga9 && !isVityaz;
                useAKS74UHeld = equippedItem instanceof syvilor.items.firearm.AKS74UItem;
            // The AK-102, AK-104 and AK-105 all map to the AK-102 held model.
            useAK102Held = equippedItem instanceof syvilor.items.firearm.AK102Item
                || equippedItem instanceof syvilor.items.firearm.AK104Item
                || equippedItem instanceof syvilor.items.firearm.AK105Item;
                // Example: an item that is both an AK74MItem and one of the AK-102 family classes
                // is drawn with the AK-102 model, because this flag is cleared whenever
                // useAK102Held is set.
                useAK74MHeld = equippedItem instanceof syvilor.items.firearm.AK74MItem && !useAK102Held;
            useM4A1Held = equippedItem instanceof syvilor.items.firearm.M4A1Item;
                // The AK-74 held model is the fallback for AK74Item. It is used only when none of
                // the AKS-74U, AK-74M, AK-102 family or M4A1 flags is set, so a more specific
                // model always takes precedence.
                useAK74Held = equippedItem instanceof syvilor.items.firearm.AK74Item
                && !useAKS74UHeld && !useAK74MHeld && !useAK102Held && !useM4A1Held;
            useMosinHeld = equippedItem instanceof syvilor.items.firearm.MosinItem;
            useSKSHeld = equippedItem instanceof syvilor.items.firearm.SKSItem;
        }

        // Read whether or not the slot is active, so carried slots also get their stack for the
        // overlays. An empty slot yields ItemStack.EMPTY rather than null, so the helpers can call
        // methods on the stack without null checks.
        var placed = data.getEquippedItem(slot);
        net.minecraft.world.item.ItemStack slotStack = placed != null
                ? placed.getItem().getStack()
                : net.minecraft.world.item.ItemStack.EMPTY;
                // A carry slot with nothing for its carry model to show is skipped before any pose
                // change. Held weapons bypass this check.
                if (!useHeldModel && !model.hasVisual(animatable)) {
            return;
        }

        // A carried weapon is skipped while a different weapon slot is the active one.
        if (!useHeldModel && activeSlot != null && activeSlot != slot && activeSlot.getCategory() == EquipmentSlotType.Category.WEAPON) {
            return;
        }

        // Balanced by the popPose at the end of the method, so the flip and drop below stay out of
        // the next slot and later layers.
        poseStack.pushPose();

        // Drop the rig with the prone pose progress so it follows the player model down.
        AbstractClientPlayer slotPlayer = animatable.getPlayer();
        // Only prone players are lowered. dropScale is the prone pose progress, so the rig sinks
        // while the prone pose blends in, and it is 0 in every other stance.
        float dropScale = syvilor.client.StanceClientData.resolveStance(slotPlayer) == StanceType.PRONE
                ? syvilor.client.StanceClientData.resolvePoseProgress(slotPlayer) : 0f;
        // Example: with pose progress 0.5 the rig moves by half of
        // PlayerGeckoBodyLayer.PRONE_DROP. Standing, crouching or any stance other than prone
        // gives 0, so the Y offset stays at -1.5.
        float proneDrop = PlayerGeckoBodyLayer.PRONE_DROP * dropScale;

        // Flip into the upright GeoModel frame and move to the body origin.
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        // The prone drop is added to the Y offset after the 180-degree Z rotation, so it acts in
        // the already flipped frame.
        poseStack.translate(0.01f, -1.5f + proneDrop, 0.1f);

        // Expose the stack being drawn so the per-bone overrides reflect this slot's own mods, then clear it.
                currentAk74Stack = isAk74Family(slotStack)
                        ? slotStack : net.minecraft.world.item.ItemStack.EMPTY;
        // Keyed on the exact MP5 item. When it is set, ForegripBodyRenderer takes it as the host
        // in preference to the AK stack.
        currentMp5Stack = slotStack.is(syvilor.items.ModItems.MP5.get())
                ? slotStack : net.minecraft.world.item.ItemStack.EMPTY;
        // The finally block resets both statics even if a render call throws, so a later slot,
        // another player or renderForFpp does not see this slot's stack.
        try {
                                // The first true flag in this order picks the branch. Example: an
                                // AK-105 sets useAK102Held, which already cleared useAK74MHeld and
                                // useAK74Held, so only the AK-102 branch runs. A held weapon that
                                // sets useHeldModel but no specific flag lands in the MP133
                                // branch.
                                if (useSKSHeld) {
                                        SKS_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                                } else if (useMosinHeld) {
                                        MOSIN_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                                } else if (useSaiga9Held) {
                                        SAIGA9_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                                        // Saiga-9 and Vityaz get only the shared AK handguard
                                        // overlays on top of their held model. The held branches
                                        // pass null where the carry branch passes the carry
                                        // model's animation.
                                        renderAkHandguards(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                } else if (useVityazHeld) {
                                        VITYAZ_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                                        renderAkHandguards(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                } else if (useAKMHeld) {
                                        // The AKM branch draws handguards, the dust cover with its
                                        // gas tube, the rear sight, all three brakes, the PBS-1,
                                        // Rotor-43, Molot drum and 6L31 magazine. Each helper
                                        // returns early when its part is not fitted, so most calls
                                        // draw nothing for a given rifle.
                                        AKM_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                                        renderAkHandguards(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                        renderAkmDustCover(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                        renderAkmRearSight(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                        renderAk74MuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                        renderAks74uMuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                        renderAkmMuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                        renderPbs1Suppressor(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                        renderM4a1Rotor43(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                        renderMolotDrum(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                        render6L31Mag(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                                } else if (useAKS74UHeld) {
                        // The AKS-74U branch has no dust cover, rear sight, AKM brake, PBS-1 or
                        // Rotor-43 call. It gets the handguards, both AK-74 style brakes and the
                        // 6L31 magazine.
                        AKS74U_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                        renderAkHandguards(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAk74MuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAks74uMuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        render6L31Mag(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                    } else if (useAK102Held) {
                        // The AK-102 family and the AK-74M below run the same overlay list. Unlike
                        // the AK-74 branch, they also draw the PBS-1 and Rotor-43, and they draw
                        // the handguards after the muzzle devices rather than first.
                        AK102_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                        renderAkmDustCover(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAkmRearSight(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAk74MuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAks74uMuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderPbs1Suppressor(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1Rotor43(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAkHandguards(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderMolotDrum(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        render6L31Mag(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                    } else if (useAK74MHeld) {
                        AK74M_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                        renderAkmDustCover(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAkmRearSight(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAk74MuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAks74uMuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderPbs1Suppressor(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1Rotor43(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAkHandguards(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderMolotDrum(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        render6L31Mag(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                    } else if (useM4A1Held) {
                        // The M4A1 uses its own overlay set: handguard, front sight and barrel,
                        // flash hider, Rotor-43, the stock, buffer tube and pistol grip options,
                        // then the carry handle, A2 rear sight and XPS3-2. The carry branch calls
                        // the same helpers in the same order.
                        M4A1_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                        renderM4a1Handguard(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1FrontSight(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1Barrel(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1FlashHider(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1Rotor43(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1Stock(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1AdarStock(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1A2BufferTube(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1PistolGrip(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1SopmodStock(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1CarryHandle(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1A2RearSight(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderM4a1Xps32(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                    } else if (useAK74Held) {
                        // The plain AK-74 omits the PBS-1, Rotor-43 and AKM brake calls and draws
                        // the handguards first.
                        AK74_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                        renderAkHandguards(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAkmDustCover(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAkmRearSight(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAk74MuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderAks74uMuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderMolotDrum(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        render6L31Mag(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                } else if (useMP5Held) {
                        // MP5 overlays: the MFI mount (with its optional XPS3-2), the X5 drum and
                        // the handguard.
                        MP5_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                        renderMp5Mount(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderX5Drum(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
                        renderMp5Handguard(poseStack, animatable, buffer, packedLight, partialTick, slotStack, null);
            } else if (useHeldModel) {
                // Reached for any weapon that set useHeldModel but no weapon-specific flag.
                MP133_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            } else {
                // Carried on the sling or back: the overlays follow the carry model's animation.
                renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                // The carry model's animation for this slot is handed to every overlay, so the
                // attachments follow the carried weapon. This branch does not test the weapon
                // type, so it calls the helpers for every family, and each helper returns early
                // unless its own test matches the slot stack.
                net.minecraft.resources.ResourceLocation carryAnim = model.getAnimationResource(animatable);
                                renderAkHandguards(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
                                renderAkmDustCover(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
                                renderAkmRearSight(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
                                renderAkmMuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
                                renderPbs1Suppressor(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
                                renderAk74MuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
                                renderAks74uMuzzleBrake(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
                                renderMolotDrum(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
                                render6L31Mag(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            // MP5 overlays for a carried MP5, in the same order as the held MP5 branch.
            renderMp5Mount(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderX5Drum(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderMp5Handguard(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            // M4A1 overlays for a carried M4A1. renderM4a1Rotor43 is called only here in the carry
            // branch; it has no M4A1 check, so a fitted Rotor-43 on a carried AK is also drawn by
            // this call.
            renderM4a1Handguard(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1FrontSight(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1Barrel(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1FlashHider(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1Rotor43(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1Stock(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1AdarStock(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1A2BufferTube(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1PistolGrip(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1SopmodStock(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1CarryHandle(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1A2RearSight(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            renderM4a1Xps32(poseStack, animatable, buffer, packedLight, partialTick, slotStack, carryAnim);
            }
        } finally {
                        currentAk74Stack = net.minecraft.world.item.ItemStack.EMPTY;
            currentMp5Stack = net.minecraft.world.item.ItemStack.EMPTY;
        }

        // Restores the pose pushed before the flip; the statics have already been cleared by the
        // finally block.
        poseStack.popPose();
    }

    /**
     * True only for the MP5 item whose mount slot holds the MFI HK mount. The FirearmItem pattern
     * guards the getInstalledModStack call, so any other stack returns false.
     */
    private static boolean hasMp5Mount(net.minecraft.world.item.ItemStack stack) {
        if (!stack.is(syvilor.items.ModItems.MP5.get())) return false;
        if (stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun) {
            return gun.getInstalledModStack(stack, "mount")
                    .is(syvilor.items.ModItems.MFI_HK_MOUNT.get());
        }
        return false;
    }

    /**
     * Requires the mount first, then asks the mount's own ModHost for its scope slot. A mount
     * without a ModHost counts as having no sight, and only an EOTech XPS3-2 item in that slot
     * gives true.
     */
    private static boolean hasMp5Sight(net.minecraft.world.item.ItemStack stack) {
        if (!hasMp5Mount(stack)) return false;
        // The cast holds because hasMp5Mount returned true only after its FirearmItem pattern
        // matched.
        syvilor.items.firearm.FirearmItem gun = (syvilor.items.firearm.FirearmItem) stack.getItem();
        net.minecraft.world.item.ItemStack mount = gun.getInstalledModStack(stack, "mount");
        syvilor.items.weaponmod.ModHost host = syvilor.items.weaponmod.ModHost.of(mount);
        return host != null && host.getInstalledModStack(mount, "scope")
                .getItem() instanceof syvilor.items.weaponmod.EOTechXPS32Item;
    }

    /**
     * Draws the MFI mount and then, inside the same overlay animation push, the XPS3-2 that sits
     * on it. hasMp5Sight requires the mount, so no sight is drawn without it.
     */
    private static void renderMp5Mount(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                       MultiBufferSource buffer, int packedLight, float partialTick,
                                       net.minecraft.world.item.ItemStack stack,
                                       net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!hasMp5Mount(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer mountRenderer = handguardRendererFor(
                MFI_HK_MOUNT_TPP_RENDERERS,
                animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.mp5.MFIHKMountTppGeoModel(), 15L));
        if (mountRenderer == null) return;

        // Every overlay helper in this class pairs its push with a pop in a finally block, which
        // keeps the WeaponOverlayAnimation stack balanced even when a render throws.
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            mountRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            // The XPS3-2 sits on the mount, so it is drawn under the same overlay animation.
            if (hasMp5Sight(stack)) {
                PlayerGeckoBodyLayer.PlayerBodyRenderer sightRenderer = handguardRendererFor(
                        XPS32_TPP_RENDERERS,
                        animatable.getPlayer(),
                        () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                            new syvilor.client.model.weapon.mp5.XPS32TppGeoModel(), 17L));
                if (sightRenderer != null) {
                    sightRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                }
            }
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /**
     * Reads the M4A1's scope slot. The carry handle and A2 rear sight helpers read a separate
     * sight slot, so an XPS3-2 can be drawn alongside either of them.
     */
    private static boolean hasM4a1Xps32(net.minecraft.world.item.ItemStack stack) {
        return stack.getItem() instanceof syvilor.items.firearm.M4A1Item
                && stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun
                && gun.getInstalledModStack(stack, "scope")
                .getItem() instanceof syvilor.items.weaponmod.EOTechXPS32Item;
    }

    /**
     * Draws the M4A1 XPS3-2 from its own per-player cache, which is separate from the MP5 and rail
     * optic caches.
     */
    private static void renderM4a1Xps32(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick,
                                    net.minecraft.world.item.ItemStack stack,
                                    net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!hasM4a1Xps32(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer sight = handguardRendererFor(
                M4A1_XPS32_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                        new syvilor.client.model.weapon.m4a1.M4A1XPS32TppGeoModel(), 23L));
        if (sight == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            sight.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderM4a1A2RearSight(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                          MultiBufferSource buffer, int packedLight, float partialTick,
                                          net.minecraft.world.item.ItemStack stack,
                                          net.minecraft.resources.ResourceLocation carryAnimation) {
        // Both instanceof tests sit inside the negated condition, so after the early return the
        // gun pattern variable is still in scope for the next statement.
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item
            && stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return;
        // The A2 rear sight and the carry handle both test the same sight slot against different
        // items, so one stack shows at most one of them.
        if (!gun.getInstalledModStack(stack, "sight")
            .is(syvilor.items.ModItems.COLT_A2_REAR_SIGHT.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer sightRenderer = handguardRendererFor(
            COLT_A2_REAR_SIGHT_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.m4a1.ColtA2RearSightTppGeoModel(), 51L));
        if (sightRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            sightRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /**
     * False for anything but an M4A1 whose sight slot holds the AR-15 carry handle.
     */
    private static boolean hasM4a1CarryHandle(net.minecraft.world.item.ItemStack stack) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) return false;
        if (stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun) {
            return gun.getInstalledModStack(stack, "sight")
                .is(syvilor.items.ModItems.AR15_CARRY_HANDLE.get());
        }
        return false;
    }

    private static void renderM4a1CarryHandle(PoseStack poseStack, PlayerStanceAnimatable animatable,
                          MultiBufferSource buffer, int packedLight, float partialTick,
                          net.minecraft.world.item.ItemStack stack,
                          net.minecraft.resources.ResourceLocation carryAnimation) {
        // Draws the carry handle when hasM4a1CarryHandle matches, using the AR carry handle cache.
        if (!hasM4a1CarryHandle(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handleRenderer = handguardRendererFor(
            AR_CARRY_HANDLE_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.m4a1.ARCarryHandleTppGeoModel(), 22L));
        if (handleRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handleRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderM4a1FrontSight(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                         MultiBufferSource buffer, int packedLight, float partialTick,
                                         net.minecraft.world.item.ItemStack stack,
                                         net.minecraft.resources.ResourceLocation carryAnimation) {
        // The front sight and the barrel are looked up through the mod items' fittedStack helpers
        // rather than by slot name, and an empty result means nothing is drawn.
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) return;
        net.minecraft.world.item.ItemStack frontSight = syvilor.items.weaponmod.M4FrontSightItem
                .fittedStack(stack);
        if (frontSight.isEmpty()) return;
        // long16 is true only when the fitted barrel is the Molot 16-inch barrel. An empty barrel
        // stack is not that item, so long16 is false and the default geometry is used. Trace of
        // the choice below: MK12 on the 16-inch barrel uses mk12_16, any other sight on it uses
        // m4_fs_16, and on other barrels MK12 and the standard sight use their default models.
        boolean long16 = syvilor.items.weaponmod.AR15Barrel145Item.fittedStack(stack).getItem()
                instanceof syvilor.items.weaponmod.MolotArms16BarrelItem;

        // MK12 gas blocks and standard front sights each have a model for the Molot 16" barrel.
        PlayerGeckoBodyLayer.PlayerBodyRenderer frontSightRenderer = frontSight.getItem()
            instanceof syvilor.items.weaponmod.MK12GasBlockItem && long16
            ? handguardRendererFor(
                MK12_GAS_BLOCK_16_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.MK12GasBlockTppGeoModel(
                        "geo/weapon/tpp_gun/gas_block/mk12_16.geo.json"), 59L))
                : !(frontSight.getItem() instanceof syvilor.items.weaponmod.MK12GasBlockItem) && long16
                  ? handguardRendererFor(
                M4_FRONT_SIGHT_16_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.M4FrontSightTppGeoModel(
                        "geo/weapon/tpp_gun/gas_block/m4_fs_16.geo.json"), 60L))
                : frontSight.getItem() instanceof syvilor.items.weaponmod.MK12GasBlockItem
                ? handguardRendererFor(
                MK12_GAS_BLOCK_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.MK12GasBlockTppGeoModel(), 48L))
                : handguardRendererFor(
                M4_FRONT_SIGHT_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.M4FrontSightTppGeoModel(), 47L));
        if (frontSightRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            frontSightRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /**
     * The Molot 16-inch barrel gets its own model and cache. Any other fitted barrel is drawn with
     * the AR-15 14.5-inch model.
     */
    private static void renderM4a1Barrel(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                     MultiBufferSource buffer, int packedLight, float partialTick,
                                     net.minecraft.world.item.ItemStack stack,
                                     net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) return;
        net.minecraft.world.item.ItemStack barrel = syvilor.items.weaponmod.AR15Barrel145Item
                .fittedStack(stack);
        if (barrel.isEmpty()) return;

        PlayerGeckoBodyLayer.PlayerBodyRenderer barrelRenderer = barrel.getItem()
                instanceof syvilor.items.weaponmod.MolotArms16BarrelItem
                ? handguardRendererFor(
                MOLOT_16_BARREL_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.MolotArms16BarrelTppGeoModel(), 58L))
                : handguardRendererFor(
                AR15_BARREL_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.AR15Barrel145TppGeoModel(), 49L));
        if (barrelRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            barrelRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /**
     * The stock renderer is looked up first by texture and then by player, so each texture's model
     * is built once per player and reused afterwards.
     */
    private static void renderM4a1SopmodStock(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                          MultiBufferSource buffer, int packedLight, float partialTick,
                                          net.minecraft.world.item.ItemStack stack,
                                          net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) return;
        net.minecraft.world.item.ItemStack stock = syvilor.items.weaponmod
                .LMTSopmodStockItem.fittedStack(stack);
        // The pattern rejects an empty or non-SOPMOD stack and binds sopmod for the texture lookup
        // in one step.
        if (!(stock.getItem() instanceof syvilor.items.weaponmod.LMTSopmodStockItem sopmod)) return;
        String texture = sopmod.getTexture();
        PlayerGeckoBodyLayer.PlayerBodyRenderer stockRenderer = handguardRendererFor(
            SOPMOD_STOCK_TPP_RENDERERS.computeIfAbsent(texture, t -> new java.util.HashMap<>()), animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.LMTSopmodStockTppGeoModel(texture), 53L));
        if (stockRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            stockRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderM4a1PistolGrip(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                         MultiBufferSource buffer, int packedLight, float partialTick,
                                         net.minecraft.world.item.ItemStack stack,
                                         net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) return;
        // Drawn only when ColtA2PistolGripItem reports a fitted stack on an M4A1.
        if (syvilor.items.weaponmod.ColtA2PistolGripItem.fittedStack(stack).isEmpty()) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer gripRenderer = handguardRendererFor(
            A2_PISTOL_GRIP_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.m4a1.ColtA2PistolGripTppGeoModel(), 55L));
        if (gripRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            gripRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderM4a1A2BufferTube(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                           MultiBufferSource buffer, int packedLight, float partialTick,
                                           net.minecraft.world.item.ItemStack stack,
                                           net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) return;
        // Drawn only when ColtA2BufferTubeItem reports a fitted stack on an M4A1.
        if (syvilor.items.weaponmod.ColtA2BufferTubeItem.fittedStack(stack).isEmpty()) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer tubeRenderer = handguardRendererFor(
            A2_BUFFER_TUBE_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.m4a1.ColtA2BufferTubeTppGeoModel(), 62L));
        if (tubeRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            tubeRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderM4a1AdarStock(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick,
                                    net.minecraft.world.item.ItemStack stack,
                                    net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) return;
        // Drawn only when ADARWoodenStockItem reports a fitted stack on an M4A1.
        if (syvilor.items.weaponmod.ADARWoodenStockItem.fittedStack(stack).isEmpty()) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer stockRenderer = handguardRendererFor(
            ADAR_STOCK_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.m4a1.ADARWoodenStockTppGeoModel(), 56L));
        if (stockRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            stockRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderM4a1Stock(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick,
                                    net.minecraft.world.item.ItemStack stack,
                                    net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) return;
        // Drawn only when M4SSStockItem reports a fitted stack on an M4A1.
        if (syvilor.items.weaponmod.M4SSStockItem.fittedStack(stack).isEmpty()) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer stockRenderer = handguardRendererFor(
            M4SS_STOCK_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.m4a1.M4SSStockTppGeoModel(), 52L));
        if (stockRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            stockRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /**
     * Unlike the other M4A1 helpers, this one has no M4A1Item check;
     * Rotor43SuppressorItem.isFitted alone decides. The held AKM, AK-74M and AK-102 branches call
     * it as well.
     */
    private static void renderM4a1Rotor43(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                      MultiBufferSource buffer, int packedLight, float partialTick,
                                      net.minecraft.world.item.ItemStack stack,
                                      net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!syvilor.items.weaponmod.Rotor43SuppressorItem.isFitted(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer canRenderer = handguardRendererFor(
            ROTOR43_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> {
                // The model is recorded under this player's UUID while the renderer is built, so
                // the code below can reach it for setHost.
                syvilor.client.model.weapon.m4a1.Rotor43SuppressorTppGeoModel model =
                        new syvilor.client.model.weapon.m4a1.Rotor43SuppressorTppGeoModel();
                ROTOR43_TPP_MODELS.put(animatable.getPlayer().getUUID(), model);
                return new PlayerGeckoBodyLayer.PlayerBodyRenderer(model, 54L);
            });
        if (canRenderer == null) return;

        // One per-player renderer serves every slot, so the model is given this slot's stack
        // before each draw rather than keeping one from an earlier call.
        syvilor.client.model.weapon.m4a1.Rotor43SuppressorTppGeoModel canModel =
                ROTOR43_TPP_MODELS.get(animatable.getPlayer().getUUID());
        if (canModel != null) {
            canModel.setHost(stack);
        }

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            canRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderM4a1FlashHider(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                         MultiBufferSource buffer, int packedLight, float partialTick,
                                         net.minecraft.world.item.ItemStack stack,
                                         net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) return;
        // Drawn only when USGIA2FlashHiderItem reports a fitted stack on an M4A1.
        if (syvilor.items.weaponmod.USGIA2FlashHiderItem.fittedStack(stack).isEmpty()) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer hiderRenderer = handguardRendererFor(
            USGI_A2_FLASH_HIDER_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.m4a1.USGIA2FlashHiderTppGeoModel(), 50L));
        if (hiderRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            hiderRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /**
     * Returns the M4A1's installed handguard only when it is one this layer can draw: the M4
     * carbine, KAC RIS or ADAR wooden handguard, or any DD RIS II item. Any other handguard, or a
     * stack that is not an M4A1, gives EMPTY.
     */
    private static net.minecraft.world.item.ItemStack m4a1Handguard(net.minecraft.world.item.ItemStack stack) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.M4A1Item)) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        net.minecraft.world.item.ItemStack handguard = syvilor.items.firearm.FirearmItem
                .installedHandguard(stack);
        return handguard.is(syvilor.items.ModItems.M4_CARBINE_HANDGUARD.get())
            || handguard.is(syvilor.items.ModItems.KAC_RIS_HANDGUARD.get())
            || handguard.is(syvilor.items.ModItems.ADAR_WOODEN_HANDGUARD.get())
            || handguard.getItem() instanceof syvilor.items.weaponmod.DDRisIIHandguardItem
                ? handguard : net.minecraft.world.item.ItemStack.EMPTY;
    }

    private static void renderM4a1Handguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                        MultiBufferSource buffer, int packedLight, float partialTick,
                                        net.minecraft.world.item.ItemStack stack,
                                        net.minecraft.resources.ResourceLocation carryAnimation) {
        net.minecraft.world.item.ItemStack handguard = m4a1Handguard(stack);
        if (handguard.isEmpty()) return;
        boolean ris = handguard.is(syvilor.items.ModItems.KAC_RIS_HANDGUARD.get());
        boolean adar = handguard.is(syvilor.items.ModItems.ADAR_WOODEN_HANDGUARD.get());
        // A non-null risTexture marks a DD RIS II handguard. It is tested first in the chain,
        // ahead of the ADAR and KAC checks.
        String risTexture = handguard.getItem()
                instanceof syvilor.items.weaponmod.DDRisIIHandguardItem risII
                ? risII.getTexture() : null;
        // The rail handguards (RIS II and KAC RIS) use ForegripBodyRenderer, so a fitted KAC
        // vertical grip shows on their foregrip bones. The ADAR and M4 carbine handguards use the
        // plain renderer.
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = risTexture != null
            ? handguardRendererFor(
                RIS_II_HANDGUARD_TPP_RENDERERS.computeIfAbsent(risTexture, t -> new java.util.HashMap<>()),
                animatable.getPlayer(), () -> new ForegripBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.DDRisIIHandguardTppGeoModel(risTexture), 61L))
            : adar
            ? handguardRendererFor(
                ADAR_HANDGUARD_TPP_RENDERERS,
                animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.ADARWoodenHandguardTppGeoModel(), 57L))
            : ris
            ? handguardRendererFor(
                KAC_RIS_HANDGUARD_TPP_RENDERERS,
                animatable.getPlayer(),
                () -> new ForegripBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.KACRISHandguardTppGeoModel(), 25L))
            : handguardRendererFor(
                M4_CARBINE_HANDGUARD_TPP_RENDERERS,
                animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.m4a1.M4CarbineHandguardTppGeoModel(), 24L));
        if (handguardRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /**
     * Decides whether the slot stack becomes currentAk74Stack. Besides the AK-74 and AK-74M items
     * it accepts every M4A1Item, the AKS-74U, Saiga-9, Vityaz and Saiga-12K, and the AKM-pattern
     * rifles, so all of these act as hosts for the bone overrides.
     */
    private static boolean isAk74Family(net.minecraft.world.item.ItemStack stack) {
        return stack.is(syvilor.items.ModItems.AK74.get())
            || stack.getItem() instanceof syvilor.items.firearm.AK74MItem
                || stack.is(syvilor.items.ModItems.AKS_74U.get())
                || stack.getItem() instanceof syvilor.items.firearm.M4A1Item
                || stack.is(syvilor.items.ModItems.SAIGA9.get())
                || stack.is(syvilor.items.ModItems.VITYAZ.get())
                || stack.is(syvilor.items.ModItems.SAIGA12K.get())
                || isAkmPattern(stack);
    }

    /**
     * AKM, AKMS, VPO-136 and VPO-209, matched by exact item. It selects the AKM-pattern rules for
     * the 6l23, mag2 and bone187 bones and the 6L23 texture.
     */
    private static boolean isAkmPattern(net.minecraft.world.item.ItemStack stack) {
        return stack.is(syvilor.items.ModItems.AKM.get())
                || stack.is(syvilor.items.ModItems.AKMS.get())
                || stack.is(syvilor.items.ModItems.VPO_136.get())
                || stack.is(syvilor.items.ModItems.VPO_209.get());
    }

    /**
     * Returns the AKS-74U's installed handguard item only when it is the wooden or the B-11 one;
     * any other stack or handguard gives null.
     */
    private static net.minecraft.world.item.Item installedAks74uHandguard(
            net.minecraft.world.item.ItemStack stack) {
        if (!stack.is(syvilor.items.ModItems.AKS_74U.get())) return null;
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return null;
        net.minecraft.world.item.ItemStack handguard = syvilor.items.firearm.FirearmItem
                .installedHandguard(stack);
        return handguard.is(syvilor.items.ModItems.AKS74U_WOODEN_HANDGUARD.get())
            || handguard.is(syvilor.items.ModItems.AKS74U_B11_HANDGUARD.get())
                ? handguard.getItem() : null;
    }

    private static boolean hasAks74uCustomHandguard(net.minecraft.world.item.ItemStack stack) {
        // Ak74MagazineBodyRenderer uses this to drop the aks74ugtu bone whenever one of those two
        // handguards is drawn as an overlay.
        return installedAks74uHandguard(stack) != null;
    }

    private static void renderAkmGasTube(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                     MultiBufferSource buffer, int packedLight, float partialTick,
                                     net.minecraft.world.item.ItemStack stack,
                                     net.minecraft.resources.ResourceLocation carryAnimation) {
        // In the shown code this helper is called only from renderAkmDustCover.
        // AKMGasTubeItem.wearsTubeModel decides from the stack alone.
        if (!syvilor.items.weaponmod.AKMGasTubeItem.wearsTubeModel(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer tubeRenderer = handguardRendererFor(
            AKM_GAS_TUBE_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.akm.AKMGasTubeTppGeoModel(), 35L));
        if (tubeRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            tubeRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderAkmRearSight(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                       MultiBufferSource buffer, int packedLight, float partialTick,
                                       net.minecraft.world.item.ItemStack stack,
                                       net.minecraft.resources.ResourceLocation carryAnimation) {
        // AKMRearSightItem.isFitted decides. The helper is not limited to AKM stacks, so the held
        // AK-74, AK-74M and AK-102 branches can draw this sight too.
        if (!syvilor.items.weaponmod.AKMRearSightItem.isFitted(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer sightRenderer = handguardRendererFor(
            AKM_REAR_SIGHT_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.akm.AKMRearSightTppGeoModel(), 41L));
        if (sightRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            sightRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderAkmMuzzleBrake(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                         MultiBufferSource buffer, int packedLight, float partialTick,
                                         net.minecraft.world.item.ItemStack stack,
                                         net.minecraft.resources.ResourceLocation carryAnimation) {
        // AKMMuzzleBrakeItem.isFitted decides. The held AKM branch and the carry branch are the
        // only callers.
        if (!syvilor.items.weaponmod.AKMMuzzleBrakeItem.isFitted(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer brakeRenderer = handguardRendererFor(
            AKM_MUZZLE_BRAKE_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.akm.AKMMuzzleBrakeTppGeoModel(), 46L));
        if (brakeRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            brakeRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderAk74MuzzleBrake(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                          MultiBufferSource buffer, int packedLight, float partialTick,
                                          net.minecraft.world.item.ItemStack stack,
                                          net.minecraft.resources.ResourceLocation carryAnimation) {
        // Same host pattern as the Rotor-43 and PBS-1 helpers. The brake model receives setHost
        // with this stack before every draw.
        if (!syvilor.items.weaponmod.AK74MuzzleBrakeItem.wearsBrakeModel(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer brakeRenderer = handguardRendererFor(
            AK74_MUZZLE_BRAKE_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> {
                syvilor.client.model.weapon.ak74.AK74MuzzleBrakeTppGeoModel brakeModel =
                        new syvilor.client.model.weapon.ak74.AK74MuzzleBrakeTppGeoModel();
                AK74_MUZZLE_BRAKE_TPP_MODELS.put(animatable.getPlayer().getUUID(), brakeModel);
                return new PlayerGeckoBodyLayer.PlayerBodyRenderer(brakeModel, 47L);
            });
        if (brakeRenderer == null) return;
        syvilor.client.model.weapon.ak74.AK74MuzzleBrakeTppGeoModel model =
                AK74_MUZZLE_BRAKE_TPP_MODELS.get(animatable.getPlayer().getUUID());
        if (model != null) model.setHost(stack);

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            brakeRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderAks74uMuzzleBrake(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                            MultiBufferSource buffer, int packedLight, float partialTick,
                                            net.minecraft.world.item.ItemStack stack,
                                            net.minecraft.resources.ResourceLocation carryAnimation) {
        // The model is recorded at creation and receives setHost each frame, because the
        // per-player renderer is shared between slots.
        if (!syvilor.items.weaponmod.AKS74UMuzzleBrakeItem.wearsBrakeModel(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer brakeRenderer = handguardRendererFor(
            AKS74U_MUZZLE_BRAKE_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> {
                syvilor.client.model.weapon.ak74.AKS74UMuzzleBrakeTppGeoModel brakeModel =
                        new syvilor.client.model.weapon.ak74.AKS74UMuzzleBrakeTppGeoModel();
                AKS74U_MUZZLE_BRAKE_TPP_MODELS.put(animatable.getPlayer().getUUID(), brakeModel);
                return new PlayerGeckoBodyLayer.PlayerBodyRenderer(brakeModel, 48L);
            });
        if (brakeRenderer == null) return;
        syvilor.client.model.weapon.ak74.AKS74UMuzzleBrakeTppGeoModel model =
                AKS74U_MUZZLE_BRAKE_TPP_MODELS.get(animatable.getPlayer().getUUID());
        if (model != null) model.setHost(stack);

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            brakeRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderPbs1Suppressor(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                         MultiBufferSource buffer, int packedLight, float partialTick,
                                         net.minecraft.world.item.ItemStack stack,
                                         net.minecraft.resources.ResourceLocation carryAnimation) {
        // PBS1SuppressorItem.isFitted decides. The stored model gets this slot's stack through
        // setHost before the draw.
        if (!syvilor.items.weaponmod.PBS1SuppressorItem.isFitted(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer canRenderer = handguardRendererFor(
            PBS1_SUPPRESSOR_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> {
                syvilor.client.model.weapon.akm.PBS1SuppressorTppGeoModel model =
                        new syvilor.client.model.weapon.akm.PBS1SuppressorTppGeoModel();
                PBS1_SUPPRESSOR_TPP_MODELS.put(animatable.getPlayer().getUUID(), model);
                return new PlayerGeckoBodyLayer.PlayerBodyRenderer(model, 49L);
            });
        if (canRenderer == null) return;
        syvilor.client.model.weapon.akm.PBS1SuppressorTppGeoModel canModel =
                PBS1_SUPPRESSOR_TPP_MODELS.get(animatable.getPlayer().getUUID());
        if (canModel != null) canModel.setHost(stack);

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            canRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /**
     * The gas tube is drawn before the empty-cover return, so it appears even on a rifle with no
     * dust cover installed.
     */
    private static void renderAkmDustCover(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                       MultiBufferSource buffer, int packedLight, float partialTick,
                                       net.minecraft.world.item.ItemStack stack,
                                       net.minecraft.resources.ResourceLocation carryAnimation) {
        // The gas tube is drawn together with the dust cover.
        renderAkmGasTube(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        net.minecraft.world.item.ItemStack cover = syvilor.client.renderer.weaponmod.DustCoverOverlay
                .installedOn(stack);
        if (cover.isEmpty()) return;

        PlayerGeckoBodyLayer.PlayerBodyRenderer coverRenderer;
        // The dog-leg rail and the AK-74M cover have their own models; any other installed cover
        // falls to the AKM dust cover model.
        if (cover.is(syvilor.items.ModItems.TWS_DOG_LEG_RAIL.get())) {
            coverRenderer = handguardRendererFor(
                DOG_LEG_RAIL_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.akm.TWSDogLegRailTppGeoModel(), 43L));
        } else if (cover.is(syvilor.items.ModItems.AK74M_DUST_COVER.get())) {
            coverRenderer = handguardRendererFor(
                AK74M_DUST_COVER_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.akm.AK74MDustCoverTppGeoModel(), 42L));
        } else {
            coverRenderer = handguardRendererFor(
                AKM_DUST_COVER_TPP_RENDERERS, animatable.getPlayer(),
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.akm.AKMDustCoverTppGeoModel(), 16L));
        }
        if (coverRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            coverRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            // The optic check reads the rifle stack. The optic is drawn inside the cover's push,
            // so it shares the cover's overlay animation.
            if (!syvilor.items.weaponmod.TWSDogLegRailItem.installedOptic(stack).isEmpty()) {
                PlayerGeckoBodyLayer.PlayerBodyRenderer optic = handguardRendererFor(
                    DOG_LEG_XPS32_TPP_RENDERERS, animatable.getPlayer(),
                    () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                        new syvilor.client.model.weapon.akm.DogLegXPS32TppGeoModel(), 44L));
                if (optic != null) {
                    optic.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                }
            }
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void render6L31Mag(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                  MultiBufferSource buffer, int packedLight, float partialTick,
                                  net.minecraft.world.item.ItemStack stack,
                                  net.minecraft.resources.ResourceLocation carryAnimation) {
        // For AK74Item hosts, ak74MagazineMeshShown names no mesh bone for the 6L31 60-round
        // magazine, so only this overlay and the shared mag bone show that magazine.
        if (!syvilor.client.renderer.weapon.AK74ItemRenderer.has6L31Mag(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer magRenderer = handguardRendererFor(
            AK74_6L31_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.ak74.AK746L31TppGeoModel(), 18L));
        if (magRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            magRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderMolotDrum(PoseStack poseStack, PlayerStanceAnimatable animatable,
                            MultiBufferSource buffer, int packedLight, float partialTick,
                            net.minecraft.world.item.ItemStack stack,
                            net.minecraft.resources.ResourceLocation carryAnimation) {
        // isReplacedMagazineMesh skips ak55, and on AKM-pattern rifles also mag2 and bone187,
        // whenever hasMolotDrum is true, so the drum overlay shows without those built-in meshes.
        if (!syvilor.client.renderer.weapon.AKMItemRenderer.hasMolotDrum(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer drumRenderer = handguardRendererFor(
            MOLOT_DRUM_TPP_RENDERERS,
            animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.akm.MolotDrumTppGeoModel(), 18L));
        if (drumRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            drumRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderMp5Handguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                       MultiBufferSource buffer, int packedLight, float partialTick,
                                       net.minecraft.world.item.ItemStack stack,
                                       net.minecraft.resources.ResourceLocation carryAnimation) {
        net.minecraft.world.item.ItemStack handguard = syvilor.client.renderer.weapon
                .MP5ItemRenderer.installedHandguard(stack);
        // MP5ItemRenderer.installedHandguard supplies the stack; an empty result means nothing is
        // drawn.
        if (handguard.isEmpty()) return;
        boolean hx5 = handguard.is(syvilor.items.ModItems.MP5_HX5_HANDGUARD.get());
        // The HX5 uses ForegripBodyRenderer so that a KAC grip can show; any other installed
        // handguard gets the WT model.
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = hx5
            ? handguardRendererFor(
                MP5_HX5_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
                () -> new ForegripBodyRenderer(
                new syvilor.client.model.weapon.mp5.MP5HX5HandguardTppGeoModel(), 21L))
            : handguardRendererFor(
            MP5_WT_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.mp5.MP5WtHandguardTppGeoModel(), 20L));
        if (handguardRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderX5Drum(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                 MultiBufferSource buffer, int packedLight, float partialTick,
                                 net.minecraft.world.item.ItemStack stack,
                                 net.minecraft.resources.ResourceLocation carryAnimation) {
        // Pairs with isReplacedMagazineMesh, which skips the M9x19MP5 bone when hasX5Drum is true.
        if (!syvilor.client.renderer.weapon.MP5ItemRenderer.hasX5Drum(stack)) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer drumRenderer = handguardRendererFor(
            X5_DRUM_TPP_RENDERERS, animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.mp5.X5DrumTppGeoModel(), 19L));
        if (drumRenderer == null) return;

        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            drumRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /**
     * Runs every AK handguard helper in a fixed order. Each returns early unless its own handguard
     * is installed, so the order only sets draw order when more than one matches.
     */
    private static void renderAkHandguards(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                       MultiBufferSource buffer, int packedLight, float partialTick,
                                       net.minecraft.world.item.ItemStack stack,
                                       net.minecraft.resources.ResourceLocation carryAnimation) {
            renderAks74uHandguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
                renderAk74Handguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
                renderAkmHandguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderVpo136Handguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderAk74mHandguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderCafForegrip(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderMoeHandguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderAk100Handguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderSok12Handguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderMtu002sHandguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderB10mB19Handguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderB30Handguard(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
        renderTroyFullLengthRail(poseStack, animatable, buffer, packedLight, partialTick, stack, carryAnimation);
    }

    private static void renderTroyFullLengthRail(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                         MultiBufferSource buffer, int packedLight, float partialTick,
                                         net.minecraft.world.item.ItemStack stack,
                                         net.minecraft.resources.ResourceLocation carryAnimation) {
        // Draws the Troy full-length rail and then, inside the same push, the Troy XPS3-2 when
        // B10MB19HandguardItem.installedXps32 returns a non-empty stack for this rifle.
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.TROY_FULL_LENGTH_RAIL.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer railRenderer = handguardRendererFor(
            TROY_FULL_LENGTH_RAIL_TPP_RENDERERS, animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.ak74.TroyFullLengthRailTppGeoModel(), 36L));
        if (railRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            railRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            if (!syvilor.items.weaponmod.B10MB19HandguardItem.installedXps32(stack).isEmpty()) {
                PlayerGeckoBodyLayer.PlayerBodyRenderer sight = handguardRendererFor(
                    TROY_XPS32_TPP_RENDERERS, animatable.getPlayer(),
                    () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.ak74.TroyXPS32TppGeoModel(), 37L));
                if (sight != null) sight.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            }
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderB10mB19Handguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                           MultiBufferSource buffer, int packedLight, float partialTick,
                           net.minecraft.world.item.ItemStack stack,
                           net.minecraft.resources.ResourceLocation carryAnimation) {
        // Draws with ForegripBodyRenderer and then, when installedXps32 finds one, the B-19
        // XPS3-2. renderB30Handguard uses the same optic check and the same B19 XPS3-2 cache.
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return;
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.B10M_B19_HANDGUARD.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            B10M_B19_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
                () -> new ForegripBodyRenderer(
                new syvilor.client.model.weapon.ak74.B10MB19HandguardTppGeoModel(), 33L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            if (!syvilor.items.weaponmod.B10MB19HandguardItem.installedXps32(stack).isEmpty()) {
                PlayerGeckoBodyLayer.PlayerBodyRenderer sight = handguardRendererFor(
                    B19_XPS32_TPP_RENDERERS, animatable.getPlayer(),
                    () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.ak74.B19XPS32TppGeoModel(), 34L));
                if (sight != null) sight.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            }
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderB30Handguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                         MultiBufferSource buffer, int packedLight, float partialTick,
                         net.minecraft.world.item.ItemStack stack,
                         net.minecraft.resources.ResourceLocation carryAnimation) {
        // Same structure as the B-10M/B-19 helper, with its own handguard cache and the shared
        // B-19 optic cache.
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return;
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.B30_HANDGUARD.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            B30_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
            () -> new ForegripBodyRenderer(
            new syvilor.client.model.weapon.ak74.B30HandguardTppGeoModel(), 33L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            if (!syvilor.items.weaponmod.B10MB19HandguardItem.installedXps32(stack).isEmpty()) {
                PlayerGeckoBodyLayer.PlayerBodyRenderer sight = handguardRendererFor(
                    B19_XPS32_TPP_RENDERERS, animatable.getPlayer(),
                    () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.ak74.B19XPS32TppGeoModel(), 34L));
                if (sight != null) sight.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            }
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderMtu002sHandguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                           MultiBufferSource buffer, int packedLight, float partialTick,
                           net.minecraft.world.item.ItemStack stack,
                           net.minecraft.resources.ResourceLocation carryAnimation) {
        // Uses MTU002SHandguardItem's own XPS3-2 check and a separate optic cache.
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem)) return;
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
            .is(syvilor.items.ModItems.MTU002S_HANDGUARD.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            MTU002S_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
            () -> new ForegripBodyRenderer(
            new syvilor.client.model.weapon.ak74.MTU002SHandguardTppGeoModel(), 35L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            if (!syvilor.items.weaponmod.MTU002SHandguardItem.installedXps32(stack).isEmpty()) {
                PlayerGeckoBodyLayer.PlayerBodyRenderer sight = handguardRendererFor(
                    MTU002S_XPS32_TPP_RENDERERS, animatable.getPlayer(),
                    () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                    new syvilor.client.model.weapon.ak74.MTU002SXps32TppGeoModel(), 36L));
                if (sight != null) sight.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            }
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderSok12Handguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                             MultiBufferSource buffer, int packedLight, float partialTick,
                             net.minecraft.world.item.ItemStack stack,
                             net.minecraft.resources.ResourceLocation carryAnimation) {
        // SOK-12 polymer handguard, drawn with ForegripBodyRenderer and with no optic step.
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem)) return;
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.SOK_12_POLYMER_HANDGUARD.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            SOK12_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
            () -> new ForegripBodyRenderer(
            new syvilor.client.model.weapon.ak74.SOK12HandguardTppGeoModel(), 33L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderAk100Handguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                             MultiBufferSource buffer, int packedLight, float partialTick,
                             net.minecraft.world.item.ItemStack stack,
                             net.minecraft.resources.ResourceLocation carryAnimation) {
        // AK-100 handguard, drawn with ForegripBodyRenderer and with no optic step.
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return;
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.AK100_HANDGUARD.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            AK100_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
                () -> new ForegripBodyRenderer(
                new syvilor.client.model.weapon.ak74.AK100HandguardTppGeoModel(), 32L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderMoeHandguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                             MultiBufferSource buffer, int packedLight, float partialTick,
                             net.minecraft.world.item.ItemStack stack,
                             net.minecraft.resources.ResourceLocation carryAnimation) {
        // The MOE handguard is detected through MOEAKMHandguardOverlays.installedOn rather than
        // installedHandguard, and there is no FirearmItem check.
        if (syvilor.client.model.weapon.ak74.MOEAKMHandguardOverlays.installedOn(stack).isEmpty()) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            MOE_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
            new syvilor.client.model.weapon.ak74.MOEAKMHandguardTppGeoModel(), 31L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderCafForegrip(PoseStack poseStack, PlayerStanceAnimatable animatable,
                             MultiBufferSource buffer, int packedLight, float partialTick,
                             net.minecraft.world.item.ItemStack stack,
                             net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return;
        // The CAF wooden foregrip is read from the handguard slot and drawn with the plain
        // renderer.
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.CAF_WOODEN_FOREGRIP.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            CAF_FOREGRIP_TPP_RENDERERS, animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
            new syvilor.client.model.weapon.ak74.CAFWoodenForegripTppGeoModel(), 30L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderAk74mHandguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                             MultiBufferSource buffer, int packedLight, float partialTick,
                             net.minecraft.world.item.ItemStack stack,
                             net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return;
        // The AK-74M polymer handguard, the VPO-136, AKM wooden and AK-74 wooden handguards below
        // all follow the same steps: a FirearmItem check, an exact item match on
        // installedHandguard, then a plain renderer.
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.AK74M_POLYMER_HANDGUARD.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            AK74M_POLYMER_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
            new syvilor.client.model.weapon.ak74.AK74MPolymerHandguardTppGeoModel(), 29L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderVpo136Handguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                             MultiBufferSource buffer, int packedLight, float partialTick,
                             net.minecraft.world.item.ItemStack stack,
                             net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return;
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.VPO136_HANDGUARD.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            VPO136_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
            new syvilor.client.model.weapon.akm.VPO136HandguardTppGeoModel(), 28L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderAkmHandguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                             MultiBufferSource buffer, int packedLight, float partialTick,
                             net.minecraft.world.item.ItemStack stack,
                             net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return;
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.AKM_WOODEN_HANDGUARD.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            AKM_WOOD_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
            new syvilor.client.model.weapon.akm.AKMWoodenHandguardTppGeoModel(), 27L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderAk74Handguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                             MultiBufferSource buffer, int packedLight, float partialTick,
                             net.minecraft.world.item.ItemStack stack,
                             net.minecraft.resources.ResourceLocation carryAnimation) {
        if (!(stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return;
        if (!syvilor.items.firearm.FirearmItem.installedHandguard(stack)
                .is(syvilor.items.ModItems.AK74_WOODEN_HANDGUARD.get())) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer = handguardRendererFor(
            AK74_WOOD_HANDGUARD_TPP_RENDERERS, animatable.getPlayer(),
            () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
            new syvilor.client.model.weapon.ak74.AK74WoodenHandguardTppGeoModel(), 26L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    private static void renderAks74uHandguard(PoseStack poseStack, PlayerStanceAnimatable animatable,
                             MultiBufferSource buffer, int packedLight, float partialTick,
                             net.minecraft.world.item.ItemStack stack,
                             net.minecraft.resources.ResourceLocation carryAnimation) {
        net.minecraft.world.item.Item handguard = installedAks74uHandguard(stack);
        if (handguard == null) return;
        AbstractClientPlayer player = animatable.getPlayer();
        // The B-11 gets ForegripBodyRenderer. The only other value installedAks74uHandguard
        // returns is the wooden handguard, so the else arm always draws the wooden model.
        PlayerGeckoBodyLayer.PlayerBodyRenderer handguardRenderer =
            handguard == syvilor.items.ModItems.AKS74U_B11_HANDGUARD.get()
            ? handguardRendererFor(
                AKS74U_B11_HANDGUARD_TPP_RENDERERS, player,
                () -> new ForegripBodyRenderer(
                new syvilor.client.model.weapon.ak74.AKS74UB11HandguardTppGeoModel(), 14L))
            : handguardRendererFor(
                AKS74U_HANDGUARD_TPP_RENDERERS, player,
                () -> new PlayerGeckoBodyLayer.PlayerBodyRenderer(
                new syvilor.client.model.weapon.ak74.AKS74UWoodenHandguardTppGeoModel(), 13L));
        if (handguardRenderer == null) return;
        syvilor.client.model.weapon.WeaponOverlayAnimation.push(carryAnimation);
        try {
            handguardRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } finally {
            syvilor.client.model.weapon.WeaponOverlayAnimation.pop();
        }
    }

    /** Handguard renderer that draws KAC foregrip bones with their own texture, hidden unless a grip is fitted. */
    private static class ForegripBodyRenderer extends PlayerGeckoBodyLayer.PlayerBodyRenderer {
        ForegripBodyRenderer(GeoModel<PlayerStanceAnimatable> model, long instanceIdOffset) {
            super(model, instanceIdOffset);
        }

        /**
         * For bones that KACForegripTexture recognizes, this switches to the grip's render type
         * and buffer and hides the bone unless a KAC vertical foregrip is fitted to the host.
         * Every other bone passes through unchanged. The hidden flag is set again before every
         * draw, so it follows whichever host is current.
         */
        @Override
        public void renderRecursively(PoseStack poseStack, PlayerStanceAnimatable animatable, GeoBone bone,
                                      RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                      boolean isReRender, float partialTick, int packedLight,
                                      int packedOverlay, int colour) {
            RenderType grip = syvilor.client.renderer.weaponmod.KACForegripTexture.typeFor(bone);
            if (grip != null) {
                // The MP5 stack is the host when set, otherwise the AK-family stack.
                net.minecraft.world.item.ItemStack host = currentMp5Stack.isEmpty()
                        ? currentAk74Stack : currentMp5Stack;
                // Outside renderSlot both statics are EMPTY, so isFittedTo is given an empty
                // stack.
                bone.setHidden(!syvilor.items.weaponmod.KACVerticalForegripItem.isFittedTo(host));
                renderType = grip;
                buffer = bufferSource.getBuffer(grip);
            }
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, colour);
        }
    }

    /**
     * Body renderer that shows only the magazine mesh matching the loaded magazine (with its texture),
     * and skips meshes replaced by installed handguards, drums and gas tubes.
     */
    private static class Ak74MagazineBodyRenderer extends PlayerGeckoBodyLayer.PlayerBodyRenderer {
        Ak74MagazineBodyRenderer(GeoModel<PlayerStanceAnimatable> model, long instanceIdOffset) {
            super(model, instanceIdOffset);
        }

        /**
         * Order matters. The AKS-74U gas tube bone is dropped first and magazine bones are
         * unhidden. Replaced meshes and stock gas tube bones then return without drawing
         * themselves or their children. Only the bones that remain can get a magazine texture.
         */
        @Override
        public void renderRecursively(PoseStack poseStack, PlayerStanceAnimatable animatable, GeoBone bone,
                                      RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                      boolean isReRender, float partialTick, int packedLight,
                                      int packedOverlay, int colour) {
            if ("aks74ugtu".equals(bone.getName()) && hasAks74uCustomHandguard(currentAk74Stack)) {
                return;
            }
            if (isAk74MagazineBone(bone.getName())) {
                // Unhiding here means the isReplacedMagazineMesh return below decides visibility,
                // rather than a hidden flag set on the bone elsewhere.
                bone.setHidden(false);
            }
            if (isReplacedMagazineMesh(bone)) {
                return;
            }
            // Stock gas tube bones are never drawn here.
            if (syvilor.client.renderer.weaponmod.GasTubeOverlay.isStockGasTubeBone(bone.getName())) {
                return;
            }
            net.minecraft.resources.ResourceLocation magTexture = magazineBoneTexture(bone);
            if (magTexture != null) {
                // The bone is drawn with a cutout, no-cull render type bound to the magazine
                // texture, taken from the same buffer source.
                renderType = net.minecraft.client.renderer.RenderType.entityCutoutNoCull(magTexture);
                buffer = bufferSource.getBuffer(renderType);
            }
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, colour);
        }

        /**
         * Repeats the aks74ugtu and replaced-mesh checks for the cube pass. The gas tube and
         * texture logic exists only in renderRecursively.
         */
        @Override
        public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                                      int packedLight, int packedOverlay, int colour) {
            if ("aks74ugtu".equals(bone.getName()) && hasAks74uCustomHandguard(currentAk74Stack)) {
                return;
            }
            if (isReplacedMagazineMesh(bone)) {
                return;
            }
            super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        }
    }

    /**
     * True for bones whose mesh is replaced by an overlay or by another magazine mesh. The checks
     * run in order and the first matching name decides, so an AK-74 magazine bone is settled by
     * ak74MagazineMeshShown before the AKM-pattern rules for 6l23 and ak55 are reached.
     */
    private static boolean isReplacedMagazineMesh(GeoBone bone) {
        String bn = bone.getName();
        // MP5WT is skipped for any MP5 host.
        if ("MP5WT".equals(bn) && !currentMp5Stack.isEmpty()) {
            return true;
        }
        // The cast relies on the AK74Item host also being a FirearmItem.
        if (isAk74MagazineBone(bn)) {
            return !ak74MagazineMeshShown(
                    (syvilor.items.firearm.FirearmItem) currentAk74Stack.getItem(), bn);
        }
        // Example: an AKM with an AK-103 magazine loaded keeps 6l23; with any other magazine, or
        // none, the bone is skipped.
        if ("6l23".equals(bn) && isAkmPattern(currentAk74Stack)) {
            return !showsAk103Magazine(currentAk74Stack);
        }
        // On any non-empty host, ak55 is skipped when a Molot drum is fitted or an AK-103 magazine
        // is loaded.
        if ("ak55".equals(bn) && !currentAk74Stack.isEmpty()) {
            return syvilor.client.renderer.weapon.AKMItemRenderer.hasMolotDrum(currentAk74Stack)
                    || showsAk103Magazine(currentAk74Stack);
        }
        // On AKM-pattern rifles, mag2 and bone187 are skipped only while a Molot drum is fitted.
        if (("mag2".equals(bn) || "bone187".equals(bn))
                && isAkmPattern(currentAk74Stack)) {
            return syvilor.client.renderer.weapon.AKMItemRenderer.hasMolotDrum(currentAk74Stack);
        }
        // On an MP5 host, M9x19MP5 is skipped only while the X5 drum is fitted.
        if ("M9x19MP5".equals(bn) && !currentMp5Stack.isEmpty()) {
            return syvilor.client.renderer.weapon.MP5ItemRenderer.hasX5Drum(currentMp5Stack);
        }
        return false;
    }

    /** True when an AK-103 magazine is loaded in the stack. */
    private static boolean showsAk103Magazine(net.minecraft.world.item.ItemStack stack) {
        // False for a stack that is not a firearm and when no magazine is loaded, before the
        // loaded item is compared.
        return stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun
                && gun.hasMagazineLoaded(stack)
                && gun.getLoadedMagazineItem(stack) == syvilor.items.ModItems.AK103_MAG_30.get();
    }

    private static boolean sharesAk102Body(net.minecraft.world.item.ItemStack stack) {
        // These are class tests, so subclasses count too. The result chooses between ak103 and
        // 6l23 as the fallback magazine mesh.
        return stack.getItem() instanceof syvilor.items.firearm.AK102Item
                || stack.getItem() instanceof syvilor.items.firearm.AK104Item
                || stack.getItem() instanceof syvilor.items.firearm.AK105Item;
    }

    private static boolean isAk74MagazineBone(String bn) {
        // Only AK74Item hosts that are not M4A1Item have magazine bones. The M4A1 test runs after
        // the AK-74 one, so an M4A1 stack that passes the first test is still rejected.
        if (!(currentAk74Stack.getItem() instanceof syvilor.items.firearm.AK74Item)) {
            return false;
        }
        if (currentAk74Stack.getItem() instanceof syvilor.items.firearm.M4A1Item) {
            return false;
        }
        return "mag".equals(bn)
                || "6l20".equals(bn)
                || "6l23".equals(bn)
                || "ak55".equals(bn)
                || "ak103".equals(bn);
    }

    /** Only the mesh bone of the loaded magazine type shows. */
    private static boolean ak74MagazineMeshShown(
            syvilor.items.firearm.FirearmItem gun, String bone) {
        // With no magazine loaded, every magazine bone is skipped, including the shared mag bone.
        if (!gun.hasMagazineLoaded(currentAk74Stack)) {
            return false;
        }
        // The shared "mag" bone stays visible whenever a magazine is loaded.
        if ("mag".equals(bone)) {
            return true;
        }
        net.minecraft.world.item.Item loaded = gun.getLoadedMagazineItem(currentAk74Stack);
        boolean shortBody = sharesAk102Body(currentAk74Stack);
        // Example: AK-74 30-round gives 6l20 and AKM 30-round gives ak55. The 6L31 60 and Molot 75
        // give null; bone.equals(null) is false, so every named bone is skipped and only mag
        // remains. Any other magazine gives ak103 on an AK-102/104/105 and 6l23 otherwise.
        String shown = loaded == syvilor.items.ModItems.AK74_MAG_30.get() ? "6l20"
                : loaded == syvilor.items.ModItems.AKM_MAG_30.get() ? "ak55"
                : loaded == syvilor.items.ModItems.AK74_6L31_MAG_60.get() ? null
                : loaded == syvilor.items.ModItems.MOLOT_MAG_75.get() ? null
                : shortBody ? "ak103" : "6l23";
        return bone.equals(shown);
    }

    /**
     * Returns a texture override for a magazine bone, or null to keep the model's own texture. An
     * empty host and the AKS-74U return null before any bone test.
     */
    private static net.minecraft.resources.ResourceLocation magazineBoneTexture(GeoBone bone) {
        if (currentAk74Stack.isEmpty()) {
            return null;
        }
        if (currentAk74Stack.is(syvilor.items.ModItems.AKS_74U.get())) {
            return null;
        }
        // An AK-74M's ak55 bone gets the AKM texture whatever magazine is loaded.
        if ("ak55".equals(bone.getName())
                && currentAk74Stack.getItem() instanceof syvilor.items.firearm.AK74MItem) {
            return AKM_MAG_TEXTURE;
        }
        // On AKM-pattern rifles, 6l23 takes the 6L23 texture without looking at the loaded
        // magazine. Other hosts reach the magazine-dependent checks below.
        if ("6l23".equals(bone.getName()) && isAkmPattern(currentAk74Stack)) {
            return AK_6L23_TEXTURE;
        }
        if (!(currentAk74Stack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) {
            return null;
        }
        // Example: an AK-74 with AK74_MAG_30 loaded gives its 6l20 bone the 6L20 texture. A 6l23
        // bone on a non-AKM host gets the 6L23 texture only with AK74_6L23_MAG_30 loaded.
        if ("6l20".equals(bone.getName())
                && gun.getLoadedMagazineItem(currentAk74Stack)
                == syvilor.items.ModItems.AK74_MAG_30.get()) {
            return AK_6L20_TEXTURE;
        }
        if ("6l23".equals(bone.getName())
                && gun.getLoadedMagazineItem(currentAk74Stack)
                == syvilor.items.ModItems.AK74_6L23_MAG_30.get()) {
            return AK_6L23_TEXTURE;
        }
        return null;
    }

    /**
     * First-person entry point. It reads the local character through getCharacter and the player
     * from the animatable, refreshes both slot animatables through getOrCreate, and hands each
     * slot to renderFppSlot. It returns before touching the maps when either the character or the
     * player is missing.
     */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick) {
        CharacterData data = ClientPlayerData.getCharacter();
        if (data == null) return;

        AbstractClientPlayer player = animatable.getPlayer();
        if (player == null) return;

        EquipmentSlotType activeSlot = data.getActiveWeaponSlot();
        PlayerStanceAnimatable slingAnim = getOrCreate(SLING_ANIMATABLES, player);
        PlayerStanceAnimatable backAnim = getOrCreate(BACK_ANIMATABLES, player);
        renderFppSlot(poseStack, slingAnim, buffer, packedLight, partialTick, EquipmentSlotType.ON_SLING,
                SLING_MODEL, SLING_RENDERER, activeSlot);
        renderFppSlot(poseStack, backAnim, buffer, packedLight, partialTick, EquipmentSlotType.ON_BACK,
                BACK_MODEL, BACK_RENDERER, activeSlot);
    }

    // Carried weapons draw nothing in first person.
    private static void renderFppSlot(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                      MultiBufferSource buffer, int packedLight, float partialTick,
                                      EquipmentSlotType slot, WeaponCarryGeoModel model,
                                      PlayerGeckoBodyLayer.PlayerBodyRenderer renderer,
                                      EquipmentSlotType activeSlot) {}
}
