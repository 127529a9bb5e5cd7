package syvilor.client.preview.input;

// SKELETON
public class MouseInputController {
}
