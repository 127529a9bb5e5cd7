package syvilor.client.scope;

/**
 * True while the scene is being drawn for a scope's picture rather than for the main view, so
 * first-person body and weapon passes can skip themselves.
 */
public final class ScopeState {

    private ScopeState() {}

    public static boolean renderingScopePass = false;
}
