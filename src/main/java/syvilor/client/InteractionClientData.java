package syvilor.client;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The interaction target under the crosshair: an entity (loot, air drop, corpse) or a block
 * (container, stash, door), its title, the actions it offers and which one is selected.
 */
public final class InteractionClientData {

    private InteractionClientData() {}

    /** -1 when the target is a block or there is none. */
    public static int hoveredEntityId = -1;
    /** Null unless the target is a block. */
    public static BlockPos hoveredBlockPos = null;
    public static boolean isCorpse = false;
    public static String title = "";
    public static List<String> actions = List.of();
    public static int selectedIndex = 0;

    public static void setTarget(int entityId, String targetTitle, List<String> targetActions) {
        setTarget(entityId, targetTitle, targetActions, false);
    }

    public static void setTarget(int entityId, String targetTitle, List<String> targetActions, boolean corpse) {
        // The selection is kept while the same target stays under the crosshair.
        if (entityId != hoveredEntityId || hoveredBlockPos != null || !targetActions.equals(actions)) {
            selectedIndex = 0;
        }
        hoveredEntityId = entityId;
        hoveredBlockPos = null;
        isCorpse = corpse;
        title = targetTitle;
        actions = targetActions;
    }

    public static void setBlockTarget(BlockPos pos, String targetTitle, List<String> targetActions) {
        if (!pos.equals(hoveredBlockPos) || !targetActions.equals(actions)) {
            selectedIndex = 0;
        }
        hoveredEntityId = -1;
        hoveredBlockPos = pos;
        isCorpse = false;
        title = targetTitle;
        actions = targetActions;
    }

    public static void clear() {
        hoveredEntityId = -1;
        hoveredBlockPos = null;
        isCorpse = false;
        title = "";
        actions = List.of();
        selectedIndex = 0;
    }

    public static boolean hasTarget() {
        return !actions.isEmpty();
    }

    /** Moves the selection by one step in the given direction, wrapping around the list. */
    public static void scroll(int direction) {
        if (actions.isEmpty()) return;
        int n = actions.size();
        selectedIndex = ((selectedIndex + Integer.signum(direction)) % n + n) % n;
    }

    public static String selectedAction() {
        return actions.isEmpty() ? "" : actions.get(Math.min(selectedIndex, actions.size() - 1));
    }
}
