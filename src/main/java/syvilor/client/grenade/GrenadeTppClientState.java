package syvilor.client.grenade;

import syvilor.client.ClientAnimClock;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.network.grenade.GrenadeTppStatePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Grenade state of the other players this client sees in third person: the last phase the server
 * reported for each, and when each last threw. Ticks are ClientAnimClock ticks.
 */
public final class GrenadeTppClientState {

    private GrenadeTppClientState() {}

    private static final Map<UUID, GrenadeTppStatePacket.Phase> PHASES = new HashMap<>();
    private static final Map<UUID, Long> THROW_TICKS = new HashMap<>();

    public static void onState(UUID uuid, GrenadeTppStatePacket packet) {
        PHASES.put(uuid, packet.phase());
        if (packet.phase() == GrenadeTppStatePacket.Phase.THROW_LEFT
                || packet.phase() == GrenadeTppStatePacket.Phase.THROW_RIGHT) {
            THROW_TICKS.put(uuid, ClientAnimClock.tick);
        }
    }

    /** Drawn or armed, or still in the throw animation after letting go. */
    public static boolean isHoldingGrenade(UUID uuid) {
        GrenadeTppStatePacket.Phase phase = PHASES.getOrDefault(uuid, GrenadeTppStatePacket.Phase.NONE);
        return phase == GrenadeTppStatePacket.Phase.DRAWN || phase == GrenadeTppStatePacket.Phase.ARMED
                || throwAge(uuid) < F1GrenadeItem.THROW_ANIM_TICKS;
    }

    public static boolean isArmed(UUID uuid) {
        return PHASES.get(uuid) == GrenadeTppStatePacket.Phase.ARMED;
    }

    /** Ticks since the player's last throw; Long.MAX_VALUE when they never threw. */
    public static long throwAge(UUID uuid) {
        Long tick = THROW_TICKS.get(uuid);
        return tick == null ? Long.MAX_VALUE : ClientAnimClock.tick - tick;
    }
}
