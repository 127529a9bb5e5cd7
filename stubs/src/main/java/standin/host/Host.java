// Stand-in for NeoForge: the mod loader and the game loop (NeoForge's and Minecraft's part), in one process.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.JsonParser;
import io.netty.buffer.Unpooled;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.mixin.MixinClassLoader;
import standin.web.WebBackend;

/**
 * Does the host's part for the mod, whose classes load through {@link MixinClassLoader} (which applies its
 * mixins): reads META-INF/neoforge.mods.toml, builds the mod bus, constructs the mod's @Mod class with it,
 * registers its @EventBusSubscriber classes, fires registration, common setup, client setup and payload
 * registration, starts the web backend stand-in and a server with its levels (integrated, or dedicated with the
 * standin.dedicated setting), logs in the player of the client in this process (a client of this build, or, with the
 * standin.clientMod setting, one without the mod or on another version of it), and then reads commands on
 * standard input that act as that player (or as others that it logs in from the same client, who stay online while
 * it plays another), until the input ends. Ticks run only when asked for, at the game's 20
 * per second. Tests use the same through {@link #boot()}, {@link #login(String)}, {@link #run(String)},
 * {@link #tick(int)} and {@link #screenText()}, ticking without the wait.
 */
public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger(Host.class);

    /** The order in which registries get their RegisterEvent; any others follow in their own order. */
    private static final List<ResourceKey<?>> REGISTRY_ORDER = List.of(NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            Registries.SOUND_EVENT, Registries.PARTICLE_TYPE, Registries.DATA_COMPONENT_TYPE, Registries.BLOCK,
            Registries.ENTITY_TYPE, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB);

    /** The HUD layers, in the order the game draws them. */
    private static final List<ResourceLocation> HUD_LAYERS = List.of(VanillaGuiLayers.CAMERA_OVERLAYS,
            VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR, VanillaGuiLayers.JUMP_METER, VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.ARMOR_LEVEL, VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.SELECTED_ITEM_NAME, VanillaGuiLayers.EXPERIENCE_LEVEL, VanillaGuiLayers.CHAT);

    private static final String USAGE = "commands: key NAME [down|up] | type TEXT | click X Y [BUTTON] | press X Y [BUTTON]"
            + " | drag X Y | release X Y [BUTTON] | scroll X Y N | tick [N] | print | join NAME | as NAME";

    /** What may follow each command. */
    private static final String POINT = "-?\\d+(\\.\\d+)? -?\\d+(\\.\\d+)?";
    private static final Map<String, String> SYNTAX = new HashMap<>(Map.of("key", "\\S+( (down|up))?", "type", ".+",
            "click", POINT + "( (left|right|middle|\\d))?", "press", POINT + "( (left|right|middle|\\d))?",
            "drag", POINT, "release", POINT + "( (left|right|middle|\\d))?", "scroll", POINT + " -?\\d+", "tick", "(\\d+)?",
            "print", ""));
    static {
        // The players: another logs in from this client, or the client takes one of those logged in from it.
        SYNTAX.put("join", "\\w+");
        SYNTAX.put("as", "\\w+");
    }

    /** The host of this JVM, once booted: the mod loads only once (registries fill only once). */
    private static Host booted;

    private final Minecraft mc = Minecraft.getInstance();
    private final WebBackend web;
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> menuScreens = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    /** What the HUD drew in the last frame. */
    private GuiGraphics lastHud;
    private Path modRoot;
    private String modVersion;
    private MinecraftServer server;
    private GameProfile profile;
    private boolean interactive;
    /** The game of each player the client played and left for another, who stays online (by UUID). */
    private final Map<UUID, Copy> copies = new HashMap<>();
    /** The static fields of the mod's client classes, and their state when the mod had loaded (that of a new copy of the game). */
    private String modPackage;
    private List<java.lang.reflect.Field> clientFields;
    private ClientState loadedState;
    /** Whether the client last told the server that its player sprints. */
    private boolean sentSprinting;
    /** How many of each player's chat messages were printed. */
    private final Map<ServerPlayer, Integer> chatShown = new HashMap<>();
    private long lastTick = System.nanoTime();
    /** The client's copies of the server's entities (by id), and the client level they are in. */
    private final Map<Integer, Entity> mirrored = new HashMap<>();
    private ClientLevel mirroredIn;
    /** Where the client was last told its player is. */
    private Vec3 shownPos;
    private float shownYRot;
    private float shownXRot;

    private record ModInfo(String modId, String version) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public String getVersion() {
            return version;
        }
    }

    /**
     * A player's copy of the game, as the client left it for another player: its local player, connection, game mode,
     * screen and the mod's client state, and after how many of the payloads kept on its connection since its player
     * changed level (where the game's respawn packet came among them).
     */
    private record Copy(LocalPlayer player, ClientPacketListener connection, MultiPlayerGameMode gameMode, Screen screen, ClientState state,
            List<Integer> levelChanges) {
    }

    private Host(WebBackend web) {
        this.web = web;
    }

    public static void main(String[] args) throws Exception {
        if (!(Host.class.getClassLoader() instanceof MixinClassLoader)) {
            // The game runs in the host's class loader, which applies the mod's mixins.
            ClassLoader loader = new MixinClassLoader(Host.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            try {
                Class.forName(Host.class.getName(), true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (InvocationTargetException e) {
                throw unwrap(e);
            }
            return;
        }
        Host host = boot();
        host.interactive = true;
        host.logIn(host.mc.getGameProfile(), Integer.getInteger("standin.op", 0));
        host.readCommands(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        host.logout();
        host.stopServer();
        host.web.stop();
    }

    /**
     * Loads the mod and starts the web backend (once per JVM), and a server: dedicated if the standin.dedicated
     * setting is true, else integrated (single-player). Returns the host, with no player logged in the first time.
     */
    public static Host boot() throws Exception {
        return boot(Boolean.getBoolean("standin.dedicated"));
    }

    /** As {@link #boot()}, with a dedicated or an integrated server: one of the other kind is stopped first. */
    public static synchronized Host boot(boolean dedicated) throws Exception {
        if (booted == null) {
            // The mod logs through Log4j as well as SLF4J: Log4j's own simple logger shows its INFO lines.
            if (System.getProperty("log4j2.provider") == null) {
                System.setProperty("log4j2.provider", "org.apache.logging.log4j.simple.internal.SimpleProvider");
                System.setProperty("log4j2.simplelogLevel", "INFO");
            }
            String key = UUID.randomUUID().toString();
            String data = System.getProperty("standin.web.data");
            WebBackend web = new WebBackend(0, key, data == null ? null : Path.of(data));
            System.setProperty("syvilor.api.baseUrl", web.baseUrl());
            System.setProperty("syvilor.api.key", key);
            // The main menu's PLAY goes to this machine.
            if (System.getProperty("syvilor.serverAddress") == null) System.setProperty("syvilor.serverAddress", "127.0.0.1");
            Host host = new Host(web);
            host.loadMod();
            booted = host;
        }
        if (booted.server != null && booted.server.isDedicatedServer() != dedicated) {
            booted.logout();
            booted.stopServer();
        }
        if (booted.server == null) booted.startServer(dedicated);
        return booted;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The logged-in player on the server, or null. */
    public ServerPlayer player() {
        return profile == null ? null : server.getPlayerList().getPlayer(profile.getId());
    }

    public WebBackend web() {
        return web;
    }

    /** The renderer made at client setup for entities of this type (the mod's registration), or null: the game's render dispatcher draws them with it. */
    public EntityRenderer<?> entityRenderer(EntityType<?> type) {
        return entityRenderers.get(type);
    }

    /** The renderer made at client setup for block entities of this type, or null. */
    public BlockEntityRenderer<?> blockEntityRenderer(BlockEntityType<?> type) {
        return blockEntityRenderers.get(type);
    }

    /** The renderer that draws players with this arm model, with the layers the mod added to it. */
    public EntityRenderer<? extends Player> playerRenderer(PlayerSkin.Model model) {
        return playerRenderers.get(model);
    }

    // ---- loading ----

    private void loadMod() throws Exception {
        URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        modRoot = Path.of(toml.toURI()).getParent().getParent();
        List<String> lines = Files.readAllLines(Path.of(toml.toURI()));
        Map<String, String> mods = readTable(lines, "[[mods]]");
        String mixinConfig = readTable(lines, "[[mixins]]").get("config");
        ModInfo info = new ModInfo(mods.get("modId"), mods.get("version"));
        LOGGER.info("Loading mod {} {} with the mixin config {}", info.modId(), info.version(), mixinConfig);
        String mixinPackage = null;
        if (mixinConfig != null) {
            // The class loader started Mixin with the config before the first game class.
            if (!(Host.class.getClassLoader() instanceof MixinClassLoader)) {
                LOGGER.warn("Mixins are not applied: the game was not loaded through {}", MixinClassLoader.class.getName());
            }
            try (Reader reader = Files.newBufferedReader(modRoot.resolve(mixinConfig))) {
                mixinPackage = JsonParser.parseReader(reader).getAsJsonObject().get("package").getAsString();
            }
        }

        // The game's own mods, and GeckoLib, which the mod's models run on: loaded mods as NeoForge lists them.
        for (ModInfo library : List.of(new ModInfo("minecraft", "1.21.1"), new ModInfo("neoforge", "21.1.0"), new ModInfo("geckolib", "4.7.0"))) {
            ModLoadingContext.get().setActiveContainer(new ModContainer(library));
        }
        modVersion = info.version();
        ModContainer container = new ModContainer(info);
        ModLoadingContext.get().setActiveContainer(container);
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();

        List<Class<?>> classes = scan(modRoot, mixinPackage);
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(info.modId()))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + info.modId() + "\") class"));
        construct(modClass, modBus, container);
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(info.modId()))) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            subscribe(c, sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS);
        }

        // Registration: NeoForge's attachment registry joins BuiltInRegistries.REGISTRY when first touched.
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.sort((a, b) -> Integer.compare(order(a), order(b)));
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry.key(), registry));

        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new ModifyDefaultComponentsEvent());
        modBus.post(new FMLCommonSetupEvent());

        // Client setup: key mappings, menu screens, and the renderers, made as the game makes them.
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterMenuScreensEvent(menuScreens));
        Map<EntityType<?>, EntityRendererProvider<?>> entityProviders = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityProviders = new HashMap<>();
        // The game's own entities but players, which the stand-in draws as nothing.
        entityProviders.put(EntityType.ITEM, NoopRenderer::new);
        entityProviders.put(EntityType.EXPERIENCE_ORB, NoopRenderer::new);
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityProviders, blockEntityProviders));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.getEntityRenderDispatcher(), mc.getItemRenderer(), mc.font);
        entityProviders.forEach((type, provider) -> entityRenderers.put(type, provider.create(context)));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(mc.font);
        blockEntityProviders.forEach((type, provider) -> blockEntityRenderers.put(type, provider.create(blockContext)));
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        modBus.post(new EntityRenderersEvent.AddLayers(playerRenderers));
        mc.getEntityRenderDispatcher().setRenderers(entityRenderers, playerRenderers);

        modBus.post(new RegisterPayloadHandlersEvent());
        // A change of dimension, or a respawn into another, reaches the client as the server makes it, before what the
        // server sends after it.
        Consumer<PlayerEvent> inOrder = event -> {
            if (event.getEntity() != player()) return;
            mc.tell(() -> {
                ServerPlayer player = player();
                if (player != null && mc.player != null && !player.level().dimension().equals(mc.level.dimension())) changeLevel(player);
            });
        };
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerChangedDimensionEvent.class, inOrder::accept);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerRespawnEvent.class, inOrder::accept);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> levelChanged(event.getEntity()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> levelChanged(event.getEntity()));
        modPackage = modClass.getPackageName();
        clientFields = ClientState.fields(classes, modPackage);
        loadedState = ClientState.save(clientFields, modPackage);
        LOGGER.info("Mod loaded: {} entity and {} block entity renderers, {} menu screens",
                entityRenderers.size(), blockEntityRenderers.size(), menuScreens.size());
    }

    /** The key = "value" lines of the first table with that header. */
    private static Map<String, String> readTable(List<String> lines, String header) {
        Map<String, String> table = new HashMap<>();
        boolean in = false;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("[")) {
                if (in) break;
                in = line.equals(header);
            } else if (in && line.contains("=")) {
                String value = line.substring(line.indexOf('=') + 1).trim();
                table.put(line.substring(0, line.indexOf('=')).trim(), value.replaceAll("^\"|\"$", ""));
            }
        }
        return table;
    }

    /**
     * Every class under the mod's root folder, loaded but not initialised, but for the mixins (which are never
     * loaded as classes); those that cannot load are skipped.
     */
    private static List<Class<?>> scan(Path root, String mixinPackage) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                if (mixinPackage != null && name.startsWith(mixinPackage + ".")) continue;
                try {
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, Host.class.getClassLoader()));
                } catch (LinkageError | ClassNotFoundException e) {
                    LOGGER.debug("Skipping {}: {}", name, e.toString());
                }
            }
        }
        return classes;
    }

    /** Calls the constructor whose parameters are all things NeoForge hands a mod: the mod bus, its container, the dist. */
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) throws Exception {
        for (Constructor<?> ctor : modClass.getConstructors()) {
            Object[] args = new Object[ctor.getParameterCount()];
            Class<?>[] types = ctor.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) args[i] = modBus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else args = null;
                if (args == null) break;
            }
            if (args == null) continue;
            try {
                ctor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw unwrap(e);
            }
            return;
        }
        throw new IllegalStateException(modClass + " has no constructor NeoForge can call");
    }

    /**
     * Registers the class's static @SubscribeEvent methods on the bus its @EventBusSubscriber names, as
     * NeoForge does; the mod bus refuses an event that is not an IModBusEvent.
     */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> c, IEventBus bus) {
        for (Method method : c.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) continue;
            Class<? extends Event> type = (Class<? extends Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class<Event>) type, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw unwrap(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        if (e.getCause() instanceof RuntimeException r) return r;
        if (e.getCause() instanceof Error err) throw err;
        return new RuntimeException(e.getCause());
    }

    private static int order(Registry<?> registry) {
        int i = REGISTRY_ORDER.indexOf(registry.key());
        return i < 0 ? REGISTRY_ORDER.size() : i;
    }

    // ---- server and login ----

    private void startServer(boolean dedicated) throws IOException {
        mc.setScreen(new TitleScreen());
        server = new MinecraftServer(Path.of("world"), RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY), dedicated);
        // An integrated server is the client's own; a dedicated one only shares this process with it.
        mc.setSingleplayerServer(dedicated ? null : server);
        // Besides the overworld, a level for each dimension the mod's data declares (data/NAMESPACE/dimension/NAME.json).
        Path data = modRoot.resolve("data");
        if (Files.isDirectory(data)) {
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : files.filter(f -> f.getParent().getFileName().toString().equals("dimension")
                        && f.toString().endsWith(".json")).sorted().toList()) {
                    String namespace = data.relativize(file).getName(0).toString();
                    String name = file.getFileName().toString().replace(".json", "");
                    server.createLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(namespace, name)));
                }
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        List<String> levels = new ArrayList<>();
        server.getAllLevels().forEach(l -> levels.add(l.dimension().location().toString()));
        LOGGER.info("{} server started with the levels {}", dedicated ? "Dedicated" : "Integrated", levels);
    }

    private void stopServer() {
        copies.clear();
        server.stopServer();
        mc.setSingleplayerServer(null);
        server = null;
    }

    /**
     * Logs the current player out, and a new player with this name in (a new profile, so a new character), with
     * the operator level that the standin.op setting gives (0 by default: not an operator, as on a single-player
     * world without cheats).
     */
    public void login(String name) {
        login(name, Integer.getInteger("standin.op", 0));
    }

    /** As {@link #login(String)}, with this operator level (0 to 4). */
    public void login(String name, int opLevel) {
        logIn(new GameProfile(UUID.randomUUID(), name), opLevel);
    }

    /** Logs the last player out (if still in) and in again: the same profile and operator level. */
    public void rejoin() {
        logIn(profile, server.getProfilePermissions(profile));
    }

    private void logIn(GameProfile profile, int opLevel) {
        logout();
        this.profile = profile;
        shownPos = null;
        sentSprinting = false;
        server.setProfilePermissions(profile, opLevel);
        // A dedicated server's client comes over the network; an integrated server's is in memory.
        Connection connection = new Connection(!server.isDedicatedServer());
        connection.setClientChannels(clientChannels());
        ServerConfigurationPacketListenerImpl configuration = new ServerConfigurationPacketListenerImpl(connection);
        configuration.runConfiguration();
        if (configuration.getDisconnectReason() != null) {
            turnedAway(configuration.getDisconnectReason());
            return;
        }
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);

        // The client joins first, so that what the server sends on login reaches it.
        ClientPacketListener clientConnection = new ClientPacketListener(connection, profile);
        ClientLevel level = new ClientLevel(clientConnection, player.level().dimension(), server.registryAccess());
        LocalPlayer localPlayer = new LocalPlayer(mc, level, clientConnection);
        localPlayer.setId(player.getId());
        localPlayer.setPermissionLevel(opLevel);
        level.addFreshEntity(localPlayer);
        mc.level = level;
        mc.player = localPlayer;
        mc.gameMode = new MultiPlayerGameMode(mc, clientConnection);
        mc.setConnection(clientConnection);
        mc.setScreen(null);

        server.getPlayerList().placeNewPlayer(connection, player);
        if (player.connection.getDisconnectReason() != null) {
            // Kicked on login (e.g. banned), before the client's listener was there.
            turnedAway(player.connection.getDisconnectReason());
            return;
        }
        player.connection.setClientListener(new ClientListener());
        follow();
        // After the server's login work, so that what the client sends now reaches the placed player, as the
        // server would take it in its next task.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        LOGGER.info("{} logged in", profile.getName());
        if (interactive) showChat();
    }

    /**
     * The payload channels the client has, by the standin.clientMod setting: unset, those of this build (null);
     * "none", none (a client without the mod); another version, those of this build with that version in place of
     * this one in each channel id that names it (the mod on another version).
     */
    private Set<ResourceLocation> clientChannels() {
        String clientMod = System.getProperty("standin.clientMod", "");
        if (clientMod.isEmpty()) return null;
        Set<ResourceLocation> channels = new HashSet<>();
        if (clientMod.equals("none")) return channels;
        for (ResourceLocation id : NetworkRegistry.channels()) {
            channels.add(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().replace(modVersion, clientMod)));
        }
        return channels;
    }

    /** Logs the player out (PlayerList.remove: the logout events fire); the client goes back to the title screen. */
    public void logout() {
        ServerPlayer player = player();
        if (player != null) server.getPlayerList().remove(player);
        if (mc.player != null) leave(new TitleScreen());
    }

    /**
     * Another player, NAME, logs in from this client as the first one did, with the same operator level (the
     * standin.op setting): the player the client played stays online, as a player on another machine would, and the
     * client plays NAME. The same name is the same profile, so logging in again finds the same character.
     */
    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            System.out.println(name + " is logged in already: as " + name + " plays that player");
            return;
        }
        keepCopy();
        // A new copy of the game: the mod's client state as it was when the mod had loaded.
        loadedState.restore();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        logIn(new GameProfile(id, name), Integer.getInteger("standin.op", 0));
    }

    /**
     * The client takes NAME, a player logged in from it who stayed online while the client played another: it gets
     * that player's game back (its player, connection, game mode, the mod's client state and the screen, in a level of
     * its dimension), then what the server sent that player meanwhile, in order.
     */
    private void take(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player != null && player == player()) return;
        Copy copy = player == null ? null : copies.get(player.getUUID());
        if (copy == null) {
            System.out.println(name + " is not logged in from this client: join " + name + " logs a player in");
            return;
        }
        keepCopy();
        copies.remove(player.getUUID());
        copies.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
        profile = player.getGameProfile();
        shownPos = null;
        sentSprinting = false;
        ClientLevel level = new ClientLevel(copy.connection(), player.level().dimension(), server.registryAccess());
        level.addFreshEntity(copy.player());
        mc.level = level;
        mc.player = copy.player();
        mc.gameMode = copy.gameMode();
        mc.setConnection(copy.connection());
        copy.state().restore();
        mc.setScreen(copy.screen());
        List<byte[]> sent = player.connection.getConnection().sent();
        for (int i = 0, end = sent.size(); i <= end; i++) {
            // The level-loading screen takes the place of the open screen, and closes when the level is in.
            if (copy.levelChanges().contains(i)) mc.setScreen(null);
            if (i < end) PacketDistributor.receive(sent.get(i), mc.player, server.registryAccess());
        }
        sent.clear();
        player.connection.setClientListener(new ClientListener());
        follow();
        LOGGER.info("The client plays {}", name);
    }

    /** A player the client left changed level: its game gets the respawn packet after the payloads sent so far. */
    private void levelChanged(Player player) {
        Copy copy = copies.get(player.getUUID());
        if (copy != null) copy.levelChanges().add(((ServerPlayer) player).connection.getConnection().sent().size());
    }

    /** The client leaves its player, who stays online: that player's game is kept for when the client takes it again. */
    private void keepCopy() {
        mc.runAllTasks();
        ServerPlayer player = player();
        if (player != null && mc.player != null) {
            player.connection.setClientListener(null);
            copies.put(player.getUUID(), new Copy(mc.player, mc.getConnection(), mc.gameMode, mc.screen, ClientState.save(clientFields, modPackage),
                    new ArrayList<>()));
        }
        profile = null;
    }

    /** The server ended the client's connection: it leaves, showing why. */
    private void turnedAway(Component reason) {
        LOGGER.info("{} was disconnected: {}", profile.getName(), plain(reason.getString()));
        leave(new DisconnectedScreen(new TitleScreen(), Component.translatable("disconnect.lost"), reason));
    }

    /** The client leaves the server: no level, player or connection; the screen shows. */
    private void leave(Screen screen) {
        mc.level = null;
        mc.player = null;
        mc.gameMode = null;
        mc.setConnection(null);
        mc.setScreen(screen);
    }

    /** The client's handling of the game's own packets that the server sends. */
    private final class ClientListener implements ClientGamePacketListener {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
            MenuScreens.ScreenConstructor constructor = menuScreens.get(packet.type());
            if (constructor == null) {
                LOGGER.warn("No screen for menu type {}", BuiltInRegistries.MENU.getKey(packet.type()));
                return;
            }
            AbstractContainerMenu menu = packet.type().create(packet.containerId(), mc.player.getInventory());
            Screen screen = constructor.create(menu, mc.player.getInventory(), packet.title());
            mc.player.containerMenu = menu;
            mc.setScreen(screen);
        }

        /** The game mode the server gave the player. */
        @Override
        public void handleGameEvent(ClientboundGameEventPacket packet) {
            if (packet.event() == ClientboundGameEventPacket.Type.CHANGE_GAME_MODE) mc.gameMode.setLocalMode(GameType.byId((int) packet.param()));
        }

        @Override
        public void onDisconnect(DisconnectionDetails details) {
            turnedAway(details.reason());
        }
    }

    /**
     * What the game's own packets tell the client of its player: a level of the new dimension after a change of
     * dimension or a respawn there (the open screen closes, as the level-loading screen does), the position and
     * rotation whenever the server has moved the player, and its movement speed with the server's modifiers; and what
     * the client's own movement packets tell the server: where its player walked and turned to, and its sprinting.
     */
    private void follow() {
        ServerPlayer player = player();
        if (player == null || mc.player == null) return;
        if (!player.level().dimension().equals(mc.level.dimension())) changeLevel(player);
        mirror(player.serverLevel());
        // The client's movement packets say whether its player stands on a block: here, with no physics, it does
        // where a block is under its feet, and where no block is under it at all, as on the maps, whose ground (a
        // world save) is not in the repository.
        boolean onGround = !player.level().getBlockState(player.blockPosition().below()).isAir()
                || player.level().isVoidBelow(player.blockPosition());
        player.setOnGround(onGround);
        mc.player.setOnGround(onGround);
        // Its command packets: it starts or stops sprinting (sent when that changes).
        if (mc.player.isSprinting() != sentSprinting) {
            sentSprinting = mc.player.isSprinting();
            player.setSprinting(sentSprinting);
        }
        // The server's attribute packets: the client walks at the movement speed the server's modifiers give.
        AttributeInstance speed = mc.player.getAttribute(Attributes.MOVEMENT_SPEED);
        List.copyOf(speed.getModifiers()).forEach(modifier -> speed.removeModifier(modifier.id()));
        player.getAttribute(Attributes.MOVEMENT_SPEED).getModifiers().forEach(speed::addTransientModifier);
        Vec3 pos = player.position();
        if (!pos.equals(shownPos) || player.getYRot() != shownYRot || player.getXRot() != shownXRot) {
            mc.player.moveTo(pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
        } else {
            // Its move packets: the server's player goes where the client's walked and faces where it turned.
            player.setPos(mc.player.position());
            player.setYRot(mc.player.getYRot());
            player.setXRot(mc.player.getXRot());
        }
        shownPos = player.position();
        shownYRot = player.getYRot();
        shownXRot = player.getXRot();
    }

    /** The game's respawn packet: the client gets a level of its player's new dimension. */
    private void changeLevel(ServerPlayer player) {
        ClientLevel level = new ClientLevel(mc.getConnection(), player.level().dimension(), server.registryAccess());
        mc.level.removeEntityFromWorld(mc.player);
        level.addFreshEntity(mc.player);
        mc.level = level;
        // The game's level-loading screen takes the place of the open screen, and closes when the level is in.
        mc.setScreen(null);
    }

    /**
     * What the game's chunk and entity packets give the client of its player's level: the block states of the
     * loaded chunks, and a copy of each other entity but players (made from its type, with the server entity's id,
     * UUID, place, synced data and spawn data), which follows the server entity's place and synced data and goes
     * when it goes.
     */
    private void mirror(ServerLevel from) {
        for (LevelChunk chunk : from.loadedChunks()) {
            mc.level.getChunk(chunk.getPos().x, chunk.getPos().z).copyBlockStates(chunk);
        }
        if (mirroredIn != mc.level) {
            mirroredIn = mc.level;
            mirrored.clear();
        }
        Map<Integer, Entity> seen = new HashMap<>();
        for (Entity entity : from.getAllEntities()) {
            if (entity instanceof Player || entity.isRemoved()) continue;
            Entity copy = mirrored.get(entity.getId());
            if (copy == null) {
                copy = entity.getType().create(mc.level);
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                copy.getEntityData().assignValues(sent(entity.getEntityData().getNonDefaultValues()));
                if (entity instanceof IEntityWithComplexSpawn spawn && copy instanceof IEntityWithComplexSpawn copySpawn) {
                    RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
                    spawn.writeSpawnData(buf);
                    copySpawn.readSpawnData(buf);
                }
                mc.level.addFreshEntity(copy);
            } else {
                if (!copy.position().equals(entity.position()) || copy.getYRot() != entity.getYRot() || copy.getXRot() != entity.getXRot()) {
                    copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                }
                List<SynchedEntityData.DataValue<?>> changed = entity.getEntityData().packDirty();
                if (changed != null) copy.getEntityData().assignValues(sent(changed));
            }
            seen.put(entity.getId(), copy);
        }
        for (Entity copy : mirrored.values()) {
            if (!seen.containsKey(copy.getId())) copy.discard();
        }
        mirrored.clear();
        mirrored.putAll(seen);
    }

    /** Synced values as a packet gives them to the client: written to bytes and read back. */
    private List<SynchedEntityData.DataValue<?>> sent(List<SynchedEntityData.DataValue<?>> values) {
        List<SynchedEntityData.DataValue<?>> read = new ArrayList<>();
        for (SynchedEntityData.DataValue<?> value : values) read.add(sent(value));
        return read;
    }

    private <T> SynchedEntityData.DataValue<T> sent(SynchedEntityData.DataValue<T> value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        value.serializer().codec().encode(buf, value.value());
        return new SynchedEntityData.DataValue<>(value.id(), value.serializer(), value.serializer().codec().decode(buf));
    }

    // ---- the game loop: commands and ticks ----

    private void readCommands(BufferedReader in) throws IOException {
        String line;
        while (mc.isRunning() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] command = parse(line);
            if (command == null) {
                System.out.println(USAGE);
                continue;
            }
            try {
                run(command[0], command[1]);
            } catch (RuntimeException e) {
                LOGGER.error("Command failed: {}", line, e);
            }
            showChat();
        }
    }

    /** The command and what follows it, or null if the line is no command. */
    private static String[] parse(String line) {
        line = line.trim();
        String command = line.split("\\s+", 2)[0];
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        if (!SYNTAX.containsKey(command) || !(command.equals("type") ? rest : rest.replaceAll("\\s+", " ")).matches(SYNTAX.get(command))) {
            return null;
        }
        return new String[] {command, rest};
    }

    /** Runs one command as typed on standard input (see the README); throws IllegalArgumentException if it is none. */
    public void run(String line) {
        String[] command = parse(line);
        if (command == null) throw new IllegalArgumentException("No command: " + line + " (" + USAGE + ")");
        run(command[0], command[1]);
    }

    private void run(String command, String rest) {
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        long window = mc.getWindow().getWindow();
        switch (command) {
            case "key" -> {
                int key = keyCode(a[0]);
                if (key < 0) {
                    System.out.println("unknown key " + a[0] + ": give its GLFW key code");
                    return;
                }
                boolean down = a.length < 2 || a[1].equals("down");
                boolean up = a.length < 2 || a[1].equals("up");
                if (down) mc.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_PRESS, modifiers());
                if (up) mc.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_RELEASE, modifiers());
            }
            case "type" -> rest.codePoints().forEach(c -> mc.keyboardHandler.charTyped(window, c, modifiers()));
            case "click", "press" -> {
                moveTo(a);
                mc.mouseHandler.onPress(window, button(a), GLFW.GLFW_PRESS, modifiers());
                if (command.equals("click")) mc.mouseHandler.onPress(window, button(a), GLFW.GLFW_RELEASE, modifiers());
            }
            case "drag" -> moveTo(a);
            case "scroll" -> {
                moveTo(a);
                mc.mouseHandler.onScroll(window, 0, Integer.parseInt(a[2]));
            }
            case "release" -> {
                moveTo(a);
                mc.mouseHandler.onPress(window, button(a), GLFW.GLFW_RELEASE, modifiers());
            }
            case "tick" -> tick(a.length > 0 ? Integer.parseInt(a[0]) : 1);
            case "print" -> screenText().forEach(System.out::println);
            case "join" -> join(a[0]);
            case "as" -> take(a[0]);
            default -> throw new IllegalStateException(command);
        }
        // What the server answered the input reaches the client once the input is handled.
        mc.runAllTasks();
    }

    /** Runs n game ticks; at the game's 20 a second in the interactive start, else at once. */
    public void tick(int n) {
        for (int i = 0; i < n && mc.isRunning(); i++) tick();
    }

    /**
     * Ticks until the condition holds, giving other threads (the web calls, whose answers the server and the
     * client take at their next tick) time between ticks; throws if it does not hold within 10 seconds.
     */
    public void tickUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new IllegalStateException("Not so after 10 seconds of ticks");
            sleep(5_000_000L);
            tick();
        }
    }

    /** One game tick (50 ms after the last when interactive): the server, the client following it, a frame. */
    private void tick() {
        if (interactive) sleep(lastTick + 50_000_000L - System.nanoTime());
        lastTick = System.nanoTime();
        connect();
        server.tickServer(() -> false);
        // What the server sent in its tick and has not reached the client yet does now, in order.
        mc.runAllTasks();
        follow();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        mc.tick();
        if (mc.level != null) {
            mc.level.tickTime();
            mc.level.tickEntities();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        render();
    }

    /**
     * The client connecting to a server (ConnectScreen) on this machine joins the host's server, as a player joins a
     * dedicated server: the host's server becomes a dedicated one first if it is not. Other addresses are not
     * reached: the client stays on the ConnectScreen until cancelled.
     */
    private void connect() {
        if (!(mc.screen instanceof ConnectScreen connecting)) return;
        String address = connecting.address().getHost();
        if (!address.equalsIgnoreCase("localhost") && !address.startsWith("127.")) return;
        if (!server.isDedicatedServer()) {
            logout();
            stopServer();
            try {
                startServer(true);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        logIn(mc.getGameProfile(), Integer.getInteger("standin.op", 0));
    }

    /**
     * Draws one frame as the game does: the level and the HUD layers (with the player in a level), then the open screen.
     * Returns what was drawn: the screen's GuiGraphics, or the HUD's when no screen is open.
     */
    private GuiGraphics render() {
        GuiGraphics hud = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        lastHud = hud;
        if (mc.player != null && mc.level != null) {
            mc.gameRenderer.renderLevel(mc.getTimer());
            for (ResourceLocation layer : HUD_LAYERS) {
                if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer, hud, mc.getTimer())).isCanceled()) continue;
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer, hud, mc.getTimer()));
            }
        }
        Screen screen = mc.screen;
        if (screen == null) return hud;
        GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        int mouseX = (int) guiX(mc.mouseHandler.xpos());
        int mouseY = (int) guiY(mc.mouseHandler.ypos());
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(false);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY, partialTick)).isCanceled()) {
            screen.render(graphics, mouseX, mouseY, partialTick);
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
        return graphics;
    }

    private static void sleep(long nanos) {
        if (nanos <= 0) return;
        try {
            Thread.sleep(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Draws a frame and returns what print shows: a line naming the open screen (or the HUD), then a line for
     * each text drawn, at its point.
     */
    public List<String> screenText() {
        Screen screen = mc.screen;
        GuiGraphics frame = render();
        List<String> lines = new ArrayList<>();
        lines.add(screen == null ? "screen: none (HUD)" + (mc.player == null ? "" : String.format(Locale.ROOT, " at %.1f %.1f %.1f, eyes at %.2f, facing %.1f %.1f, camera roll %.1f",
                mc.player.getX(), mc.player.getY(), mc.player.getZ(), mc.player.getEyeY(), Mth.wrapDegrees(mc.player.getYRot()), mc.player.getXRot(),
                mc.gameRenderer.cameraRoll()))
                : "screen: " + screen.getClass().getSimpleName() + " \"" + plain(screen.getTitle().getString()) + "\"");
        for (GuiGraphics.DrawnText text : frame.drawnText()) {
            lines.add("  " + text.x() + "," + text.y() + "  " + plain(text.text()));
        }
        if (screen == null && mc.player != null) {
            // What the frame drew of the level, which the stand-in only names: each other entity, where it is, how far,
            // and the facing (yaw, pitch) that looks at its middle.
            for (Entity entity : mc.level.getAllEntities()) {
                if (entity == mc.player || entity.isRemoved()) continue;
                Vec3 to = entity.position().add(0, entity.getBbHeight() / 2, 0).subtract(mc.player.getEyePosition());
                lines.add(String.format(Locale.ROOT, "  %s at %.1f %.1f %.1f, %.1f blocks, facing %.1f %.1f",
                        BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), entity.getX(), entity.getY(), entity.getZ(), to.length(),
                        Mth.wrapDegrees(Math.toDegrees(Math.atan2(-to.x, to.z))), Math.toDegrees(-Math.atan2(to.y, to.horizontalDistance()))));
            }
        }
        return lines;
    }

    /**
     * Draws a frame and returns the texts its HUD draws, at their points: the HUD is drawn beneath an open screen
     * too, as the game draws it, though print shows only the screen then.
     */
    public List<String> hudText() {
        render();
        List<String> lines = new ArrayList<>();
        for (GuiGraphics.DrawnText text : lastHud.drawnText()) {
            lines.add("  " + text.x() + "," + text.y() + "  " + plain(text.text()));
        }
        return lines;
    }

    /** Prints the chat messages the player got that were not printed yet. */
    private void showChat() {
        ServerPlayer player = player();
        if (player == null) return;
        List<ServerPlayer.SentMessage> messages = player.getSystemMessages();
        for (int i = chatShown.getOrDefault(player, 0); i < messages.size(); i++) {
            System.out.println("chat: " + plain(messages.get(i).message().getString()));
        }
        chatShown.put(player, messages.size());
    }

    /** The text without its formatting codes, as it shows. */
    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    // ---- input ----

    /** A letter or digit, a GLFW key name without its GLFW_KEY_ prefix (ESCAPE, ENTER, LEFT_SHIFT...), or a key code; -1 if unknown. */
    private static int keyCode(String name) {
        String upper = name.toUpperCase();
        if (upper.matches("[A-Z0-9]")) return upper.charAt(0);
        if (upper.matches("\\d+")) return Integer.parseInt(upper);
        for (Class<?> names : List.of(GLFW.class, InputConstants.class)) {
            try {
                return names.getField((names == GLFW.class ? "GLFW_KEY_" : "KEY_") + upper).getInt(null);
            } catch (ReflectiveOperationException e) {
                // not named there
            }
        }
        return -1;
    }

    private static int modifiers() {
        int mods = 0;
        if (InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_SHIFT)) mods |= GLFW.GLFW_MOD_SHIFT;
        if (InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_CONTROL)) mods |= GLFW.GLFW_MOD_CONTROL;
        if (InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_ALT) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_ALT)) mods |= GLFW.GLFW_MOD_ALT;
        return mods;
    }

    /** The mouse button named after X and Y: left (default), right, middle, or its number. */
    private static int button(String[] a) {
        if (a.length < 3) return GLFW.GLFW_MOUSE_BUTTON_LEFT;
        return switch (a[2]) {
            case "left" -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
            case "right" -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
            case "middle" -> GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
            default -> Integer.parseInt(a[2]);
        };
    }

    /** Moves the mouse to the GUI point X Y (as print shows them); with a button held, that drags. */
    private void moveTo(String[] a) {
        double x = Double.parseDouble(a[0]) * mc.getWindow().getScreenWidth() / mc.getWindow().getGuiScaledWidth();
        double y = Double.parseDouble(a[1]) * mc.getWindow().getScreenHeight() / mc.getWindow().getGuiScaledHeight();
        mc.mouseHandler.onMove(mc.getWindow().getWindow(), x, y);
    }

    private double guiX(double x) {
        return x * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth();
    }

    private double guiY(double y) {
        return y * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
    }
}
