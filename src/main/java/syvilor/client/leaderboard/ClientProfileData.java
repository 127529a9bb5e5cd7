package syvilor.client.leaderboard;

import syvilor.network.leaderboard.RequestPlayerProfilePacket;
import syvilor.reputation.ReputationData;

import java.util.UUID;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The player profile opened from the leaderboard: its name and progression once the server has
 * answered. progression stays null while the profile is loading.
 */
public final class ClientProfileData {

    private ClientProfileData() {}

    public static String name = "";
    public static ReputationData progression = null;

    /** Clears the previous profile and asks the server for this player's. */
    public static void open(UUID uuid) {
        name = "";
        progression = null;
        PacketDistributor.sendToServer(new RequestPlayerProfilePacket(uuid));
    }

    public static void accept(String profileName, ReputationData profileProgression) {
        name = profileName;
        progression = profileProgression;
    }

    public static void close() {
        name = "";
        progression = null;
    }
}
