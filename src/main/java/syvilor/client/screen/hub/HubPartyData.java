package syvilor.client.screen.hub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * The squad the hub shows: the local player plus the other members of the lobby it is in, as
 * the last lobby state listed them.
 */
public final class HubPartyData {

    private HubPartyData() {}

    /** Squad slots in display order: the local player in the centre, others outward from it. */
    private static final int[] SLOT_ORDER = { 2, 1, 3, 0, 4 };

    private static UUID localPlayer = null;
    private static List<UUID> lobbyMembers = List.of();

    /** Takes the local player's uuid from the client player, if there is one. */
    public static void refreshLocalPlayer() {
        Minecraft mc = Minecraft.getInstance();
        localPlayer = mc.player != null ? mc.player.getUUID() : null;
    }

    /** Members of the lobby the local player is in; an empty list once it has left. */
    public static void setLobbyMembers(List<UUID> members) {
        lobbyMembers = List.copyOf(members);
    }

    /** Five slots, null where nobody stands. */
    public static List<HubPartyEntry> orderedSlots() {
        HubPartyEntry[] slots = new HubPartyEntry[SLOT_ORDER.length];
        int next = 0;
        for (UUID member : members()) {
            if (next >= SLOT_ORDER.length) break;
            slots[SLOT_ORDER[next++]] = new HubPartyEntry(member);
        }
        return Arrays.asList(slots);
    }

    public static int getOccupiedCount() {
        return Math.min(SLOT_ORDER.length, members().size());
    }

    /** The local player first, then the other lobby members. */
    private static List<UUID> members() {
        List<UUID> members = new ArrayList<>();
        if (localPlayer != null) members.add(localPlayer);
        for (UUID member : lobbyMembers) {
            if (!member.equals(localPlayer)) members.add(member);
        }
        return members;
    }
}
