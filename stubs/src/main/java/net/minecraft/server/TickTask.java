// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server;

/** A task for the server thread, run once the server's tick count has reached its tick. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int getTick() {
        return tick;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
