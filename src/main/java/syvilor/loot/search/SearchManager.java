/*
 * Runs timed, slot-by-slot searches of loot on the server, and the search counts as one of the
 * player's limited concurrent searches. Block containers, ground and air-drop crates and the
 * player's own equipment containers all enter through beginSearch. It claims the container, stores
 * a SearchSession in ACTIVE under the given position, sends the slot shapes and replays any saved
 * progress. On each server tick, onServerTick cancels sessions that lost their player, container,
 * position or range, and otherwise lets tickSlot time the slot taken from the session queue that
 * requestReveal fills. A session ends either in finishSearch, which marks the container searched
 * and sends the full grid, or in releaseContainer, which stores partial progress for the next
 * search.
 */
package syvilor.loot.search;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.entity.AirDropEntity;
import syvilor.entity.GroundLootEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.SlotLayout;
import syvilor.network.lootcontainer.AirDropContainerHandle;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.GroundContainerHandle;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.lootcontainer.PlayerHeldContainer;
import syvilor.network.search.SearchCancelledPayload;
import syvilor.network.search.SearchFinishedPayload;
import syvilor.network.search.SearchSlotRevealPayload;
import syvilor.network.search.SearchStartedPayload;
import syvilor.network.search.SlotSearchProgressPayload;
import syvilor.reputation.LootingExperience;
import syvilor.skill.SkillEffects;
import syvilor.sounds.PositionalAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side authority for container searching. Runs one slot-by-slot reveal
 * session per searched container, cancels sessions that lose their searcher or
 * the container, streams reveal/progress payloads to the client, and hands the
 * grid to the client-side container screen when the search completes.
 */
@EventBusSubscriber(modid = "syvilor")
public class SearchManager {
    /** Active sessions keyed by the searched block's position. */
    private static final Map<BlockPos, SearchSession> ACTIVE = new HashMap<>();


    /** How often a searching container loops its ambient sound, in ticks. */
    private static final int AMBIENT_INTERVAL_TICKS = 15;
    /** Hearable radius for the container ambient sound, in blocks. */
    private static final double AMBIENT_SOUND_RADIUS = 8.0;
    /** Hearable radius for the item-found sound, in blocks. */
    private static final double ITEM_FOUND_SOUND_RADIUS = 10.0;

    private SearchManager() {}

    /**
     * Looks up the session key, which for crates and equipment is the reference position passed by
     * the caller, not the container's own world position.
     */
    public static boolean isSearching(BlockPos pos) {
        return ACTIVE.containsKey(pos);
    }

    /** Live search session for a container, or {@code null} if nothing searches it. */
    public static SearchSession getSession(BlockPos pos) {
        return ACTIVE.get(pos);
    }

    /**
     * How many searches {@code player} currently has running (at most one per
     * container).
     */
    public static int activeSearchCountForPlayer(ServerPlayer player) {
        // A null player has no sessions.
        if (player == null) return 0;
        int count = 0;
        // Scans every session and counts those whose owner UUID matches; ACTIVE holds at most one
        // session per position.
        for (SearchSession session : ACTIVE.values()) {
            if (session.playerId.equals(player.getUUID())) {
                count++;
            }
        }
        return count;
    }

    /** Starts (or continues, when slots were already revealed) a search of a block container. */
    public static boolean startSearch(ServerPlayer player, ServerLevel level, BlockPos pos,
                                      LootContainerBlockEntity container) {
        // A block container is both the searchable object and the handle, and is keyed by its own
        // position; slot timing and both sounds are chosen by its container type.
        return beginSearch(player, level, pos, container, container,
                SearchConfig.slotDurationTicksFor(container.getContainerType()),
                SearchAmbientSoundConfig.ambientSoundFor(container.getContainerType()),
                ContainerOpenSoundConfig.openSoundFor(container.getContainerType()));
    }

