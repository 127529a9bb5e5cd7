package syvilor.client.screen;

// SKELETON
public class DeveloperCreditsScreen {
}
