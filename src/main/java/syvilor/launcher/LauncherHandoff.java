package syvilor.launcher;

/**
 * What the launcher hands to the game at start: the one-time token that logs the player in
 * without a password.
 */
public record LauncherHandoff(String gameToken) {
}
