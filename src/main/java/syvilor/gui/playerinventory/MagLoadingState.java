package syvilor.gui.playerinventory;

import net.minecraft.core.BlockPos;

/**
 * A magazine being filled one round at a time while the inventory screen is open: where the ammo
 * and the magazine sit (source code, grid cell, pocket slot, container position) and how many
 * rounds are loaded out of the total. tick() says when the next round is due.
 */
public class MagLoadingState {

    /** Client ticks per loaded round. */
    public static final int TICKS_PER_ROUND = 20;

    private int ammoSrc, ammoGx, ammoGy, ammoPocket;
    private BlockPos ammoContainerPos = BlockPos.ZERO;
    private int magSrc, magGx, magGy, magPocket;
    private BlockPos magContainerPos = BlockPos.ZERO;
    private int totalRounds = 0;
    private int loadedCount = 0;
    private int ticks = 0;

    public void start(int ammoSrc, int ammoGx, int ammoGy, int ammoPocket,
                      int magSrc, int magGx, int magGy, int magPocket, int totalRounds) {
        start(ammoSrc, ammoGx, ammoGy, ammoPocket, BlockPos.ZERO,
                magSrc, magGx, magGy, magPocket, BlockPos.ZERO, totalRounds);
    }

    public void start(int ammoSrc, int ammoGx, int ammoGy, int ammoPocket, BlockPos ammoContainerPos,
                      int magSrc, int magGx, int magGy, int magPocket, BlockPos magContainerPos,
                      int totalRounds) {
        this.ammoSrc = ammoSrc;
        this.ammoGx = ammoGx;
        this.ammoGy = ammoGy;
        this.ammoPocket = ammoPocket;
        this.ammoContainerPos = ammoContainerPos;
        this.magSrc = magSrc;
        this.magGx = magGx;
        this.magGy = magGy;
        this.magPocket = magPocket;
        this.magContainerPos = magContainerPos;
        this.totalRounds = totalRounds;
        this.loadedCount = 0;
        this.ticks = 0;
    }

    /** Advances one client tick; true when a round is due, which then counts as loaded. */
    public boolean tick() {
        if (!isActive()) return false;
        if (++ticks < TICKS_PER_ROUND) return false;
        ticks = 0;
        loadedCount++;
        return true;
    }

    public void cancel() {
        totalRounds = 0;
        loadedCount = 0;
        ticks = 0;
    }

    public boolean isActive() {
        return totalRounds > 0 && loadedCount < totalRounds;
    }

    public int getLoadedCount() { return loadedCount; }
    public int getTotalRounds() { return totalRounds; }

    public int getAmmoSrc() { return ammoSrc; }
    public int getAmmoGx() { return ammoGx; }
    public int getAmmoGy() { return ammoGy; }
    public int getAmmoPocket() { return ammoPocket; }
    public BlockPos getAmmoContainerPos() { return ammoContainerPos; }
    public int getMagSrc() { return magSrc; }
    public int getMagGx() { return magGx; }
    public int getMagGy() { return magGy; }
    public int getMagPocket() { return magPocket; }
    public BlockPos getMagContainerPos() { return magContainerPos; }
}
