package syvilor.client.screen.hub;

import java.util.UUID;

/**
 * One squad member shown in the hub.
 */
public record HubPartyEntry(UUID uuid) {}
