package syvilor.raid;

/**
 * One kill in a raid, as listed on the ended-raid screen: its number in the raid, where and when
 * it happened (seconds into the raid), who was killed, at what range and with what.
 */
public record RaidKillEntry(int orderNumber, String zoneName, int timeSeconds, String targetName,
                            int targetLevel, String targetFaction, double distance, String weaponName) {
}
