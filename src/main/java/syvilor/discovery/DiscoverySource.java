package syvilor.discovery;

/**
 * Where an item discovery came from. Every source except {@link #GRANT}
 * announces itself (see {@link #announces()}).
 */
public enum DiscoverySource {
    INSPECT(true),
    PICKUP(true),
    USE(true),
    EXTRACT(true),
    QUEST(true),
    /** Discovered through code; silent. */
    GRANT(false);

    /**
     * Only single-item syncs carry the source; discoverAll sends a full sync with no source.
     */
    private final boolean announce;

    DiscoverySource(boolean announce) {
        this.announce = announce;
    }

    /** Whether a discovery from this source is announced. */
    public boolean announces() {
        return announce;
    }
}
