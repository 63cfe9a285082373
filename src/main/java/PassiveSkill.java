/** One row of passiveSkill.dat, filled by GameEngine.loadPassiveSkills. */
public final class PassiveSkill {
    String name;
    byte type;
    byte value;
    byte target;
    byte requiredLevel;

    public PassiveSkill(GameEngine g) {
    }
}
