package syvilor.client.grenade;

// SKELETON
public class GrenadeTppClientState {
}
