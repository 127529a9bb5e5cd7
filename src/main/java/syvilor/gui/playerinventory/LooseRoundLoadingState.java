package syvilor.gui.playerinventory;

import syvilor.network.firearm.ReloadWithMagPacket;

/**
 * Loose rounds being pushed into a weapon one at a time while the inventory screen is open. Each
 * due round sends the same one-round packet again.
 */
public class LooseRoundLoadingState {

    private ReloadWithMagPacket packet;
    private int remaining = 0;
    private int ticks = 0;

    public void start(ReloadWithMagPacket perRound, int totalRounds) {
        this.packet = perRound;
        this.remaining = totalRounds;
        this.ticks = 0;
    }

    /** Advances one client tick; true when the next round is due. */
    public boolean tick() {
        if (!isActive()) return false;
        if (++ticks < MagLoadingState.TICKS_PER_ROUND) return false;
        ticks = 0;
        remaining--;
        return true;
    }

    public ReloadWithMagPacket getPacket() {
        return packet;
    }

    public boolean isActive() {
        return packet != null && remaining > 0;
    }

    public void cancel() {
        packet = null;
        remaining = 0;
        ticks = 0;
    }
}
