import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {
    private static Font SMALL_FONT;
    public static int SMALL_FONT_HEIGHT;
    private static int DESC_FONT_WIDTH;
    static byte gameState;
    static byte nextState;
    static int stateFrame;
    public static int tick;
    static byte subState;
    static GameEngine gameEngine;
    static GameCanvas instance;
    Menu menu;
    static SharedData sharedData;
    private byte targetState;
    private static String[] textChars;
    private static char[] textColors;
    static boolean inFight;
    private static boolean pageFinished;
    private static byte lineChars;
    private static byte pageLines;
    private static int textStart;
    private static int textShown;
    private static int aniIndex;
    private static int talkX;
    private static boolean advancePage;
    private String[] moreGameNames = {"\u7bee\u7403\u9ad8\u624b-\u5927\u704c\u7bee",
            "\u53f0\u7403\u9ad8\u624b-\u82b1\u5f0f\u7ade\u6807\u8d5b", "\u62f3\u738b2009-\u5357\u62f3\u5317\u817f"};
    private String[] moreGameDescs = {"\u5927\u704c\u7bee\uff0c\u7ed9\u60a8\u7403\u573a\u4e0a\u4ece\u672a\u6709\u8fc7\u7684\u4f53\u9a8c",
            "\u53f0\u7403\u9ad8\u624b\uff0c\u9ad8\u624b\u4e4b\u95f4\u7684\u5bf9\u51b3",
            "\u8c6a\u60c5\u4e07\u4e08\uff0c\u5357\u5317\u529f\u592b\u5c3d\u5728\u96f7\u9706\u4e4b\u95f4"};
    private short[] moreGameIcons = {69, 70, 71};
    private byte moreGameIndex;
    private boolean moreGameOpen;
    static byte menuLine;
    private String[] tips = {"\u9002\u65f6\u7684\u4fdd\u5b58\u6e38\u620f\u662f\u4e2a\u5f88\u4e0d\u9519\u7684\u9009\u62e9",
            "#\u53f7\u952e\u53ef\u4ee5\u968f\u65f6\u56de\u5230\u9634\u9633\u754c\u8fdb\u884c\u6b66\u5668\u953b\u9020",
            "\u8bb0\u5f97\u5728\u836f\u5e97\u8d2d\u4e70\u4e9b\u836f\u54c1\uff0c\u4ee5\u5907\u4e0d\u65f6\u4e4b\u9700",
            "\u4f7f\u7528\u871c\u6c41\u9e21\u817f\u5582\u9971\u5c0f\u5996\u540e\u5b83\u4f1a\u7ed9\u4f60\u4e0d\u9519\u7684\u62a5\u916c",
            "\u953b\u9020\u65f6\u52a0\u4e0a\u4e94\u8272\u77f3\u4f1a\u63d0\u9ad8\u6b66\u5668\u7684\u5c5e\u6027",
            "\u6311\u6218\u8bd5\u70bc\u53ef\u4ee5\u83b7\u5f97\u4e30\u539a\u7684\u5956\u52b1",
            "\u5728\u4f60\u5fd8\u8bb0\u8981\u505a\u4ec0\u4e48\u7684\u65f6\u5019\u6309*\u952e\u67e5\u770b\u4efb\u52a1",
            "\u5730\u56fe\u4e0a\u7684\u611f\u53f9\u53f7\u8868\u793a\u6709\u5267\u60c5\u53d1\u751f,\u5efa\u8bae\u63d0\u524d\u4fdd\u5b58",
            "\u589e\u52a0\u6280\u80fd\u70b9\u540e\u53ef\u4ee5\u83b7\u5f97\u65b0\u7684\u6280\u80fd"};
    private String tipText;
    private static String drawPlayer;
    static int selectedValue;
    static String inputText;
    static String[] messageLines;
    static boolean messageShown;
    private static byte listSize;
    private static byte listTop;
    private static final String[] ABOUT_TEXT;
    private static final String[] HELP_TEXT;
    private int[] mapFlags = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2,
            0};
    private int mapFlagIndex;
    private int mapFlagCount = 9;
    byte[][] iconClips = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}, {80, 0, 16, 16},
            {96, 0, 16, 16}};
    private byte iconIndex;
    private byte iconFrame;
    private boolean iconShown;
    private static String[] itemNames;
    static short itemId;
    static byte itemCount;
    static byte[][] slotTable;
    private static char[] nameChars;
    byte cursor;
    static byte[][] titleClips;
    private byte scrollStep = 10;
    public static final String[][] ACHIEVEMENTS;
    static byte[] achievementFlags;
    private byte achievementIndex;
    private byte achievementTop;
    static byte newAchievement;
    private byte slideOffset = -2;
    private short slideTimer;
    private byte pageIndex;
    private String[] pageText;
    private byte scrollLine;
    private byte scrollLimit = 32;
    private byte bookIndex;
    private byte eggIndex;
    private static String[] bookNames;
    private static String[] eggNames;
    boolean bookOpen;
    private byte selRow;
    private byte selCol;
    private byte selPage;
    private String[] descLines;
    private int descScroll;
    private byte quantity = 1;
    private boolean confirmBuy;
    private boolean confirmSell;
    private boolean confirmUse;
    private byte shopRow;
    private byte shopCol;
    private byte shopPage;
    private byte shopTab;
    private byte[][] skillGrid = {{1, 2, 3, 4, 5, 6}, {8, 9, 10, 11, 12, 13}, {15, 16, 17, 18, 19, 20}, {0, 1, 2, 3, 4, 5},
            {6, 7, 8, 9, 10, 11}, {12, 13, 14, 15, 16, 17}};
    boolean skillMode;
    private byte skillColumns = 4;
    private boolean skillLearned;
    private boolean skillConfirm;
    private byte skillCursor;
    boolean forging;
    byte[][] forgeSlots;
    private byte[][] forgeInputs;
    private byte[][] forgeOutputs;
    private byte forgeRow;
    private byte forgeCol;
    private byte[][] forgeMaterials = {{-1, -1}, {-1, -1}, {-1, -1}};
    private String forgeResult;
    private byte forgeStep;
    private byte forgeLevel;
    private byte forgeChance;
    private byte forgeStone;
    private boolean forgeSuccess;
    private boolean forgeFailed;
    private boolean forgeDone;
    static int volume;
    byte speed = 1;
    private static byte saveSlot;
    public static String[] saveInfo;
    public static boolean saveExists;
    private byte saveCursor;
    static boolean soundOn;
    private static boolean vibrateOn;
    private static byte soundLevel;
    private byte blinkLimit = 50;
    private static String hintText;
    private byte hintTimer;
    static boolean showHint;
    private int[] taskColors = {16777158, 16777158, 16777158, 16777158};
    private String[] taskLines;
    private short taskScroll;
    private byte taskStep = 20;
    private boolean taskScrolling = false;
    private String[] sideTaskLines;
    private int[] sideTaskColors = {16777158, 16777158, 16777158, 16777158};
    private short sideTaskScroll;
    private boolean sideTaskScrolling = false;
    private byte sideTaskStep = 20;
    String[] noticeLines;
    private short noticeScroll;
    private boolean noticeScrolling = false;
    private byte noticeStep = 20;
    private static RecordStore recordStore;
    private static byte slotCount;
    private static byte[][] slotHeaders;
    private static byte[][] slotData;
    private static byte[][] slotExtra;
    private Calendar calendar;
    private byte dayIndex;
    private byte[][] dailyTable;
    private byte dailyIndex;
    private byte[][] dailyRewards;
    private static boolean dailyChecked;
    public static boolean stateLocked;
    static byte[][] groundLayer;
    static byte[][] objectLayer;
    static byte[][] eventLayer;
    private boolean eventRunning = false;
    private byte eventStep;
    private static byte eventCount;
    private static byte eventIndex;
    static boolean eventPending;
    private boolean firstRun = true;
    private int startSelection;
    private int menuSelection;
    private boolean touchDown;
    private boolean touchMoved;
    private int touchX;
    private int touchY;
    private int dragX;
    private int dragY;
    private int[][] touchAreas = {{123, 7, 42, 15}, {19, 8, 50, 14}, {0, 280, 40, 40}, {200, 280, 40, 40}, {100, 280, 40, 40}};

    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        gameEngine = new GameEngine();
        menu = new Menu();
        ActionCanvas.init();
    }

    // Growing frame shown between two states; switches to targetState when finished.
    private void drawTransition() {
        short[][] frames = {{110, 155, 20, 10}, {100, 150, 40, 20}, {80, 135, 70, 50}, {40, 100, 150, 120},
                {20, 38, 200, 247}, {0, 0, 240, 320}};
        SpriteManager.addClipItem(252, Screen.borderX + frames[stateFrame][0], Screen.borderY + frames[stateFrame][1],
                frames[stateFrame], 20, (byte) 0, 10000);
        if (stateFrame == 1) {
            SpriteManager.loadImages(new int[]{232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246,
                    247, 248, 249, 250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267,
                    268, 269, 270, 271, 272, 273});
        }
        if (stateFrame == 3) {
            for (int i = 0; i < GameEngine.actorIds.length; i++) {
                GameEngine.actors[GameEngine.actorIds[i]].prepare();
            }
        }
        if (++stateFrame >= 5) {
            changeState(targetState);
        }
    }

    public static void changeState(byte nState) {
        stateFrame = 0;
        nextState = gameState;
        gameState = nState;
        stateLocked = false;
    }

    private static void paintSkipTxt(int x, int y) {
        SpriteManager.addRectItem((byte) 1, x, y, 240, 320, true, 20, 0, 0);
        SpriteManager.addRectItem((byte) 1, x, y, 240, 30, true, 20, 0, 10);
        SpriteManager.addRectItem((byte) 1, x, y + 320 - 30, 240, 30, true, 20, 0, 10);
        int endFrame = (splitText((String) null, 11).length * 19 + 320 + 20) / 2;
        for (int i = 0; i < splitText((String) null, 11).length; i++) {
            SpriteManager.addTextItem((byte) 4, splitText((String) null, 11)[i], Screen.borderX + 120,
                    Screen.borderY + 320 + 20 + i * 20 - (stateFrame << 1), 33, 16775337, 2);
        }
        if (++stateFrame >= endFrame) {
            changeState((byte) 7);
        }
        SpriteManager.addTextItem((byte) 4, "跳过", x + 12, y + 320 - 10 + SMALL_FONT_HEIGHT / 2, 36, 16777158, 20);
    }

    private static void drawConfirmButtons(int left, int top, int r) {
        if (inFight) {
            SpriteManager.addRectItem((byte) 1, left, top, 240, 320, true, 36, 0, r);
            return;
        }
        SpriteManager.addImageItem(231, left, top - 75, 20, (byte) 0, r);
        SpriteManager.addImageItem(231, left + 120, top - 75, 20, (byte) 1, r);
    }

    private static int getLetterColor(char letter) {
        switch (letter) {
            case 'A':
                return 16777158;
            case 'B':
                return 1441791;
            case 'C':
                return 16761127;
            default:
                return 16777158;
        }
    }

    // Splits dialog text into single characters; "#X" switches the colour code of the characters that follow.
    private static void parseDialogText(String text) {
        int length;
        int count = length = text.length();
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '#') {
                count -= 2;
            }
        }
        textChars = new String[count];
        textColors = new char[count];
        int j = 0;
        char c = 'A';
        for (int i = 0; i < length; i++) {
            char t;
            if ((t = text.charAt(i)) == '#') {
                i++;
                c = text.charAt(i);
            } else {
                textChars[j] = new StringBuffer().append(t).append("").toString();
                textColors[j] = c;
                j++;
            }
        }
    }

    public static void startDialog(int text, int image, String gif, String height, boolean uncover, boolean cutoff) {
        aniIndex = text;
        if (text == 2) {
            aniIndex = 3;
        }
        if (text == 3) {
            aniIndex = 2;
        }
        talkX = image;
        textStart = 0;
        textShown = 0;
        drawPlayer = gif;
        if (!gif.equals("null")) {
            drawPlayer = new StringBuffer().append(drawPlayer).append("：").toString();
        }
        parseDialogText(height);
        changeState((byte) 10);
        inFight = cutoff;
        pageFinished = false;
        if (inFight) {
            lineChars = 11;
            pageLines = 10;
        }
    }

    private static void drawDialog(int posX, int posY, int imageId) {
        int length = textChars.length;
        pageFinished = false;
        if (advancePage) {
            advancePage = false;
            if (textShown >= length) {
                changeState(GameEngine.isLoading ? (byte) 19 : (byte) 7);
                return;
            }
            if (textShown < textStart + lineChars * pageLines) {
                textShown = Math.min(textStart + lineChars * pageLines, length);
            } else {
                textStart = textShown;
            }
        }
        drawConfirmButtons(posX, posY + 320, 5000);
        short headIndex;
        if ((aniIndex != -1 || inFight)
                && (headIndex = GameEngine.indexOfName(new StringBuffer().append("head").append(aniIndex).toString())) != -1
                && aniIndex < 10) {
            int flipType = talkX == 0 ? 0 : 1;
            SpriteManager.addImageItem(headIndex,
                    posX + (talkX == 0 ? 0 : 240 - SpriteManager.getImage(headIndex).getWidth()), posY + 320 - 75, 36,
                    (byte) flipType, 5000);
        }
        int textX = posX + 10;
        int textY = posY + (inFight ? 70 : 282 + SMALL_FONT_HEIGHT / 2);
        if (!drawPlayer.equals("null")) {
            if (inFight) {
                SpriteManager.addTextItem((byte) 4, drawPlayer, textX, textY - 20, 36, 16777158, 5001);
            } else {
                SpriteManager.addTextAround((byte) 4, drawPlayer, textX, textY - 20, 36, 3091200,
                        inFight ? 16777104 : 16777158, 5001);
            }
        }
        int startIndex = textStart;
        int row = 0;
        int endIndex;
        do {
            endIndex = Math.min(startIndex + lineChars, textShown);
            for (int i = startIndex; i < endIndex; i++) {
                if (textColors[i] != 'A') {
                    SpriteManager.addTextAround((byte) 4, textChars[i], textX + (i - startIndex) * SMALL_FONT_HEIGHT,
                            textY + row * 20, 36, 0, getLetterColor(textColors[i]), 5000);
                } else {
                    SpriteManager.addTextItem((byte) 4, textChars[i], textX + (i - startIndex) * SMALL_FONT_HEIGHT,
                            textY + row * 20, 36, inFight ? 16777158 : getLetterColor('A'), 5000);
                }
            }
            startIndex = endIndex;
            row++;
        } while (endIndex < textShown);
        // Reveal one more character per frame until the page is full
        if (textShown < Math.min(textStart + lineChars * pageLines, length)) {
            textShown++;
            return;
        }
        pageFinished = true;
        if (inFight) {
            int[] blinkColors = {12303291, 14540253, 16777215, 14540253, 12303291, 10066329, 7829367, 10066329};
            SpriteManager.addTextItem((byte) 4, "5\u53f7\u952e\u7ee7\u7eed", posX + 120, posY + 320 - 20, 33,
                    blinkColors[tick % blinkColors.length], 5000);
        }
    }

    private void drawPhase(Graphics g, int gameState) {
        switch (gameState) {
            case -4:
                clearScreen(g, 0);
                if (++stateFrame < 20) {
                    g.drawImage(SpriteManager.getImage(228), 120, 160, 3);
                    return;
                }
                keyPressed(48);
                return;
            case -3:
                if (++stateFrame < 30) {
                    clearScreen(g, 0);
                    g.drawImage(SpriteManager.getImage(26), 120, 160, 3);
                    return;
                }
                keyPressed(48);
                return;
            case -1:
                if (stateFrame == 1) {
                    gameEngine.loadFighterData();
                    gameEngine.loadEquipData();
                    gameEngine.loadMakeEquipData();
                    gameEngine.loadItemData();
                    gameEngine.loadMaterialData();
                    gameEngine.loadSkillData();
                    gameEngine.loadActiveSkillData();
                    gameEngine.loadPassiveSkillData();
                    gameEngine.initHeroes();
                    gameEngine.updateHeroes();
                    GameEngine.initTables();
                }
                if (stateFrame == 2) {
                    openRecordStore();
                    try {
                        if (recordStore.getNumRecords() < 1) {
                            byte[] zero = new byte[]{0, 0, 0, 0};
                            recordStore.addRecord(zero, 0, zero.length);
                            recordStore.addRecord(zero, 0, zero.length);
                            recordStore.addRecord(Menu.vMenu, 0, Menu.vMenu.length);
                            recordStore.closeRecordStore();
                        }
                    } catch (Exception e) {
                    }
                    checkSaveSlot(0, false);
                    checkSaveSlot(1, false);
                    openRecordStore();
                    try {
                        DataInputStream iStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(3)));
                        iStream.read(Menu.vMenu);
                        iStream.close();
                    } catch (InvalidRecordIDException e2) {
                        try {
                            recordStore.addRecord(Menu.vMenu, 0, Menu.vMenu.length);
                        } catch (RecordStoreException e3) {
                            System.out.println("readSmsDB addRecord error!");
                        }
                    } catch (Exception e4) {
                    } finally {
                        closeRecordStore();
                    }
                }
                if (++stateFrame < 15) {
                    clearScreen(g, 0);
                    SpriteManager.addTextItem((byte) 4, "加载中", 120, 160, 33, 16777215, 10);
                    return;
                }
                GameEngine.loadOtherTaskText();
                GameEngine.loadTaskText();
                if (checkSaveSlot(0, true)) {
                    startSelection = 0;
                } else {
                    startSelection = 1;
                }
                changeState((byte) 2);
                break;
            default:
                break;
        }
    }

    static {
        System.getProperty("IMEI");
        SMALL_FONT = Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
        SMALL_FONT_HEIGHT = SMALL_FONT.getHeight();
        DESC_FONT_WIDTH = SMALL_FONT.stringWidth("粥");
        gameState = -5;
        nextState = -5;
        stateFrame = 0;
        tick = 0;
        sharedData = new SharedData();
        lineChars = 10;
        pageLines = 2;
        menuLine = 0;
        listSize = 15;
        ABOUT_TEXT = new String[]{"\u6e38\u620f\u540d\u79f0\uff1a", "(\u65b0)\u8bdb\u5929-\u6597\u7834\u82cd\u7a79",
                "\u661f\u5149\u5de5\u4f5c\u5ba4", "\u7248\u6743\u6240\u6709", "\u5ba2\u670d\u7535\u8bdd\uff1a",
                "010-00000000", "\u5ba2\u670d\u90ae\u7bb1\uff1a", "service@", "company.example",
                "\u7248\u672c\u53f7\uff1aV1.0.0"};
        HELP_TEXT = new String[]{"[\u6545\u4e8b\u80cc\u666f]", "\u4e0a\u53e4\u5251\u7075\u94f8\u9020\u9b54\u5251\u8bdb\u4ed9",
                "\u6b32\u7edf\u6cbb\u4e09\u754c\uff0c\u6700\u7ec8\u4eba\u795e",
                "\u4e8c\u754c\u5408\u529b\u5c06\u9b54\u795e\u5c01\u5370\uff0c",
                "\u5374\u65e0\u6cd5\u6d88\u706d\u5176\u94f8\u9020\u7684\u8bdb",
                "\u4ed9\u5251\u3002\u9884\u8a00\u6240\u8bf4\u5343\u5e74\u540e",
                "\u5929\u547d\u8005\u5c06\u624b\u6301\u8bdb\u4ed9\u5251\u91ca",
                "\u653e\u5251\u7075\u518d\u6b21\u7978\u5bb3\u4eba\u95f4\uff0c",
                "\u4e09\u754c\u90fd\u5728\u7b49\u5f85\u2026\u2026\u2026\u2026", "", "[\u64cd\u4f5c\u4ecb\u7ecd]",
                "\u65b9\u5411\u4e0a\u952e\uff08\u6570\u5b572\u952e\uff09\uff1a",
                "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u4e0a\u79fb",
                "\u65b9\u5411\u4e0b\u952e\uff08\u6570\u5b578\u952e\uff09\uff1a",
                "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u4e0b\u79fb",
                "\u65b9\u5411\u5de6\u952e\uff08\u6570\u5b574\u952e\uff09\uff1a",
                "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u5de6\u79fb",
                "\u65b9\u5411\u53f3\u952e\uff08\u6570\u5b576\u952e\uff09\uff1a",
                "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u53f3\u79fb",
                "\u786e\u5b9a\u952e\uff08\u6570\u5b575\u952e\uff09\uff1a",
                "-\u89d2\u8272\u5bf9\u8bdd\u6216\u786e\u5b9a\u9009\u62e9", "\u5de6\u8f6f\u952e\uff1a",
                "-\u89d2\u8272\u5c5e\u6027\u83dc\u5355", "\u53f3\u8f6f\u952e\uff1a",
                "-\u8fd4\u56de\u6216\u53d6\u6d88\u9009\u62e9", "\u6218\u6597\u4e2d0\u53f7\u952e\uff1a",
                "-\u81ea\u52a8\u6218\u6597\u5feb\u6377\u952e", "#\u53f7\u952e",
                "-\u4f20\u9001\u81f3\u9634\u9633\u754c\u94f8\u9020\u6b66\u5668"};
        slotTable = new byte[][]{{-1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1}};
        titleClips = new byte[][]{{0, 0, 48, 9}, {1, 9, 32, 4}, {1, 13, 35, 4}, {0, 17, 34, 6}, {0, 23, 37, 6},
                {0, 29, 29, 4}, {1, 33, 44, 4}, {0, 37, 30, 6}, {0, 43, 46, 6}};
        ACHIEVEMENTS = new String[][]{{"\u6572\u6253", "\u6210\u529f\u953b\u9020\u4e00\u628a\u6b66\u5668",
                "\u5168\u4f53\u9632\u5fa1+5%"},
                {"\u6781\u54c1", "\u953b\u9020\u4e00\u628a+3\u7684\u6b66\u5668", "\u5168\u4f53\u8840\u4e0a\u9650+10%"},
                {"\u9ad8\u624b", "\u6253\u901a\u8bd5\u70bc3\u5c42", "\u5168\u4f53\u95ea\u907f+2%"},
                {"\u6b66\u795e", "\u6253\u901a\u8bd5\u70bc8\u5c42", "\u5168\u4f53\u653b\u51fb+10%"},
                {"\u8d22\u8ff7", "\u5f97\u523020000\u6e38\u620f\u5e01", "\u5168\u4f53\u5185\u529b+10%"},
                {"\u6b7b\u795e", "\u6781\u4f4e\u7684\u51e0\u7387\u968f\u673a\u83b7\u5f97",
                "\u5168\u4f53\u66b4\u51fb+5%"},
                {"\u997f\u4e86", "\u5582\u99712\u53ea\u5c0f\u5996\u7cbe", "\u83b7\u5f97\u91d1\u94b1+10%"},
                {"\u7231\u5fc3", "\u5582\u99717\u53ea\u5c0f\u5996\u7cbe", "\u83b7\u5f97\u7ecf\u9a8c+5%"},
                {"\u7f18\u4efd", "\u5b8c\u6210\u4e00\u4e2a\u652f\u7ebf\u4efb\u52a1",
                "\u6bcf\u56de\u5408\u6062\u590dMP5%"},
                {"\u4fa0\u5ba2", "\u5b8c\u6210\u6240\u6709\u652f\u7ebf\u4efb\u52a1",
                "\u6bcf\u56de\u5408\u6062\u590dHP5%"}};
        achievementFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        newAchievement = -1;
        bookNames = new String[]{"\u5192\u9669\u4e4b\u4e66", "\u9b54\u9053\u4e4b\u4e66", "\u6218\u58eb\u4e4b\u4e66",
                "\u8d24\u8005\u4e4b\u4e66", "\u7cbe\u795e\u4e4b\u4e66"};
        eggNames = new String[]{"\u6cbb\u7597\u4e4b\u86cb", "\u8f85\u52a9\u4e4b\u86cb", "\u795e\u5723\u4e4b\u86cb",
                "\u91cd\u529b\u4e4b\u86cb", "\u7075\u9b42\u4e4b\u86cb"};
        volume = 100;
        showHint = false;
        slotCount = 2;
        slotHeaders = new byte[2][4];
        slotData = new byte[slotCount][];
        slotExtra = new byte[slotCount][];
        stateLocked = false;
        eventCount = 3;
    }

}
