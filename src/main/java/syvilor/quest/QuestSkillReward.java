package syvilor.quest;

import syvilor.skill.Skill;

/**
 * Reward that grants levels in a specific skill.
 */
public record QuestSkillReward(Skill skill, int levels) {}
