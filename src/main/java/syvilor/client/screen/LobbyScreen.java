package syvilor.client.screen;

// SKELETON
public class LobbyScreen {
}
