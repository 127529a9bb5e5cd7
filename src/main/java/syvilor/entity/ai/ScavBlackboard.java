package syvilor.entity.ai;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A scav's short-term memory: where the last threat came from, what it last heard and where it
 * lost its target. Each memory keeps a position and a countdown in AI ticks; it is active while
 * the countdown runs.
 */
public class ScavBlackboard {

    /** One remembered position with its countdown. */
    public static final class Memory {
        @Nullable private Vec3 pos;
        private int ticks;

        void remember(Vec3 pos, int duration) {
            this.pos = pos;
            this.ticks = Math.max(0, duration);
        }

        void tick() {
            if (ticks > 0) ticks--;
        }

        public boolean isActive() {
            return ticks > 0 && pos != null;
        }

        /** The last remembered position; kept after the countdown ends. */
        @Nullable
        public Vec3 getPos() {
            return pos;
        }

        public void clearTimer() {
            ticks = 0;
        }
    }

    public final Memory threat = new Memory();
    public final Memory suspicious = new Memory();
    public final Memory lostContact = new Memory();

    /** Counts threat alerts, so a goal can tell a new alert from the one it is handling. */
    private int threatEventId;
    /** Ticks at the start of a suspicion that are spent only looking toward the sound. */
    private int lookTicks;

    public void tickAll() {
        threat.tick();
        suspicious.tick();
        lostContact.tick();
        if (lookTicks > 0) lookTicks--;
    }

    public void rememberThreat(Vec3 pos, int duration) {
        threat.remember(pos, duration);
        threatEventId++;
    }

    public int getThreatEventId() {
        return threatEventId;
    }

    /** Remembers a sound; for {@code lookTicks} the scav only looks before it goes to check. */
    public void rememberSuspicious(Vec3 pos, int duration, int lookTicks) {
        suspicious.remember(pos, duration);
        this.lookTicks = Math.max(0, lookTicks);
    }

    public void rememberLostContact(Vec3 pos, int duration) {
        lostContact.remember(pos, duration);
    }

    /** Suspicious and past the look-only phase, so the scav moves to the sound. */
    public boolean isInvestigating() {
        return suspicious.isActive() && lookTicks == 0;
    }
}
