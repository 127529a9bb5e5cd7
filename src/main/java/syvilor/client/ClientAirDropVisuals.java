package syvilor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.entity.AirDropEntity;
import syvilor.entity.ModEntities;
import syvilor.loot.AirDropVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.apache.logging.log4j.LogManager;

/**
 * Draws the air-drop crates reported by the server. The crate is rendered by reusing the
 * {@link AirDropEntity} model through the entity render dispatcher, as a bare client-only
 * instance that is never added to the level.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class ClientAirDropVisuals {

	/** One air drop as last reported by the server. {@code variant} is the {@code AirDropVariant} id. */
	private record Crate(double x, double y, double z, boolean landed, int variant) {}

	/** Public view of a tracked crate: position, landed state and which airdrop type it is. */
	public record CrateMarker(double x, double y, double z, boolean landed, int variant) {
		public AirDropVariant type() {
			return AirDropVariant.byId(variant);
		}
	}

	/**
	 * Keyed by crate id, so a repeated update replaces that crate's entry instead of adding
	 * another.
	 */
	private static final Map<Integer, Crate> CRATES = new HashMap<>();
	private static AirDropEntity model;

	private ClientAirDropVisuals() {}

	/** Update (or, when {@code gone}, remove) the crate for a crate id. */
	public static void update(int crateId, double x, double y, double z, boolean landed, boolean gone,
			int variant) {
		// A removal ignores the position and variant that come with it.
		if (gone) {
			CRATES.remove(crateId);
			return;
		}
		// Checked before the put, so only a crate's first update logs. Later position changes stay
		// quiet.
		if (!CRATES.containsKey(crateId)) {
			LogManager.getLogger().info("[Flyover] Crate {} now drawn client-side at {}, {}, {}",
					crateId, (int) x, (int) y, (int) z);
		}
		CRATES.put(crateId, new Crate(x, y, z, landed, variant));
	}

	/** Snapshot of the currently-tracked crates; empty when none are tracked. */
	public static List<CrateMarker> markers() {
		// Returns a new list, so callers cannot change CRATES through it.
		List<CrateMarker> out = new ArrayList<>(CRATES.size());
		for (Crate c : CRATES.values()) {
			out.add(new CrateMarker(c.x(), c.y(), c.z(), c.landed(), c.variant()));
		}
		return out;
	}

	/** Drop all tracked crates. */
	public static void clear() {
		CRATES.clear();
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// Only this one stage draws. Otherwise the crates would be drawn again at every stage each
		// frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}
		// Draw nothing unless the server has us tracking at least one crate.
		if (CRATES.isEmpty()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) {
			return;
		}
		// Built once per level and shared by every crate. Position and landed state are overwritten
		// before each draw.
		if (model == null || model.level() != mc.level) {
			// A client-only instance. Never added to the level, so it has no tick/spawn.
			model = new AirDropEntity(ModEntities.AIR_DROP.get(), mc.level);
		}

		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

		for (Map.Entry<Integer, Crate> e : CRATES.entrySet()) {
			// If a real, live entity already has this id, leave it to the normal
			// renderer so the box is never drawn twice.
			Entity real = mc.level.getEntity(e.getKey());
			if (real != null && real.isAlive()) {
				continue;
			}
			Crate c = e.getValue();
			model.setPos(c.x(), c.y(), c.z());
			model.setLandedForRender(c.landed());
			// Offsets are relative to the camera because the pose stack is camera-relative.
			// 0xF000F0 is full block and sky light, so the crate draws fully lit.
			mc.getEntityRenderDispatcher().render(model, c.x() - camera.x, c.y() - camera.y,
					c.z() - camera.z, 0.0f, partialTick, poseStack, buffer, 0xF000F0);
		}
		// Flushes the batched vertices so the crates are drawn during this stage.
		buffer.endBatch();
	}
}
