package syvilor.client.weapon;

import syvilor.client.ClientFirearmHandler;
import syvilor.items.firearm.FirearmItem;

/**
 * Reload animation timing for the local player's weapon handling skill: the window shrinks by
 * the same multiplier that shortens the reload itself, and playback speeds up to match, so the
 * clip ends when the window does.
 */
public final class ReloadAnimTiming {

    private ReloadAnimTiming() {}

    /** The base window scaled by the reload multiplier, at least one tick. */
    public static long window(FirearmItem gun, long baseTicks) {
        return Math.max(1L, Math.round(baseTicks * scale(gun)));
    }

    /** The base playback speed divided by the reload multiplier. */
    public static double speed(FirearmItem gun, double baseSpeed) {
        return baseSpeed / scale(gun);
    }

    /** 1 with no gun. */
    private static float scale(FirearmItem gun) {
        return gun == null ? 1.0f : ClientFirearmHandler.weaponHandlingReloadTicksMultiplier(gun);
    }
}
