package syvilor.client.screen.hub;

// SKELETON
public enum HubNavTab {
}
