package syvilor.client.screen.lobby;

// SKELETON
public class LobbyInviteDropdownRenderer {
}
