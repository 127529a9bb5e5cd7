// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game event bus: a real bus that the host posts game events on. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
