/*
 * Registers the mod's client side with NeoForge: menu screens, key mappings, entity and
 * block-entity renderers, and extra layers on both player renderers. The nested GameBusEvents
 * class receives the game-bus tick and render events and forwards each one to a static handler
 * here. Those handlers set a default GUI scale once per session. In raid dimensions they force
 * first-person view and hide name tags for non-creative players, and they hide the vanilla player
 * model while a player with a resolved character is drawn. onRenderPlayer and onRenderPlayerPost
 * work as a pair on the renderer's shared model: the first hides parts, the second shows them
 * again.
 */
package syvilor.client;

import syvilor.blocks.entity.ModBlockEntities;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.renderer.AirDropEntityRenderer;
import syvilor.client.renderer.AmmoBoxBlockRenderer;
import syvilor.client.renderer.BuriedBarrelBlockRenderer;
import syvilor.client.renderer.C130Renderer;
import syvilor.client.renderer.CorpseRenderer;
import syvilor.client.renderer.FilingCabinetBlockRenderer;
import syvilor.client.renderer.GroundCacheBlockRenderer;
import syvilor.client.renderer.GroundLootRenderer;
import syvilor.client.renderer.JacketBlockRenderer;
import syvilor.client.renderer.KillaRenderer;
import syvilor.client.renderer.MedBagBlockRenderer;
import syvilor.client.renderer.MedCaseBlockRenderer;
import syvilor.client.renderer.PcBlockRenderer;
import syvilor.client.renderer.SafeBlockRenderer;
import syvilor.client.renderer.ScavBodyBlockRenderer;
import syvilor.client.renderer.ScavRenderer;
import syvilor.client.renderer.SceneryBlockRenderer;
import syvilor.client.renderer.SportsBagBlockRenderer;
import syvilor.client.renderer.SupplyCrateBlockRenderer;
import syvilor.client.renderer.ToolBoxBlockRenderer;
import syvilor.client.renderer.WeaponBox4x4BlockRenderer;
import syvilor.client.renderer.WeaponBox5x2BlockRenderer;
import syvilor.client.renderer.WeaponBox5x5BlockRenderer;
import syvilor.client.renderer.WeaponBox6x3BlockRenderer;
import syvilor.client.renderer.WoodenCrateBlockRenderer;
import syvilor.client.renderer.WoodenToolboxBlockRenderer;
import syvilor.client.renderer.layer.ArmorLayer;
import syvilor.client.renderer.layer.BackpackLayer;
import syvilor.client.renderer.layer.BearUniformLayer;
import syvilor.client.renderer.layer.EarpiecesLayer;
import syvilor.client.renderer.layer.EyewearLayer;
import syvilor.client.renderer.layer.FaceCoverLayer;
import syvilor.client.renderer.layer.GrenadeTppLayer;
import syvilor.client.renderer.layer.HeadwearLayer;
import syvilor.client.renderer.layer.HolsterLayer;
import syvilor.client.renderer.layer.PlayerGeckoBodyLayer;
import syvilor.client.renderer.layer.RigLayer;
import syvilor.client.renderer.layer.SlingBackLayer;
import syvilor.client.renderer.layer.UsecUniformLayer;
import syvilor.client.renderer.tool.F1GrenadeEntityRenderer;
import syvilor.client.renderer.tool.M67GrenadeEntityRenderer;
import syvilor.client.renderer.weapon.BulletTracerEntityRenderer;
import syvilor.entity.ModEntities;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.playerinventory.PlayerInventoryScreen;
import syvilor.gui.stash.StashScreen;
import syvilor.gui.trade.TradeScreen;
import syvilor.inventory.ModMenus;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.util.TriState;

