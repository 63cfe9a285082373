/** One row of equip.dat or makeEquip.dat, filled by GameEngine.loadEquipment / loadMakeEquipment. */
public final class Equipment {
    String name;
    byte type;
    byte level;
    short attack;
    short defense;
    short crit;
    byte dodge;
    byte[] allowedHeroes;
    short price;
    byte iconId;
    short hp;
    short attackPerLevel;
    short hpPerLevel;
    byte quality;

    public Equipment(GameEngine g) {
    }
}
