package syvilor.client.screen.hub.panels;

// SKELETON
public class HubTasksPanel {
}
