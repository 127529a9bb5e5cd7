package syvilor.client.screen.lobby;

// SKELETON
public class LobbyUserBadgeRenderer {
}
