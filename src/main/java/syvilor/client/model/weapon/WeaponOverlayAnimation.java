package syvilor.client.model.weapon;

import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The animation file that third-person weapon overlays play. A layer pushes the animation of the
 * carry model before it draws a weapon's overlays and pops it after, so the parts move with the
 * carried gun; a held weapon pushes null and each overlay keeps its own default file.
 */
public final class WeaponOverlayAnimation {

    /**
     * Pushes nest. A list rather than a deque, because null entries are allowed.
     */
    private static final List<ResourceLocation> STACK = new ArrayList<>();

    private WeaponOverlayAnimation() {}

    public static void push(ResourceLocation animation) {
        STACK.add(animation);
    }

    /** Drops the innermost push; an empty stack is left as it is. */
    public static void pop() {
        if (!STACK.isEmpty()) STACK.remove(STACK.size() - 1);
    }

    /** The innermost pushed animation, or the overlay's own default when none (or null) is pushed. */
    public static ResourceLocation resolve(ResourceLocation defaultAnimation) {
        ResourceLocation pushed = STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
        return pushed != null ? pushed : defaultAnimation;
    }
}