    /** Starts searching a ground loot crate clicked at {@code refPos}. */
    public static boolean startGroundSearch(ServerPlayer player, ServerLevel level, BlockPos refPos,
                                            GroundLootEntity entity) {
        // A null handle means this player cannot view the crate, so false is returned without a
        // message and without touching any state.
        GroundContainerHandle handle = GroundContainerHandle.resolve(player, entity.getId());
        if (handle == null) return false;
        return beginSearch(player, level, refPos, entity, handle,
                SearchConfig.groundContainerSlotDurationTicks(),
                SearchAmbientSoundConfig.groundContainerAmbientSound(),
                ContainerOpenSoundConfig.groundContainerOpenSound());
    }

    /** Starts searching an air-drop crate clicked at {@code refPos}. */
    public static boolean startAirDropSearch(ServerPlayer player, ServerLevel level, BlockPos refPos,
                                             AirDropEntity crate) {
        // Same flow as a ground crate, including the ground slot timing and sounds.
        AirDropContainerHandle handle = AirDropContainerHandle.resolve(player, crate.getId());
        if (handle == null) return false;
        return beginSearch(player, level, refPos, crate, handle,
                SearchConfig.groundContainerSlotDurationTicks(),
                SearchAmbientSoundConfig.groundContainerAmbientSound(),
                ContainerOpenSoundConfig.groundContainerOpenSound());
    }

    /**
     * Starts searching one of the player's own equipment slots
     * (backpack / vest / chest rig).
     */
    public static boolean startPlayerHeldSearch(ServerPlayer player, ServerLevel level, BlockPos refPos,
                                                EquipmentSlotType slotType) {
        // The resolved equipment container acts as both searchable object and handle, and reuses
        // the ground-container timing and sounds.
        PlayerHeldContainer container = PlayerHeldContainer.resolve(player, slotType);
        if (container == null) return false;
        return beginSearch(player, level, refPos, container, container,
                SearchConfig.groundContainerSlotDurationTicks(),
                SearchAmbientSoundConfig.groundContainerAmbientSound(),
                ContainerOpenSoundConfig.groundContainerOpenSound());
    }

