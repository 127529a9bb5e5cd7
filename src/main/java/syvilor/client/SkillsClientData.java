package syvilor.client;

import syvilor.skill.Skill;
import syvilor.skill.SkillData;

/**
 * Client-side copy of the local player's skill XP, replaced from each skills sync.
 */
public final class SkillsClientData {

    private SkillsClientData() {}

    private static final SkillData DATA = new SkillData();

    public static void update(int[] xp) {
        DATA.load(xp);
    }

    public static SkillData get() {
        return DATA;
    }

    public static int level(Skill skill) {
        return DATA.getLevel(skill);
    }
}
