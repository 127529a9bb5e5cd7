package syvilor.client.screen.hub;

// SKELETON
public interface HubContentPanel {
}
