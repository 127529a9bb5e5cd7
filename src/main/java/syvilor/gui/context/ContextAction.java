package syvilor.gui.context;

/**
 * Actions a context menu row can offer. ContextMenuRenderer labels and draws each of them.
 */
public enum ContextAction {
    OPEN,
    USE,
    USE_SINGLE,
    EQUIP,
    INSPECT,
    SPLIT,
    DROP,
    DISCARD,
    UNLOAD,
    FOLD,
    LOAD_MAG,
    RELOAD,
    DETACH_MAG,
    REMOVE,
    INSTALL,
    REPAIR,
    SELL
}
