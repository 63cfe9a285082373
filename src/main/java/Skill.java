/** One row of skill.dat, filled by GameEngine.loadSkills. */
public final class Skill {
    String name;
    byte category;
    byte useScope;
    byte targetType;
    byte showInfo;
    byte animId;
    short effect;
    short chance;
    short value;
    short turns;
    short[] hits;
    short percent;
    short bonus;
    byte cureType;
    short mpCost;
    short rageCost;

    /**
     * The engine argument is not stored; every field keeps its Java default (null or 0) until the
     * loader sets it.
     */
    public Skill(GameEngine g) {
    }
}
