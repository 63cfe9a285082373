/** One row of activeSkillNum.dat: the skill that a hero learns at an active-skill level. */
public final class SkillCooldown {
    byte heroIndex;
    byte level;
    byte skillId;

    public SkillCooldown(GameEngine g) {
    }
}
