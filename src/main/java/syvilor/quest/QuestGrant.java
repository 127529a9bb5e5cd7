package syvilor.quest;

/**
 * Items a quest grants when it is accepted. {@code itemId} is a namespaced registry id;
 * {@code count} is how many single items are placed into the stash.
 */
public record QuestGrant(String itemId, int count) {}
