package syvilor.client;

// SKELETON
public class ClientProxy {
}
