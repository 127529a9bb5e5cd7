package syvilor.raid;

import java.util.List;

/**
 * Names of the maps that can be raided; each has its instance dimensions syvilor:&lt;map&gt;_1
 * to _3.
 */
public final class RaidMaps {

    public static final List<String> ACTIVE = List.of("skadowsky", "customs");

    private RaidMaps() {}
}
