/*
 * Runs timed, slot-by-slot searches of corpse entities on the server, with one session per corpse
 * entity id kept in a static map. startSearch builds a reveal order from the corpse snapshot: worn
 * equipment, then four pockets, then rig contents, then backpack contents. It claims the corpse
 * and sends the slot shapes to the player, and requestReveal queues slots for searching. Each
 * server tick advances at most one slot per session, playing ambient sounds and sending progress
 * and reveal packets. A session ends when every slot is revealed, which opens the full loot
 * screen, or it is cancelled by movement, distance, sprinting, death, logout or a missing player
 * or corpse, with partial progress saved on the corpse.
 */
package syvilor.loot.search;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.LootContainerType;
import syvilor.network.corpse.OpenCorpseLootPayload;
import syvilor.network.search.CorpseSearchStartedPayload;
import syvilor.network.search.CorpseSlotProgressPayload;
import syvilor.network.search.CorpseSlotRevealPayload;
import syvilor.network.search.SearchCancelledPayload;
import syvilor.sounds.PositionalAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registered on the event bus so the static tick, death and logout handlers below run without any
 * instance; the private constructor keeps the class purely static.
 */
@EventBusSubscriber(modid = "syvilor")
public class CorpseSearchManager {
	/**
	 * Keyed by corpse entity id, so each corpse has at most one session; a player may own one or
	 * two sessions, depending on canStartAnotherSearch.
	 */
	private static final Map<Integer, Session> ACTIVE = new HashMap<>();
	private static final java.util.Set<String> SEARCH_XP_AWARDED = new java.util.HashSet<>();
	/**
	 * Ticks between ambient search sounds while a slot is in progress; the first sound of a slot
	 * plays at half this value, which is 7 ticks after integer division.
	 */
	private static final int AMBIENT_INTERVAL_TICKS = 15;
	private static final double AMBIENT_SOUND_RADIUS = 8.0;
	private static final double ITEM_FOUND_SOUND_RADIUS = 10.0;
	/**
	 * Zone names travel in the payloads and also select the zone index through ZONES, so their
	 * order in ZONES is part of every slot key.
	 */
	private static final String ZONE_EQUIP = "EQUIP"; private static final String ZONE_POCKET = "POCKET";
	private static final String ZONE_RIG = "RIG"; private static final String ZONE_BACKPACK = "BACKPACK";
	private static final List<String> ZONES = List.of(ZONE_EQUIP, ZONE_POCKET, ZONE_RIG, ZONE_BACKPACK);
	private CorpseSearchManager() {}

	/**
	 * The reveal order lists one entry per item: equipment uses the slot ordinal as x, pockets use
	 * the pocket number as x, and both use y 0; rig and backpack items use their grid position.
	 */
	private record RevealEntry(String zone, int x, int y, PlacedItem item) {
		/**
		 * An unknown zone gives indexOf -1, which is clamped to 0, so it would share the EQUIP
		 * index.
		 */
		int key() { return SlotKey.of(Math.max(0, ZONES.indexOf(zone)), x, y); } }

	private static final class Session {
		final ServerLevel level; final java.util.UUID playerId; final Vec3 startPos; final int slotDurationTicks;
		/**
		 * Insertion order is kept, so revealedKeys lists slots in the order they were revealed.
		 */
		final List<RevealEntry> revealOrder; final java.util.Set<Integer> revealed = new java.util.LinkedHashSet<>();
		final java.util.Deque<Integer> queue = new java.util.ArrayDeque<>();
		/**
		 * pendingIndex -1 means no slot is in flight. pendingTicks counts up to slotDurationTicks
		 * for the current slot. searchAllRequested makes every later reveal queue newly unlocked
		 * slots.
		 */
		int pendingIndex = -1; int pendingTicks = 0; int nextAmbientTick; boolean searchAllRequested = false;
		Session(ServerLevel level, java.util.UUID playerId, Vec3 startPos, int slotDurationTicks, List<RevealEntry> revealOrder) {
			this.level = level; this.playerId = playerId; this.startPos = startPos; this.slotDurationTicks = slotDurationTicks; this.revealOrder = revealOrder; }
		boolean isRevealed(int index) { return revealed.contains(revealOrder.get(index).key()); }
		/**
		 * With an empty reveal order, 0 >= 0 holds, so a corpse with nothing on it counts as fully
		 * revealed at once.
		 */
		boolean isFullyRevealed() { return revealed.size() >= revealOrder.size(); }
		/**
		 * Linear scan over the reveal order; returns -1 when no entry sits at that zone and
		 * position.
		 */
		int indexAt(String zone, int x, int y) {
			for (int i = 0; i < revealOrder.size(); i++) { var e = revealOrder.get(i);
				if (e.zone().equals(zone) && e.x() == x && e.y() == y) return i; } return -1; }
		/** Snapshot of revealed slot keys, for persisting search progress. */
		int[] revealedKeys() {
			int[] keys = new int[revealed.size()]; int i = 0;
			for (int k : revealed) keys[i++] = k; return keys; } }

