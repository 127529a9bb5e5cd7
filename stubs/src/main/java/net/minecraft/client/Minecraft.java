// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client: one instance holding the open screen, the local player and level, the font, the
 * options and the window. The host fills player, level and gameMode when it logs a player in, and
 * calls {@link #tick()} once per client tick; input comes through {@link #keyboardHandler} and
 * {@link #mouseHandler}. The window is 1920x1080 pixels: 960x540 GUI pixels at GUI scale 2.
 */
public class Minecraft {
	/** How far a survival player reaches blocks. */
	private static final double BLOCK_REACH = 4.5;
	private static Minecraft instance;

	public final Options options = new Options();
	public final Font font = new Font();
	public final MouseHandler mouseHandler = new MouseHandler(this);
	public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
	public final GameRenderer gameRenderer = new GameRenderer();
	public LocalPlayer player;
	public ClientLevel level;
	public MultiPlayerGameMode gameMode;
	public Screen screen;

	private final Window window = new Window(1920, 1080);
	private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
	private final SoundManager soundManager = new SoundManager();
	private final RenderBuffers renderBuffers = new RenderBuffers();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final ItemRenderer itemRenderer = new ItemRenderer();
	private final SkinManager skinManager = new SkinManager();
	private final GameProfile gameProfile;
	private final Deque<Screen> guiLayers = new ArrayDeque<>();
	private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
	private final Thread gameThread = Thread.currentThread();
	private ClientPacketListener connection;
	private MinecraftServer singleplayerServer;
	private volatile boolean running = true;

	private Minecraft() {
		gameProfile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()), "Player");
		window.setGuiScale(window.calculateScale(options.guiScale().get()));
	}

	public static synchronized Minecraft getInstance() {
		if (instance == null) instance = new Minecraft();
		return instance;
	}

	public void setScreen(Screen guiScreen) {
		Screen old = screen;
		if (old != null && guiScreen != old) old.removed();
		for (Screen layer : guiLayers) layer.removed();
		guiLayers.clear();
		if (guiScreen == null && level == null) guiScreen = new TitleScreen();
		screen = guiScreen;
		if (guiScreen != null) {
			KeyMapping.releaseAll();
			guiScreen.added();
			guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
	}

	/** Opens a screen over the current one; closing it returns to the one below. */
	public void pushGuiLayer(Screen layer) {
		if (screen == null) {
			setScreen(layer);
			return;
		}
		guiLayers.push(screen);
		screen = layer;
		layer.added();
		layer.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}

	public void popGuiLayer() {
		if (guiLayers.isEmpty()) {
			setScreen(null);
			return;
		}
		if (screen != null) screen.removed();
		screen = guiLayers.pop();
	}

	/** Runs the task now on the client thread, or queues it for the next tick from any other. */
	public void execute(Runnable task) {
		if (Thread.currentThread() == gameThread) task.run();
		else pendingTasks.add(task);
	}

	/** Queues the task for the next tick, even on the client thread (as what comes over the connection is). */
	public void tell(Runnable task) {
		pendingTasks.add(task);
	}

	public int getPendingTasksCount() {
		return pendingTasks.size();
	}

	public void runAllTasks() {
		Runnable task;
		while ((task = pendingTasks.poll()) != null) task.run();
	}

	/**
	 * One client tick: queued tasks, the open screen, the attack and use key clicks (each posts
	 * InputEvent.InteractionKeyMappingTriggered; attack breaks blocks), and tickable sounds.
	 * ClientTickEvent is the host's to post around this.
	 */
	public void tick() {
		runAllTasks();
		if (screen != null) screen.tick();
		else if (player != null) handleKeybinds();
		soundManager.tick(false);
	}

	private void handleKeybinds() {
		while (options.keyAttack.consumeClick()) startAttack();
		while (options.keyUse.consumeClick()) NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1));
		continueAttack(options.keyAttack.isDown());
	}

	/** An attack click: unless the event is cancelled, the player starts breaking the block it looks at. */
	private void startAttack() {
		if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0)).isCanceled()) return;
		BlockHitResult hit = pickBlock();
		if (hit.getType() == HitResult.Type.BLOCK) gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
	}

	/** Each tick: with the attack key held on a block, the digging goes on (the event is posted again); else it stops. */
	private void continueAttack(boolean down) {
		BlockHitResult hit = down ? pickBlock() : null;
		if (hit == null || hit.getType() != HitResult.Type.BLOCK
				|| NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0)).isCanceled()) {
			gameMode.stopDestroyBlock();
			return;
		}
		gameMode.continueDestroyBlock(hit.getBlockPos(), hit.getDirection());
	}

	/** The block the player looks at: the first outline on its view from its eyes, within the block reach. */
	private BlockHitResult pickBlock() {
		Vec3 eye = player.getEyePosition();
		return level.clip(new ClipContext(eye, eye.add(player.getViewVector(1.0F).scale(BLOCK_REACH)),
				ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
	}

	public Window getWindow() {
		return window;
	}

	/** Applies the GUI scale option to the window and lays the open screen out again. */
	public void resizeDisplay() {
		window.setGuiScale(window.calculateScale(options.guiScale().get()));
		if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}

	public DeltaTracker getTimer() {
		return timer;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public RenderBuffers renderBuffers() {
		return renderBuffers;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public ItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public SkinManager getSkinManager() {
		return skinManager;
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}

	/** The loading overlay; the stand-in host loads nothing in the background, so there is none. */
	public Overlay getOverlay() {
		return null;
	}

	public ClientPacketListener getConnection() {
		return connection;
	}

	/** Set by the host when the local player joins a server (null when it leaves). */
	public void setConnection(ClientPacketListener connection) {
		this.connection = connection;
	}

	public boolean hasSingleplayerServer() {
		return singleplayerServer != null;
	}

	public MinecraftServer getSingleplayerServer() {
		return singleplayerServer;
	}

	/** Set by the host when it runs the server in this process (null when it stops). */
	public void setSingleplayerServer(MinecraftServer server) {
		singleplayerServer = server;
	}

	/** Leaves the server (which logs the player out) for the title screen. */
	public void disconnect() {
		if (connection != null) connection.getConnection().disconnect(Component.translatable("multiplayer.status.quitting"));
		level = null;
		player = null;
		gameMode = null;
		connection = null;
		setScreen(new TitleScreen());
	}

	public void stop() {
		running = false;
	}

	/** False once QUIT asked the game to stop (the host ends its loop). */
	public boolean isRunning() {
		return running;
	}
}
