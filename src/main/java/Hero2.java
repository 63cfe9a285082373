import java.util.Vector;

/**
 * A fighter in battle: one of the three heroes (stats from GameData.attributeTable and the equipment they wear).
 */
public final class Hero2 {
    private static final String[] NAMES = {"剑客", "刀客", "术士"};
    /** rage is shared by the whole party */
    static short rage;
    String name;
    byte job;
    byte level;
    byte levelProgress;
    int exp;
    int expNext;
    int hp;
    int maxHp;
    short mp;
    short maxMp;
    short maxRage;
    short attack;
    short defense;
    short magic;
    short speed;
    short luck;
    short defenseBonus;
    boolean hasDamageRate;
    short damageRate;
    short mpCostCut;
    short rageCostCut;
    boolean isAlive;
    /** [status][0] turns left, [status][1] strength */
    short[][] statusEffects;
    byte[] skillIds;
    byte[] equipIds;
    byte skillPoints;
    byte activeLevel;
    byte passiveLevel;
    short passiveBonus;
    byte extraPoints;
    /** per slot: equipment id (-1 none), plus level (0 = shop piece), variant, bonus */
    byte[][] equipped;
    Vector candidateList;
    int drawX;
    int drawY;
    int centerX;
    int centerY;

    public Hero2(GameEngine engine) {
    }

    /** Starts hero number type at level 1 with no equipment. */
    final void initHero(byte type) {
        job = type;
        name = NAMES[type];
        level = 1;
        levelProgress = 0;
        exp = 0;
        skillIds = null;
        skillPoints = 0;
        activeLevel = 0;
        passiveLevel = 0;
        passiveBonus = 0;
        extraPoints = 0;
        equipped = new byte[][]{{-1, 0, -1, 0}, {-1, 0, -1, 0}, {-1, 0, -1, 0}, {-1, 0, -1, 0}};
        refresh();
        hp = maxHp;
        mp = maxMp;
        resetBattle();
    }

    /** Recomputes the stats from the base table, the level, the worn equipment, the passive skills and achievements. */
    final void refresh() {
        short[] base = GameData.attributeTable[job];
        expNext = GameEngine.expForLevel(level);
        maxHp = base[0] + base[0] * (level - 1) / 10;
        maxMp = (short) (base[1] + base[1] * (level - 1) / 10);
        attack = (short) (base[2] + base[2] * (level - 1) / 10);
        defense = (short) (base[3] + base[3] * (level - 1) / 10);
        magic = base[4];
        speed = base[5];
        maxRage = base[6];
        luck = (short) (base[7] + extraPoints);
        defenseBonus = 0;
        mpCostCut = 0;
        rageCostCut = 0;
        hasDamageRate = false;
        damageRate = 100;
        int attackPercent = passiveBonus;
        for (int i = 0; GameEngine.passiveSkills != null && i < GameEngine.passiveSkills.length; i++) {
            PassiveSkill passive = GameEngine.passiveSkills[i];
            if (passive.target != job || passiveLevel < passive.requiredLevel) {
                continue;
            }
            switch (passive.type) {
                case 0:
                    maxHp += maxHp * passive.value / 100;
                    break;
                case 1:
                    maxMp += maxMp * passive.value / 100;
                    break;
                case 2:
                    attackPercent += passive.value;
                    break;
                case 3:
                    speed += passive.value;
                    break;
                case 4:
                    mpCostCut += passive.value;
                    break;
                case 5:
                    rageCostCut += passive.value;
                    break;
                case 6:
                    defenseBonus += passive.value;
                    break;
                case 11:
                    hasDamageRate = true;
                    damageRate += passive.value;
                    break;
                case 13:
                    luck += passive.value;
                    break;
                default:
                    break;
            }
        }
        attack += attack * attackPercent / 100;
        // the active skills come with the active-skill level
        for (int i = 0; GameEngine.activeSkillNums != null && i < GameEngine.activeSkillNums.length; i++) {
            SkillCooldown row = GameEngine.activeSkillNums[i];
            if (row.heroIndex == job && row.level <= activeLevel && !knows(row.skillId)) {
                byte[] grown = new byte[skillIds == null ? 1 : skillIds.length + 1];
                if (skillIds != null) {
                    System.arraycopy(skillIds, 0, grown, 0, skillIds.length);
                }
                grown[grown.length - 1] = row.skillId;
                skillIds = grown;
            }
        }
        // the rewards of achievements 1 and 4 stay with the party
        if (GameCanvas.achievementFlags[1] == 1) {
            maxHp = maxHp * 110 / 100;
        }
        if (GameCanvas.achievementFlags[4] == 1) {
            maxMp = (short) (maxMp * 110 / 100);
        }
        for (int slot = 0; slot < equipped.length; slot++) {
            byte[] piece = equipped[slot];
            if (piece[0] == -1) {
                continue;
            }
            attack += GameEngine.equipAttack(piece[0], piece[1], piece[2], piece[3]);
            maxHp += GameEngine.equipHp(piece[0], piece[1], piece[2]);
            if (piece[1] == 0) {
                defense += GameEngine.equipDefense(piece[0]);
                luck += GameEngine.equipCrit(piece[0]);
                speed += GameEngine.equipDodge(piece[0]);
            }
        }
        hp = Math.min(hp, maxHp);
        mp = (short) Math.min(mp, maxMp);
    }

    private boolean knows(int skillId) {
        for (int i = 0; skillIds != null && i < skillIds.length; i++) {
            if (skillIds[i] == skillId) {
                return true;
            }
        }
        return false;
    }

    /** Sets the level and its exp and restores the hero. */
    final void setLevel(int newLevel) {
        level = (byte) newLevel;
        exp = 0;
        refresh();
        hp = maxHp;
        mp = maxMp;
    }

    /** Clears the battle state: no status, alive while hp is left. */
    final void resetBattle() {
        statusEffects = new short[8][2];
        isAlive = hp > 0;
    }

    /** Brings a fallen hero back with 1 hp. */
    final void revive() {
        if (hp <= 0) {
            hp = 1;
        }
        isAlive = true;
    }

    /** Status 0 is the normal state: every effect is cleared and a hero with hp stands again; others last three turns. */
    final void setStatus(byte status) {
        if (status == 0) {
            statusEffects = new short[8][2];
            isAlive = hp > 0;
        } else {
            statusEffects[status][0] = 3;
        }
    }
}
