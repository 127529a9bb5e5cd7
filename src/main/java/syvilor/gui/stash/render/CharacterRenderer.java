package syvilor.gui.stash.render;

/**
 * Paper-doll renderer of the character panel. The screens hold one; the doll itself is drawn
 * through their own player-model path.
 */
public class CharacterRenderer {
}
