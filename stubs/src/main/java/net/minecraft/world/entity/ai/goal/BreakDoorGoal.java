// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Breaks doors on the mob's path; paths here are straight lines that hold no doors, so it never starts. */
public class BreakDoorGoal extends Goal {
    protected final Mob mob;

    public BreakDoorGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
