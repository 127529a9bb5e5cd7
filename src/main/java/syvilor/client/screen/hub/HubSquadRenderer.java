package syvilor.client.screen.hub;

import syvilor.client.screen.lobby.LobbySquadSlotRenderer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

/**
 * Squad display in the hub: up to 5 in-game player models.
 */
public final class HubSquadRenderer {

	private static final float MODEL_HEIGHT_PER_SCALE = 1.9f;
	/** Fraction of the free height the centre model fills. */
	private static final float FILL_RATIO = 0.88f;
	/** Centre-model scale clamp. */
	private static final int MIN_SCALE = 60;
	private static final int MAX_SCALE = 170;
	/** Space kept free below the model baseline. */
	private static final int CENTRE_BOX_CLEARANCE = 66;
	/** Margin to the content area's top and bottom edges. */
	private static final int EDGE_MARGIN = 12;
	/** Flank models sized as a fraction of the centre model's scale (relative proportions kept). */
	private static final float FLANK_SCALE_RATIO = 0.8f;
	private static final float MODEL_ROTATION = 200f;

	public void render(GuiGraphics g, HubRenderContext ctx) {
		Minecraft mc = ctx.minecraft();
		if (mc.player == null) {
			return;
		}
		HubLayout layout = ctx.layout();
		UUID localUuid = mc.player.getUUID();

		// Fixed baseline above the bottom edge, leaving the clearance free below the models.
		int topLimit = layout.contentY() + EDGE_MARGIN;
		// Example: contentY=40 and contentH=400 give topLimit 52, baselineY 362 and free 310.
		int baselineY = layout.contentY() + layout.contentH() - EDGE_MARGIN - CENTRE_BOX_CLEARANCE;
		int free = baselineY - topLimit;
		// Centre scale derived from the free height, clamped to the allowed range.
		int centreScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, Math.round(free * FILL_RATIO / MODEL_HEIGHT_PER_SCALE)));
		// With a centre scale of 144, the flanks get round(115.2) = 115.
		int flankScale = Math.round(centreScale * FLANK_SCALE_RATIO);

		// Slots are fixed at 0..4. A missing or null entry leaves its slot empty, and the other
		// models keep their positions.
		for (int slot = 0; slot < 5; slot++) {
			HubPartyEntry entry = slot < ctx.partySlots().size() ? ctx.partySlots().get(slot) : null;
			if (entry == null) {
				continue;
			}
			Player renderPlayer = resolvePlayer(mc, entry, localUuid);
			if (renderPlayer == null) {
				continue;
			}
			// Centre slot bigger; all models share the same baseline so their feet align.
			int scale = slot == 2 ? centreScale : flankScale;
			int slotX = layout.squadSlotCenterX(slot);
			LobbySquadSlotRenderer.renderPlayerModel(g, slotX, baselineY, MODEL_ROTATION,
					renderPlayer, scale);
		}
	}

	private Player resolvePlayer(Minecraft mc, HubPartyEntry entry, UUID localUuid) {
		// The local player always comes from mc.player. Others are looked up in the client level,
		// and unresolved ones are skipped.
		if (entry.uuid().equals(localUuid)) {
			return mc.player;
		}
		if (mc.level != null) {
			return mc.level.getPlayerByUUID(entry.uuid());
		}
		return null;
	}
}