    /**
     * Returns false with no state change when the position already has a session, when the player
     * is at the search limit, or when the container refuses this searcher; only the last two show
     * an action-bar message.
     */
    private static boolean beginSearch(ServerPlayer player, ServerLevel level, BlockPos pos,
                                       SearchableContainer container, ContainerHandle handle,
                                       int slotDurationTicks, SoundEvent ambientSound, SoundEvent openSound) {
        if (ACTIVE.containsKey(pos)) {
            return false;
        }
        if (!canStartAnotherSearch(player)) {
            player.displayClientMessage(Component.literal("Already searching."), true);
            return false;
        }
        if (!container.isSearchableBy(player)) {
            player.displayClientMessage(Component.literal("Container is being searched."), true);
            return false;
        }

        // The container is claimed and marked SEARCHING before the session exists, so
        // releaseContainer or finishSearch must run for every session that ends.
        container.claimSearcher(player);
        container.setSearchState(ContainerSearchState.SEARCHING);

        // A copy of the item list; its indices identify slots in the queue, pendingIndex and
        // reveal calls, so the list stays fixed for the whole session.
        List<PlacedItem> revealOrder = new ArrayList<>(handle.getInventory().getItems());

        // Example: 20 ticks with a 0.75 multiplier gives round(15.0) = 15 ticks per slot; a
        // multiplier of 0.01 gives round(0.2) = 0, which the max raises to 1.
        int slotTicks = Math.max(1, Math.round(slotDurationTicks * SkillEffects.searchDurationMultiplier(player)));
        SearchSession session = new SearchSession(pos, level, player.getUUID(), player.position(), slotTicks,
                revealOrder, container, ambientSound);
        // Stored before any reveal, so the fully-revealed branch below has to remove it again.
        ACTIVE.put(pos, session);

        // Shapes carry each item's stored width and height at its top-left cell, in reveal order,
        // without the rotation swap that sendReveal applies.
        List<SlotLayout> shapes = new ArrayList<>(revealOrder.size());
        for (PlacedItem placed : revealOrder) {
            shapes.add(new SlotLayout(placed.getGridX(), placed.getGridY(),
                    placed.getItem().getWidth(), placed.getItem().getHeight()));
        }

        // Container-opening sound, distinct from the in-progress search ambience.
        PositionalAudio.playPositional(level, container.searchWorldPosition(),
                openSound, SoundSource.BLOCKS, null,
                0.85f, 0.95f + player.getRandom().nextFloat() * 0.1f, 8.0);

        // Sent before the restored or skill-found reveals below, so the client has the grid size,
        // slot timing and shapes before any reveal payload arrives.
        PacketDistributor.sendToPlayer(player, new SearchStartedPayload(
                pos, handle.typeName(), handle.gridWidth(), handle.gridHeight(), slotTicks, shapes));

        // Slots searched before this container was closed mid-search show their
        // loot instantly now instead of re-running the reveal timer.
        restoreSavedProgress(player, pos, session);

        // Skill proc: "Attention to Detail" rolls once per search to discover a
        // random, still-hidden item instantly instead of finding it on the timer.
        if (!session.isFullyRevealed() && SkillEffects.rollAttentionInstantFind(player)) {
            // No slot is pending and nothing is queued yet, so the candidates are simply the
            // hidden slots; unlike restored slots, this one goes through reveal and so plays the
            // item sound and grants experience.
            List<Integer> candidates = session.unqueuedIndices();
            if (!candidates.isEmpty()) {
                reveal(player, pos, session, candidates.get(player.getRandom().nextInt(candidates.size())));
            }
        }

        // A container with no items counts as fully revealed at once, because 0 revealed >= 0
        // items.
        if (session.isFullyRevealed()) {
            // Already searched (or empty): open the grid immediately.
            ACTIVE.remove(pos);
            // The session is removed before finishing because no tick will handle it.
            finishSearch(player, pos, session);
        }
        // True also when the search finished immediately.
        return true;
    }

    /** Sends back every slot revealed by a previous (interrupted) search. */
    private static void restoreSavedProgress(ServerPlayer player, BlockPos pos, SearchSession session) {
        // Replays revealed slots through sendReveal only, so they make no sound and grant no
        // experience. Saved keys that no longer match an item's top-left cell are ignored; e.g.
        // saved (0,0) and (2,1) against items at (0,0) and (1,0) restores only index 0.
        int[] saved = session.container.getSavedRevealedSlots();
        if (saved == null || saved.length == 0) return;
        // Cleared right away; if this search is interrupted too, releaseContainer saves again from
        // session.revealed, which by then includes these restored slots.
        session.container.clearSearchProgress();

        Set<Integer> savedKeys = new HashSet<>();
        for (int key : saved) savedKeys.add(key);
        for (int i = 0; i < session.revealOrder.size(); i++) {
            PlacedItem placed = session.revealOrder.get(i);
            if (savedKeys.contains(SlotKey.of(placed.getGridX(), placed.getGridY()))) {
                sendReveal(player, pos, session, i);
            }
        }
    }

    /** At most one container search per player normally; Elite Search skill allows two. */
    private static boolean canStartAnotherSearch(ServerPlayer player) {
        // Counts sessions here plus corpse searches, so with Elite Search one container search and
        // one corpse search together already reach the limit of 2.
        int active = activeSearchCountForPlayer(player) + CorpseSearchManager.activeSearchCountForPlayer(player);
        int max = SkillEffects.hasEliteSearch(player) ? 2 : 1;
        return active < max;
    }

