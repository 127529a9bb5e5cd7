package syvilor.client.screen.hub;

/**
 * How a full screen is shown inside the hub's content band: where the band starts, how tall it
 * is, and whether the screen hides its own header because the hub's nav replaces it.
 */
public record HubEmbedSettings(int contentY, int contentH, boolean hideOwnHeader) {}
