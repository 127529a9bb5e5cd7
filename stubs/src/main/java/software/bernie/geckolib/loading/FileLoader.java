// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.loading;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.util.CompoundException;

/** Loads GeckoLib files from resources. */
public final class FileLoader {
	private FileLoader() {
	}

	/** Reads an animation file: each animation's name, length (seconds, as ticks) and loop type. */
	public static BakedAnimations loadAnimationsFile(ResourceLocation location, ResourceManager manager) {
		Resource resource = manager.getResource(location)
				.orElseThrow(() -> new CompoundException("Unable to find animation file: " + location));
		JsonObject root;
		try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException | RuntimeException e) {
			throw new CompoundException("Unable to parse animation file: " + location + " (" + e + ")");
		}
		Map<String, Animation> animations = new HashMap<>();
		JsonObject list = root.getAsJsonObject("animations");
		if (list != null) {
			for (Map.Entry<String, JsonElement> entry : list.entrySet()) {
				JsonObject anim = entry.getValue().getAsJsonObject();
				// An animation with no animation_length keeps -1 in this stub, where GeckoLib
				// works the length out from its bone keyframes; this stub reads no keyframes at
				// all.
				double length = anim.has("animation_length") ? anim.get("animation_length").getAsDouble() * 20 : -1;
				animations.put(entry.getKey(), new Animation(entry.getKey(), length, loopType(anim.get("loop"))));
			}
		}
		return new BakedAnimations(animations);
	}

	private static Animation.LoopType loopType(JsonElement loop) {
		if (loop == null || !loop.isJsonPrimitive()) return Animation.LoopType.PLAY_ONCE;
		if (loop.getAsJsonPrimitive().isBoolean()) return loop.getAsBoolean() ? Animation.LoopType.LOOP : Animation.LoopType.PLAY_ONCE;
		// A string loop value other than hold_on_last_frame gives PLAY_ONCE in this stub, so
		// "loop" written as a string does not loop here, unlike GeckoLib, which maps it to LOOP.
		return "hold_on_last_frame".equals(loop.getAsString()) ? Animation.LoopType.HOLD_ON_LAST_FRAME : Animation.LoopType.PLAY_ONCE;
	}
}
