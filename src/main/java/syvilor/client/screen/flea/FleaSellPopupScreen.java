package syvilor.client.screen.flea;

// SKELETON
public class FleaSellPopupScreen {
}
