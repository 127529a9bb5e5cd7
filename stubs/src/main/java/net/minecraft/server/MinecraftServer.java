// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server: its levels by key, the player list, the tick count and a task queue. Whoever calls
 * tickServer() is the server thread; execute() from that thread runs at once, from any other thread it
 * waits for the next tick. tickServer() posts ServerTickEvent.Pre and Post around running the due tasks
 * and ticking every level.
 */
public class MinecraftServer implements Executor {
    private final LevelStorageSource.LevelStorageAccess storageSource;
    private final RegistryAccess.Frozen registryAccess;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ConcurrentLinkedQueue<TickTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private final Map<String, Integer> operators = new LinkedHashMap<>();

    public MinecraftServer(Path worldDir, RegistryAccess.Frozen registryAccess, boolean dedicated) {
        this.storageSource = new LevelStorageSource.LevelStorageAccess(worldDir);
        this.registryAccess = registryAccess;
        this.dedicated = dedicated;
        this.playerList = new PlayerList(this);
        createLevel(Level.OVERWORLD);
    }

    /** Makes (or returns) the level with this key. */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    /** The world folder, where saved data goes. */
    public Path getWorldPath() {
        return storageSource.getWorldDir();
    }

    /** Saves every level's saved data. */
    public void stopServer() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public boolean isSingleplayer() {
        return !dedicated;
    }

    /** Gives a profile an operator level (0 to 4), as the ops list does. */
    public void setProfilePermissions(GameProfile profile, int level) {
        operators.put(profile.getName(), level);
    }

    public int getProfilePermissions(GameProfile profile) {
        return operators.getOrDefault(profile.getName(), 0);
    }

    // ---- tasks ----

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    @Override
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tell(new TickTask(tickCount, task));
        }
    }

    public CompletableFuture<Void> submit(Runnable task) {
        if (isSameThread()) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
        CompletableFuture<Void> future = new CompletableFuture<>();
        tell(new TickTask(tickCount, () -> {
            task.run();
            future.complete(null);
        }));
        return future;
    }

    public void tell(TickTask task) {
        pendingTasks.add(task);
    }

    // ---- ticking ----

    public void tickServer(BooleanSupplier hasTimeLeft) {
        serverThread = Thread.currentThread();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        runDueTasks();
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            level.tick(hasTimeLeft);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    private void runDueTasks() {
        List<TickTask> due = new ArrayList<>();
        for (Iterator<TickTask> it = pendingTasks.iterator(); it.hasNext(); ) {
            TickTask task = it.next();
            if (task.getTick() <= tickCount) {
                due.add(task);
                it.remove();
            }
        }
        due.forEach(TickTask::run);
    }
}
