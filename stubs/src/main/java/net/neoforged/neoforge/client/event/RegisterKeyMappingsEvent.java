// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Mod-bus event for a mod's key mappings. A KeyMapping takes input from the moment it is made
 * (KeyMapping keeps every mapping); registering lists it in the controls, which are not kept here.
 */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public void register(KeyMapping key) {
    }
}
