package syvilor.gui.corpse;

import syvilor.gui.playerinventory.MagLoadingState;

/**
 * A corpse magazine being filled one round at a time while the corpse screen is open: where the
 * ammo comes from (the corpse or the player, by zone name and cell) and where the magazine sits.
 */
public class CorpseMagLoadingState {

    private boolean ammoFromCorpse;
    private String ammoZone = "";
    private int ammoX, ammoY;
    private String magZone = "";
    private int magX, magY;
    private int remaining = 0;
    private int ticks = 0;

    public void start(boolean ammoFromCorpse, String ammoZone, int ammoX, int ammoY,
                      String magZone, int magX, int magY, int totalRounds) {
        this.ammoFromCorpse = ammoFromCorpse;
        this.ammoZone = ammoZone;
        this.ammoX = ammoX;
        this.ammoY = ammoY;
        this.magZone = magZone;
        this.magX = magX;
        this.magY = magY;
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

    public boolean isActive() {
        return remaining > 0;
    }

    public boolean isAmmoFromCorpse() { return ammoFromCorpse; }
    public String getAmmoZone() { return ammoZone; }
    public int getAmmoX() { return ammoX; }
    public int getAmmoY() { return ammoY; }
    public String getMagZone() { return magZone; }
    public int getMagX() { return magX; }
    public int getMagY() { return magY; }
}