	/**
	 * These queries read the shared session map; a corpse with no session counts as not being
	 * searched.
	 */
	public static boolean isSearching(int entityId) { return ACTIVE.containsKey(entityId); }
	public static boolean isSearchingBy(int entityId, java.util.UUID playerId) {
		Session s = ACTIVE.get(entityId); return s != null && s.playerId.equals(playerId); }
	public static boolean isRevealed(int entityId, String zone, int x, int y) {
		// With no session running, every slot reports as revealed, so callers treat an unsearched
		// or finished corpse as open.
		Session s = ACTIVE.get(entityId); if (s == null) return true;
		return s.revealed.contains(SlotKey.of(Math.max(0, ZONES.indexOf(zone)), x, y)); }
	/**
	 * Equipment and pocket entries always use y 0, so this overload covers them.
	 */
	public static boolean isRevealed(int entityId, String zone, int x) { return isRevealed(entityId, zone, x, 0); }

	/** True when an active search still has unrevealed items inside the rig or
	 *  backpack worn in the given equipment slot. */
	public static boolean hasUnrevealedContentsInEquippedContainer(int entityId, EquipmentSlotType slotType) {
		Session s = ACTIVE.get(entityId);
		if (s == null) return false;
		String contentZone;
		if (slotType == EquipmentSlotType.TACTICAL_RIG) contentZone = ZONE_RIG;
		else if (slotType == EquipmentSlotType.BACKPACK) contentZone = ZONE_BACKPACK;
		else return false;
		// Only rig and backpack contents are checked; any other slot type already returned false
		// above.
		for (int i = 0; i < s.revealOrder.size(); i++) {
			if (s.revealOrder.get(i).zone().equals(contentZone) && !s.isRevealed(i)) return true;
		}
		return false;
	}

