/** Static tables that GameEngine fills at start-up and the other classes read. */
public final class GameData {
    static short[][] attributeTable;
    static byte[][][] npcClips;
    static byte[][][] npcFrames;
    static byte[][][][] npcMotions;
    static byte[][][] heroClips;
    static byte[][][] heroFrames;
    static byte[][][] heroAdjust;
    static byte[][][] effectClips;
    static byte[][][] effectFrames;
    static byte[][][] effectAdjust;
    static byte[][][] enemyClips;
    static byte[][][] enemyFrames;
    static byte[][][][] enemyMotions;
    static byte[][] fighterSkills;
    static short[][] fighterStats;
    static String[][] taskTexts;
    static String[][] otherTaskTexts;
    /** equipment ids that each hero type may wear in each of the four slots */
    static byte[][][] gridLayouts;
    static short[][] chestTable, itemTable, bossTable, monsterTable, animTable, musicTable, questTable, npcTable,
            weaponTable, shopTable, dropTable, skillTable, petTable, trapTable, armorTable, roadTable, spawnTable,
            eventTable, buffTable, warpTable, overlayTable, cameraTable;
}
