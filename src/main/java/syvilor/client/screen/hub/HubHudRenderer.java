package syvilor.client.screen.hub;

// SKELETON
public class HubHudRenderer {
}
