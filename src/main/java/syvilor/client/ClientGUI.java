package syvilor.client;

// SKELETON
public class ClientGUI {
}