	/** Resends the corpse snapshot: a running search gets a snapshot sync,
	 *  otherwise the loot screen is opened; the live state is broadcast either way. */
	public static void sendResync(net.minecraft.server.level.ServerPlayer player,
			syvilor.entity.CorpseEntity corpse, net.minecraft.nbt.CompoundTag snapshotTag) {
		// The entity id is the session key; it is only looked up here, never removed.
		int entityId = corpse.getId();
		// A running search only needs its snapshot refreshed, while an idle corpse reopens the
		// loot screen with the same tag.
		if (ACTIVE.containsKey(entityId)) {
			net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
					new syvilor.network.corpse.SyncCorpseSnapshotPayload(entityId, snapshotTag));
		} else {
			net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
					new syvilor.network.corpse.OpenCorpseLootPayload(entityId, corpse.getCorpseLabel(), snapshotTag));
		}
		syvilor.network.corpse.CorpseSyncUtil.broadcast(corpse, player.registryAccess());
	}

	/**
	 * The list index of each entry becomes the slot index used by the queue, pendingIndex and
	 * canSearch, so this order is also the default search order.
	 */
	private static List<RevealEntry> buildRevealOrder(CorpseEntity corpse, ServerPlayer player) {
		CharacterData data = corpse.getSnapshot();
		List<RevealEntry> order = new ArrayList<>();

		// 1. Worn equipment that actually ships in the snapshot.
		for (EquipmentSlotType type : EquipmentSlotType.values()) {
			// Slots are visited in enum order, so worn items appear in declaration order; empty
			// slots add nothing.
			EquipmentSlotData slot = data.getSlot(type);
			PlacedItem item = slot == null ? null : slot.getItem();
			if (item != null) order.add(new RevealEntry(ZONE_EQUIP, type.ordinal(), 0, item));
		}

		// 2. Pockets.
		PocketInventory pockets = data.getPocketInventory();
		// Exactly four pocket positions are read, and empty ones are skipped.
		for (int i = 0; i < 4; i++) {
			PlacedItem item = pockets.getItem(i);
			if (item != null) order.add(new RevealEntry(ZONE_POCKET, i, 0, item));
		}

		// 3. Rig contents — only if a rig is in the snapshot.
		EquipmentSlotData rigSlot = data.getSlot(EquipmentSlotType.TACTICAL_RIG);
		PlacedItem rigPlaced = rigSlot == null ? null : rigSlot.getItem();
		// Rig contents are read from the rig stack's own stored grid, sized by the rig item's
		// width and height.
		if (rigPlaced != null && rigPlaced.getItem().getStack().getItem() instanceof RigItem rig) {
			GridInventory rigInv = RigUtils.getInventory(rigPlaced.getItem().getStack(),
					rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
			for (PlacedItem item : rigInv.getItems()) {
				order.add(new RevealEntry(ZONE_RIG, item.getGridX(), item.getGridY(), item));
			}
		}

		// 4. Backpack contents — only if a backpack is in the snapshot.
		EquipmentSlotData bpSlot = data.getSlot(EquipmentSlotType.BACKPACK);
		PlacedItem bpPlaced = bpSlot == null ? null : bpSlot.getItem();
		// Same as the rig, but the grid is read through the backpack helpers.
		if (bpPlaced != null && bpPlaced.getItem().getStack().getItem() instanceof BackpackItem bp) {
			GridInventory bpInv = BackpackUtils.getInventory(bpPlaced.getItem().getStack(),
					bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
			for (PlacedItem item : bpInv.getItems()) {
				order.add(new RevealEntry(ZONE_BACKPACK, item.getGridX(), item.getGridY(), item));
			}
		}
		return order;
	}

	public static boolean startSearch(ServerPlayer player, ServerLevel level, CorpseEntity corpse) {
		int entityId = corpse.getId();
		// A second start on a corpse already under search is refused without a message.
		if (ACTIVE.containsKey(entityId)) return false;
		// These checks run before claiming, so a refused start leaves the corpse state untouched.
		if (!canStartAnotherSearch(player)) {
			player.displayClientMessage(Component.literal("Already searching."), true); return false; }
		// Two players must not search the same corpse at once.
		if (!corpse.isSearchableBy(player)) {
			player.displayClientMessage(Component.literal("Container is being searched."), true); return false; }
		// Claiming and marking the corpse SEARCHING make isSearchableBy refuse other players until
		// the corpse is released.
		corpse.claimSearcher(player); corpse.setSearchState(ContainerSearchState.SEARCHING);

		// Reading the rig and backpack grids needs registry access, which comes from the searching
		// player.
		List<RevealEntry> revealOrder = buildRevealOrder(corpse, player);
		// The skill duration multiplier scales every slot, applied once at session creation.
		int slotTicks = Math.max(1, Math.round(SearchConfig.corpseSlotDurationTicks()
				* syvilor.skill.SkillEffects.searchDurationMultiplier(player)));
		// The start position is stored so the tick handler can cancel when the player drifts from
		// it.
		Session session = new Session(level, player.getUUID(), player.position(), slotTicks, revealOrder);
		// The session is registered before any reveal, so a corpse that finishes at once is
		// removed again below.
		ACTIVE.put(entityId, session);

		// Shapes list each slot's unrotated item width and height, letting the client lay out
		// hidden slots before anything is revealed.
		List<CorpseSearchStartedPayload.CorpseSlotShape> shapes = new ArrayList<>(revealOrder.size());
		for (RevealEntry e : revealOrder) {
			shapes.add(new CorpseSearchStartedPayload.CorpseSlotShape(e.zone(), e.x(), e.y(),
					e.item().getItem().getWidth(), e.item().getItem().getHeight()));
		}
		// The pitch varies randomly between 0.95 and 1.05 so repeated openings do not sound
		// identical.
		PositionalAudio.playPositional(session.level, corpse.position(),
				ContainerOpenSoundConfig.groundContainerOpenSound(),
				SoundSource.PLAYERS, null, 0.85F, 0.95F + (player.getRandom().nextFloat() * 0.1F), ITEM_FOUND_SOUND_RADIUS);
		// The start payload goes out before any reveal packet, so restored and instant reveals
		// refer to slots already announced.
		PacketDistributor.sendToPlayer(player,
				new CorpseSearchStartedPayload(entityId, corpse.getCorpseLabel(), slotTicks, shapes));
		// Resume a previously saved partial search instead of restarting.
		restoreSavedProgress(player, entityId, corpse, session);
		// Attention skill may reveal one random searchable slot instantly.
		if (!session.isFullyRevealed() && syvilor.skill.SkillEffects.rollAttentionInstantFind(player)) {
			// Only slots passing canSearch qualify, so rig or backpack contents can only be picked
			// once their worn container has been restored as revealed.
			List<Integer> candidates = searchableIndices(session);
			if (!candidates.isEmpty()) reveal(player, entityId, corpse, session,
					candidates.get(player.getRandom().nextInt(candidates.size())));
		}
		// Covers both an empty corpse and a search completed by restored progress plus an instant
		// find; the session is dropped and the loot screen opens.
		if (session.isFullyRevealed()) { ACTIVE.remove(entityId); finishSearch(player, corpse); }
		return true;
	}

	/** Re-reveals every slot whose key is in the corpse's saved key list; saved
	 *  keys that match no current slot are dropped. */
	private static void restoreSavedProgress(ServerPlayer player, int entityId, CorpseEntity corpse,
			Session session) {
		// The saved array is read first because the clear on the next line discards it from the
		// corpse.
		int[] saved = corpse.getSavedRevealedSlots();
		if (saved == null || saved.length == 0) return;
		corpse.clearSearchProgress(); // consumed; the next save re-records whatever remains
		java.util.Set<Integer> savedKeys = new java.util.HashSet<>();
		for (int k : saved) savedKeys.add(k);
		// Restored slots go through sendReveal rather than reveal, so they bring no found sound,
		// no XP and no re-queuing.
		for (int i = 0; i < session.revealOrder.size(); i++) {
			if (savedKeys.contains(session.revealOrder.get(i).key())) {
				sendReveal(player, entityId, session, i);
			}
		}
	}

	/**
	 * Counts only corpse sessions; canStartAnotherSearch adds ground-container searches
	 * separately.
	 */
	public static int activeSearchCountForPlayer(ServerPlayer player) {
		if (player == null) return 0; int count = 0;
		for (Session s : ACTIVE.values()) if (s.playerId.equals(player.getUUID())) count++; return count;
	}

	private static boolean canStartAnotherSearch(ServerPlayer player) {
		int active = activeSearchCountForPlayer(player)
				+ syvilor.loot.search.SearchManager.activeSearchCountForPlayer(player);
		// For example, with one corpse search already running, a normal player gets 1 < 1, which
		// is false, while an elite searcher gets 1 < 2, which is true.
		int max = syvilor.skill.SkillEffects.hasEliteSearch(player) ? 2 : 1;
		return active < max;
	}

	/** A slot is searchable unless revealed, in flight, or queued; rig/backpack
	 *  entries additionally require their container's equipment slot to be revealed. */
	private static boolean canSearch(Session session, int index) {
		// Skipping in-flight and queued slots keeps the queue free of duplicates when search-all
		// re-adds indices.
		if (session.isRevealed(index) || index == session.pendingIndex || session.queue.contains(index)) return false;
		RevealEntry entry = session.revealOrder.get(index);
		EquipmentSlotType parent = ZONE_RIG.equals(entry.zone()) ? EquipmentSlotType.TACTICAL_RIG
				: ZONE_BACKPACK.equals(entry.zone()) ? EquipmentSlotType.BACKPACK : null;
		if (parent == null) return true;
		// The parent key is built the same way as an equipment RevealEntry key: zone index 0, the
		// slot ordinal as x, and y 0.
		return session.revealed.contains(SlotKey.of(ZONES.indexOf(ZONE_EQUIP), parent.ordinal(), 0));
	}

	private static List<Integer> searchableIndices(Session session) {
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < session.revealOrder.size(); i++) if (canSearch(session, i)) out.add(i);
		return out;
	}

	public static void requestReveal(ServerPlayer player, int entityId, String zone, int x, int y, boolean all) {
		Session session = ACTIVE.get(entityId);
		// Requests from anyone other than the session owner, or for corpses with no session, are
		// ignored.
		if (session == null || !session.playerId.equals(player.getUUID())) return;
		// Only currently searchable slots are queued here; gated rig or backpack contents are
		// added later by reveal once their container is revealed.
		if (all) { session.searchAllRequested = true; session.queue.addAll(searchableIndices(session)); return; }
		int index = session.indexAt(zone, x, y);
		// An unknown position gives -1 and is dropped.
		if (index >= 0 && canSearch(session, index)) session.queue.add(index);
	}

	public static void cancelSearch(int entityId, String reason) {
		// The session is removed before the corpse is released, so isSearching is already false
		// when the corpse is updated.
		Session session = ACTIVE.remove(entityId);
		if (session == null) return;
		net.minecraft.world.entity.Entity e = session.level.getEntity(entityId);
		// If the corpse entity no longer exists, the cancel packet carries the zero position.
		net.minecraft.core.BlockPos pos = e != null ? e.blockPosition() : net.minecraft.core.BlockPos.ZERO;
		// A null searcher makes releaseCorpse look the owner up by UUID.
		releaseCorpse(session, entityId, null);
		ServerPlayer player = session.level.getServer().getPlayerList().getPlayer(session.playerId);
		if (player != null) PacketDistributor.sendToPlayer(player,
				new SearchCancelledPayload(pos, reason));
	}

	// ── Player-keyed search XP ──────────────────────────────────────────────────

	private static String searchXpKey(ServerPlayer player, CorpseEntity corpse) {
		return player.getUUID() + "|" + corpse.level().dimension().location() + "|" + corpse.getUUID();
	}

	public static void cancelSearchForPlayer(ServerPlayer player, String reason) {
		// The keys are copied because cancelSearch removes from ACTIVE, which would break
		// iteration over the live key set.
		for (Integer entityId : new ArrayList<>(ACTIVE.keySet())) {
			Session s = ACTIVE.get(entityId);
			if (s != null && s.playerId.equals(player.getUUID())) cancelSearch(entityId, reason); } }

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		// Skips building an iterator on the many ticks with no searches.
		if (ACTIVE.isEmpty()) return;
		// Sessions are removed through the iterator, since removing from the map inside the loop
		// would throw ConcurrentModificationException.
		Iterator<Map.Entry<Integer, Session>> it = ACTIVE.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Session> searchEntry = it.next(); int entityId = searchEntry.getKey(); Session session = searchEntry.getValue();
			ServerPlayer player = session.level.getServer().getPlayerList().getPlayer(session.playerId);
			// An offline, dead or relocated player gets no packet; the corpse is released and its
			// progress saved.
			if (player == null || !player.isAlive() || player.level() != session.level) { it.remove();
				releaseCorpse(session, entityId, null); continue; }
			// When the corpse is gone, the session is dropped without releaseCorpse because there
			// is no entity left to update.
			if (!(session.level.getEntity(entityId) instanceof CorpseEntity corpse)) { it.remove();
				PacketDistributor.sendToPlayer(player,
						new SearchCancelledPayload(net.minecraft.core.BlockPos.ZERO, "container gone"));
				continue; }
			// The movement limit is measured from the start position, so small steps add up; with
			// the 0.35 threshold, drifting half a block cancels even while walking slowly.
			if (player.position().distanceTo(session.startPos) > SearchConfig.moveCancelThreshold || player.isSprinting()) {
				it.remove(); releaseCorpse(session, entityId, player);
				PacketDistributor.sendToPlayer(player,
						new SearchCancelledPayload(corpse.blockPosition(), "moved"));
				continue; }
			// The distance limit is checked against the corpse's current position, so a moved
			// corpse can also end the search.
			if (corpse.distanceTo(player) > SearchConfig.maxSearchDistance) { it.remove(); releaseCorpse(session, entityId, player);
				PacketDistributor.sendToPlayer(player,
						new SearchCancelledPayload(corpse.blockPosition(), "too far"));
				continue; }

			// ── Slot progress ────────────────────────────────────────────────
			if (tickSlot(player, entityId, corpse, session)) { it.remove(); finishSearch(player, corpse); } } }

	/**
	 * Returns true only when this tick's reveal completed the corpse; an empty queue leaves the
	 * session idle with no timeout.
	 */
	private static boolean tickSlot(ServerPlayer player, int entityId, CorpseEntity corpse, Session session) {
		if (session.pendingIndex < 0) {
			Integer next = session.queue.poll();
			while (next != null && (next >= session.revealOrder.size() || session.isRevealed(next))) next = session.queue.poll();
			if (next == null) return false;
			// A new slot starts at tick 0 and sends progress at once, so the client's bar starts
			// immediately.
			session.pendingIndex = next; session.pendingTicks = 0; session.nextAmbientTick = AMBIENT_INTERVAL_TICKS / 2;
			sendSlotProgress(player, entityId, session);
		}

		session.pendingTicks++;
		// With the 15-tick interval and 40-tick slots, ambient sounds play at ticks 7, 22 and 37.
		if (session.pendingTicks >= session.nextAmbientTick) {
			PositionalAudio.playPositional(session.level, corpse.position(),
					SearchAmbientSoundConfig.ambientSoundFor(LootContainerType.SCAV_BODY),
					SoundSource.PLAYERS, null, 0.60F, 0.90F + (player.getRandom().nextFloat() * 0.20F),
					AMBIENT_SOUND_RADIUS);
			session.nextAmbientTick = session.pendingTicks + AMBIENT_INTERVAL_TICKS;
		}

		// The progress index is cleared before reveal so canSearch no longer treats this slot as
		// in flight when search-all re-queues.
		if (session.pendingTicks >= session.slotDurationTicks) {
			int index = session.pendingIndex; session.pendingIndex = -1; session.pendingTicks = 0;
			reveal(player, entityId, corpse, session, index);
			return session.isFullyRevealed(); }
		// Progress is sent every fourth tick (4, 8, ..., 36 for a 40-tick slot); the final tick
		// sends a reveal instead.
		if (session.pendingTicks % 4 == 0) sendSlotProgress(player, entityId, session);
		return false;
	}

	/**
	 * Must only be called while pendingIndex points at a slot, since it reads the reveal order at
	 * that index.
	 */
	private static void sendSlotProgress(ServerPlayer player, int entityId, Session session) {
		RevealEntry e = session.revealOrder.get(session.pendingIndex);
		PacketDistributor.sendToPlayer(player,
				new CorpseSlotProgressPayload(entityId, e.zone(), e.x(), e.y(),
						session.pendingTicks, session.slotDurationTicks));
	}

	/**
	 * The returned stack is the real one, including container contents, and drives the sound and
	 * XP.
	 */
	private static void reveal(ServerPlayer player, int entityId, CorpseEntity corpse, Session session, int index) {
		ItemStack stack = sendReveal(player, entityId, session, index);
		// With search-all on, each reveal queues whatever it unlocked, such as the contents of a
		// just-revealed rig.
		if (session.searchAllRequested) session.queue.addAll(searchableIndices(session));
		if (!stack.isEmpty()) {
			PositionalAudio.playPositional(session.level, corpse.position(),
					SearchSoundConfig.finishSoundFor(stack),
					SoundSource.PLAYERS, null, 1.00F, 1.00F, ITEM_FOUND_SOUND_RADIUS);
			// XP uses the item's unrotated width and height.
			PlacedItem found = session.revealOrder.get(index).item();
			syvilor.reputation.LootingExperience.awardSearchItem(player,
					found.getItem().getWidth(), found.getItem().getHeight()); } }

	private static ItemStack sendReveal(ServerPlayer player, int entityId, Session session, int index) {
		RevealEntry entry = session.revealOrder.get(index); PlacedItem placed = entry.item();
		// Width and height are swapped for rotated items, so a rotated 2x1 item is reported as
		// w=1, h=2.
		ItemStack stack = placed.getItem().getStack(); boolean rotated = placed.getItem().isRotated();
		int w = rotated ? placed.getItem().getHeight() : placed.getItem().getWidth();
		int h = rotated ? placed.getItem().getWidth() : placed.getItem().getHeight();
		// A worn rig or backpack is revealed with an empty inventory; its contents
		// are revealed slot by slot.
		ItemStack revealStack = stack;
		// The copy carries an empty grid of the same size, so the worn container shows up empty
		// while the snapshot's stack keeps its contents.
		if (ZONE_EQUIP.equals(entry.zone()) && !stack.isEmpty()) {
			if (stack.getItem() instanceof RigItem rig) {
				revealStack = stack.copy();
				RigUtils.saveInventory(revealStack,
						new GridInventory(rig.getGridWidth(), rig.getGridHeight()), player.registryAccess());
			} else if (stack.getItem() instanceof BackpackItem bp) {
				revealStack = stack.copy();
				BackpackUtils.saveInventory(revealStack,
						new GridInventory(bp.getGridWidth(), bp.getGridHeight()), player.registryAccess());
			}
		}
		// Empty stacks get an empty tag and the empty flag instead of being encoded.
		net.minecraft.nbt.CompoundTag stackTag = revealStack.isEmpty() ? new net.minecraft.nbt.CompoundTag()
				: (net.minecraft.nbt.CompoundTag) revealStack.save(player.registryAccess());
		PacketDistributor.sendToPlayer(player,
				new CorpseSlotRevealPayload(entityId, entry.zone(), entry.x(), entry.y(), w, h, rotated,
						stack.isEmpty(), stackTag));
		// The slot is marked revealed after the packet is sent, by its key rather than its index,
		// so saved keys can be matched again on a later search.
		session.revealed.add(entry.key()); return stack; }

	/**
	 * Clears saved progress so a finished corpse never resumes as partial, and opens the loot
	 * screen with the full snapshot.
	 */
	private static void finishSearch(ServerPlayer player, CorpseEntity corpse) {
		corpse.releaseSearcher(player); corpse.setSearchState(ContainerSearchState.SEARCHED);
		corpse.clearSearchProgress();
		PacketDistributor.sendToPlayer(player, new OpenCorpseLootPayload(
				corpse.getId(),
				corpse.getCorpseLabel(),
				corpse.getSnapshot().saveNBT(player.registryAccess()))); }

	/**
	 * Does nothing if the corpse entity is gone. The searcher may resolve to null when the owner
	 * is offline.
	 */
	private static void releaseCorpse(Session session, int entityId, Player searcher) {
		var entity = session.level.getEntity(entityId);
		if (entity instanceof CorpseEntity corpse) {
			corpse.releaseSearcher(searcher != null ? searcher : session.level.getServer().getPlayerList().getPlayer(session.playerId));
			corpse.setSearchState(ContainerSearchState.NOT_SEARCHED);
			// Persist partial progress so the next search resumes; otherwise clear it.
			if (!session.revealed.isEmpty() && !session.isFullyRevealed()) {
				corpse.saveSearchProgress(session.revealedKeys());
			} else {
				corpse.clearSearchProgress();
			}
		}
	}

	// onDeath cancels; onDisconnect cancels.
	@SubscribeEvent public static void onPlayerDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer player) cancelSearchForPlayer(player, "died"); }
	/**
	 * Logout cancels with reason "disconnected"; cancelSearch finds the player, as the player list
	 * is queried directly.
	 */
	@SubscribeEvent public static void onPlayerLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) cancelSearchForPlayer(player, "disconnected"); }
}
