package syvilor.client.screen.hub;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

/**
 * A snapshot of what the hub's renderers need for one frame.
 */
public record HubRenderContext(Minecraft minecraft, Font font, HubLayout layout, HubNavTab activeTab,
                               String selectedMap, List<HubPartyEntry> partySlots, int partyCount,
                               int partyMax, boolean inviteDropdownOpen) {}
