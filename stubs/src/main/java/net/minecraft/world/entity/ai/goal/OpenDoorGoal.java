// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Opens doors on the mob's path; paths here are straight lines that hold no doors, so it never starts. */
public class OpenDoorGoal extends Goal {
    protected final Mob mob;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
