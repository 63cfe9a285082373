/** Static tables that GameEngine fills at start-up and the other classes read. */
public final class GameData {
    /** the three heroes' base stats: hp, mp, attack, defence, magic, speed, rage, luck; set by a new game or a save */
    static short[][] attributeTable = new short[3][8];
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
    /**
     * Per fighter id, the skill ids its enemies choose from.
     */
    static byte[][] fighterSkills;
    /**
     * Per fighter id, as startBattle reads it: {image number, hp, attack, defence, speed, exp}.
     */
    static short[][] fighterStats;
    static String[][] taskTexts;
    static String[][] otherTaskTexts;
    /** equipment ids (equip.dat) that each hero may wear in each of the four slots: weapon, armour, accessory, charm */
    static byte[][][] wearableEquipment = {
            {{0, 1, 2, 3, 4, 13}, {14, 15, 16, 17}, {18, 19, 20, 21}, {22, 23, 24, 25}},
            {{5, 6, 7, 8}, {14, 15, 16, 17}, {18, 19, 20, 21}, {22, 23, 24, 25}},
            {{9, 10, 11, 12}, {14, 15, 16, 17}, {18, 19, 20, 21}, {22, 23, 24, 25}}};
    /*
     * The effects that ActorManager draws from its own tables. A motion row is {frame, flip, duration, x, mirrored x, y}
     * (the sprite is drawn that far left of and above its anchor); a frame row lists its parts, five numbers each:
     * {clip, x, y, mirrored x, flip}.
     */
    /** effect 2: a chest that opens */
    static short[][] chestMotion = {{0, 0, 4, 16, 16, 24}, {1, 0, 6, 16, 16, 24}};
    /**
     * Both frames have one part drawn 24 above the anchor. The chest shows frame 0 for 4, then
     * frame 1 for 6.
     */
    static short[][] chestFrames = {{0, 0, -24, 0, 0}, {1, 0, -24, 0, 0}};
    /** effect 11: a boss's shadow that grows */
    static short[][] shadowMotion = {{0, 0, 3, 16, 16, 16}, {1, 0, 5, 24, 24, 24}};
    /**
     * The second frame has two parts, ten numbers: the grown shadow and a second clip beside it.
     */
    static short[][] shadowFrames = {{0, -16, -16, 0, 0}, {0, -24, -24, 0, 0, 1, 8, -24, -8, 0}};
    /** effect 12: a note that rises */
    static short[][] noteMotion = {{0, 0, 4, 8, 8, 16}, {0, 0, 4, 8, 8, 24}};
    static short[][] noteFrames = {{0, -8, -16, 0, 0}};
    /** effect 16: an exclamation mark that hops */
    static short[][] exclamationMotion = {{0, 0, 4, 8, 8, 40}, {0, 0, 6, 8, 8, 44}};
    static short[][] exclamationFrames = {{0, -8, -40, 0, 0}};
    /** effect 17: a wandering monster's puff of smoke */
    static short[][] smokeMotion = {{0, 0, 3, 16, 16, 16}, {1, 0, 3, 16, 16, 20}};
    static short[][] smokeFrames = {{0, -16, -16, 0, 0}, {1, -16, -20, 0, 0}};
    /** effect 20: a coin that drops */
    static short[][] coinMotion = {{0, 0, 3, 8, 8, 24}, {0, 0, 3, 8, 8, 8}};
    static short[][] coinFrames = {{0, -8, -16, 0, 0}};
    /** effects 21 and 43: a pet that bounces, a trap that snaps */
    static short[][] petMotion = {{0, 0, 4, 16, 16, 16}, {1, 1, 4, 16, 16, 20}};
    /**
     * The trap runs the pet's frames the other way round: frame 1 first and briefly, then frame 0.
     */
    static short[][] trapMotion = {{1, 0, 2, 16, 16, 8}, {0, 0, 6, 16, 16, 8}};
    static short[][] petAndTrapFrames = {{0, -16, -16, 0, 0}, {1, -16, -20, 0, 1}};
    /** effects 25 and 32: the strip of road along the bottom of the screen, frame 0 or its mirror 1 */
    static short[][] roadFrames = {{0, 0, 0, 0, 0, 0, 120, 0, 120, 0}, {0, 0, 0, 0, 1, 0, 120, 0, 120, 1}};
    /** effect 27: something that appears where a monster spawns */
    static short[][] spawnMotion = {{0, 0, 2, 16, 16, 8}, {0, 0, 4, 16, 16, 16}};
    static short[][] spawnFrames = {{0, -16, -16, 0, 0}};
    /** effect 44: the banner across the middle of the screen */
    static short[][] bannerMotion = {{0, 0, 20, 0, 0, 0}, {0, 0, 20, 0, 0, 0}};
    static short[][] bannerFrames = {{0, 0, 0, 0, 0}};
    /** effect 45: a flash over the whole view */
    static short[][] flashMotion = {{0, 0, 2, 0, 0, 0}, {0, 0, 2, 0, 0, 0}};
    static short[][] flashFrames = {{0, 0, 0, 0, 0}};
}
