package syvilor.consumable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import syvilor.skill.Skill;

/**
 * One buff/debuff applied by a consumable. The effect waits {@code delayTicks}
 * before it starts and then lasts {@code durationTicks}. A negative magnitude
 * marks a debuff.
 */
public record ConsumableEffect(Kind kind,
                               Skill skill,
                               float magnitude,
                               int delayTicks,
                               int durationTicks) {
    public enum Kind {
        ENERGY_PER_SECOND,
        HYDRATION_PER_SECOND,
        SKILL_LEVEL,
        /** Health change per second (positive heals). */
        HEALTH_PER_SECOND,
        /** Painkiller; tracked as a separate tick counter. */
        PAINKILLER,
        /** Debuff: the player's hands shake. */
        HANDS_TREMOR
    }

    /**
     * Skill is written as "" when null, and "" reads back as null. An unknown kind or skill name
     * makes valueOf throw on decode. "delay" and "duration" hold ticks, not seconds.
     */
    public static final Codec<ConsumableEffect> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.xmap(Kind::valueOf, Kind::name).fieldOf("kind").forGetter(ConsumableEffect::kind),
            Codec.STRING.xmap(s -> s.isEmpty() ? null : Skill.valueOf(s), s -> s == null ? "" : s.name())
                    .fieldOf("skill").forGetter(ConsumableEffect::skill),
            Codec.FLOAT.fieldOf("magnitude").forGetter(ConsumableEffect::magnitude),
            Codec.INT.fieldOf("delay").forGetter(ConsumableEffect::delayTicks),
            Codec.INT.fieldOf("duration").forGetter(ConsumableEffect::durationTicks)
    ).apply(i, ConsumableEffect::new));

    /**
     * Ticks per second. The factories take seconds, so energy(2f, 3, 10) stores 60 delay ticks and
     * 200 duration ticks.
     */
    private static final int SECOND = 20;

    /** Energy change per second after a delay, for the given duration. */
    public static ConsumableEffect energy(float perSecond, int delaySeconds, int durationSeconds) {
        return new ConsumableEffect(Kind.ENERGY_PER_SECOND, null, perSecond,
                delaySeconds * SECOND, durationSeconds * SECOND);
    }

    public static ConsumableEffect hydration(float perSecond, int delaySeconds, int durationSeconds) {
        return new ConsumableEffect(Kind.HYDRATION_PER_SECOND, null, perSecond,
                delaySeconds * SECOND, durationSeconds * SECOND);
    }

    /** Heals (positive) or hurts (negative) the body, per second. */
    public static ConsumableEffect health(float perSecond, int delaySeconds, int durationSeconds) {
        return new ConsumableEffect(Kind.HEALTH_PER_SECOND, null, perSecond,
                delaySeconds * SECOND, durationSeconds * SECOND);
    }

    /** Painkiller active for the duration, starting immediately. */
    public static ConsumableEffect painkiller(int durationSeconds) {
        // Magnitude is fixed and non-negative. Only the duration is read when a painkiller is
        // applied.
        return new ConsumableEffect(Kind.PAINKILLER, null, 1f, 0, durationSeconds * SECOND);
    }

    /** Tremor: hands shake for the duration (a negative effect). */
    public static ConsumableEffect tremor(int delaySeconds, int durationSeconds) {
        // Magnitude -1 makes isNegative() true, so a tremor goes through elite immunity and
        // negative scaling.
        return new ConsumableEffect(Kind.HANDS_TREMOR, null, -1f, delaySeconds * SECOND, durationSeconds * SECOND);
    }

    /** Skill level delta (negative = debuff). */
    public static ConsumableEffect skill(Skill skill, int levels, int delaySeconds, int durationSeconds) {
        // Levels are stored as a float magnitude; skillLevelDelta rounds them back to whole
        // levels.
        return new ConsumableEffect(Kind.SKILL_LEVEL, skill, levels,
                delaySeconds * SECOND, durationSeconds * SECOND);
    }

    public boolean isNegative() {
        return magnitude < 0f;
    }

    /**
     * Keeps kind, skill and magnitude; the per-tick countdown uses this to rebuild entries.
     */
    public ConsumableEffect withTicks(int delay, int duration) {
        return new ConsumableEffect(kind, skill, magnitude, delay, duration);
    }
}
