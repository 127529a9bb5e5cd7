package syvilor.launcher;

/**
 * The launcher's hand-off for this game session. The launcher passes its one-time game token as
 * the JVM property {@code syvilor.launcher.gameToken} (or the environment variable
 * {@code SYVILOR_GAME_TOKEN}); it can be taken once, since the backend accepts it only once.
 */
public final class LauncherSession {

    private static boolean taken;

    private LauncherSession() {}

    /** The hand-off, or null when the game was not started by the launcher or it was already used. */
    public static synchronized LauncherHandoff take() {
        if (taken) return null;
        taken = true;
        String token = System.getProperty("syvilor.launcher.gameToken");
        if (token == null || token.isBlank()) token = System.getenv("SYVILOR_GAME_TOKEN");
        if (token == null || token.isBlank()) return null;
        return new LauncherHandoff(token.trim());
    }
}
