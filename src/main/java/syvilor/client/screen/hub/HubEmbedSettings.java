package syvilor.client.screen.hub;

// SKELETON
public class HubEmbedSettings {
}
