package syvilor.client.weapon;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

/**
 * Ground positions where blood drops landed near the local player, newest first, at most
 * {@link #MAX_DROPS} of them.
 */
public final class BloodSplatterManager {

    private BloodSplatterManager() {}

    private static final int MAX_DROPS = 64;

    private static final Deque<Vec3> DROPS = new ArrayDeque<>();

    public static void addGroundDrop(double x, double y, double z) {
        DROPS.addFirst(new Vec3(x, y, z));
        while (DROPS.size() > MAX_DROPS) DROPS.removeLast();
    }
}