@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEvents {

    // ── Menu screen registration ──────────────────────────────────────────────

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.<syvilor.inventory.StashMenu, StashScreen>register(
                ModMenus.STASH_MENU.get(),
                (menu, playerInventory, title) -> new StashScreen(
                        menu, playerInventory, title));
        // The player inventory screen is registered with the StashMenu type argument, so
        // PLAYER_INV_MENU must yield a StashMenu for this registration to type-check.
        event.<syvilor.inventory.StashMenu, PlayerInventoryScreen>register(
                ModMenus.PLAYER_INV_MENU.get(),
                (menu, playerInventory, title) -> new PlayerInventoryScreen(
                        menu, playerInventory, title));
        event.<syvilor.inventory.trade.TradeMenu, TradeScreen>register(
                ModMenus.TRADE_MENU.get(),
                (menu, playerInventory, title) -> new TradeScreen(
                        menu, playerInventory, title));
    }
    // ── Key mapping registration ──────────────────────────────────────────────

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // A mapping appears in the controls screen and receives input only if it is registered
        // through this event. A new key added to ModKeyBindings also needs a line here.
        event.register(ModKeyBindings.EXTRACTION_KEY);
        event.register(ModKeyBindings.PICKUP_KEY);
        event.register(ModKeyBindings.CROUCH_KEY);
        event.register(ModKeyBindings.PRONE_KEY);
        event.register(ModKeyBindings.INVENTORY_KEY);
        event.register(ModKeyBindings.RELOAD_KEY);
        event.register(ModKeyBindings.THROW_GRENADE_KEY);
        event.register(ModKeyBindings.TOGGLE_VISOR_KEY);
    }

    // ── Entity renderer registration ─────────────────────────────────────────

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each factory is called with the renderer context when renderers are built, so every
        // registered entity type gets its own renderer instance.
        event.registerEntityRenderer(ModEntities.GROUND_LOOT.get(), GroundLootRenderer::new);
        event.registerEntityRenderer(ModEntities.F1_GRENADE.get(), F1GrenadeEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.M67_GRENADE.get(), M67GrenadeEntityRenderer::new);
        // Shrapnel reuses the vanilla thrown-item renderer, which draws whatever item the entity
        // supplies rather than a dedicated model.
        event.registerEntityRenderer(ModEntities.F1_SHRAPNEL.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.BULLET_TRACER.get(), BulletTracerEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.SCAV.get(), ScavRenderer::new);
        event.registerEntityRenderer(ModEntities.KILLA.get(), KillaRenderer::new);
        event.registerEntityRenderer(ModEntities.CORPSE.get(), CorpseRenderer::new);
        event.registerEntityRenderer(ModEntities.C130.get(), C130Renderer::new);
        event.registerEntityRenderer(ModEntities.AIR_DROP.get(), AirDropEntityRenderer::new);
        // Shots spawn these; they get the plain renderer, which draws nothing of their own.
        event.registerEntityRenderer(ModEntities.SHELL_CASING.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.BULLET_IMPACT.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.MUZZLE_FLASH_LIGHT.get(), NoopRenderer::new);
        // The block-entity factories ignore the context and construct each renderer with no
        // arguments.
        event.registerBlockEntityRenderer(ModBlockEntities.JACKET_CONTAINER.get(), ctx -> new JacketBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.MEDBAG_CONTAINER.get(),  ctx -> new MedBagBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.BURIED_BARREL_CONTAINER.get(), ctx -> new BuriedBarrelBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.FILING_CABINET_CONTAINER.get(), ctx -> new FilingCabinetBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.GROUND_CACHE_CONTAINER.get(),  ctx -> new GroundCacheBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.PC_CONTAINER.get(),            ctx -> new PcBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.MED_CASE_CONTAINER.get(),      ctx -> new MedCaseBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SUPPLY_CRATE_CONTAINER.get(),  ctx -> new SupplyCrateBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SPORTS_BAG_CONTAINER.get(),        ctx -> new SportsBagBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.TOOL_BOX_CONTAINER.get(),          ctx -> new ToolBoxBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WOODEN_TOOLBOX_CONTAINER.get(),    ctx -> new WoodenToolboxBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WOODEN_CRATE_CONTAINER.get(),      ctx -> new WoodenCrateBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.AMMO_BOX_CONTAINER.get(),          ctx -> new AmmoBoxBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SCENERY.get(),                     ctx -> new SceneryBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SCAV_BODY_CONTAINER.get(),         ctx -> new ScavBodyBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SAFE_CONTAINER.get(),              ctx -> new SafeBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WEAPON_BOX_4X4_CONTAINER.get(),   ctx -> new WeaponBox4x4BlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WEAPON_BOX_6X3_CONTAINER.get(),   ctx -> new WeaponBox6x3BlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WEAPON_BOX_5X5_CONTAINER.get(),   ctx -> new WeaponBox5x5BlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WEAPON_BOX_5X2_CONTAINER.get(),   ctx -> new WeaponBox5x2BlockRenderer());
    }

    // ── PlayerRenderer layers ─────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Casting through Object lets getSkin's result be treated as a PlayerRenderer whatever its
        // declared generic type. This is why the method suppresses unchecked warnings.
        PlayerRenderer wide = (PlayerRenderer) (Object) event.getSkin(PlayerSkin.Model.WIDE);
        PlayerRenderer slim = (PlayerRenderer) (Object) event.getSkin(PlayerSkin.Model.SLIM);
        // A skin model with no renderer returns null and is skipped, so the other model still gets
        // its layers.
        if (wide != null) {
            // Layers render in the order they are added. The body goes first, then the uniforms
            // and gear, ending with eyewear and the thrown-grenade layer. Reordering these lines
            // changes which layer draws over which.
            wide.addLayer(new PlayerGeckoBodyLayer(wide));
            wide.addLayer(new BearUniformLayer(wide));
            wide.addLayer(new UsecUniformLayer(wide));
            wide.addLayer(new BackpackLayer(wide));
            wide.addLayer(new HolsterLayer(wide));
            wide.addLayer(new SlingBackLayer(wide));
            wide.addLayer(new RigLayer(wide));
            wide.addLayer(new EarpiecesLayer(wide));
            wide.addLayer(new HeadwearLayer(wide));
            wide.addLayer(new ArmorLayer(wide));
            wide.addLayer(new FaceCoverLayer(wide));
            wide.addLayer(new EyewearLayer(wide));
            wide.addLayer(new GrenadeTppLayer(wide));
        }
        // The slim renderer gets the same thirteen layers in the same order. Any change to one
        // block must be mirrored in the other, or slim-skinned players will render differently.
        if (slim != null) {
            slim.addLayer(new PlayerGeckoBodyLayer(slim));
            slim.addLayer(new BearUniformLayer(slim));
            slim.addLayer(new UsecUniformLayer(slim));
            slim.addLayer(new BackpackLayer(slim));
            slim.addLayer(new HolsterLayer(slim));
            slim.addLayer(new SlingBackLayer(slim));
            slim.addLayer(new RigLayer(slim));
            slim.addLayer(new EarpiecesLayer(slim));
            slim.addLayer(new HeadwearLayer(slim));
            slim.addLayer(new ArmorLayer(slim));
            slim.addLayer(new FaceCoverLayer(slim));
            slim.addLayer(new EyewearLayer(slim));
            slim.addLayer(new GrenadeTppLayer(slim));
        }
    }

    // ── Client tick: GUI scale default and raid camera ────────────────────────

    private static boolean defaultGuiScaleApplied = false;

    /**
     * Returns 3 when the machine is detected as a MacBook and 2 otherwise, including on every
     * non-Mac system.
     */
    private static int resolveDefaultGuiScale() {
        return isMacBook() ? 3 : 2;
    }

    /**
     * Runs the sysctl hw.model query and reads only its first line. Output containing "MacBook"
     * returns true. No output (null), any other line, or any exception while starting or reading
     * the process returns false.
     */
    private static boolean isMacBook() {
        // The empty default keeps contains() from failing when the os.name property is absent;
        // such a system counts as non-Mac.
        if (!System.getProperty("os.name", "").contains("Mac")) return false;
        try {
            Process process = new ProcessBuilder("sysctl", "-n", "hw.model")
                    .redirectErrorStream(true)
                    .start();
            // The first line is read before waitFor, so the process output is consumed before the
            // thread blocks on exit. Try-with-resources closes the reader on every path.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String model = reader.readLine();
                process.waitFor();
                return model != null && model.contains("MacBook");
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Called every client tick through GameBusEvents.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Once per session, after the loading overlay is gone: replace Vanilla's auto
        // GUI scale with a fixed default suited to the display.
        if (!defaultGuiScaleApplied && mc.getOverlay() == null) {
            // A stored value of 0 means the automatic scale.
            int current = mc.options.guiScale().get();
            int target = resolveDefaultGuiScale();
            // The flag is set before the comparison, so this block runs once per session even when
            // nothing is changed. A scale the player picked by hand is never overwritten later.
            defaultGuiScaleApplied = true;
            // Only the automatic setting is replaced. For example, 0 becomes 2 (or 3 on a
            // MacBook), while a chosen 4 stays 4.
            if (current == 0 /* auto */ && current != target) {
                mc.options.guiScale().set(target);
                mc.resizeDisplay(); // apply the new GUI scale to the live window immediately
            }
        }

        // Enforce first-person view in raids (skip for creative mode players)
        if (mc.player != null && RaidGameplayEvents.isRaidDimension(mc.player.level())) {
            // A missing gameMode is treated like a non-creative mode, so the view is still forced.
            if (mc.gameMode == null || mc.gameMode.getPlayerMode() != GameType.CREATIVE) {
                // Because this runs every tick, switching to a third-person view in a raid is
                // undone on the next tick. The camera is set only when it differs, which avoids
                // rewriting the option every tick.
                if (!mc.options.getCameraType().isFirstPerson()) {
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                }
            }
        }
    }

    // ── Nametag suppression ───────────────────────────────────────────────────

    public static void onRenderNameTag(RenderNameTagEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player or game mode the event is left alone and name tags follow their default
        // behavior.
        if (mc.player == null || mc.gameMode == null) return;
        if (mc.gameMode.getPlayerMode() == GameType.CREATIVE) return;

        if (RaidGameplayEvents.isRaidDimension(mc.player.level())) {
            // Outside a raid dimension the event is not touched, so name tags render as usual.
            event.setCanRender(TriState.FALSE);
        }
    }

    // ── Player body visibility ───────────────────────────────────────────────

    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // Entities that are not client players pass null to resolveFor.
        var character = ClientPlayerData.resolveFor(
                event.getEntity() instanceof AbstractClientPlayer acp ? acp : null);
        // Players without a resolved character keep the full vanilla model.
        if (character == null) return;

        // Hide the vanilla model parts and zero their rotations for players with a character
        PlayerModel<?> model = (PlayerModel<?>) (PlayerModel) event.getRenderer().getModel();
        // All twelve base and overlay parts are hidden, so only the added layers draw this player.
        model.body.visible = false;
        model.leftArm.visible = false;
        model.rightArm.visible = false;
        model.leftLeg.visible = false;
        model.rightLeg.visible = false;
        model.jacket.visible = false;
        model.leftSleeve.visible = false;
        model.rightSleeve.visible = false;
        model.leftPants.visible = false;
        model.rightPants.visible = false;
        model.head.visible = false;
        model.hat.visible = false;

        // Only body, arm and leg rotations are zeroed here. Head and hat rotations are left as the
        // renderer set them.
        model.body.xRot = 0.0F; model.body.yRot = 0.0F; model.body.zRot = 0.0F;
        model.leftArm.xRot = 0.0F; model.leftArm.yRot = 0.0F; model.leftArm.zRot = 0.0F;
        model.rightArm.xRot = 0.0F; model.rightArm.yRot = 0.0F; model.rightArm.zRot = 0.0F;
        model.leftLeg.xRot = 0.0F; model.leftLeg.yRot = 0.0F; model.leftLeg.zRot = 0.0F;
        model.rightLeg.xRot = 0.0F; model.rightLeg.yRot = 0.0F; model.rightLeg.zRot = 0.0F;
    }

    /**
     * Runs for every player, with or without a character, and restores visibility only, not
     * rotations.
     */
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // Always restore visibility after rendering, since the model is shared
        PlayerModel<?> model = (PlayerModel<?>) (PlayerModel) event.getRenderer().getModel();
        // These twelve parts must match the ones hidden in onRenderPlayer. A part hidden there but
        // missing here would stay hidden for every later player drawn with this renderer.
        model.body.visible = true;
        model.leftArm.visible = true;
        model.rightArm.visible = true;
        model.leftLeg.visible = true;
        model.rightLeg.visible = true;
        model.head.visible = true;
        model.hat.visible = true;

        model.jacket.visible = true;
        model.leftSleeve.visible = true;
        model.rightSleeve.visible = true;
        model.leftPants.visible = true;
        model.rightPants.visible = true;
    }

    /**
     * Game-bus handlers, client only. Each one hands the event to the matching method above.
     */
    @EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static class GameBusEvents {

        /**
         * These are registered on the game bus because client tick and player render events are
         * posted there, not on the mod bus the outer class listens to.
         */
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            ClientEvents.onClientTick(event);
        }

        @SubscribeEvent
        public static void onRenderNameTag(RenderNameTagEvent event) {
            ClientEvents.onRenderNameTag(event);
        }

        @SubscribeEvent
        public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
            ClientEvents.onRenderPlayer(event);
        }

        @SubscribeEvent
        public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
            ClientEvents.onRenderPlayerPost(event);
        }
    }
}