    /** Client requests a slot (single click) or the whole container (search-all). */
    public static void requestReveal(ServerPlayer player, BlockPos pos, int gridX, int gridY, boolean all) {
        // Requests for an unknown position or from anyone but the session owner are dropped
        // silently.
        SearchSession session = ACTIVE.get(pos);
        if (session == null || !session.playerId.equals(player.getUUID())) {
            return;
        }
        if (all) {
            // Appends every hidden slot not already pending or queued, in revealOrder order, so
            // repeated search-all requests add no duplicates.
            session.queue.addAll(session.unqueuedIndices());
            return;
        }
        // Only an item's top-left cell matches; clicking any other cell of a multi-cell item
        // yields -1 and is ignored.
        int index = session.indexAt(gridX, gridY);
        if (index < 0 || session.isRevealed(index)) {
            return;
        }
        if (index == session.pendingIndex || session.queue.contains(index)) {
            return;
        }
        // Appended at the tail; tickSlot takes requests first in, first out.
        session.queue.add(index);
    }

    /** Cancels an active session and notifies its searcher. */
    public static void cancelSearch(BlockPos pos, String reason) {
        // Removing first means a later tick cannot act on the session; releaseContainer is given
        // null so it looks the searcher up by UUID.
        SearchSession session = ACTIVE.remove(pos);
        if (session == null) return;
        releaseContainer(session, null);
        ServerPlayer player = session.level.getServer().getPlayerList().getPlayer(session.playerId);
        if (player != null) {
            PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(pos, reason));
        }
    }

    /** Cancels every session owned by the player (death, logout). */
    public static void cancelSearchForPlayer(ServerPlayer player, String reason) {
        // Iterates a copy of the keys because cancelSearch removes entries from ACTIVE, which
        // would break direct iteration over the key set.
        for (BlockPos pos : new ArrayList<>(ACTIVE.keySet())) {
            SearchSession session = ACTIVE.get(pos);
            if (session != null && session.playerId.equals(player.getUUID())) {
                cancelSearch(pos, reason);
            }
        }
    }

    private static Entity findPlayer(SearchSession session) {
        return session.level.getServer().getPlayerList().getPlayer(session.playerId);
    }

    /**
     * Checks run in a fixed order: player present, alive and in the same level, then container
     * present, then movement or sprinting, then distance, then the slot timer. Entries leave
     * through the iterator so the map is never changed behind it.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<BlockPos, SearchSession>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, SearchSession> entry = it.next();
            BlockPos pos = entry.getKey();
            SearchSession session = entry.getValue();

            ServerPlayer player = session.level.getServer().getPlayerList().getPlayer(session.playerId);
            // No cancel payload here, since the player may be offline; the container is still
            // released and partial progress saved.
            if (player == null || !player.isAlive() || player.level() != session.level) {
                it.remove();
                releaseContainer(session, null);
                continue;
            }
            if (!session.container.isStillPresent()) {
                it.remove();
                releaseContainer(session, player);
                PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(pos, "container gone"));
                continue;
            }
            // Movement is measured from where the player stood when the search began, not from the
            // container; sprinting cancels regardless of distance.
            if (player.position().distanceTo(session.startPos) > SearchConfig.moveCancelThreshold || player.isSprinting()) {
                it.remove();
                releaseContainer(session, player);
                PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(pos, "moved"));
                continue;
            }
            Vec3 worldPos = session.container.searchWorldPosition();
            // Compares squared distances to avoid a square root; a limit of 4 blocks compares
            // against 16.
            if (player.position().distanceToSqr(worldPos)
                    > SearchConfig.maxSearchDistance * SearchConfig.maxSearchDistance) {
                it.remove();
                releaseContainer(session, player);
                PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(pos, "too far"));
                continue;
            }

            // Only true after the last slot is revealed; the session is removed before
            // finishSearch sends the grid.
            if (tickSlot(player, pos, session, worldPos)) {
                it.remove();
                finishSearch(player, pos, session);
            }
        }
    }

    /** Advances the current slot timer; returns true once the whole container is revealed. */
    private static boolean tickSlot(ServerPlayer player, BlockPos pos, SearchSession session, Vec3 worldPos) {
        // With no slot being timed, the next valid index is taken from the queue. Entries that
        // were revealed after being queued, for example by the skill roll, or that fall outside
        // the list are dropped.
        if (session.pendingIndex < 0) {
            Integer next;
            while ((next = session.queue.poll()) != null) {
                if (next < session.revealOrder.size() && !session.isRevealed(next)) {
                    break;
                }
            }
            // An empty queue leaves the session idle: no timer runs until the client requests
            // another slot.
            if (next == null) {
                return false;
            }
            session.pendingIndex = next;
            session.pendingTicks = 0;
            // The first ambient pass plays on tick 7 of a slot, then every 15 ticks: 7, 22, 37.
            session.nextAmbientTick = 7;
            // A progress payload with 0 ticks tells the client which slot started.
            sendSlotProgress(player, pos, session);
        }

        session.pendingTicks++;

        // Looping container-searching ambient, positional at the container,
        // audible to nearby players.
        if (session.pendingTicks >= session.nextAmbientTick) {
            PositionalAudio.playPositional(session.level, worldPos, session.ambientSound,
                    SoundSource.BLOCKS, null,
                    0.6f, 0.9f + player.getRandom().nextFloat() * 0.2f, AMBIENT_SOUND_RADIUS);
            // Scheduled relative to the slot's own counter, so it restarts with each new slot.
            session.nextAmbientTick = session.pendingTicks + AMBIENT_INTERVAL_TICKS;
        }

        // With 15 ticks per slot, the 15th tick reveals it; pendingIndex goes back to -1 so the
        // next tick polls the queue.
        if (session.pendingTicks >= session.slotDurationTicks) {
            int index = session.pendingIndex;
            session.pendingIndex = -1;
            session.pendingTicks = 0;
            reveal(player, pos, session, index);
            return session.isFullyRevealed();
        }
        // Progress is sent on ticks 4, 8, 12 and so on, and not on the tick that reveals the slot.
        if (session.pendingTicks % 4 == 0) {
            sendSlotProgress(player, pos, session);
        }
        return false;
    }

    /**
     * Requires pendingIndex to point at a slot; tickSlot only calls it after setting one.
     */
    private static void sendSlotProgress(ServerPlayer player, BlockPos pos, SearchSession session) {
        PlacedItem placed = session.revealOrder.get(session.pendingIndex);
        PacketDistributor.sendToPlayer(player, new SlotSearchProgressPayload(pos,
                placed.getGridX(), placed.getGridY(), session.pendingTicks, session.slotDurationTicks));
    }

    /**
     * Adds the item sound and experience on top of sendReveal, and only for slots whose stack is
     * not empty.
     */
    private static void reveal(ServerPlayer player, BlockPos pos, SearchSession session, int index) {
        ItemStack stack = sendReveal(player, pos, session, index);
        // Item-found sound for slots that hold an item.
        if (!stack.isEmpty()) {
            PositionalAudio.playPositional(session.level, session.container.searchWorldPosition(),
                    SearchSoundConfig.finishSoundFor(stack), SoundSource.BLOCKS, null,
                    1.0f, 1.0f, ITEM_FOUND_SOUND_RADIUS);
            // Found items grant looting experience based on their footprint size.
            PlacedItem placed = session.revealOrder.get(index);
            LootingExperience.awardSearchItem(player,
                    placed.getItem().getWidth(), placed.getItem().getHeight());
        }
    }

    /**
     * Rotation swaps the sent footprint: a 1x3 item placed rotated is sent as w=3, h=1. An empty
     * stack is sent as an empty tag with the empty flag set. The slot is marked revealed by its
     * top-left key after sending.
     */
    private static ItemStack sendReveal(ServerPlayer player, BlockPos pos, SearchSession session, int index) {
        PlacedItem placed = session.revealOrder.get(index);
        ItemStack stack = placed.getItem().getStack();
        boolean rotated = placed.getItem().isRotated();
        int w = rotated ? placed.getItem().getHeight() : placed.getItem().getWidth();
        int h = rotated ? placed.getItem().getWidth() : placed.getItem().getHeight();
        CompoundTag stackTag = stack.isEmpty()
                ? new CompoundTag()
                : (CompoundTag) stack.save(player.registryAccess());
        PacketDistributor.sendToPlayer(player, new SearchSlotRevealPayload(pos,
                placed.getGridX(), placed.getGridY(), w, h, rotated, stack.isEmpty(), stackTag));
        session.revealed.add(SlotKey.of(placed.getGridX(), placed.getGridY()));
        return stack;
    }

    /** True once the slot's top-left grid cell has been revealed. */
    public static boolean isRevealed(BlockPos pos, int gridX, int gridY) {
        SearchSession session = ACTIVE.get(pos);
        // Any position without an active session, finished or never started, reports every slot as
        // revealed.
        if (session == null) return true; // no active session
        return session.revealed.contains(SlotKey.of(gridX, gridY));
    }

    /**
     * Callers remove the session from ACTIVE first. The state becomes EMPTY when the snapshot had
     * no items and SEARCHED otherwise, and stored progress is cleared.
     */
    private static void finishSearch(ServerPlayer player, BlockPos pos, SearchSession session) {
        SearchableContainer container = session.container;
        container.releaseSearcher(player);
        container.setSearchState(session.revealOrder.isEmpty()
                ? ContainerSearchState.EMPTY : ContainerSearchState.SEARCHED);
        container.clearSearchProgress();

        // Record the player's search of a block container for raid gameplay events.
        if (session.level instanceof ServerLevel sl && container instanceof LootContainerBlockEntity) {
            // Only block containers are recorded for raid events; crates and equipment are not.
            RaidGameplayEvents.markPlayerSearched(sl, pos, player.getUUID());
        }

        ContainerHandle handle = resolveHandle(player, container);
        // With no handle, the container is still marked searched, but the client receives neither
        // payload.
        if (handle == null) return;

        if (handle instanceof GroundContainerHandle groundHandle) {
            groundHandle.markSearched();
        }
        // The finished notice goes out before the full grid NBT that opens the container screen.
        PacketDistributor.sendToPlayer(player, new SearchFinishedPayload(pos));
        CompoundTag gridNBT = handle.getInventory().saveNBT(session.level.registryAccess());
        PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                pos, gridNBT, handle.typeName(), handle.gridWidth(), handle.gridHeight(),
                handle.layout()));
    }

    /** Frees the searcher and persists partial progress so no slot is searched twice. */
    private static void releaseContainer(SearchSession session, Player searcher) {
        // With no searcher given, the owner is looked up by UUID; the state always returns to
        // NOT_SEARCHED.
        SearchableContainer container = session.container;
        container.releaseSearcher(searcher != null ? searcher : findPlayer(session));
        container.setSearchState(ContainerSearchState.NOT_SEARCHED);
        // Only partial progress is kept: with 5 items and 2 revealed, those 2 keys are saved; with
        // none or all revealed, stored progress is cleared.
        if (!session.revealed.isEmpty() && !session.isFullyRevealed()) {
            container.saveSearchProgress(session.revealedKeys());
        } else {
            container.clearSearchProgress();
        }
    }

    private static ContainerHandle resolveHandle(ServerPlayer player, SearchableContainer container) {
        // Containers that are their own handle are returned as is. A ground or air-drop crate's
        // handle is resolved again for this player.
        if (container instanceof ContainerHandle handle) return handle;
        if (container instanceof GroundLootEntity ground) {
            return GroundContainerHandle.resolve(player, ground.getId());
        }
        if (container instanceof AirDropEntity crate) {
            return AirDropContainerHandle.resolve(player, crate.getId());
        }
        // Any other container type yields null, and finishSearch then sends nothing to the client.
        return null;
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Only server players; each of their sessions is cancelled with the reason "died",
        // releasing the container and saving partial progress.
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelSearchForPlayer(player, "died");
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Same cancellation as on death, with the reason "disconnected".
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelSearchForPlayer(player, "disconnected");
        }
    }
}
