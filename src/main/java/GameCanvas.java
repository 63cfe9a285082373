/*
 * Runs the whole game screen as one state machine keyed on the static gameState. Each paint call
 * switches on it to a drawing routine that queues image, rectangle and text items in
 * SpriteManager; drawSprites then sorts them by layer and draws them, and clipped scrolling text,
 * message boxes and popups are added after that. keyPressed switches on the same value, moves
 * cursors and calls changeState, which keeps the previous state in nextState for back keys. Saves
 * use a record store: records 1 and 2 hold slots 0 and 1, and record 3 holds Menu.vMenu. Static
 * fields here and in GameEngine are read and written by both the paint path and the key path.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;
public final class GameCanvas extends Canvas {
    /**
     * The five gameState values compared by name in this file; every other state appears only as a
     * bare number.
     */
    static final byte STATE_ALBUM = 36;
    static final byte STATE_ALBUM_EQUIP = 38;
    static final byte STATE_SELECT_EQUIP = 39;
    static final byte STATE_FORGE_HERO = 67;
    static final byte STATE_FORGE_SKILL = 68;
    /**
     * Small system font, set on the Graphics every frame. Its height also serves as the horizontal
     * step per character in dialog and title text, which treats each glyph as a square cell.
     */
    private static Font SMALL_FONT;
    public static int SMALL_FONT_HEIGHT;
    /**
     * Pixel width of one wide character in the small font. It spaces the task description
     * characters and the inline pieces of the skill hints.
     */
    private static int DESC_FONT_WIDTH;
    /**
     * Current screen state. paint and keyPressed both switch on it, so a state needs a case in
     * each to be drawn and to respond to keys.
     */
    static byte gameState;
    /**
     * The state that was current before the last changeState call. Back keys in many states return
     * to it, so it remembers only one step back.
     */
    static byte nextState;
    /**
     * Frames since the last changeState, which resets it to 0. Some states use it instead as a
     * page index (help, about, more-games detail), a list row (bonus menu state 59) or a scroll
     * adjustment (story state 25).
     */
    static int stateFrame;
    /**
     * Increases once per paint; blinking text and bobbing arrows take their phase from tick modulo
     * a small number.
     */
    public static int tick;
    /**
     * Counts down once per paint; keyPressed ignores every key while it is above zero.
     */
    static byte subState;
    static GameEngine gameEngine;
    static GameCanvas instance;
    Menu menu;
    static SharedData sharedData;
    /**
     * Destination state for the opening transition of state 28 and the closing window of state 61.
     */
    private byte targetState;
    /**
     * Filled by parseDialogText with one string per visible character; textColors holds the colour
     * code letter for the same index.
     */
    private static String[] textChars;
    private static char[] textColors;
    /**
     * True for dialogs started with battle set: a black full-screen box, 11 characters by 10
     * lines, and pages that advance only once fully revealed.
     */
    static boolean battleDialog;
    /**
     * Set by drawDialog once every character of the current page is shown; battle dialogs accept
     * the advance key only while it is true.
     */
    private static boolean pageFinished;
    /**
     * Characters per dialog line and lines per page. startDialog sets 10 by 2 for field dialogs
     * and 11 by 10 for battle dialogs, and drawOptionList and drawTitleText reuse lineChars.
     */
    private static byte lineChars;
    private static byte pageLines;
    /**
     * Index of the first character on the current dialog page, and the number of characters
     * revealed so far; textShown grows by one per frame up to the end of the page.
     */
    private static int textStart;
    private static int textShown;
    /**
     * Portrait number, looked up as the image named "head" plus the number, and its side: 0 draws
     * it on the left, any other value on the right and mirrored.
     */
    private static int portrait;
    private static int portraitSide;
    /**
     * Set by the advance key in states 10 and 21 and consumed at the start of the next drawDialog
     * call.
     */
    private static boolean advancePage;
    /**
     * Titles, descriptions and icon image ids for the three pages of state 115. All three arrays
     * are read with the same index, stateFrame, so they must stay the same length.
     */
    private String[] moreGameNames = {"\u7bee\u7403\u9ad8\u624b-\u5927\u704c\u7bee",
            "\u53f0\u7403\u9ad8\u624b-\u82b1\u5f0f\u7ade\u6807\u8d5b", "\u62f3\u738b2009-\u5357\u62f3\u5317\u817f"};
    private String[] moreGameDescs = {"\u5927\u704c\u7bee\uff0c\u7ed9\u60a8\u7403\u573a\u4e0a\u4ece\u672a\u6709\u8fc7\u7684\u4f53\u9a8c",
            "\u53f0\u7403\u9ad8\u624b\uff0c\u9ad8\u624b\u4e4b\u95f4\u7684\u5bf9\u51b3",
            "\u8c6a\u60c5\u4e07\u4e08\uff0c\u5357\u5317\u529f\u592b\u5c3d\u5728\u96f7\u9706\u4e4b\u95f4"};
    private short[] moreGameIcons = {69, 70, 71};
    /**
     * Frames spent on the current page of state 115. Past 50 the page advances by itself, and
     * twice this value is the width of the red progress bar.
     */
    private byte pageTimer;
    /**
     * Set by the left soft key on the exit prompt of state 17; paint then shows the exiting text
     * and quits the application after ten frames.
     */
    private boolean moreGameOpen;
    /**
     * Frames during which keys are ignored. paint decrements it, and state 15 sets it to 3 when
     * the field resumes.
     */
    static byte keyLockFrames;
    /**
     * Loading-screen hints. drawProgressBar picks one at random when loading reaches step 1 and
     * keeps it until loading ends.
     */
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
    private static String speakerName;
    /**
     * Row chosen in the option list of state 11; -1 when the list was cancelled with the right
     * soft key.
     */
    static int selectedValue;
    /**
     * Text shown under the option list; the literal string "null" hides it. choiceCancelable
     * decides whether the right soft key may close the list.
     */
    static String choiceTitle;
    static String[] choiceOptions;
    static boolean choiceCancelable;
    /**
     * Height in pixels of one bar of updateWipe; twice this value is the block size of
     * drawBlockTransition. wipeStep is the frame counter of updateWipe.
     */
    private static byte wipeBarSize;
    private static byte wipeStep;
    private static final String[] ABOUT_TEXT;
    private static final String[] HELP_TEXT;
    /** the story told by the scrolling text of state 25: the help's story lines */
    private static String storyText;
    private int[] helpLineColors = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2,
            0};
    /**
     * Page count and lines per page of the help and about screens; drawHelpPage sets linesPerPage
     * to 10 on every frame.
     */
    private int pageCount;
    private int linesPerPage = 9;
    /**
     * Seven 16 by 16 source rectangles in image 237. drawFrame uses entry 0 for the corners, entry
     * 1 for the top and bottom edges, and entry 6 for the side edges.
     */
    byte[][] iconClips = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}, {80, 0, 16, 16},
            {96, 0, 16, 16}};
    /**
     * Side-task list state of the task tab: the first visible row, the cursor row among the three
     * visible rows, and whether the cursor is in the side list (true) or on the main task (false).
     */
    private byte sideTaskTop;
    private byte sideTaskCursor;
    private boolean sideListFocused;
    private static String[] taskChars;
    /**
     * Index into GameData.taskTexts of the current main task; it is saved and loaded as a short.
     */
    static short mainTask;
    /**
     * Number of valid columns in sideTasks. Row 0 holds task ids into GameData.otherTaskTexts and
     * row 1 a per-task byte; the task tab draws a stamp over entries whose byte is 0. All seven
     * columns of both rows are saved.
     */
    static byte sideTaskCount;
    static byte[][] sideTasks;
    private static char[] taskCharColors;
    /**
     * Selected tab of the main menu, 0 to 6; drawMainPanel switches on it to draw stats, bag,
     * equipment, skills, tasks, achievements or the system menu.
     */
    byte cursor;
    static byte[][] titleClips;
    private byte achievementCount = 10;
    /**
     * Achievement table. Column 0 is the title drawn on unlocked tiles, and columns 2 and 1 are
     * the two detail lines shown under the grid in state 62. Rows line up with achievementFlags.
     */
    public static final String[][] ACHIEVEMENTS;
    /**
     * A value of 1 marks an unlocked achievement. Index 5 also sets each hero's extraPoints to 5
     * when a save is loaded.
     */
    static byte[] achievementFlags;
    private byte achievementIndex;
    private byte achievementTop;
    /**
     * Holds the bag tab: 0 consumables, 1 equipment, 2 materials, and -1 after the bag is closed
     * (drawGrid then shows the consumables). The forge screens set it to choose which grid the
     * picker shows.
     */
    static byte newAchievement;
    /**
     * Cell index in the 27-cell bag grid of three rows of nine; it starts at -2 and is set to -1
     * when the grid is left.
     */
    private byte bagCursor = -2;
    private short slideTimer;
    private byte pageIndex;
    private String[] pageText;
    /**
     * Equipment slot row, 0 to 3, selected in states 38 and 39.
     */
    private byte equipSlot;
    /**
     * Cells in the equipment choice grid: four per row, with twenty visible at once starting at
     * equipChoiceTop.
     */
    private byte equipChoiceCells = 32;
    private byte equipChoiceTop;
    private byte equipChoiceCursor;
    private static String[] bookNames;
    private static String[] eggNames;
    /**
     * Learned-skill list of the skill tab: cursor row among three visible rows, index of the first
     * visible entry, and the hero's number of learned skills.
     */
    private byte skillRow;
    private byte skillTop;
    private byte skillCount;
    private String[] descLines;
    /**
     * Frames since the last focus change in state 50; it drives the blink of the plus buttons.
     */
    private int descScroll;
    /**
     * Focus in state 50: 0 the learned-skill list, 1 the active plus button, 2 the passive plus
     * button, 3 the view-all entry.
     */
    private byte skillTab = 1;
    /**
     * confirmBuy and confirmSell give the active and passive plus buttons their pressed look; they
     * are set when a point is spent and cleared on key release. confirmUse picks the list in state
     * 52: false for active skills, true for passive ones.
     */
    private boolean confirmBuy;
    private boolean confirmSell;
    private boolean confirmUse;
    private byte activeCursor;
    private byte activeTop;
    private byte passiveCursor;
    private byte passiveTop;
    /**
     * Rows 0 to 2 list the active skill ids shown for heroes 0 to 2 in state 52, and rows 3 to 5
     * the passive skill indexes of the same heroes, read as row hero plus 3. Each row has six
     * entries, so the overview lists scroll by at most three.
     */
    private byte[][] skillGrid = {{1, 2, 3, 4, 5, 6}, {8, 9, 10, 11, 12, 13}, {15, 16, 17, 18, 19, 20}, {0, 1, 2, 3, 4, 5},
            {6, 7, 8, 9, 10, 11}, {12, 13, 14, 15, 16, 17}};
    /**
     * Set when the save entry is chosen; state 12 advances only while it is true and clears it
     * when the save ends.
     */
    boolean skillMode;
    /**
     * Selected row, 0 to 3, of the system menu; the value 4 marks no row.
     */
    private byte systemRow = 4;
    /**
     * Pressed looks of the left and right volume arrows; each is set by its key and cleared on
     * release.
     */
    private boolean skillLearned;
    private boolean skillConfirm;
    /**
     * Row 0 to 2 of the bag popup in state 33: use, sell, close.
     */
    private byte bagOption;
    /**
     * Set by the second confirm in the quantity states so that the next paint completes the
     * purchase or sale; useItem and applyEffect clear it too.
     */
    boolean forging;
    /**
     * Shop lists built by the set methods. Each row follows the bag record layout of its kind,
     * with the id in [1].
     */
    byte[][] shopItems;
    private byte[][] shopMaterials;
    private byte[][] shopEquipment;
    /**
     * Cell index in the 45-cell shop grid of five rows of nine.
     */
    private byte shopCursor;
    /**
     * Focus on the forge screen: 0 weapon slot, 1 stone slot, 2 ore slot, 3 forge button, 4
     * preview button.
     */
    private byte forgeCol;
    /**
     * Chosen id per forge slot in [slot][0], -1 while the slot is empty: slot 0 weapon, 1 stone, 2
     * ore.
     */
    private byte[][] forgeMaterials = {{-1, -1}, {-1, -1}, {-1, -1}};
    /**
     * Display name of the chosen weapon; it is refreshed only while the cursor is on column 0 in
     * state 63.
     */
    private String forgeResult;
    /**
     * Cell index in the 27-cell picker grid of states 64 and 69.
     */
    private byte forgeStep;
    /**
     * Result of the last paid preview: the next forge level, the variant, and the stone bonus (0
     * without a stone). Confirming the forge in state 65 writes exactly these values.
     */
    private byte forgeLevel;
    private byte forgeChance;
    private byte forgeStone;
    /**
     * True while the buy confirmation box is shown in states 54, 56 and 68; in state 58 it marks
     * that the first confirm was pressed.
     */
    private boolean forgeSuccess;
    /**
     * Pressed looks of the quantity arrows in the shop quantity box.
     */
    private boolean forgeFailed;
    private boolean forgeDone;
    /**
     * Percentage applied to shop prices. It is 100 while buying; each frame of state 58 sets it to
     * 50 and restores it to 100 before leaving.
     */
    static int volume;
    /**
     * Quantity to buy or sell; it returns to 1 after each trade.
     */
    byte tradeCount = 1;
    /**
     * Frame of the sliding message or menu box, shared by drawScrollText, drawTitleText and
     * animateMenu. boxLines holds the lines, and boxShown marks a message that blocks keys.
     */
    private static byte boxFrame;
    public static String[] boxLines;
    public static boolean boxShown;
    /**
     * drawTitleText uses this as the opening frame, 0 to 5, of its box.
     */
    private byte saveCursor;
    static boolean showTitleText;
    /**
     * Popup state: the shown flag, the frame counter, the text, and popupStep, which is the row of
     * the opening and closing crop table. popupLength is the total number of frames.
     */
    private static boolean popupShown;
    private static byte popupFrame;
    private byte popupLength = 50;
    private static String popupText;
    private byte popupStep;
    /**
     * When set, the end of the popup calls fireCallback on npc 0 and clears the flag.
     */
    static boolean callbackAfterPopup;
    /**
     * Per-line colours for the two scrolling info boxes. drawMainPanel writes sideTaskColors to
     * mark a candidate's stats green when they are not worse and red when they are worse.
     */
    private int[] taskColors = {16777158, 16777158, 16777158, 16777158};
    /**
     * Lines of the upper scrolling box. drawHintLines draws them once and clears them, so a
     * drawing routine must set them every frame. taskScroll is the pixel offset, taskStep a pause
     * counter, and taskScrolling marks the hold at the bottom.
     */
    private String[] taskLines;
    private short taskScroll;
    private byte taskStep = 20;
    private boolean taskScrolling = false;
    /**
     * The same set of fields for the lower scrolling box, drawn by drawDescLines.
     */
    private String[] sideTaskLines;
    private int[] sideTaskColors = {16777158, 16777158, 16777158, 16777158};
    private short sideTaskScroll;
    private boolean sideTaskScrolling = false;
    private byte sideTaskStep = 20;
    /**
     * The same set of fields for the notice box drawn by drawMenuLabels.
     */
    String[] noticeLines;
    private short noticeScroll;
    private boolean noticeScrolling = false;
    private byte noticeStep = 20;
    /**
     * Store handle; it is opened and closed around each access.
     */
    private static RecordStore recordStore;
    /**
     * There are two save slots. slotHeaders holds month, day, hour and minute per slot, slotData
     * the party order and slotExtra the job of each member; loadSlot fills these even when
     * fullLoad is false.
     */
    private static byte slotCount;
    private static byte[][] slotHeaders;
    private static byte[][] slotData;
    private static byte[][] slotExtra;
    private Calendar calendar;
    /**
     * Step 0 to 8 of stepSave; the caller resets it to 0 after success.
     */
    private byte saveStep;
    /**
     * Scratch copy of bag records used while saving or loading, cleared afterwards.
     */
    private byte[][] bagRecords;
    /**
     * Index into equipGrid and equipBag of the weapon in the forge slot; resetState sets it to -1.
     */
    private byte forgeEquip;
    /**
     * Candidates for the equipment choice grid; loadCandidates leaves index 0 null, and that cell
     * stands for unequip.
     */
    private byte[][] equipChoices;
    /**
     * True between a key press and its release; the scrolling boxes restart from the top while it
     * is set.
     */
    private static boolean keyHeld;
    /**
     * Set by confirm keys and cleared by changeState and keyReleased.
     */
    public static boolean stateLocked;
    /**
     * Bag grids indexed by cell; a null row ends the drawn contents. Rows follow the bag records:
     * [0] is the count for items and materials, [1] the id, and for equipment [3] the forge level,
     * [4] the variant and [5] the stone bonus.
     */
    static byte[][] itemGrid;
    static byte[][] equipGrid;
    static byte[][] materialGrid;
    /**
     * Cleared by the pause screen.
     */
    private boolean eventRunning = false;
    /**
     * State to return to when the pause screen ends.
     */
    private byte pausedState;
    /**
     * eventCount is the number of bonus menu rows (3 at start); both eventCount and eventIndex are
     * saved and loaded.
     */
    private static byte eventCount;
    private static byte eventIndex;
    /**
     * Marks a menu box drawn by animateMenu; unlike boxShown, it does not block keys.
     */
    static boolean menuBoxShown;
    /**
     * False while a menu box holds at its open frame; the next key then only starts the box
     * closing.
     */
    private boolean boxMoving = true;
    /**
     * Title menu entry, 0 to 6: continue, new game, volume, help, about, exit, more games.
     */
    private int startSelection;
    /**
     * Progress of the forge tutorial of state 69; the highlight fields describe the rectangle it
     * draws around the current target.
     */
    private int tutorialStep;
    private boolean highlightBlink;
    /**
     * When set, the closing of the next menu box advances tutorialStep by one.
     */
    private boolean advanceAfterNotice;
    private int highlightX;
    private int highlightY;
    private int highlightWidth;
    private int highlightHeight;
    /**
     * Touch rectangles as x, y, width, height. pointerPressed maps them, in order, to KEY_NUM3,
     * KEY_NUM0, -6, -7 and 35.
     */
    private int[][] touchAreas = {{123, 7, 42, 15}, {19, 8, 50, 14}, {0, 280, 40, 40}, {200, 280, 40, 40}, {100, 280, 40, 40}};

    /**
     * Creates the engine, menu and action canvas once. The static instance lets static code reach
     * this canvas.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        gameEngine = new GameEngine();
        menu = new Menu();
        ActionCanvas.init();
    }

    // Growing frame shown between two states; switches to targetState when finished.
    private void drawTransition() {
        // Rectangles as x, y, width, height that grow frame by frame from a small box near the
        // centre to the full 240 by 320 screen.
        short[][] frames = {{110, 155, 20, 10}, {100, 150, 40, 20}, {80, 135, 70, 50}, {40, 100, 150, 120},
                {20, 38, 200, 247}, {0, 0, 240, 320}};
        // Image 252 is cropped to the current rectangle at the camera offset and placed on layer
        // 10000, above the scene.
        SpriteManager.addImageItemFromShorts(252, TileMap.cameraX + frames[stateFrame][0], TileMap.cameraY + frames[stateFrame][1],
                frames[stateFrame], 20, (byte) 0, 10000);
        // On the second frame it requests images 232 to 273, the images the menu panels draw,
        // before the menu's first frame.
        if (stateFrame == 1) {
            SpriteManager.loadImages(new int[]{232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246,
                    247, 248, 249, 250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267,
                    268, 269, 270, 271, 272, 273});
        }
        // Frames 0 to 4 are drawn, and the fifth increment switches to targetState.
        if (++stateFrame >= 5) {
            changeState(targetState);
        }
    }

    /**
     * Every state switch goes through here: stateFrame restarts at 0, the old state becomes
     * nextState, and stateLocked is cleared.
     */
    public static void changeState(byte nState) {
        stateFrame = 0;
        nextState = gameState;
        gameState = nState;
        stateLocked = false;
    }

    private static void drawStoryScroll(int x, int y) {
        // Black full screen on layer 0, plus two 30-pixel black bars on layer 10 at the top and
        // bottom; the bars lie above the layer-2 text, so lines vanish under them at the edges.
        SpriteManager.addRectItem((byte) 1, x, y, 240, 320, true, 20, 0, 0);
        SpriteManager.addRectItem((byte) 1, x, y, 240, 30, true, 20, 0, 10);
        SpriteManager.addRectItem((byte) 1, x, y + 320 - 30, 240, 30, true, 20, 0, 10);
        // Frames until the story ends: the text starts 340 pixels below the top and rises 2 pixels
        // per frame. For a text of 8 lines this is (8*19+340)/2 = 246 frames.
        int endFrame = (splitText(storyText, 11).length * 19 + 320 + 20) / 2;
        for (int i = 0; i < splitText(storyText, 11).length; i++) {
            // Each line sits 20 pixels below the previous one; stateFrame shifted left by one is
            // the rise in pixels.
            SpriteManager.addTextItem((byte) 4, splitText(storyText, 11)[i], TileMap.cameraX + 120,
                    TileMap.cameraY + 320 + 20 + i * 20 - (stateFrame << 1), 33, 16775337, 2);
        }
        // At the end the story hands over to the field state 7.
        if (++stateFrame >= endFrame) {
            changeState((byte) 7);
        }
        SpriteManager.addTextItem((byte) 4, "跳过", x + 12, y + 320 - 10 + SMALL_FONT_HEIGHT / 2, 36, 16777158, 20);
    }

    private static void drawDialogBox(int left, int top, int layer) {
        // Battle dialogs use a black box over the whole screen. Field dialogs draw image 231
        // twice, the second copy mirrored, as the two halves of a 240-wide box whose top is 75
        // pixels above the given bottom.
        if (battleDialog) {
            SpriteManager.addRectItem((byte) 1, left, top, 240, 320, true, 36, 0, layer);
            return;
        }
        SpriteManager.addImageItem(231, left, top - 75, 20, (byte) 0, layer);
        SpriteManager.addImageItem(231, left + 120, top - 75, 20, (byte) 1, layer);
    }

    /**
     * Maps a dialog colour code letter to an RGB value; unknown letters get the same colour as
     * 'A'.
     */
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
        // The first pass counts visible characters by subtracting 2 for each '#', so each '#' must
        // be followed by exactly one code letter. Example: "ab#Bcd" has length 6 and gives 4
        // entries, a and b with code 'A' and c and d with code 'B'.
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
        // Text starts in colour 'A' until the first code.
        char c = 'A';
        for (int i = 0; i < length; i++) {
            char t;
            if ((t = text.charAt(i)) == '#') {
                i++;
                c = text.charAt(i);
            } else {
                textChars[j] = t + "";
                textColors[j] = c;
                j++;
            }
        }
    }

    /**
     * Heads 2 and 3 swap portraits, and other values are used as they are; -1 hides the portrait
     * in field dialogs. A speaker of "null" means no name; any other name gets a full-width colon
     * appended.
     */
    public static void startDialog(int head, int side, String speaker, String text, boolean uncover, boolean battle) {
        portrait = head;
        if (head == 2) {
            portrait = 3;
        }
        if (head == 3) {
            portrait = 2;
        }
        portraitSide = side;
        textStart = 0;
        textShown = 0;
        speakerName = speaker;
        if (!speaker.equals("null")) {
            speakerName = speakerName + "：";
        }
        parseDialogText(text);
        // changeState runs before battleDialog and the page sizes are set; only the next paint
        // reads them.
        changeState((byte) 10);
        battleDialog = battle;
        pageFinished = false;
        if (battleDialog) {
            lineChars = 11;
            pageLines = 10;
        } else {
            lineChars = 10;
            pageLines = 2;
        }
    }

    /**
     * Called every frame of states 10 and 21. A pending advance first ends the dialog, fills the
     * rest of the page at once, or starts the next page at the first unshown character. Then the
     * box, portrait, speaker and characters are queued. Finally one more character is revealed, or
     * the page is marked finished.
     */
    private static void drawDialog(int posX, int posY, int imageId) {
        int length = textChars.length;
        pageFinished = false;
        if (advancePage) {
            advancePage = false;
            // When every character has been shown, the dialog ends: back to battle state 19 while
            // a battle runs, otherwise to field state 7.
            if (textShown >= length) {
                changeState(GameEngine.battleRunning ? (byte) 19 : (byte) 7);
                return;
            }
            // Example with 25 characters, 10 per line and 2 lines: a page holds 20. A press while
            // 7 are shown jumps to 20, the next press moves textStart to 20, the page then reveals
            // characters 21 to 25, and a final press ends the dialog.
            if (textShown < textStart + lineChars * pageLines) {
                textShown = Math.min(textStart + lineChars * pageLines, length);
            } else {
                textStart = textShown;
            }
        }
        drawDialogBox(posX, posY + 320, 5000);
        short headIndex;
        // The portrait needs a matching image and a number below 10. On the right side it is
        // aligned to the right edge and mirrored.
        if ((portrait != -1 || battleDialog)
                && (headIndex = GameEngine.findImageIndex("head" + portrait)) != -1
                && portrait < 10) {
            int flipType = portraitSide == 0 ? 0 : 1;
            SpriteManager.addImageItem(headIndex,
                    posX + (portraitSide == 0 ? 0 : 240 - SpriteManager.getImage(headIndex).getWidth()), posY + 320 - 75, 36,
                    (byte) flipType, 5000);
        }
        int textX = posX + 10;
        // Battle text starts 70 pixels from the top; field text sits near the bottom, inside the
        // box image.
        int textY = posY + (battleDialog ? 70 : 282 + SMALL_FONT_HEIGHT / 2);
        // In field dialogs the name is drawn with an outline; in battle dialogs it is plain.
        if (!speakerName.equals("null")) {
            if (battleDialog) {
                SpriteManager.addTextItem((byte) 4, speakerName, textX, textY - 20, 36, 16777158, 5001);
            } else {
                SpriteManager.addTextAround((byte) 4, speakerName, textX, textY - 20, 36, 3091200,
                        battleDialog ? 16777104 : 16777158, 5001);
            }
        }
        // Revealed characters are drawn row by row, lineChars per row, SMALL_FONT_HEIGHT pixels
        // apart, with rows 20 pixels apart. The do-while queues at least one row even when nothing
        // is revealed yet.
        int startIndex = textStart;
        int row = 0;
        int endIndex;
        do {
            endIndex = Math.min(startIndex + lineChars, textShown);
            for (int i = startIndex; i < endIndex; i++) {
                // Codes other than 'A' are drawn with a black outline.
                if (textColors[i] != 'A') {
                    SpriteManager.addTextAround((byte) 4, textChars[i], textX + (i - startIndex) * SMALL_FONT_HEIGHT,
                            textY + row * 20, 36, 0, getLetterColor(textColors[i]), 5000);
                } else {
                    SpriteManager.addTextItem((byte) 4, textChars[i], textX + (i - startIndex) * SMALL_FONT_HEIGHT,
                            textY + row * 20, 36, battleDialog ? 16777158 : getLetterColor('A'), 5000);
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
        // Battle dialogs show a blinking continue hint once the page is full; its colour cycles
        // through eight greys by tick.
        if (battleDialog) {
            int[] blinkColors = {12303291, 14540253, 16777215, 14540253, 12303291, 10066329, 7829367, 10066329};
            SpriteManager.addTextItem((byte) 4, "5\u53f7\u952e\u7ee7\u7eed", posX + 120, posY + 320 - 20, 33,
                    blinkColors[tick % blinkColors.length], 5000);
        }
    }

    /**
     * Handles the three startup states: two timed logo screens and the loading screen.
     */
    private void drawStartUp(Graphics g, int state) {
        switch (state) {
            case -4:
                clearScreen(g, 0);
                // The first logo shows for 20 frames; the simulated 0 key then reaches keyPressed
                // in state -4, which moves on to -3.
                if (++stateFrame < 20) {
                    g.drawImage(SpriteManager.getImage(228), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                keyPressed(KEY_NUM0);
                return;
            case -3:
                // The second logo shows for 30 frames; the simulated key then moves on to the
                // sound prompt, state -2.
                if (++stateFrame < 30) {
                    clearScreen(g, 0);
                    g.drawImage(SpriteManager.getImage(26), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                keyPressed(KEY_NUM0);
                return;
            case -1:
                // stateFrame is 0 on the first call and is incremented at the end, so the data
                // tables load on the second call and the record store is prepared on the third.
                if (stateFrame == 1) {
                    gameEngine.loadFighters();
                    gameEngine.loadEquipment();
                    gameEngine.loadMakeEquipment();
                    gameEngine.loadItems();
                    gameEngine.loadMaterials();
                    gameEngine.loadSkills();
                    gameEngine.loadActiveSkillNums();
                    gameEngine.loadPassiveSkills();
                    gameEngine.createHeroes();
                    gameEngine.updateHeroes();
                    gameEngine.loadAnimations();
                }
                if (stateFrame == 2) {
                    openRecords();
                    try {
                        // An empty store gets two 5-byte empty slots (four header bytes and a
                        // party length of 0) and the Menu.vMenu flags as record 3. A day byte of 0
                        // later marks a slot as empty.
                        if (recordStore.getNumRecords() < 1) {
                            byte[] zero = new byte[]{0, 0, 0, 0, 0};
                            recordStore.addRecord(zero, 0, zero.length);
                            recordStore.addRecord(zero, 0, zero.length);
                            recordStore.addRecord(Menu.vMenu, 0, Menu.vMenu.length);
                        }
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    }
                    // Summary reads fill the headers, party and jobs of both slots; no full load
                    // happens here.
                    loadSlot(0, false);
                    loadSlot(1, false);
                    openRecords();
                    try {
                        // Copies record 3 into Menu.vMenu. If that record does not exist, it is
                        // added from the current flags; other errors are ignored.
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
                        closeRecords();
                    }
                }
                // The loading text stays for 15 frames in all.
                if (++stateFrame < 15) {
                    clearScreen(g, 0);
                    SpriteManager.addTextItem((byte) 4, "加载中", 120, 160, 33, 16777215, 10);
                    return;
                }
                GameEngine.loadOtherTasks();
                GameEngine.loadTasks();
                // A full load of slot 0 at startup chooses the default title entry: continue when
                // it succeeds, new game when the slot is empty or unreadable. On success the save
                // is already in memory, and continue loads it again.
                if (loadSlot(0, true)) {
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
        // Static setup: font metrics, the default dialog page size, the text tables, the
        // achievement and side-task arrays, and two empty save slots.
        SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        SMALL_FONT_HEIGHT = SMALL_FONT.getHeight();
        DESC_FONT_WIDTH = SMALL_FONT.stringWidth("粥");
        gameState = -5;
        nextState = -5;
        stateFrame = 0;
        tick = 0;
        sharedData = new SharedData();
        lineChars = 10;
        pageLines = 2;
        keyLockFrames = 0;
        wipeBarSize = 15;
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
        StringBuffer story = new StringBuffer();
        for (int i = 1; i < 9; i++) {
            story.append(HELP_TEXT[i]);
        }
        storyText = story.toString();
        // Two rows of seven -1 entries: the ids and flags of side tasks.
        sideTasks = new byte[][]{{-1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1}};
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
        callbackAfterPopup = false;
        slotCount = 2;
        // Four header bytes per slot; the party arrays get their size when a slot is read or
        // saved.
        slotHeaders = new byte[2][4];
        slotData = new byte[slotCount][];
        slotExtra = new byte[slotCount][];
        stateLocked = false;
        eventCount = 3;
    }

    /**
     * Calls SpriteManager.getImage on each detail-page icon and discards the results.
     */
    private void loadIcons() {
        for (int i = 0; i < moreGameIcons.length; i++) {
            SpriteManager.getImage(moreGameIcons[i]);
        }
    }

    /**
     * Page of state 115: stateFrame selects the entry, and pageTimer drives the auto-advance and
     * the red progress bar.
     */
    private void drawDetailPage(Graphics g, int viewX, int viewY) {
        clearScreen(g, 0);

        SpriteManager.addImageItem(moreGameIcons[stateFrame], viewX + 32, viewY + 30, 20, (byte) 0,1);
        SpriteManager.addTextItem((byte) 4, this.moreGameNames[stateFrame], viewX + 240 / 2, viewY + 90, 17,
                16777215,1);

        // The description wraps at 10 characters per line.
        String[] lines = splitText(this.moreGameDescs[stateFrame], 10);
        for (int i = 0; i < lines.length; i++) {
            SpriteManager.addTextItem((byte) 4, lines[i], viewX + 240 / 2,
                    viewY + 110 + i * 20, 17, 16777215,1);
        }

        SpriteManager.addImageItem(181, viewX + 40, viewY + 30 + 165 + 10, 20, (byte) 0,1);
        SpriteManager.addImageItem(180, viewX + 67, viewY + 250 + 5, 20, (byte) 0,1);
        SpriteManager.addRectItem((byte) 1, viewX + 67 + 3, viewY + 250 + 8,  pageTimer * 2,
                3, true, 20, 16711680,1);

        // The left arrow appears only when a previous page exists and the right arrow only when a
        // next one does; both shift by one pixel on a four-frame cycle.
        if (stateFrame != 0) {
            SpriteManager.addImageItem(179,
                    viewX + 3 + (tick % 4 < 2 ? 0 : -1),
                    viewY + 220, 20, (byte) 0,1);
        }
        if (stateFrame != moreGameNames.length - 1) {
            SpriteManager.addImageItem(179,
                    viewX + 240 - 18 + (tick % 4 < 2 ? 0 : 1),
                    viewY + 220, 20, (byte) 1,1);
        }
        // After 51 frames the page advances, wrapping from the last entry back to the first.
        if (++pageTimer > 50) {
            pageTimer = 0;
            stateFrame = (stateFrame == moreGameNames.length - 1) ? 0 : stateFrame + 1;
        }
        // Soft-key labels are drawn as text at the bottom corners.
        drawLabels("免费下载", "返回菜单");
    }

    /**
     * Ending screen, shown for 30 frames before the return-to-title state 18.
     */
    private void drawThanks() {
        TileMap.resetCamera(0, 0);
        GameEngine.drawPanel(0, 0);

        String[] lines = {"辛苦了", "敬请期待下一部", "感谢使用！"};
        for (int i = 0; i < lines.length; i++) {
            SpriteManager.addTextItem((byte) 4, lines[i], 240 / 2,
                    130 + i * 20, 33, 16777215,20);
        }
        if (++stateFrame >= 30) {
            changeState((byte) 18);
        }
    }
    private void drawProgressBar() {
        // Each frame runs one loading step. When loadStep reports completion, the state moves to
        // the wipe 13 and the camera is centred on the player and clamped to the map. Map type 11
        // counts its visits into mountainVisits, which the 0 key in state 7 checks.
        if (gameEngine.loadStep()) {
            if (GameEngine.tileMap.type == 11) {
                GameEngine.mountainVisits++;
            }
            changeState((byte) 13);
            TileMap.cameraX = GameEngine.tileMap.clampViewX(
                    GameEngine.npcs[GameEngine.currentPlayerIndex].posX + 8);
            TileMap.cameraY = GameEngine.tileMap.clampViewY(
                    GameEngine.npcs[GameEngine.currentPlayerIndex].posY - 8);
            return;
        }

        TileMap.resetCamera(0, 0);

        // The tip is picked when step 1 is reached and drawn on later frames, wrapped at 11
        // characters.
        if (gameEngine.loadProgress == 1) {
            this.tipText = tips[GameEngine.randomUpTo(tips.length - 1)];
        } else {
            String[] lines = splitText(tipText, 11);
            for (int i = 0; i < lines.length; i++) {
                SpriteManager.addTextItem((byte) 4, lines[i], 240 / 2,
                        20 + 10 + i * 20, 33, 16775337,3);
            }
        }

        SpriteManager.addImageItem(26, 32, 200, 36, (byte) 0,3);
        // The bar fills 176 pixels over 50 steps, and the number shows the progress doubled as a
        // percentage: at step 25 the fill is 88 pixels and the number reads 50. A running figure
        // from image 8 moves with the edge of the fill.
        SpriteManager.addClippedImageItem(175, 5, 200 + 92, 0, 0, 197, 13, 20,
                (byte) 0,3);
        SpriteManager.addClippedImageItem(175, 5, 200 + 97, 0, 13,
                176 * gameEngine.loadProgress / 50, 4, 20, (byte) 0,3);
        SpriteManager.addClippedImageItem(251, 20 * 11 + 3, 200 + 96, 80, 0, 8, 7,
                20, (byte) 0,3);
        SpriteManager.drawNumber(gameEngine.loadProgress << 1, 251, 0, 20 * 10 + 15,
                200 + 103, 8, 7, 0, 1,3);
        SpriteManager.addClippedImageItem(8, 176 * gameEngine.loadProgress / 50, 200 + 95,
                tick % 6 / 3 == 0 ? 0 : 22, 0, 22, 21, 36,
                (byte) 1,4);
    }
    /**
     * Centred list of choiceOptions above the bottom 50 pixels. The width is ten wide characters
     * plus 4, and the height is 20 pixels per option plus 9; for example, 3 options make a box 69
     * pixels high.
     */
    private void drawOptionList(int viewX, int viewY, int layer) {
        int boxWidth = DESC_FONT_WIDTH * 10 + 4;
        int boxHeight = choiceOptions.length * 20 + 9;
        int boxX = viewX + (240 - boxWidth) / 2;
        int boxY = viewY + (320 - boxHeight - 50) / 2;

        drawFrame((short) 237, iconClips, boxX, boxY, boxWidth, boxHeight, 5000);
        // The highlight bar sits 20 pixels per row down, at selectedValue.
        SpriteManager.addRectItem((byte) 1, boxX + 2, boxY + 4 + selectedValue * 20, boxWidth - 4,
                SMALL_FONT_HEIGHT, true,
                20, 14414511,5000);

        for (int i = 0; i < choiceOptions.length; i++) {
            SpriteManager.addTextItem((byte) 4, choiceOptions[i],
                    boxX + boxWidth / 2, boxY + 4 + SMALL_FONT_HEIGHT / 2 + i * 20, 33,
                    (i == selectedValue) ? 810103 : 14414511,
                    5000);
        }

        // choiceTitle, unless it is "null", shows in the dialog box below, wrapped every lineChars
        // characters. lineChars keeps the value left by the last startDialog: 10 by default, 11
        // after a battle dialog.
        if (!choiceTitle.equals("null")) {
            final int footerTop = viewY + 320 - 54;
            drawDialogBox(viewX, viewY + 320, 5000);
            // wrap the description into lines of lineChars characters
            String text = choiceTitle;
            int lineY = footerTop + SMALL_FONT_HEIGHT / 2;
            int start = 0;
            int line = 0;
            int length = text.length();
            int end;
            do {
                end = Math.min(start + lineChars, length);
                SpriteManager.addTextItem((byte) 4, text.substring(start, end), viewX + 10,
                        lineY + line * 20, 36, 16777158, 5000);
                start = end;
                line++;
            } while (end < length);
        }
    }

    /**
     * Block transition of state 14. For frames 0 to 8, black squares grow from the centre of each
     * 30-pixel cell by 4 pixels per frame, covering the screen at frame 8 (32 pixels). From frame
     * 9 the screen stays black and the next state is chosen.
     */
    private static void drawBlockTransition() {
        if (stateFrame <= 8) {
            final int blockSize = wipeBarSize << 1;
            // 320/30+1 = 11 rows and 240/30+1 = 9 columns, so the partial cells at the edges are
            // covered too.
            for (int row = 0; row < (320 / blockSize + 1); row++) {
                for (int col = 0; col < (240 / blockSize + 1); col++) {
                    SpriteManager.addRectItem(
                            (byte) 1,
                            TileMap.cameraX + col * blockSize + blockSize / 2 - (stateFrame << 1),
                            TileMap.cameraY + row * blockSize + blockSize / 2 - (stateFrame << 1),
                            stateFrame << 2,
                            stateFrame << 2,
                            true, 20, 0x000000,9999);
                }
            }
        } else {
            // A reordered party goes back to the default order 0, 1, 2 before the screen is left.
            if (GameEngine.isPartyReordered) {
                GameEngine.partyOrder = new byte[]{0, 1, 2};
                GameEngine.isPartyReordered = false;
            }
            SpriteManager.addRectItem((byte) 1, TileMap.cameraX, TileMap.cameraY, 240, 320, true, 20,
                    0x000000,9999);
            // The next state is chosen by priority. An ending dialog goes to state 16. During a
            // battle, the code either revives and restarts (23) or goes to the game-over screen
            // (8) while the battle screen is still active. A finished map restarts with 5 lives
            // through a scheduled script. Otherwise the map reloads through state 1.
            if (GameEngine.hasDialog) {
                changeState((byte) 16);
            } else if (GameEngine.battleRunning) {
                if (BattleScreen.itemsDisabled) {
                    GameEngine.reviveHeroes(GameEngine.partyOrder);
                    changeState((byte) 23);
                } else if (gameEngine.battleScreen.isActive()) {
                    changeState((byte) 8);
                } else {
                    changeState((byte) 23);
                }
            } else if (GameEngine.tileMap.finished) {
                // There is no changeState here: the next frame sees finished cleared and goes to
                // state 1, unless the script has changed the state first.
                GameEngine.tileMap.finished = false;
                GameEngine.tileMap.lives = 5;
                ScriptRunner.schedulePending(26, 176, 336, 2, true);
                ScriptRunner.runPending();
                GameEngine.resetNpcIfIdle();
            } else {
                changeState((byte) 1);
            }
        }
        ++stateFrame;
    }

  

    /**
     * Returns from a battle to the field: heroes are refreshed, the camera is recentred on the
     * player, map music resumes, and any hero at 0 HP or below comes back with 1 HP before the
     * wipe state 13.
     */
    private static void restartLevel() {
        GameEngine.updateHeroes();
        System.gc();
        GameEngine.battleRunning = false;
        TileMap.cameraX = GameEngine.tileMap.clampViewX(
                GameEngine.npcs[GameEngine.currentPlayerIndex].posX + 8);
        TileMap.cameraY = GameEngine.tileMap.clampViewY(
                GameEngine.npcs[GameEngine.currentPlayerIndex].posY - 8);
        MusicPlayer.playTrack(TileMap.musicTrack, -1);
        for (int i = 0; i < GameEngine.heroes.length; i++) {
            if (GameEngine.heroes[i].hp <= 0) {
                GameEngine.heroes[i].hp = 1;
            }
        }
        changeState((byte) 13);
    }
    /**
     * Wipe that opens from the screen centre, with 11 bars (160/15+1) per half. Bar i starts
     * shrinking when wipeStep reaches i, losing 3 pixels of height and moving 3 pixels outward per
     * frame. It draws 17 frames (wipeStep 0 to 16), then returns true on the 18th call and resets
     * wipeStep.
     */
    static boolean updateWipe() {
        final byte barCount = (byte) (160 / wipeBarSize + 1);
        if (wipeStep <= barCount + wipeBarSize / 3) {
            for (int i = 0; i < barCount; i++) {
                // Example at wipeStep 5: bar 3 is 12-2*3 = 6 pixels tall at y 160+6+45, while bar
                // 7 has not started and is a full 15-pixel bar at 160+105.
                if (wipeStep >= i) {
                    SpriteManager.addRectItem(
                            (byte) 1,
                            TileMap.cameraX,
                            TileMap.cameraY + 160
                            + 3 * (wipeStep - i) + i * wipeBarSize,
                            240,
                            Math.max(0, 12 - (wipeStep - i) * 3),
                            true, 20, 0x000000,9999);
                } else {
                    SpriteManager.addRectItem((byte) 1, TileMap.cameraX,
                            TileMap.cameraY + 160
                            + i * wipeBarSize,
                            240, wipeBarSize, true, 20, 0x000000,
                            9999);
                }
            }

            // Mirror image for the upper half, measured upward from y 150.
            for (int i = 0; i < barCount; i++) {
                if (wipeStep >= i) {
                    SpriteManager.addRectItem(
                            (byte) 1,
                            TileMap.cameraX,
                            TileMap.cameraY + 160
                            - 10 - 3 * (wipeStep - i) - i * wipeBarSize,
                            240,
                            Math.max(0, 12
                            - (wipeStep - i) * 3),
                            true, 20, 0x000000,9999);
                } else {
                    SpriteManager.addRectItem((byte) 1, TileMap.cameraX,
                            TileMap.cameraY + 160 - 10
                            - i * wipeBarSize,
                            240, wipeBarSize, true, 20, 0x000000,
                            9999);
                }
            }
            wipeStep++;
            return false;
        } else {
            wipeStep = 0;
            GameEngine.wipeRunning = false;
            return true;
        }
    }
    /**
     * Help screen of state 5: three pages of ten lines from HELP_TEXT, with page arrows and a back
     * button.
     */
    private void drawHelpPage(int viewX, int viewY) {
        GameEngine.drawPanel(0, 0);
        drawTopBar(viewX, viewY, 1);

        linesPerPage = 10;
        this.pageCount = (HELP_TEXT.length - 1) / linesPerPage + 1;
        // stateFrame is the page number, and values out of range wrap: -1 becomes page 2 and 3
        // becomes page 0.
        if (stateFrame >= this.pageCount || stateFrame < 0) {
            stateFrame = (stateFrame + this.pageCount) % this.pageCount;
        }
        int startIndex = stateFrame * linesPerPage;

        SpriteManager.addTextItem((byte) 4, "帮助", viewX + 240 / 2, viewY + 10 + 16,
                33, 4061948,1);

        for (int i = 0; i < linesPerPage && startIndex + i < HELP_TEXT.length; i++) {
            // The palette that helpLineColors indexes for each absolute line number.
            int[] colors = {16777158, 16748800, 4061948};
            SpriteManager
                    .addTextItem(
                    (byte) 4,
                    HELP_TEXT[startIndex + i],
                    20 + viewX - 2,
                    TileMap.cameraY + 50 + 22 + i * 20,
                    36,
                     colors[this.helpLineColors[i + stateFrame * linesPerPage]],
                            1);
        }

        if (stateFrame != 0) {
            SpriteManager
                    .addTextItem(
                    (byte) 4,
                    "<<",
                    TileMap.cameraX + 240 / 2 - 4,
                    TileMap.cameraY + 320 - 2,
                    40,
                     (tick % 3 == 0 ? 16777215 : 16711680),
                    9100);
        }

        if (stateFrame != this.pageCount - 1) {
            SpriteManager
                    .addTextItem(
                    (byte) 4,
                    ">>",
                    TileMap.cameraX + 240 / 2 + 4, TileMap.cameraY + 320
                            - 2,
                    36,
                     (tick % 3 == 0 ? 16777215 : 16711680),
                    9100);
        }
        drawButtons(false, true, 0);
    }

    /**
     * Fills the whole 240 by 320 screen with black.
     */
    private static void clearScreen(Graphics g, int color) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Bottom soft-key buttons from image 250: the left one at x+5, the right one 47 pixels from
     * the right edge. selectedButton 1 or 2 draws a different clip over the left button.
     */
    private static void drawButtons(boolean drawLeft,
            boolean drawRight, int selectedButton) {
        byte[][] iconClips = {{0, 0, 42, 17},
            {0, 17, 42, 17},
            {42, 0, 42, 17},
            {42, 17, 42, 17}};
        if (drawLeft) {
            SpriteManager.addImageItemFromBytes(250, TileMap.cameraX + 5,
                    TileMap.cameraY - 1 + 320, iconClips[1], 36, (byte) 0,9999);
        }
        if (drawRight) {
            SpriteManager.addImageItemFromBytes(250, TileMap.cameraX - 47
                    + 240, TileMap.cameraY - 1 + 320, iconClips[0],
                    36, (byte) 0,9999);
        }
        if (selectedButton == 1) {
            SpriteManager.addImageItemFromBytes(250, TileMap.cameraX + 5,
                    TileMap.cameraY - 1 + 320, iconClips[2], 36, (byte) 0,9999);
        }
        if (selectedButton == 2) {
            SpriteManager.addImageItemFromBytes(250, TileMap.cameraX + 5,
                    TileMap.cameraY - 1 + 320, iconClips[3], 36, (byte) 0,9999);
        }
    }

    /**
     * Only these exact literals draw anything: "购买" as selectKey shows the left image and "取消" as
     * backKey shows the right one. == compares references, and identical string literals share one
     * reference; other labels add nothing.
     */
    private static void drawSoftKeys(String selectKey, String backKey) {
        if (selectKey == "购买") {
            SpriteManager.addClippedImageItem(239, TileMap.cameraX + 5,
                    TileMap.cameraY - 1 + 320, 0, 34, 42, 17, 36,
                    (byte) 0,9999);
        }
        if (backKey == "取消") {
            SpriteManager.addClippedImageItem(239, TileMap.cameraX - 47 + 240,
                    TileMap.cameraY - 1 + 320, 0, 51, 42, 17, 36,
                    (byte) 0,9999);
        }
    }

    /**
     * Framed box: an interior fill of colour 810103 inset by 3, edge tiles repeated between the
     * corner tiles, and four corners drawn with flips 0 to 3. hSpan counts the edge tiles between
     * the corners, rounded up. Example: width 124 with 16-pixel tiles gives 124/16-2 = 5, plus 1
     * for the remainder of 12, so 6 tiles from x+16 to x+112, the last overlapping the right
     * corner at x+108.
     */
    public static void drawFrame(short imgId, byte[][] frameRects,
            int viewX, int viewY, int width, int height, int layer) {
        SpriteManager.addRectItem((byte) 1, viewX + 3, viewY + 3, width - 6,
                height - 6, true, 20, 810103,layer);

        // Narrowing to byte limits each span to 127 tiles.
        byte hSpan = (byte) (width / frameRects[0][2] - 2);
        byte vSpan = (byte) (height / frameRects[0][3] - 2);
        if (width % frameRects[0][2] != 0) {
            hSpan++;
        }

        if (height % frameRects[0][3] != 0) {
            vSpan++;
        }

        for (int i = 0; i < hSpan; i++) {
            SpriteManager.addImageItemFromBytes(237, viewX
                    + frameRects[0][2] + i * frameRects[0][2], viewY,
                    frameRects[1], 20, (byte) 0,layer);
            SpriteManager.addImageItemFromBytes(237, viewX
                    + frameRects[0][2] + i * frameRects[0][2], viewY + height
                    - frameRects[0][3], frameRects[1], 20, (byte) 2,layer);
        }

        for (int i = 0; i < vSpan; i++) {
            SpriteManager.addImageItemFromBytes(237, viewX, viewY + frameRects[0][3]
                    + i * frameRects[0][3],
                    frameRects[6], 20, (byte) 0,layer);
            SpriteManager.addImageItemFromBytes(237, viewX + width - frameRects[0][2],
                    viewY + frameRects[0][3] + i * frameRects[0][3],
                    frameRects[6], 20, (byte) 1,layer);
        }

        SpriteManager.addImageItemFromBytes(237, viewX, viewY,
                frameRects[0], 20, (byte) 0,layer);
        SpriteManager.addImageItemFromBytes(237, viewX + width - frameRects[0][2],
                viewY, frameRects[0], 20, (byte) 1,layer);
        SpriteManager.addImageItemFromBytes(237, viewX, viewY + height
                - frameRects[0][3], frameRects[0], 20, (byte) 2,layer);
        SpriteManager.addImageItemFromBytes(237, viewX + width - frameRects[0][2],
                viewY + height - frameRects[0][3], frameRects[0], 20,
                (byte) 3,layer);
    }

    /**
     * Filled rounded rectangle in the given colour with corner arcs of 2 pixels.
     */
    private static void drawRoundBox(int imgId, int viewX, int viewY, int width,
            int height, int unused, int color, int layer) {
        SpriteManager.addRoundRectItem((byte) 0, viewX, viewY,
                width, height,
                2, 2, true, 20, color,layer);
    }

    /**
     * Cuts text into pieces of lineLength characters, the last one possibly shorter. Example: 14
     * characters at 12 per line give one piece of 12 and one of 2, and an empty string gives an
     * empty array. lineLength must be positive, and the count is kept in a byte, so the text must
     * need at most 127 lines.
     */
    public static String[] splitText(String text, int lineLength) {
        byte lineCount = (byte) (text.length() / lineLength + ((text.length()
                % lineLength == 0) ? 0 : 1));
        String[] lines = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            lines[i] = text.substring(i * lineLength, Math.min(i * lineLength
                    + lineLength, text.length()));
        }
        return lines;
    }

    /**
     * Task tab (cursor 4). On the left, a list of up to three side tasks with a scroll mark and
     * the main task title. On the right, the description of the main task or of the selected side
     * task, four characters per row.
     */
    private void drawInfoPanel(int viewX, int viewY, int layer) {
        drawBackdrop(viewX + 7, viewY + 126, 135, 162, layer);
        drawBackdrop(viewX + 138 + 8, viewY + 126, 89, 162, layer);

        SpriteManager.addClippedImageItem(263, viewX + 10 + 7, viewY + 150, 0,
                8 + 18, 116, 20 + 1, 36, (byte) 0,layer);
        SpriteManager.addClippedImageItem(263, viewX + 10 + 7, viewY + 176, 0,
                47, 116, 20 + 6, 36, (byte) 0,layer);

        SpriteManager.addClippedImageItem(263, viewX + 10, viewY + 150 + 50, 0,
                8 + 18, 116, 20 + 1, 36, (byte) 0,layer);

        for (int i = 0; i < 3; i++) {
            SpriteManager.addClippedImageItem(263, viewX + 10, viewY + 179 + 50 + i
                            * 29, 0, 47, 116, 20 + 6, 36,
                    (byte) 0,layer);
        }

        SpriteManager.addClippedImageItem(263, viewX + 128, viewY + 180, 118, 0,
                9, 52 + 1, 20, (byte) 0,layer);
        SpriteManager.addClippedImageItem(263, viewX + 128, viewY + 183 + 50,
                118, 0, 9, 53, 20, (byte) 2,layer);

        // In state 30 the frame highlights either the main task box or the selected side-task row.
        if (gameState == 30) {
            if (this.sideListFocused == false) {
                SpriteManager.addClippedImageItem(263, viewX + 10 + 7, viewY + 176, 0, 100, 56,
                        26, 36, (byte) 0,layer);
                SpriteManager.addClippedImageItem(263, viewX + 73,
                        viewY + 176, 0, 100, 56, 26, 36, (byte) 1,layer);
            } else {
                SpriteManager.addClippedImageItem(263, viewX + 12,
                        viewY + 180 + 50 + this.sideTaskCursor * 29, 0, 100, 56,
                        25 + 1, 36, (byte) 0,layer);
                SpriteManager.addClippedImageItem(263, viewX + 68,
                        viewY + 180 + 50 + this.sideTaskCursor * 29, 0, 100, 56,
                        25 + 1, 36, (byte) 1,layer);
            }
        }
        SpriteManager.addClippedImageItem(272, viewX + 46, viewY + 148, 0, 45, 58,
                16, 36, (byte) 0,layer);
        SpriteManager.addClippedImageItem(272, viewX + 39, viewY + 197, 0, 29, 58,
                16, 36, (byte) 0,layer);

        if (sideTaskCount != 0) {
           

            // Rows sideTaskTop to sideTaskTop+2, capped at sideTaskCount, each 29 pixels below the
            // previous one.
            for (int row = sideTaskTop;
                    row < Math.min(sideTaskTop + 3, sideTaskCount);
                    row++) {
                SpriteManager
                        .addTextItem(
                        (byte) 4,
                        GameData.otherTaskTexts[sideTasks[0][row]][0],
                        55 + viewX,
                        viewY + 230 - 22
                                + 29 * (row - sideTaskTop),
                        17,
                        16777215,layer);

                // A flag byte of 0 draws the stamp image on that row.
                if (sideTasks[1][row] == 0) {
                    SpriteManager.addClippedImageItem(
                            273,
                            viewX + 87,
                            viewY + 230 - 26 + 29 * (row - sideTaskTop),
                            135,
                            0,
                            37,
                            26,
                            20,
                            (byte) 0,layer);
                }
               

               // The scroll mark moves sideTaskTop steps of 81 divided by the number of hidden
               // rows; with 5 tasks that is 81/2 = 40 pixels per step. With 3 or fewer tasks the
               // divisor is the count itself.
               SpriteManager.addClippedImageItem(
                                    263,
                                    129 + viewX,
                                    viewY + 188
                                    + sideTaskTop * (81 / (sideTaskCount > 3 ? sideTaskCount - 3 : sideTaskCount)),
                                    119,
                                    74 + 4,
                                    6,
                                    9,
                                    20,
                                    (byte) 0,layer + 2);
            }
          
        }
        // Main task title centred over the left box, two layers above the panel.
        SpriteManager.addTextItem((byte) 4, GameData.taskTexts[mainTask][0], 67 + viewX,
                viewY + 165, 33, -58,
                layer + 2);

        if (sideListFocused == false) {
            // Splitting into 5-character pieces and joining them again gives back the same text.
            // The text then goes through ScriptRunner.formatText and is split into coloured
            // characters.
            String[] lines = splitText(GameData.taskTexts[mainTask][1], 5);
            StringBuffer contentBuilder = new StringBuffer();

            for (int i = 0; i < lines.length; i++) {
                contentBuilder.append(lines[i]);
            }

            String content = contentBuilder.toString();
            content = ScriptRunner.formatText(content);

            parseColorCodes(content);

            // Four characters per row: column i%4 steps by one wide-character width, and row i/4
            // by the font height.
            for (int i = 0; i < taskChars.length; i++) {
                SpriteManager.addTextItem(
                        (byte) 4,
                        taskChars[i],
                        148 + viewX + (i % 4) * DESC_FONT_WIDTH + 0,
                        viewY + 128
                                + (i / 4) * SMALL_FONT_HEIGHT,
                        20,
                        colorForCode(taskCharColors[i]),
                        layer + 2);
            }
        } else {
            // The side-task description is drawn only when the cursor row holds a task.
            if (sideTaskTop + this.sideTaskCursor < sideTaskCount) {
                String[] lines = splitText(GameData.otherTaskTexts[sideTasks[0][sideTaskTop + this.sideTaskCursor]][1],
                        5);
                StringBuffer contentBuilder = new StringBuffer();

                for (int i = 0; i < lines.length; i++) {
                    contentBuilder.append(lines[i]);
                }

                String content = contentBuilder.toString();
                content = ScriptRunner.formatText(content);

                parseColorCodes(content);

                for (int i = 0; i < taskChars.length; i++) {
                    SpriteManager.addTextItem(
                            (byte) 4,
                            taskChars[i],
                            148 + viewX + (i % 4) * (SMALL_FONT_HEIGHT - 3) + 0,
                            viewY + 128
                            + (i / 4) * 20,
                            20,
                            colorForCode(taskCharColors[i]),
                            layer + 2);
                }
            }
        }
        drawButtons(false, true, 0);
    }

    // "#X" switches the colour code for the characters that follow
    private static void parseColorCodes(String text) {
        int textLength = text.length();
        int charCount = textLength;

        // As in parseDialogText, each '#' counts as two characters, so each '#' must be followed
        // by one code letter.
        for (int i = 0; i < textLength; i++) {
            if (text.charAt(i) == '#') {
                charCount -= 2;
            }
        }

        taskChars = new String[charCount];
        taskCharColors = new char[charCount];

        char currentColor = 'A';
        int stringIndex = 0;

        for (int i = 0; i < textLength; i++) {
            char currentChar = text.charAt(i);
            if (currentChar == '#') {
                currentColor = text.charAt(i + 1);
                i++;
            } else {
                taskChars[stringIndex] = currentChar + "";
                taskCharColors[stringIndex] = currentColor;
                stringIndex++;
            }
        }
    }

    /**
     * Colour for a task text code; unknown codes get the 'A' colour.
     */
    private static int colorForCode(char code) {
        switch (code) {
            case 'A':
                return 16777158;

            case 'B':
                return 13172735;

            default:
                return 16777158;
        }
    }

    /**
     * Main menu screen for all tab states: a header with seven tab images, three party cards, the
     * gold header and soft keys, then the body of the tab chosen by cursor.
     */
    private void drawMainPanel(int offsetX, int offsetY, int frameId) {
        GameEngine.drawPanel(0, 0);
        drawTopBar(offsetX, offsetY, frameId);
        byte[] indices = {0, 1, 2, 3, 4, 5, 6};
        int baseY2 = offsetY + 51;
        SpriteManager.addImageItem(244, offsetX, baseY2, 36, (byte) 0, frameId);
        SpriteManager.addImageItem(244, offsetX + 120, baseY2, 36, (byte) 1, frameId);
                for (int col = 0; col < 7; col++) {
                    // Tabs are 32 pixels apart; the selected tab uses a taller source clip
                    // starting at row 43.
                    SpriteManager.addClippedImageItem(264, offsetX + 4 + (col << 5), baseY2 - 3, col * 35, cursor == col ? 43 : 0, 35, cursor == col ? 47 : 43, 36, (byte) 0, frameId);
                }

                SpriteManager.addImageItem(247, offsetX, baseY2+61, 36, (byte) 0, frameId);

                // Empty card backgrounds and labels are drawn for all three slots first; filled
                // cards follow only for the members in partyOrder.
                for (int slot = 0; slot < 3; slot++) {
                    SpriteManager.addClippedImageItem(246, offsetX + 2 + slot * 77, baseY2 -4 +61, 0,  0, 48, 43, 36, (byte) 0, frameId + 1);
                    SpriteManager.addImageItemFromBytes(248, offsetX + 32 + slot * 77, baseY2 -6 +61, titleClips[0], 36, (byte) 0, frameId);
                    SpriteManager.addImageItemFromBytes(248, offsetX + 42 + slot * 77, baseY2 -34 +61, titleClips[3], 36, (byte) 0, frameId);
                    SpriteManager.addImageItemFromBytes(248, offsetX + 45 + slot * 77, baseY2 -21 +61, titleClips[4], 36, (byte) 0, frameId);
                }

            for (int slot = 0; slot < GameEngine.partyOrder.length; slot++) {
                SpriteManager.addClippedImageItem(268, offsetX + 8 + slot * 77, baseY2 - 7 + 61, GameEngine.partyOrder[slot] * 38, 0, 38, 38, 36, (byte) 0, frameId + 1);
                // The HP bar is hp*32/maxHp pixels wide and the MP bar mp*35/maxMp; for example,
                // 50 of 200 HP gives 8 pixels. Bars go on the panel layer and numbers one layer
                // higher.
                SpriteManager.addClippedImageItem(248, offsetX + 43 + slot * 77, baseY2 - 35 + 61, 1, 9, (GameEngine.heroes[GameEngine.partyOrder[slot]].hp << 5) / GameEngine.heroes[GameEngine.partyOrder[slot]].maxHp, 4, 36, (byte) 0, frameId);
                SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[slot]].hp, 270, 0, offsetX + 67 + slot * 77, baseY2 - 38 + 61, 6, 7, 0, 1, frameId + 1);
                SpriteManager.addClippedImageItem(248, offsetX + 46 + slot * 77, baseY2 - 22 + 61, 1, 13, GameEngine.heroes[GameEngine.partyOrder[slot]].mp * 35 / GameEngine.heroes[GameEngine.partyOrder[slot]].maxMp, 4, 36, (byte) 0, frameId);
                SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[slot]].mp, 270, 0, offsetX + 73 + slot * 77, baseY2 - 25 + 61, 6, 7, 0, 1, frameId + 1);
                SpriteManager.addClippedImageItem(270, offsetX + 42 + slot * 77, baseY2 - 7 + 61, 66, 0, 14, 7, 36, (byte) 0, frameId);
                SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[slot]].level, 270, 0, offsetX + 57 + slot * 77, baseY2 - 7 + 61, 6, 7, 0, 36, frameId + 1);
            }

                SpriteManager.addImageItem(260, offsetX, baseY2 + 243, 36, (byte) 0, frameId);
                SpriteManager.addImageItem(260, offsetX + 120, baseY2 + 243, 36, (byte) 1, frameId);

            drawTabFrame(offsetX, offsetY + 320, frameId);
            drawHeader(offsetX + 72, offsetY + 320 - 1, frameId);
            drawButtons(true, true, 0);
            switch (cursor) {
                case 0:
                    // Stats tab: three stat card backgrounds, then for each member a portrait
                    // strip, an experience bar of exp*60/expNext pixels, and the attack, defense,
                    // magic, speed, remaining experience and luck numbers.
                    int charY = offsetY + 145;
                    int charX = offsetX + 6;
                    for (int k = 0; k < 3; k++) {
                        SpriteManager.addImageItem(257, charX + k * 77, charY, 36, (byte) 0, frameId);
                    }
                    for (int k = 0; k < GameEngine.partyOrder.length; k++) {
                        SpriteManager.addClippedImageItem(256, charX + 16 + k * 77, charY - 3, 0, GameEngine.partyOrder[k] << 4, 43, 16, 36, (byte) 0, frameId);
                    }
                    int baseY = offsetY + 258;
                    int baseX = offsetX + 6;
                    for (int k = 0; k < 3; k++) {
                        SpriteManager.addClippedImageItem(261, baseX + k * 78, baseY, 74, 0, 74, 105, 36, (byte) 0, frameId);
                        SpriteManager.addClippedImageItem(241, baseX + k * 78, baseY + 32, 74, 0, 74, 28, 36, (byte) 0, frameId);
                    }
                    for (int k = 0; k < GameEngine.partyOrder.length; k++) {
                        SpriteManager.addClippedImageItem(261, baseX + k * 78, baseY, 0, 0, 74, 105, 36, (byte) 0, frameId);
                        SpriteManager.addClippedImageItem(241, baseX + k * 78, baseY + 32, 0, 0, 74, 28, 36, (byte) 0, frameId);
                        SpriteManager.addClippedImageItem(241, baseX + 9 + k * 78, baseY + 28, 0, 29, GameEngine.heroes[GameEngine.partyOrder[k]].exp * 60 / GameEngine.heroes[GameEngine.partyOrder[k]].expNext, 4, 36, (byte) 0, frameId);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].attack, 270, 0, baseX + 62 + k * 78, baseY - 90, 6, 7, 0, 1, frameId);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].defense, 270, 0, baseX + 62 + k * 78, baseY - 70, 6, 7, 0, 1, frameId);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].magic, 270, 0, baseX + 62 + k * 78, baseY - 50, 6, 7, 0, 1, frameId);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].speed, 270, 0, baseX + 62 + k * 78, baseY - 29, 6, 7, 0, 1, frameId);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].expNext - GameEngine.heroes[GameEngine.partyOrder[k]].exp, 270, 0, baseX + 63 + k * 78, baseY + 24, 6, 7, 0, 1, frameId);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].luck, 270, 0, baseX + 57 + k * 78, baseY - 7, 6, 7, 0, 1, frameId);
                    }
                    return;
                case 1:
                    drawSubTabs(offsetX, offsetY, frameId);
                    return;
                case 2:
                    // Equipment tab: four slot rows on the left, and boxes for the current item
                    // and the candidate on the right. drawHintLines and drawDescLines fill those
                    // boxes from the taskLines and sideTaskLines set below, at the same 126/209
                    // positions.
                    drawBackdrop(offsetX + 126, offsetY + 126, 109, 80, frameId);
                    drawBackdrop(offsetX + 126, offsetY + 209, 109, 80, frameId);
                    SpriteManager.addClippedImageItem(271, offsetX + 6, offsetY + 126, 0, 0, 58, 20, 20, (byte) 0, frameId);
                    SpriteManager.addClippedImageItem(271, offsetX + 64, offsetY + 126, 0, 0, 58, 20, 20, (byte) 1, frameId);
                    for (int k = 0; k < 4; k++) {
                        SpriteManager.addClippedImageItem(263, offsetX + 6, offsetY + 156 + k * 34, 0, 47, 115, 26, 20, (byte) 0, frameId);
                    }
                    if (gameState == STATE_ALBUM) {
                        SpriteManager.addClippedImageItem(246, offsetX + 4 + GameEngine.partySlot * 77, offsetY + 66, 0, 43, 48, 43, 20, (byte) 0, frameId + 1);
                    }
                    // STATE_ALBUM_EQUIP highlights the selected slot row and shows that slot's
                    // icon; other states show a neutral icon.
                    if (gameState == STATE_ALBUM_EQUIP) {
                        SpriteManager.addClippedImageItem(263, offsetX + 6, offsetY + 156 + equipSlot * 34, 0, 100, 58, 26, 20, (byte) 0, frameId);
                        SpriteManager.addClippedImageItem(263, offsetX + 64, offsetY + 156 + equipSlot * 34, 0, 100, 58, 26, 20, (byte) 1, frameId);
                        SpriteManager.addClippedImageItem(240, offsetX + 48, offsetY + 145, 0, equipSlot * 17, 26, 17, 36, (byte) 0, frameId);
                    } else {
                        SpriteManager.addClippedImageItem(240, offsetX + 48, offsetY + 145, 0, 68, 26, 17, 36, (byte) 0, frameId);
                    }
                    // Choice grid of four columns and five visible rows starting at
                    // equipChoiceTop. Cell 0 shows the unequip icon while the grid is at its top,
                    // and the scroll mark moves 8 pixels per scrolled row (32*top/4).
                    if (gameState == STATE_SELECT_EQUIP) {
                        drawBackdrop(offsetX + 6, offsetY + 158, 115, 130, frameId + 2);
                        for (int idx = equipChoiceTop; idx < Math.min(equipChoiceTop + 20, equipChoiceCells); idx++) {
                            SpriteManager.addImageItem(233, offsetX + 10 + idx % 4 * 25, offsetY + 162 + (idx - equipChoiceTop) / 4 * 25, 20, (byte) 0, frameId + 2);
                        }
                        if (equipChoiceTop == 0) {
                            SpriteManager.addImageItem(186, offsetX + 15, offsetY + 167, 20, (byte) 0, frameId + 2);
                        }
                        for (int idx = equipChoiceTop; idx < Math.min(equipChoiceTop + 20, equipChoices.length); idx++) {
                            if (equipChoices[idx] != null) {
                                SpriteManager.addClippedImageItem(68, offsetX + 12 + idx % 4 * 25, offsetY + 164 + (idx - equipChoiceTop) / 4 * 25, equipChoices[idx][1] * 18, 0, 18, 18, 20, (byte) 0, frameId + 2);
                            }
                        }
                        SpriteManager.addClippedImageItem(263, offsetX + 110, offsetY + 162, 118, 0, 9, 61, 20, (byte) 0, frameId + 2);
                        SpriteManager.addClippedImageItem(263, offsetX + 110, offsetY + 223, 118, 0, 9, 61, 20, (byte) 2, frameId + 2);
                        SpriteManager.addClippedImageItem(263, offsetX + 111, offsetY + 170 + 32 * equipChoiceTop / 4, 119, 78, 6, 9, 20, (byte) 0, frameId + 2);
                        SpriteManager.addClippedImageItem(234, offsetX + 10 + equipChoiceCursor % 4 * 25, offsetY + 162 + equipChoiceCursor / 4 * 25, 0, 15, 22, 22, 20, (byte) 0, frameId + 2);
                    }
                    if (gameState == STATE_SELECT_EQUIP || gameState == STATE_ALBUM_EQUIP) {
                        // equipped[slot] holds the id, the forge level (0 for a plain item), the
                        // variant and the stone bonus; the info for a forged item comes from
                        // madeEquipInfoLines.
                        byte id = -1;
                        byte slotType = 0;
                        byte extra = -1;
                        byte rarity = 0;
                        if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][0] != -1) {
                            id = GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][0];
                            slotType = GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][1];
                            extra = GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][2];
                            rarity = GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][3];
                            if (slotType == 0) {
                                taskLines = GameEngine.equipInfoLines(id);
                            } else {
                                taskLines = GameEngine.madeEquipInfoLines(id, slotType, extra, rarity);
                            }
                        } else {
                            SpriteManager.addTextItem((byte) 4, "空", offsetX + 136, offsetY + 132, 20, 16777158, frameId);
                        }
                        // Candidate comparison: colour 1 turns red when the item's level is above
                        // the hero's. Each positive stat of the candidate sets the next colour,
                        // green when it is not below the current item and red when it is lower.
                        if (gameState == STATE_SELECT_EQUIP) {
                            if (equipChoiceTop + equipChoiceCursor < equipChoices.length) {
                                if (equipChoices[equipChoiceTop + equipChoiceCursor] != null) {
                                    byte newId = equipChoices[equipChoiceTop + equipChoiceCursor][1];
                                    byte newSlotType = equipChoices[equipChoiceTop + equipChoiceCursor][3];
                                    byte newExtra = equipChoices[equipChoiceTop + equipChoiceCursor][4];
                                    byte newRarity = equipChoices[equipChoiceTop + equipChoiceCursor][5];
                                    // Colours 0 and 1 belong to the first two info lines; stat
                                    // colours start at index 2.
                                    int colorIdx = 2;
                                    if (GameEngine.equipments[newId].level <= GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].level) {
                                        sideTaskColors[0] = 16777158;
                                        sideTaskColors[1] = 16777158;
                                    } else {
                                        sideTaskColors[0] = 16777158;
                                        sideTaskColors[1] = 15073302;
                                    }
                                    if (GameEngine.equipAttack(newId, newSlotType, newExtra, newRarity) > 0) {
                                        if (GameEngine.equipAttack(id, slotType, extra, rarity) <= GameEngine.equipAttack(newId, newSlotType, newExtra, newRarity)) {
                                            sideTaskColors[colorIdx++] = 453926;
                                        } else {
                                            sideTaskColors[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (GameEngine.equipDefense(newId) > 0) {
                                        if (GameEngine.equipDefense(id) <= GameEngine.equipDefense(newId)) {
                                            sideTaskColors[colorIdx++] = 453926;
                                        } else {
                                            sideTaskColors[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (GameEngine.equipCrit(newId) > 0) {
                                        if (GameEngine.equipCrit(id) <= GameEngine.equipCrit(newId)) {
                                            sideTaskColors[colorIdx++] = 453926;
                                        } else {
                                            sideTaskColors[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (GameEngine.equipDodge(newId) > 0) {
                                        if (GameEngine.equipDodge(id) <= GameEngine.equipDodge(newId)) {
                                            sideTaskColors[colorIdx++] = 453926;
                                        } else {
                                            sideTaskColors[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (GameEngine.equipHp(newId, newSlotType, newExtra) > 0) {
                                        if (GameEngine.equipHp(id, slotType, extra) <= GameEngine.equipHp(newId, newSlotType, newExtra)) {
                                            sideTaskColors[colorIdx++] = 453926;
                                        } else {
                                            sideTaskColors[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (newSlotType == 0) {
                                        sideTaskLines = GameEngine.equipInfoLines(newId);
                                    } else {
                                        sideTaskLines = GameEngine.madeEquipInfoLines(newId, newSlotType, newExtra, newRarity);
                                    }
                                } else {
                                    SpriteManager.addTextItem((byte) 4, "卸下", offsetX + 136, offsetY + 214, 20, 16777158, frameId);
                                }
                            } else {
                                SpriteManager.addTextItem((byte) 4, "空", offsetX + 136, offsetY + 214, 20, 16777158, frameId);
                            }
                        }
                        // While the unequip cell is selected, the left button shows its alternate
                        // clip 2.
                        if (gameState == STATE_SELECT_EQUIP && equipChoiceTop == 0 && equipChoiceCursor == 0) {
                            drawButtons(false, true, 2);
                        } else {
                            drawButtons(false, true, 1);
                        }
                    } else {
                        drawButtons(true, true, 0);
                    }
                    // Slot labels: a forged item's name comes from makeEquipments[id*2+variant],
                    // plus "+" and the level minus one when the level is above 1. Example: id 3,
                    // variant 1, level 3 gives entry 7 with "+2". The selected row is highlighted
                    // only in STATE_ALBUM_EQUIP.
                    Hero2 slotHero = GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]];
                    int slotY = offsetY + 170;
                    int slotX = offsetX + 60;
                    for (int row = 0; row < slotHero.equipped.length; row++) {
                        byte equipId = slotHero.equipped[row][0];
                        if (slotHero.equipped[row][1] > 0) {
                            String label = GameEngine.makeEquipments[(equipId << 1) + slotHero.equipped[row][2]].name + (slotHero.equipped[row][1] > 1 ? ("+" + (slotHero.equipped[row][1] - 1)) : "");
                            SpriteManager.addTextItem((byte) 4, equipId == -1 ? "(无)" : label, slotX, slotY + row * 34, 33, equipSlot == row && gameState == STATE_ALBUM_EQUIP ? 16772913 : 13041663, frameId);
                        } else {
                            SpriteManager.addTextItem((byte) 4, equipId == -1 ? "(无)" : GameEngine.equipments[equipId].name, slotX, slotY + row * 34, 33, equipSlot == row && gameState == STATE_ALBUM_EQUIP ? 16772913 : 13041663, frameId);
                        }
                    }
                return;
                case 3:
                    drawSkillPanel(offsetX, offsetY, GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]], frameId);
                return;
                case 4:
                    drawInfoPanel(offsetX, offsetY, frameId);
                return;
                case 5:
                    drawRewardPanel(offsetX, offsetY, frameId);
                return;
                case 6:
                    drawMenu(offsetX + 46, offsetY + 170, frameId);
                break;
            }
    }

    /**
     * Top banner image at the panel origin.
     */
    private static void drawTopBar(int offsetX, int offsetY, int frameId) {
        SpriteManager.addImageItem(252, offsetX, offsetY, 20, (byte) 0, frameId);
    }

    private static void drawTabFrame(int offsetX, int offsetY, int frameId) {
        SpriteManager.addImageItem(232, offsetX, offsetY, 36, (byte) 0, frameId);
        SpriteManager.addImageItem(232, offsetX + 120, offsetY, 36, (byte) 1, frameId);
    }

    /**
     * Gold counter; values of 999 and below are drawn 15 pixels further right.
     */
    static void drawHeader(int offsetX, int offsetY, int frameId) {
        SpriteManager.addImageItem(255, offsetX, offsetY, 36, (byte) 0, frameId);
        SpriteManager.addImageItem(254, offsetX + 8, offsetY - 3, 36, (byte) 0, frameId);
        int digits = GameEngine.gold > 999 ? 0 : 15;
        SpriteManager.drawNumber(GameEngine.gold, 251, 0, offsetX + 25 + digits, offsetY - 5, 8, 7, 0, 36, frameId);
    }

    /**
     * Achievement tab: two columns 104 pixels apart and four rows visible from achievementTop;
     * unlocked tiles show their title and a stamp.
     */
    private void drawRewardPanel(int offsetX, int offsetY, int frameId) {
        int bgY = offsetY + 124;
        int bgX = offsetX + 7;
        drawBackdrop(bgX, bgY, 228, 118, frameId);
        drawBackdrop(bgX, bgY + 120, 228, 46, frameId);
        for (int idx = achievementTop; idx < Math.min(achievementTop + 8, achievementCount); idx++) {
            int col = idx % 2 == 0 ? 0 : 104;
            int row = (idx - achievementTop) / 2;
            SpriteManager.addClippedImageItem(263, bgX + 5 + col, bgY + 28 + row * 29, 0, achievementFlags[idx] == 1 ? 0 : 73, 99, 26, 36, (byte) 0, frameId);
            if (achievementFlags[idx] == 1) {
                SpriteManager.addTextItem((byte) 4, ACHIEVEMENTS[idx][0], bgX + 11 + col, bgY + 28 + row * 29, 36, 16777158, frameId);
                SpriteManager.addClippedImageItem(273, bgX + 5 + col + 60, bgY + 28 + row * 29, 135, 0, 37, 26, 36, (byte) 0, frameId);
            }
            // Scroll mark: achievementTop/2 steps of 85/(10/2-4) = 85 pixels, so top 0 and top 2
            // put it at offsets 0 and 85.
            SpriteManager.addClippedImageItem(263, bgX + 213, bgY + 10 + achievementTop / 2 * (85 / (achievementCount / 2 - 4)), 119, 78, 6, 9, 20, (byte) 0, frameId + 2);
        }
        SpriteManager.addClippedImageItem(263, bgX + 212, bgY + 2, 118, 0, 9, 55, 20, (byte) 0, frameId);
        SpriteManager.addClippedImageItem(263, bgX + 212, bgY + 57, 118, 0, 9, 55, 20, (byte) 2, frameId);
        // State 62 shows the two detail lines of entry achievementTop+achievementIndex and
        // highlights its tile; the state 62 keys keep achievementIndex between 0 and 7, two per
        // row.
        if (gameState == 62) {
            SpriteManager.addTextItem((byte) 4, "\u5956\u52b1:" + ACHIEVEMENTS[achievementTop + achievementIndex][2], bgX + 2, bgY + 121, 20, 16777158, frameId);
            SpriteManager.addTextItem((byte) 4, "\u5f00\u542f:" + ACHIEVEMENTS[achievementTop + achievementIndex][1], bgX + 2, bgY + 143, 20, 16777158, frameId);
            SpriteManager.addClippedImageItem(263, bgX + 5 + (achievementIndex % 2 == 0 ? 0 : 104), bgY + 28 + (achievementIndex > 7 ? (achievementIndex % 8 == 0 ? 6 : 7) : achievementIndex) / 2 * 29, 0, 100, 50, 26, 36, (byte) 0, frameId);
            SpriteManager.addClippedImageItem(263, bgX + 5 + 50 + (achievementIndex % 2 == 0 ? 0 : 104), bgY + 28 + (achievementIndex > 7 ? (achievementIndex % 8 == 0 ? 6 : 7) : achievementIndex) / 2 * 29, 0, 100, 50, 26, 36, (byte) 1, frameId);
        }
    }

    /**
     * Row limit for state 31, from the number of learned skills: 0 for up to 8, 1 for 9 or 10, 2
     * above that.
     */
    private byte getSlotRank(byte slotIndex) {
        Hero2 hero = GameEngine.heroes[GameEngine.partyOrder[slotIndex]];
        byte known = (byte) (hero.skillIds == null ? 0 : hero.skillIds.length);
        if (known <= 8) {
            return 0;
        }
        if (known <= 10) {
            return 1;
        }
        return 2;
    }

    // cells are laid out nine to a row
    private void drawGrid(int offsetX, int offsetY, int cellW, int cellH, int cellCount, int columns, int frameId) {
        // Empty cell frames come first, then the contents for the state: shop items in 53/54, shop
        // materials in 67/68, shop equipment in 55/56, and otherwise the bag grid of the current
        // tab. A null row stops the drawing, so each list ends at its first null entry.
        for (int gridIdx = 0; gridIdx < cellCount; gridIdx++) {
            SpriteManager.addImageItem(233, offsetX + gridIdx % 9 * 25, offsetY + gridIdx / 9 * 25, 36, (byte) 0, frameId);
        }
        if (gameState != 53 && gameState != 54) {
            if (gameState != STATE_FORGE_HERO && gameState != STATE_FORGE_SKILL) {
                if (gameState != 55 && gameState != 56) {
                    switch (newAchievement) {
                        case -1:
                        case 0:
                            if (itemGrid != null) {
                                for (int i = 0; i < itemGrid.length; i++) {
                                    if (itemGrid[i] == null) {
                                        return;
                                    }
                                    // Items and materials also show their stack count from [0] at
                                    // the cell's top right.
                                    SpriteManager.addClippedImageItem(174, offsetX + i % 9 * 25 + 2, offsetY + i / 9 * 25 - 1, itemGrid[i][1] * 18, 0, 18, 18, 36, (byte) 0, frameId);
                                    SpriteManager.drawNumber(itemGrid[i][0], 269, 0, offsetX + i % 9 * 25 + 18, offsetY + i / 9 * 25, 3, 5, 0, 1, frameId);
                                }
                                return;
                            }
                            break;
                        case 1:
                            if (equipGrid != null) {
                                for (int i = 0; i < equipGrid.length; i++) {
                                    if (equipGrid[i] == null) {
                                        return;
                                    }
                                    SpriteManager.addClippedImageItem(68, offsetX + i % 9 * 25 + 1, offsetY + i / 9 * 25 - 1, equipGrid[i][1] * 18, 0, 18, 18, 36, (byte) 0, frameId);
                                }
                                return;
                            }
                            break;
                        case 2:
                            if (materialGrid != null) {
                                for (int i = 0; i < materialGrid.length; i++) {
                                    if (materialGrid[i] == null) {
                                        return;
                                    }
                                    SpriteManager.addClippedImageItem(176, offsetX + i % 9 * 25 + 1, offsetY + i / 9 * 25 - 1, materialGrid[i][1] * 18, 0, 18, 18, 36, (byte) 0, frameId);
                                    SpriteManager.drawNumber(materialGrid[i][0], 269, 0, offsetX + i % 9 * 25 + 18, offsetY + i / 9 * 25, 3, 5, 0, 1, frameId);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                for (int i = 0; i < shopEquipment.length; i++) {
                    if (shopEquipment[i] == null) {
                        return;
                    }
                    SpriteManager.addClippedImageItem(68, offsetX + i % 9 * 25 + 1, offsetY + i / 9 * 25 - 1, shopEquipment[i][1] * 18, 0, 18, 18, 36, (byte) 0, frameId);
                }
                return;
            }
            for (int i = 0; i < shopMaterials.length; i++) {
                if (shopMaterials[i] == null) {
                    return;
                }
                SpriteManager.addClippedImageItem(176, offsetX + i % 9 * 25 + 1, offsetY + i / 9 * 25 - 1, shopMaterials[i][1] * 18, 0, 18, 18, 36, (byte) 0, frameId);
            }
            return;
        }
        for (int i = 0; i < shopItems.length; i++) {
            if (shopItems[i] == null) {
                return;
            }
            SpriteManager.addClippedImageItem(174, offsetX + i % 9 * 25 + 1, offsetY + i / 9 * 25 - 1, shopItems[i][1] * 18, 0, 18, 18, 36, (byte) 0, frameId);
        }
    }

    private void drawSubTabs(int offsetX, int offsetY, int frameId) {
        int topY = offsetY + 220;
        int leftX = offsetX + 7;
        drawBackdrop(leftX, topY - 80, 228, 78, frameId);
        drawBackdrop(leftX + 44, topY - 80 - 13, 142, 15, frameId);
        // 27 cells, three rows of nine, for the bag.
        drawGrid(leftX + 2, topY - 80 + 26, 25, 25, 27, 9, frameId);
        drawBackdrop(leftX, topY + 3, 228, 66, frameId);
        int tabY = offsetY + 140;
        int tabX = offsetX + 60;
        for (int j = 0; j < 3; j++) {
            // The tab equal to newAchievement uses source column 0, the selected look.
            int tabU = newAchievement == j ? 0 : 40;
            SpriteManager.addClippedImageItem(235, tabX - 2 + j * 43, tabY, tabU, j * 19, 40, 19, 36, (byte) 0, frameId);
        }
        drawButtons(true, true, 0);
    }



    /**
     * 绘制槽位详细信息（根据tab显示对应槽位的详情）
     * @param x 窗口左上角x坐标
     * @param y 窗口左上角y坐标
     * @param layer 图层层级
     */
    private void drawSlotDetail(int x, int y, int layer) {
        // 1. 绘制背景面板
        drawMainPanel(x, y, layer);
        // 2. 绘制当前选中的槽位（高亮显示）
        SpriteManager.addClippedImageItem(234, x + 8 + bagCursor % 9 * 25, y + 166 + bagCursor / 9 * 25, 0, 15, 22, 22, 36, (byte) 0, layer);

        // 3. 根据当前选中的标签页（tab）显示对应内容
         switch (newAchievement) {
            case 0: // 道具详情
                // bagCursor indexes the current tab's grid; a null row means an empty cell.
                if (itemGrid[this.bagCursor] != null) {
                    drawItemDetail(x + 12, y + 225, itemGrid[this.bagCursor][1], layer, 12);
                } else {
                    SpriteManager.addTextItem((byte) 4, "空", x + 12, y + 225, 20, 16777158, layer);
                }
                break;
            case 1:
                if (equipGrid[this.bagCursor] != null) {
                    drawItemInfo(x + 12, y + 225, equipGrid[this.bagCursor][1], equipGrid[this.bagCursor][3], equipGrid[this.bagCursor][4], equipGrid[this.bagCursor][5], layer, 12, 16777158);
                } else {
                    SpriteManager.addTextItem((byte) 4, "空", x + 12, y + 225, 20, 16777158, layer);
                }
                break;
            case 2:
                if (materialGrid[this.bagCursor] != null) {
                    drawCostInfo(x + 12, y + 225, materialGrid[this.bagCursor][1], layer);
                } else {
                    SpriteManager.addTextItem((byte) 4, "空", x + 12, y + 225, 20, 16777158, layer);
                }
                break;
            default:
                break;
         }
    }

    // 绘制道具描述面板
     private void drawItemDetail(int x, int y, int id, int layer, int lineWidth) {
         this.pageText = new String[0]; // 初始化描述行数组
         this.pageText = splitText(GameEngine.itemDescription(GameEngine.items[id]), 12); // 处理描述文本换行
            if (id == 17) { // 特殊道具描述
                this.pageText = splitText("\u3010\u871c\u6c41\u9e21\u817f\u3011\u5c0f\u5996\u7cbe\u6700\u7231\u7684\u98df\u7269\uff01\u636e\u8bf4\u662f\u7531\u5510\u4f2f\u864e\u7814\u5236,\u4ef7\u683c" + GameEngine.items[id].price + "\u3002", 12);
            }
            for (int i4 = 0; i4 < this.pageText.length; i4++) {
                SpriteManager.addTextItem((byte) 4, this.pageText[i4], x, y + i4 * 20, 20, 16777158, layer);
            }
            this.pageText = null; // 释放资源
        }

    // 绘制技能详情面板
    private void drawSkillDetail(int x, int y, int id, int layer, int lineWidth) {
        this.pageText = new String[0];
        this.pageText = splitText(GameEngine.skillDescription(GameEngine.skills[id]), lineWidth); // 处理技能描述
            for (int i4 = 0; i4 < this.pageText.length; i4++) {
                SpriteManager.addTextItem((byte) 4, this.pageText[i4], x, y + i4 * 20, 20, 16777158, layer);
            }
            this.pageText = null; // 释放资源
        }

    /**
     * Rounded frame 234 by 143 on layer 1, with a thin line across its top.
     */
    private void drawStatsFrame(int x, int y, int arg3, int arg4, int arg5) {
        drawRoundBox(1, x, y, 234, 143, 0, 16774566, 1);
        SpriteManager.addRectItem((byte) 1, x + 17, y + 1, 200, 2, true, 20, 14133097, 1);
    }

    // 绘制角色属性面板
    private void drawHeroProperty(int x, int y) {
        GameEngine.drawPanel(0, 0);
        drawTopBar(x, y, 1);
        // The point count is right-aligned in three 8-pixel digit cells: x moves (3 - digits)*8
        // pixels.
        int pointCount = 0;
        int layer = 1;
        int tabsY = y + 47;
        int tabsX = x + 44;
        SpriteManager.drawNumber(pointCount, 258, 0, tabsX + 7 + (3 - SpriteManager.digitCount(pointCount) << 3), tabsY + 9 + 4, 8, 7, 0, 3, layer);
        if (gameState == 30) {
            SpriteManager.addClippedImageItem(258, tabsX + 7 + 24, tabsY + 9 + 4, 80, 0, 8, 7, 36, (byte) 0, layer);
        }
        int selectedTabFrame = 0;
        int attackX = x + 135;
        int attackY = y + 44;
        drawRoundBox(1, attackX, attackY, 84, 22, 0, 16774566, 1);
        drawRoundBox(1, attackX + 2, attackY + 2, 80, 20, 0, 16759416, 1);
        String title;
        if (selectedTabFrame == 0) {
            title = GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].name;
        } else if (selectedTabFrame == 1) {
            title = eggNames[GameEngine.emptySlotsA[0]];
        } else {
            title = bookNames[GameEngine.emptySlotsB[0]];
        }
        SpriteManager.addTextItem((byte) 4, title, attackX + 42, attackY + 12, 33, 0, 1);
        drawStatsFrame(x + 3, y + 66, 234, 143, 1);
        // Four stat rows 30 pixels apart: row 0 in a highlighted style, rows 1 to 3 plain, each
        // with a value box on the right.
        for (int i4 = 0; i4 < 4; i4++) {
            if (i4 == 0) {
                int w = 85;
                int h = 22;
                int x2 = x + 22;
                int y2 = y + 80;
                drawRoundBox(1, x2, y2, w, h, 0, 16777215, layer);
                drawRoundBox(1, x2 + 1, y2 + 1, w - 2, h - 2, 0, 6011604, layer);
                drawRoundBox(1, x2 + 1, y2 + 1, w - 2, 6, 0, 40118, layer);
                SpriteManager.addRectItem((byte) 1, x2 + 1, y2 + 4, w - 2, 3, true, 20, 502748, layer);
            } else {
                int w = 85;
                int h = 22;
                int x3 = x + 22;
                int y3 = y + 80 + i4 * 30;
                drawRoundBox(1, x3, y3, w, h, 0, 9784111, layer);
                drawRoundBox(1, x3 + 1, y3 + 1, w - 1, h - 1, 0, 11692607, layer);
                drawRoundBox(1, x3 + 2, y3 + 2, w - 2, h - 2, 0, 16762219, layer);
            }
            int w = 99;
            int h = 24;
            int x4 = x + 121;
            int y4 = y + 79 + i4 * 30;
            int[][] array = {new int[]{6890006, 10896135, 14858624}, new int[]{9784111, 11692607, 8335140}};
            drawRoundBox(1, x4, y4, w, h, 0, array[1][0], layer);
            drawRoundBox(1, x4 + 1, y4 + 1, w - 2, h - 2, 0, array[1][1], layer);
            drawRoundBox(1, x4 + 2, y4 + 2, w - 4, h - 4, 0, array[1][2], layer);
        }
        drawButtons(true, false, 0);
    }

    /**
     * Skill tab. States 50, 51 and 29 show the learned list, the points and the active and passive
     * levels; any other state shows drawSkillOverview.
     */
    private void drawSkillPanel(int x, int y, Hero2 hero, int layer) {
        if (hero.skillIds != null) {
            this.skillCount = (byte) hero.skillIds.length;
        } else {
            this.skillCount = 0;
        }
        if (gameState != 51 && gameState != 50 && gameState != 29) {
            drawSkillOverview(x, y, layer);
            return;
        }
        if (gameState == 51 || gameState == 50) {
            SpriteManager.addClippedImageItem(246, x + 4 + GameEngine.partySlot * 77, y + 66, 0, 43, 48, 43, 20, (byte) 0, layer + 1);
        }
        drawBackdrop(x + 6, y + 126, 106, 90, layer);
        drawBackdrop(x + 6, y + 221, 228, 68, layer);
        SpriteManager.addImageItem(262, x + 116, y + 126, 20, (byte) 0, layer);
        SpriteManager.addClippedImageItem(239, x + 134, y + 196, 0, 89, 100, 21, 20, (byte) 0, layer);
        // Three rows from skillTop. With more than three skills, a scroll mark moves 56/(count-3)
        // pixels per step, plus 3 at the last step, and never below y+195. Example: 5 skills give
        // 28 per step, and at top 2 the offset of 59 is clamped to 57.
        if (this.skillCount != 0) {
            for (int i4 = this.skillTop; i4 < Math.min(this.skillTop + 3, GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].skillIds.length); ++i4) {
                SpriteManager.addClippedImageItem(263, x + 9, y + 130 + 28 * (i4 - this.skillTop), 0, 126, 90, 26, 20, (byte) 0, layer + 1);
                SpriteManager.addTextItem((byte) 4, GameEngine.skills[GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].skillIds[i4]].name, x + 50, y + 135 + 28 * (i4 - this.skillTop), 17, 16777158, layer + 2);
                if (this.skillCount > 3) {
                    SpriteManager.addClippedImageItem(263, x + 103, Math.min(y + 138 + this.skillTop * (56 / (this.skillCount - 3)) + (this.skillTop == this.skillCount - 3 ? 3 : 0), y + 138 + 57), 119, 78, 6, 9, 20, (byte) 0, layer + 2);
                }
            }
        }
        SpriteManager.addClippedImageItem(263, x + 102, y + 130, 118, 0, 9, 41, 20, (byte) 0, layer);
        SpriteManager.addClippedImageItem(263, x + 102, y + 171, 118, 0, 9, 41, 20, (byte) 2, layer);
        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].skillPoints, 251, 0, x + 190, y + 140, 8, 7, 0, 36, layer + 5);
        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].activeLevel, 251, 0, x + 124, y + 184, 8, 7, 0, 36, layer + 5);
        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel, 251, 0, x + 186, y + 184, 8, 7, 0, 36, layer + 5);
        // State 50 shows the detail for the focused element, then advances descScroll.
        if (gameState == 50) {
            switch (this.skillTab) {
                case 0: {
                    SpriteManager.addClippedImageItem(263, x + 9, y + 130 + this.skillRow * 28, 0, 100, 45, 26, 20, (byte) 0, layer + 2);
                    SpriteManager.addClippedImageItem(263, x + 54, y + 130 + this.skillRow * 28, 0, 100, 45, 26, 20, (byte) 1, layer + 2);
                    if (this.skillCount != 0) {
                        drawSkillDetail(x + 15, y + 225, GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].skillIds[this.skillRow + this.skillTop], layer + 2, 13);
                    } else {
                        SpriteManager.addTextItem((byte) 4, "\u7a7a", x + 15, y + 225, 20, 16777158, layer + 2);
                        break;
                    }
                    break;
                }
                case 2: {
                    // Blink: during the first 9 frames the button outline shows on frames 0, 1, 4,
                    // 5 and 8; after that two clips alternate every two frames.
                    if (this.descScroll <= 8 && this.descScroll % 4 / 2 == 0) {
                        SpriteManager.addClippedImageItem(226, x + 176, y + 167, 0, 48, 57, 24, 20, (byte) 0, layer + 2);
                    } else if (this.descScroll > 8) {
                        SpriteManager.addClippedImageItem(226, x + 176, y + 167, 0, (this.descScroll % 4 / 2 == 0) ? 0 : 24, 57, 24, 20, (byte) 0, layer + 2);
                    }
                    drawPassiveHint(x + 15, y + 225, GameEngine.partyOrder[GameEngine.partySlot], GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel, layer + 2);
                    this.descLines = null;
                    break;
                }
                case 1: {
                    if (this.descScroll <= 8 && this.descScroll % 4 / 2 == 0) {
                        SpriteManager.addClippedImageItem(226, x + 116, y + 167, 0, 48, 57, 24, 20, (byte) 0, layer + 2);
                    } else if (this.descScroll > 8) {
                        SpriteManager.addClippedImageItem(226, x + 116, y + 167, 0, (this.descScroll % 4 / 2 == 0) ? 0 : 24, 57, 24, 20, (byte) 0, layer + 2);
                    }
                    // findSkillCost returns null when no active skill is left above the current
                    // level.
                    if (findSkillCost(GameEngine.partyOrder[GameEngine.partySlot], GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].activeLevel) == null) {
                        SpriteManager.addTextItem((byte) 4, "已学会全部主动技能。", x + 15, y + 225, 20, 16777158, layer + 2);
                    } else {
                        int[] cost1 = findSkillCost(GameEngine.partyOrder[GameEngine.partySlot], GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].activeLevel);
                        this.descLines = new String[4];
                        this.descLines[0] = "还需";
                        this.descLines[1] = cost1[1] + "点";
                        this.descLines[2] = "学会";
                        this.descLines[3] = " " + GameEngine.skills[cost1[0]].name;
                        int[] array4 = {16777158, 65280, 16777158, 16776960};
                        // The pieces are laid out two wide characters apart, and the point count
                        // is nudged 3 pixels right.
                        for (int j4 = 0; j4 < descLines.length; ++j4) {
                            SpriteManager.addTextItem((byte) 4, descLines[j4], x + 15 + (j4 * DESC_FONT_WIDTH << 1) + ((j4 == 1) ? 3 : 0), y + 225, 20, array4[j4], layer + 2);
                        }
                        drawSkillDetail(x + 15, y + 225 + 22, cost1[0], layer + 2, 12);
                    }
                    this.descLines = null;
                    break;
                }
                case 3: {
                    SpriteManager.addTextItem((byte) 4, "查看当前人物可以学习的", x + 15, y + 225, 20, 16777158, layer + 2);
                    SpriteManager.addTextItem((byte) 4, "所有", x + 15, y + 225 + 20, 20, 16777158, layer + 2);
                    SpriteManager.addTextItem((byte) 4, "主动", x + 15 + (DESC_FONT_WIDTH << 1), y + 225 + 20, 20, 65280, layer + 2);
                    SpriteManager.addTextItem((byte) 4, "与", x + 15 + (DESC_FONT_WIDTH << 2), y + 225 + 20, 20, 16777158, layer + 2);
                    SpriteManager.addTextItem((byte) 4, "被动", x + 15 + DESC_FONT_WIDTH * 5, y + 225 + 20, 20, 65280, layer + 2);
                    SpriteManager.addTextItem((byte) 4, "技能。", x + 15 + DESC_FONT_WIDTH * 7, y + 225 + 20, 20, 16777158, layer + 2);
                    SpriteManager.addClippedImageItem(239, x + 134, y + 196, 0, 68, 100, 21, 20, (byte) 0, layer);
                    break;
                }
                default:
                    break;
            }
            ++this.descScroll;
        }
        SpriteManager.addClippedImageItem(245, x + 152, y + 172, this.confirmBuy ? 41 : 14, 28, 14, 13, 20, (byte) 0, layer);
        SpriteManager.addClippedImageItem(245, x + 214, y + 172, this.confirmSell ? 41 : 14, 28, 14, 13, 20, (byte) 0, layer);
    }

    /**
     * Hint for the next passive point. With no passive skill left ahead and a level below 99, it
     * shows 3 - level%3 points to the next bonus: at level 34 that is 2, reached at 36. With a
     * skill ahead, it shows requiredLevel minus the level and that skill's effect.
     */
    private void drawPassiveHint(int x, int y, int hero, int points, int layer) {
        if (findLearnableSkill(hero, points) == -1) {
            if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel < 99) {
                SpriteManager.addTextItem((byte) 4, "\u8fd8\u9700", x, y, 20, 16777158, layer);
                SpriteManager.addTextItem((byte) 4, 3 - GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel % 3 + "", x + (DESC_FONT_WIDTH << 1), y, 20, 65280, layer);
                SpriteManager.addTextItem((byte) 4, "\u70b9\uff0c", x + DESC_FONT_WIDTH * 3 - 4, y, 20, 65280, layer);
                SpriteManager.addTextItem((byte) 4, "\u5168\u5c5e\u6027\u52a02%\u3002", x + DESC_FONT_WIDTH * 5 - 4, y, 20, 16776960, layer);
            } else {
                SpriteManager.addTextItem((byte) 4, "\u88ab\u52a8\u6280\u80fd\u5df2\u70b9\u6ee1\uff01", x, y, 20, 16776960, layer);
                SpriteManager.addTextItem((byte) 4, "\u60a8\u5df2\u5929\u4e0b\u65e0\u654c\uff01", x, y + 20, 20, 65280, layer);
            }
            return;
        }
        int skillIndex = findLearnableSkill(hero, points);
        this.descLines = new String[4];
        this.descLines[0] = "\u8fd8\u9700";
        this.descLines[1] = (GameEngine.passiveSkills[skillIndex].requiredLevel - points) + "\u70b9";
        this.descLines[2] = "\u5b66\u4f1a";
        this.descLines[3] = " " + GameEngine.passiveSkills[skillIndex].name;
        int[] array = {16777158, 65280, 16777158, 16776960};
        for (int j4 = 0; j4 < this.descLines.length; ++j4) {
            SpriteManager.addTextItem((byte) 4, this.descLines[j4], x + (j4 * DESC_FONT_WIDTH << 1) + ((j4 == 1) ? 3 : 0), y, 20, array[j4], layer);
        }
        drawPassiveEffect(x, y + 22, skillIndex, layer);
    }

    /**
     * Effect line of a passive skill: the type picks a fixed label followed by the value and a
     * percent sign; unknown types draw an empty string.
     */
    private static void drawPassiveEffect(int x, int y, int id, int layer) {
        byte kind = GameEngine.passiveSkills[id].type;
        byte value = GameEngine.passiveSkills[id].value;
        String str;
        switch (kind) {
            case 0: {
                str = "\u63d0\u9ad8\u751f\u547d\u4e0a\u9650" + value + "%";
                break;
            }
            case 1: {
                str = "\u63d0\u9ad8\u9b54\u6cd5\u4e0a\u9650" + value + "%";
                break;
            }
            case 2: {
                str = "\u589e\u52a0\u653b\u51fb" + value + "%";
                break;
            }
            case 3: {
                str = "\u589e\u52a0\u95ea\u907f" + value + "%";
                break;
            }
            case 4: {
                str = "\u51cf\u5c11\u9b54\u6cd5\u6d88\u8017" + value + "%";
                break;
            }
            case 5: {
                str = "\u51cf\u5c11\u6012\u6c14\u6d88\u8017" + value + "%";
                break;
            }
            case 6: {
                str = "\u4f24\u5bb3\u51cf\u514d" + value + "%";
                break;
            }
            case 7: {
                str = "\u6bd2\u514d\u52a0" + value + "%";
                break;
            }
            case 8: {
                str = "\u751f\u547d\u6062\u590d\u7387\u52a0" + value + "%";
                break;
            }
            case 9: {
                str = "\u9b54\u6cd5\u6062\u590d\u7387\u52a0" + value + "%";
                break;
            }
            case 10: {
                str = "\u6012\u6c14\u6062\u590d\u52a0" + value + "%";
                break;
            }
            case 11: {
                str = "\u589e\u52a0\u66b4\u51fb\u4f24\u5bb3" + value + "%";
                break;
            }
            case 12: {
                str = "\u6655\u514d\u52a0" + value + "%";
                break;
            }
            case 13: {
                str = "\u589e\u52a0\u66b4\u51fb" + value + "%";
                break;
            }
            default: {
                str = "";
                break;
            }
        }
        SpriteManager.addTextItem((byte) 4, str, x, y, 20, 16777158, layer);
    }

    /**
     * First passive skill in table order that belongs to the hero and has a requiredLevel above
     * the level, or -1. Example: required levels 5, 10 and 20 for the hero with level 7 return the
     * entry with 10.
     */
    private static int findLearnableSkill(final int hero, final int level) {
        for (int i = 0; i < GameEngine.passiveSkills.length; ++i) {
            if (GameEngine.passiveSkills[i].target == hero && GameEngine.passiveSkills[i].requiredLevel - level > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First active skill entry in table order for the hero with a level above the given one,
     * returned as {skillId, levels still needed}, or null.
     */
    private static int[] findSkillCost(final int hero, final int level) {
        for (int i = 0; i < GameEngine.activeSkillNums.length; ++i) {
            if (GameEngine.activeSkillNums[i].heroIndex == hero && GameEngine.activeSkillNums[i].level - level > 0) {
                return new int[]{GameEngine.activeSkillNums[i].skillId, GameEngine.activeSkillNums[i].level - level};
            }
        }
        return null;
    }

    /**
     * State 52: two lists of up to three rows, active skills on the left and passive ones on the
     * right, with a detail line for the focused entry. With six entries per row the scroll step is
     * 56/3 = 18 pixels, plus 3 at the last position, 3.
     */
    private void drawSkillOverview(final int x, final int y, final int layer) {
        SpriteManager.addClippedImageItem(271, x + 6, y + 124, 0, 0, 56, 20, 20, (byte) 0, layer);
        SpriteManager.addClippedImageItem(271, x + 62, y + 124, 0, 0, 56, 20, 20, (byte) 1, layer);
        SpriteManager.addClippedImageItem(271, x + 124, y + 124, 0, 0, 56, 20, 20, (byte) 0, layer);
        SpriteManager.addClippedImageItem(271, x + 180, y + 124, 0, 0, 56, 20, 20, (byte) 1, layer);
        SpriteManager.addClippedImageItem(272, x + 32, y + 142, 0, 0, 58, 14, 36, (byte) 0, layer);
        SpriteManager.addClippedImageItem(272, x + 150, y + 142, 0, 14, 58, 14, 36, (byte) 0, layer);
        drawBackdrop(x + 6, y + 148, 112, 92, layer);
        drawBackdrop(x + 124, y + 148, 112, 92, layer);
        drawBackdrop(x + 6, y + 243, 228, 46, layer);
        for (int i = 0; i < 3; ++i) {
            SpriteManager.addClippedImageItem(263, x + 10, y + 153 + i * 28, 0, 126, 90, 26, 20, (byte) 0, layer + 1);
        }
        for (int j = this.activeTop; j < Math.min(this.activeTop + 3, this.skillGrid[GameEngine.partyOrder[GameEngine.partySlot]].length); ++j) {
            SpriteManager.addTextItem((byte) 4, GameEngine.skills[this.skillGrid[GameEngine.partyOrder[GameEngine.partySlot]][j]].name, x + 54, y + 156 + 28 * (j - this.activeTop), 17, 16777158, layer + 2);
            SpriteManager.addClippedImageItem(263, x + 106, y + 161 + (this.activeTop * (56 / (this.skillGrid[GameEngine.partyOrder[GameEngine.partySlot]].length - 3)) + ((this.activeTop == 3) ? 3 : 0)), 119, 78, 6, 9, 20, (byte) 0, layer + 2);
        }
        SpriteManager.addClippedImageItem(263, x + 105, y + 153, 118, 0, 9, 41, 20, (byte) 0, layer);
        SpriteManager.addClippedImageItem(263, x + 105, y + 194, 118, 0, 9, 41, 20, (byte) 2, layer);
        for (int k = 0; k < 3; ++k) {
            SpriteManager.addClippedImageItem(263, x + 127, y + 153 + k * 28, 0, 126, 90, 26, 20, (byte) 0, layer + 1);
        }
        for (int l = this.passiveTop; l < Math.min(this.passiveTop + 3, this.skillGrid[GameEngine.partyOrder[GameEngine.partySlot]].length); ++l) {
            SpriteManager.addTextItem((byte) 4, GameEngine.passiveSkills[this.skillGrid[GameEngine.partyOrder[GameEngine.partySlot] + 3][l]].name, x + 52 + 117, y + 156 + 28 * (l - this.passiveTop), 17, 16777158, layer + 2);
            SpriteManager.addClippedImageItem(263, x + 106 + 117, y + 161 + (this.passiveTop * (56 / (this.skillGrid[GameEngine.partyOrder[GameEngine.partySlot]].length - 3)) + ((this.passiveTop == 3) ? 3 : 0)), 119, 78, 6, 9, 20, (byte) 0, layer + 2);
        }
        SpriteManager.addClippedImageItem(263, x + 105 + 117, y + 153, 118, 0, 9, 41, 20, (byte) 0, layer);
        SpriteManager.addClippedImageItem(263, x + 105 + 117, y + 194, 118, 0, 9, 41, 20, (byte) 2, layer);
        // confirmUse false focuses the active list, true the passive list.
        if (!this.confirmUse) {
            SpriteManager.addClippedImageItem(263, x + 10, y + 153 + this.activeCursor * 28, 0, 100, 45, 26, 20, (byte) 0, layer + 2);
            SpriteManager.addClippedImageItem(263, x + 55, y + 153 + this.activeCursor * 28, 0, 100, 45, 26, 20, (byte) 1, layer + 2);
            drawSkillDetail(x + 10, y + 246, this.skillGrid[GameEngine.partyOrder[GameEngine.partySlot]][this.activeCursor + this.activeTop], layer + 2, 12);
            return;
        }
        SpriteManager.addClippedImageItem(263, x + 127, y + 153 + this.passiveCursor * 28, 0, 100, 45, 26, 20, (byte) 0, layer + 2);
        SpriteManager.addClippedImageItem(263, x + 172, y + 153 + this.passiveCursor * 28, 0, 100, 45, 26, 20, (byte) 1, layer + 2);
        drawPassiveEffect(x + 10, y + 246, this.skillGrid[GameEngine.partyOrder[GameEngine.partySlot] + 3][this.passiveCursor + this.passiveTop], layer + 2);
    }

   /**
    * Continue or load: a successful full load of slot 0 requests the scene and moves to loading
    * state 1. Otherwise a message is shown and, except on the title screen, the previous state
    * returns.
    */
   private void loadRecords() {
      if (loadSlot(0, true)) {
         GameEngine.sceneRequested = true;
         changeState((byte)1);
      } else {
         showMessage(new String[]{"没有记录"});
         if (gameState != 2) {
            changeState(nextState);
         }
      }
   }

   /**
    * System tab body: four buttons 33 pixels apart with arrows that wobble beside systemRow, or
    * the volume panel in state 4.
    */
   private void drawMenu(int x, int y, int layer) {
      drawBackdrop(x - 39, y - 42, 228, 160, layer);
      int row;
      if (gameState == 4) {
         drawPanelFrame(x, y, layer);
      } else {
         for(row = 0; row < 4; ++row) {
            SpriteManager.addClippedImageItem(271, x, y + row * 33, 0, 0, 74, 20, 36, (byte)0, layer);
            SpriteManager.addClippedImageItem(271, x + 74, y + row * 33, 0, 0, 74, 20, 36, (byte)1, layer);
            // Label clip: source row 20+row*16, column 0 when selected and 64 otherwise.
            SpriteManager.addClippedImageItem(271, x + 44, y - 2 + row * 33, systemRow == row ? 0 : 64, 20 + (row << 4), 64, 16, 36, (byte)0, layer);
            if (systemRow == row) {
               // arrows beside the selected entry wobble by one pixel
               SpriteManager.addImageItem(253, x - 20 + (tick % 6 / 3 == 0 ? -1 : 1), y + row * 33 - 5, 36, (byte)0, layer);
               SpriteManager.addImageItem(253, x + 155 + (tick % 6 / 3 == 0 ? 1 : -1), y + row * 33 - 5, 36, (byte)1, layer);
            }
         }
      }

   }

   /**
    * Volume panel: two arrows with pressed looks, frame pieces, and a bar 137*volume/100 pixels
    * wide, so volume 60 gives 82 pixels.
    */
   private void drawPanelFrame(int x, int y, int layer) {
      SpriteManager.addClippedImageItem(245, x - 20, y + 40, this.skillLearned ? 28 : 0, 28, 14, 13, 36, (byte)0, layer);
      SpriteManager.addClippedImageItem(245, x + 155, y + 40, this.skillConfirm ? 41 : 14, 28, 14, 13, 36, (byte)0, layer);
      SpriteManager.addClippedImageItem(245, x, y + 42, 0, 0, 17, 20, 36, (byte)0, layer + 1);
      SpriteManager.addClippedImageItem(245, x + 17, y + 42, 11, 0, 60, 20, 36, (byte)0, layer + 1);
      SpriteManager.addClippedImageItem(245, x + 77, y + 42, 11, 0, 60, 20, 36, (byte)0, layer + 1);
      SpriteManager.addClippedImageItem(245, x + 137, y + 42, 71, 0, 12, 20, 36, (byte)0, layer + 1);
      SpriteManager.addClippedImageItem(245, x + 22, y + 5, 83, 0, 14, 7, 36, (byte)0, layer);
      SpriteManager.addClippedImageItem(245, x + 109, y + 5, 83, 0, 14, 7, 36, (byte)1, layer);
      SpriteManager.addClippedImageItem(245, x + 47, y + 6, 56, 28, 58, 14, 36, (byte)0, layer);
      SpriteManager.addClippedImageItem(245, x + 6, y + 36, 0, 20, 137 * MusicPlayer.volume / 100, 8, 36, (byte)0, layer);
   }

   /**
    * Draws a box of any size from image 238 by taking its four corners. Each quarter is width/2 by
    * height/2, taken from the matching corner of a 228 by 160 source. Example: 106 by 90 uses 53
    * by 45 quarters, with the right ones starting at source x 175 and the lower ones at y 115. Odd
    * sizes lose one pixel.
    */
   static void drawBackdrop(int x, int y, int width, int height, int layer) {
      SpriteManager.addClippedImageItem(238, x, y, 0, 0, width / 2, height / 2, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(238, x + width / 2, y, 228 - width / 2, 0, width / 2, height / 2, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(238, x, y + height / 2, 0, 160 - height / 2, width / 2, height / 2, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(238, x + width / 2, y + height / 2, 228 - width / 2, 160 - height / 2, width / 2, height / 2, 20, (byte)0, layer);
   }

   /**
    * In state 33, the bag popup appears beside the selected cell and is pulled 8 or 40 pixels left
    * in columns 7 and 8 so it stays on screen. Outside state 33 this highlights the selected party
    * card.
    */
   private void drawSlotBar(int x, int y, int layer) {
      if (gameState == 33) {
         int popupX = x + 20 + this.bagCursor % 9 * 25 + (this.bagCursor % 9 == 8 ? -40 : (this.bagCursor % 9 == 7 ? -8 : 0));
         int popupY = y + 158 + this.bagCursor / 9 * 25;
         BattleScreen.drawPanel(popupX, popupY, 46, 60, 20);
         SpriteManager.addClippedImageItem(234, popupX + 3, popupY + 7 + this.bagOption * 15, 0, 0, 40, 15, 20, (byte)0, 20);

         for(int option = 0; option < 3; ++option) {
            SpriteManager.addClippedImageItem(236, popupX + 8, popupY + 8 + option * 15, this.bagOption == option ? 30 : 0, option * 15, 30, 15, 20, (byte)0, 20);
         }
      } else{
         SpriteManager.addClippedImageItem(246, x + 4 + GameEngine.partySlot * 77, y + 66, 0, 43, 48, 43, 20, (byte)0, 21);
      }
   }

   /**
    * Use from the bag: entry [1] of the consumeBag record at bagCursor is the item id. Items with
    * useCondition 0 cannot be used. Effect types 0 to 2 open hero picker state 34 with the first
    * member selected; types 3 to 5 only show a message that they work in battle.
    */
   private void useItem() {
      byte[] entry = (byte[])GameEngine.consumeBag.elementAt(this.bagCursor);
      byte kind = GameEngine.items[entry[1]].effectType;
      if (GameEngine.items[entry[1]].useCondition == 0) {
         showMessage(new String[]{"任务物品不可使用！"});
         return;
      }
      switch(kind) {
      case 0:
      case 1:
      case 2:
         changeState((byte)34);
         GameEngine.partySlot = 0;
         this.forging = false;
         break;
      case 3:
      case 4:
      case 5:
         showMessage(new String[]{"战斗中才可使用！"});
      }

   }

   /**
    * Applies an item to a hero: type 0 heals HP, 1 restores MP, 2 restores both (percent for HP,
    * amount for MP), and 5 adds to the shared rage, capped at 100. One item is removed only when
    * it had an effect.
    */
   private void applyEffect(Hero2 hero, ItemData item) {
      switch(item.effectType) {
      case 0:
         if (hero.hp < hero.maxHp) {
            hero.hp += GameEngine.calcValue(item.percent, hero.maxHp, item.amount, 0);
            GameEngine.removeItem(1, itemGrid[this.bagCursor][1], (byte)1);
         } else {
            showMessage(new String[]{"血已满！"});
         }
         break;
      case 1:
         if (hero.mp < hero.maxMp) {
            hero.mp += GameEngine.calcValue(item.percent, hero.maxMp, item.amount, 0);
            GameEngine.removeItem(1, itemGrid[this.bagCursor][1], (byte)1);
         } else {
            showMessage(new String[]{"内力已满！"});
         }
         break;
      case 2:
         if (hero.hp < hero.maxHp || hero.mp < hero.maxMp) {
            hero.hp += GameEngine.calcValue(item.percent, hero.maxHp, 0, 0);
            hero.mp += GameEngine.calcValue(item.amount, hero.maxMp, 0, 0);
            GameEngine.removeItem(1, itemGrid[this.bagCursor][1], (byte)1);
         } else {
            showMessage(new String[]{"血与内力已满！"});
         }
         break;
      case 5:
         Hero2.rage += item.amount;
         Hero2.rage = (short)Math.min(100, Hero2.rage);
         GameEngine.removeItem(1, itemGrid[this.bagCursor][1], (byte)1);
      }

      // Clamping runs in every case; rage is also capped by this hero's maxRage.
      hero.hp = Math.min(hero.hp, hero.maxHp);
      hero.mp = (short)Math.min(hero.mp, hero.maxMp);
      Hero2.rage = (short)Math.min(Hero2.rage, hero.maxRage);
      this.forging = false;
   }

   /**
    * Shop item rows are {1, id, 1}, one per id.
    */
   public final void setShopItems(byte[] ids) {
      this.shopItems = new byte[ids.length][3];

      for(int i = 0; i < ids.length; ++i) {
         this.shopItems[i][0] = 1;
         this.shopItems[i][1] = ids[i];
         this.shopItems[i][2] = 1;
      }

      this.slideTimer = 0;
   }

   public final void setMaterialItems(byte[] ids) {
      this.shopMaterials = new byte[ids.length][3];

      for(int i = 0; i < ids.length; ++i) {
         this.shopMaterials[i][0] = 1;
         this.shopMaterials[i][1] = ids[i];
         this.shopMaterials[i][2] = 1;
      }

      this.slideTimer = 0;
   }

   /**
    * Equipment rows use the bag layout {-1, id, 0, forge level 0, variant -1, bonus 0}, a plain
    * unforged item.
    */
   public final void setEquipItems(byte[] ids) {
      this.shopEquipment = new byte[ids.length][6];

      for(int i = 0; i < ids.length; ++i) {
         this.shopEquipment[i][0] = -1;
         this.shopEquipment[i][1] = ids[i];
         this.shopEquipment[i][2] = 0;
         this.shopEquipment[i][3] = 0;
         this.shopEquipment[i][4] = -1;
         this.shopEquipment[i][5] = 0;
      }

      this.slideTimer = 0;
   }

   /**
    * Shop screen for states 53 to 56 and 67/68: a 45-cell grid with its cursor, the gold counter,
    * and details of the entry under the cursor; cells past the end of the list show an empty
    * label.
    */
   private void drawShop(int x, int y, int layer) {
      SpriteManager.addClippedImageItem(267, x + 89, y + 14, 0, 18, 65, 17, 20, (byte)0, 11);
      this.drawWindowFrame(x, y, 10);
      drawBackdrop(x + 6, y + 39, 228, 131, 10);
      drawBackdrop(x + 6, y + 175, 228, 116, 10);
      drawSoftKeys("购买", "取消");
      drawGrid(x + 8, y + 43 + 22, 25, 25, 45, 9, 10);
      SpriteManager.addClippedImageItem(234, x + 8 + this.shopCursor % 9 * 25, y + 43 + 22 + this.shopCursor / 9 * 25, 0, 15, 22, 22, 36, (byte)0, 10);
      drawHeader(x + 72, y + 320 - 1, 10);
      switch(gameState) {
      case 53:
      case 54:
         if (this.shopCursor < this.shopItems.length) {
            drawItemDetail(x + 12, y + 182, this.shopItems[this.shopCursor][1], 10, 12);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 182, 20, 16777158, 10);
         }
         break;
      case 55:
      case 56:
         if (this.shopCursor < this.shopEquipment.length) {
            drawItemInfo(x + 12, y + 182, this.shopEquipment[this.shopCursor][1], this.shopEquipment[this.shopCursor][3], this.shopEquipment[this.shopCursor][4], this.shopEquipment[this.shopCursor][5], 10, 12, 16777158);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 182, 20, 16777158, 10);
         }
         break;
      case 67:
      case 68:
         if (this.shopCursor < this.shopMaterials.length) {
            drawCostInfo(x + 12, y + 182, this.shopMaterials[this.shopCursor][1], 10);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 182, 20, 16777158, 10);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Panel frame used by the shop, forge and bonus screens: a banner, body pieces drawn as
    * mirrored halves, and the bottom tab frame.
    */
   private void drawWindowFrame(int x, int y, int layer) {
      GameEngine.drawPanel(0, 0);
      drawTopBar(x, y, layer);
      SpriteManager.addImageItem(266, x, y, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x, y + 38, 0, 19, 120, 17, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x + 120, y + 38, 0, 19, 120, 17, 20, (byte)1, layer);
      SpriteManager.addClippedImageItem(260, x, y + 55, 0, 36, 120, 111, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x + 120, y + 55, 0, 36, 120, 111, 20, (byte)1, layer);
      SpriteManager.addClippedImageItem(260, x, y + 166, 0, 36, 120, 111, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x + 120, y + 166, 0, 36, 120, 111, 20, (byte)1, layer);
      SpriteManager.addClippedImageItem(260, x, y + 264, 0, 147, 120, 31, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x + 120, y + 264, 0, 147, 120, 31, 20, (byte)1, layer);
      drawTabFrame(x, y + 320, layer);
   }

   /**
    * Forge screen: three slots (weapon, stone, ore), forge and preview buttons, and a hint line
    * for the focused column in state 63. An empty slot shows its label in grey.
    */
   private void drawCraftPanel(int x, int y, int layer) {
      this.drawWindowFrame(x, y, 1);
      drawBackdrop(x + 6, y + 39, 228, 131, 1);
      drawBackdrop(x + 6, y + 172, 228, 79, 1);
      drawGrid(x + 8, y + 197, 25, 25, 27, 9, 1);
      drawBackdrop(x + 6, y + 252, 228, 40, 1);
      drawSoftKeys("锻造", "预览");
      drawButtons(true, true, 0);
      SpriteManager.addClippedImageItem(267, x + 89, y + 14, 0, 0, 65, 18, 20, (byte)0, 2);
      SpriteManager.addClippedImageItem(242, x + 59, y + 57, 0, 0, 45, 21, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(242, x + 131, y + 57, 0, 0, 45, 21, 20, (byte)1, 1);
      SpriteManager.addClippedImageItem(242, x + 59, y + 84, 0, 21, 118, 6, 20, (byte)1, 1);
      SpriteManager.addClippedImageItem(243, x + 33, y + 68, 26, 0, 26, 27, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(243, x + 105, y + 48, 52, 0, 26, 27, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(243, x + 177, y + 68, 78, 0, 26, 27, 20, (byte)0, 1);
      if (this.forgeMaterials[0][0] != -1) {
         SpriteManager.addClippedImageItem(68, x + 37, y + 72, this.forgeMaterials[0][0] * 18, 0, 18, 18, 20, (byte)0, 2);
      }

      SpriteManager.addTextItem((byte)4, "武器", x + 26, y + 107, 20, 16777158, 2);
      if (this.forgeMaterials[1][0] != -1) {
         SpriteManager.addClippedImageItem(176, x + 109, y + 52, this.forgeMaterials[1][0] * 18, 0, 18, 18, 20, (byte)0, 2);
         // The stone slot always names material 5, the only stone that applyCraftStep accepts.
         SpriteManager.addTextItem((byte)4, GameEngine.materials[5].name, x + 94, y + 121, 20, 16777158, 2);
      } else {
         SpriteManager.addTextItem((byte)4, GameEngine.materials[5].name, x + 94, y + 121, 20, 9408399, 2);
      }

      if (this.forgeMaterials[2][0] != -1) {
         SpriteManager.addClippedImageItem(176, x + 181, y + 72, this.forgeMaterials[2][0] * 18, 0, 18, 18, 20, (byte)0, 2);
         // The ore needed is the material whose index is the weapon's iconId; its label shows
         // "x10" because forging uses ten.
         byte materialIndex = GameEngine.equipments[equipGrid[this.forgeEquip][1]].iconId;
         SpriteManager.addTextItem((byte)4, GameEngine.materials[materialIndex].name + "x10", x + 163, y + 107, 20, 16777158, 2);
      } else if (this.forgeMaterials[0][0] != -1 && this.forgeMaterials[2][0] == -1) {
         byte materialIndex = GameEngine.equipments[equipGrid[this.forgeEquip][1]].iconId;
         SpriteManager.addTextItem((byte)4, "" + GameEngine.materials[materialIndex].name + "x10", x + 163, y + 107, 20, 9408399, 2);
      } else {
         SpriteManager.addTextItem((byte)4, "矿石x10", x + 163, y + 107, 20, 9408399, 2);
      }

      SpriteManager.addClippedImageItem(243, x + 126, y + 64, 104, 14, 22, 13, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(243, x + 54, y + 84, 104, 14, 22, 13, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(243, x + 198, y + 84, 104, 14, 22, 13, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 12, y + 103, 0, 126, 5, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 17, y + 103, 28, 126, 62, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 86, y + 116, 0, 126, 5, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 91, y + 116, 28, 126, 62, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 160, y + 103, 0, 126, 5, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 165, y + 103, 28, 126, 62, 26, 20, (byte)0, 1);
      // The forge button (column 3) and preview button (column 4) use their pressed clip while
      // focused.
      SpriteManager.addClippedImageItem(239, x + 25, y + 161, this.forgeCol == 3 ? 42 : 0, 17, 42, 17, 36, (byte)0, 3);
      SpriteManager.addClippedImageItem(239, x + 174, y + 161, this.forgeCol == 4 ? 42 : 0, 0, 42, 17, 36, (byte)0, 3);
      switch(this.forgeCol) {
      case 0:
         SpriteManager.addClippedImageItem(243, x + 33, y + 68, 0, 0, 26, 27, 20, (byte)0, 1);
         if (gameState == 63) {
            if (this.forgeMaterials[0][0] == -1) {
               SpriteManager.addTextItem((byte)4, "确定键选择武器", x + 12, y + 257, 20, 16777158, 1);
            } else {
               // forgeResult is refreshed here while column 0 is focused; column 2 reuses the last
               // value.
               if (equipGrid[this.forgeEquip][3] == 0) {
                  this.forgeResult = GameEngine.equipments[equipGrid[this.forgeEquip][1]].name;
               } else {
                  this.forgeResult = GameEngine.makeEquipments[(equipGrid[this.forgeEquip][1] << 1) + equipGrid[this.forgeEquip][4]].name + (equipGrid[this.forgeEquip][3] > 1 ? "+" + (equipGrid[this.forgeEquip][3] - 1) : "");
               }

               SpriteManager.addTextItem((byte)4, "锻造装备：【" + this.forgeResult + "】", x + 12, y + 255, 20, 16777158, 1);
            }
         }
         break;
      case 1:
         SpriteManager.addClippedImageItem(243, x + 105, y + 48, 0, 0, 26, 27, 20, (byte)0, 1);
         if (gameState == 63) {
            SpriteManager.addTextItem((byte)4, "确定键选择五色石（可选）", x + 12, y + 255, 20, 16777158, 1);
         }
         break;
      case 2:
         SpriteManager.addClippedImageItem(243, x + 177, y + 68, 0, 0, 26, 27, 20, (byte)0, 1);
         if (gameState == 63) {
            if (this.forgeMaterials[0][0] == -1) {
               SpriteManager.addTextItem((byte)4, "确定键选择对应的矿石", x + 12, y + 255, 20, 16777158, 1);
            } else {
               // Column 2 repeats the weapon name and names the ore it needs.
               SpriteManager.addTextItem((byte)4, "锻造【" + this.forgeResult + "】需：", x + 12, y + 254, 20, 16777158, 1);
               SpriteManager.addTextItem((byte)4, GameEngine.materials[GameEngine.equipments[equipGrid[this.forgeEquip][1]].iconId].name + "x10", x + 12, y + 254 + 20, 20, 16777158, 1);
            }
         }
         break;
      case 3:
         SpriteManager.addTextItem((byte)4, "锻造前可先使用预览功能", x + 12, y + 254, 20, 16777158, 1);
         SpriteManager.addTextItem((byte)4, "查看此次生成装备的属性。", x + 12, y + 254 + 20, 20, 16777158, 1);
         break;
      case 4:
         SpriteManager.addTextItem((byte)4, "花费100两可预知此次", x + 12, y + 254, 20, 16777158, 1);
         SpriteManager.addTextItem((byte)4, "锻造装备的属性。", x + 12, y + 254 + 20, 20, 16777158, 1);
      }

      drawHeader(x + 72, y + 320 - 1, 1);
   }

   /**
    * Picker overlay for states 64 and 69: the cursor on the 27-cell grid and details of the cell
    * under it, equipment for column 0 and materials for columns 1 and 2.
    */
   private void drawSelectedSlot(int x, int y, int layer) {
      SpriteManager.addClippedImageItem(234, x + 8 + this.forgeStep % 9 * 25, y + 197 + this.forgeStep / 9 * 25, 0, 15, 22, 22, 36, (byte)0, 10);
      switch(this.forgeCol) {
      case 0:
         if (equipGrid[this.forgeStep] != null) {
            drawItemInfo(x + 12, y + 254, equipGrid[this.forgeStep][1], equipGrid[this.forgeStep][3], equipGrid[this.forgeStep][4], equipGrid[this.forgeStep][5], 10, 12, 16777158);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 254, 20, 16777158, 10);
         }
         break;
      case 1:
      case 2:
         if (materialGrid[this.forgeStep] != null) {
            drawCostInfo(x + 12, y + 254, materialGrid[this.forgeStep][1], 10);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 254, 20, 16777158, 10);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Opens the sell list, state 35, with the shop and choice scroll fields cleared.
    */
   public static void reset() {
      instance.slideTimer = 0;
      instance.pageIndex = 0;
      instance.equipChoiceTop = 0;
      changeState((byte)35);
   }

   /**
    * Message drawn by paint on each frame while boxShown is set; keyPressed ignores keys until it
    * closes.
    */
   public static void showMessage(String[] messageLines) {
      boxFrame = 0;
      boxLines = messageLines;
      boxShown = true;
   }

   /**
    * Blocking message: state 26 draws it and waits for a key before returning to the field or
    * battle.
    */
   public static void showMessageWithReset(String[] messageLines) {
      boxFrame = 0;
      boxLines = messageLines;
      GameEngine.resetNpcIfIdle();
      changeState((byte)26);
   }

   /**
    * Message box that slides in from the right, holds, and slides out to the left, with one offset
    * per frame. In state 26 it stops at frame 4 until keyPressed sets frame 10; elsewhere it runs
    * 19 frames without stopping.
    */
   private static void drawScrollText() {
      if (boxLines != null) {
         int count = boxLines.length;
         int height = 6 + count * 20;
         // horizontal offset per animation frame: slides in, holds, slides out
         int[] slideOffsets = {120, 60, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -30, -60, -120, -240};
         SpriteManager.addClippedImageItem(0, TileMap.cameraX + slideOffsets[Math.min(boxFrame, 19)] + 21, TileMap.cameraY + 160 - height / 2 - 14, 0, 0, 192, 6, 20, (byte)0, 9998);
         SpriteManager.addClippedImageItem(0, TileMap.cameraX + slideOffsets[Math.min(boxFrame, 19)] + 21, TileMap.cameraY + 7 + count * 22 + 160 - height / 2 - 15, 0, 30, 192, 10, 20, (byte)0, 9998);

         for(int line = 0; line < count; ++line) {
            SpriteManager.addClippedImageItem(0, TileMap.cameraX + slideOffsets[Math.min(boxFrame, 19)] + 21, TileMap.cameraY + 7 + line * 22 + 160 - height / 2 + 7, 0, 7, 192, 22, 36, (byte)0, 9998);
            SpriteManager.addTextItem((byte)4, boxLines[line], TileMap.cameraX + 120 + slideOffsets[Math.min(boxFrame, 19)], TileMap.cameraY + 160 - height / 2 + 14 + line * 23 - 13, 33, 16776126, 9999);
         }

         if (gameState == 26) {
            if (boxFrame < 4 || boxFrame > 4) {
               ++boxFrame;
            }
         } else {
            ++boxFrame;
         }

         // On closing, state 26 returns to battle 19 while a battle runs, otherwise to field 7.
         if (boxFrame >= 19) {
            boxFrame = 0;
            boxShown = false;
            if (gameState == 26) {
               changeState(GameEngine.battleRunning ? (byte)19 : (byte)7);
            }
         }

      }
   }

   /**
    * Title text box of state 26. The box opens over frames 1 to 5, the first line is split into
    * characters at frame 0, text is typed one character per frame while frame 6 holds, and the box
    * closes after keyPressed moves the frame to 10.
    */
   private void drawTitleText() {
      if (boxLines != null) {
         short[][] frames = new short[][]{{0, 0, 0, 0}, {0, 15, 192, 2}, {0, 13, 192, 6}, {0, 11, 192, 10}, {0, 6, 192, 20}, {0, 0, 192, 32}};
         SpriteManager.addImageItemFromShorts(1, TileMap.cameraX + 21, TileMap.cameraY + 160 - 3 + 1 - frames[this.saveCursor][3] / 2, frames[this.saveCursor], 20, (byte)0, 9999);
         if (boxFrame == 0) {
            // split the first line into one entry per character
            String text = boxLines[0];
            int length = text.length();
            boxLines = new String[length];
            int charPos = 0;

            for(int i = 0; i < length; ++i) {
               char ch = text.charAt(i);
               boxLines[charPos] = ch + "";
               ++charPos;
            }

            textShown = 0;
         }

         int start = 0;
         if (boxFrame == 6) {
            int end;

            do {
               end = Math.min(start + lineChars, textShown);

               for(int i = start; i < end; ++i) {
                  SpriteManager.addTextItem((byte)4, boxLines[i], TileMap.cameraX + 33 + i * SMALL_FONT_HEIGHT, TileMap.cameraY + 160 - 3 + 8, 36, 16776126, 9999);
               }

               start = end;
            } while(end < textShown);

            // Typing stops at lineChars characters past textStart, or at the end of the text.
            if (textShown < Math.min(textStart + lineChars, boxLines.length)) {
               ++textShown;
            }
         }

         // Only state 26 advances the frame, and frame 6 holds until a key is pressed.
         if (gameState == 26 && (boxFrame < 6 || boxFrame > 6)) {
            ++boxFrame;
            if (this.saveCursor < 5 && boxFrame < 6) {
               ++this.saveCursor;
            }
         }

         // From frame 11 the box shrinks one step per frame; at frame 19 everything resets.
         if (boxFrame >= 11 && this.saveCursor > 0) {
            --this.saveCursor;
         }

         if (boxFrame >= 19) {
            this.saveCursor = 0;
            boxFrame = 0;
            boxShown = false;
            showTitleText = false;
            textShown = 0;
            if (gameState == 26) {
               changeState(GameEngine.battleRunning ? (byte)19 : (byte)7);
            }
         }

      }
   } // Tutorial highlight height

    /**
     * Per frame: counters tick, the state draws into SpriteManager, drawSprites flushes by layer,
     * and the scrolling boxes draw directly on the Graphics. Message, menu and popup items are
     * queued after the flush, so they appear with the next frame's sprites.
     */
    protected final void paint(Graphics graphics) {
        if (subState > 0) subState--;
        graphics.setFont(SMALL_FONT);
        if (keyLockFrames > 0) keyLockFrames--;
        tick++;
        GameEngine.drawFlash();
        switch (gameState) {
            case -2: {
                clearScreen(graphics, 0);
                SpriteManager.addTextItem((byte) 4, "要打开声音吗？", TileMap.cameraX + 120, TileMap.cameraY + 160, 33, 16777215, 50);
                drawSoftKeys("确定", "取消");
                break;
            }

            case 0: {
                clearScreen(graphics, 0);
                clearScreen(graphics, 0);
                break;
            }
            case 1: {
                clearScreen(graphics, 0);
                drawProgressBar();
                break;
            }
            // Title screen: background, two bobbing ornaments, and the label of startSelection
            // from image 178. frames maps entries 0 to 6 to source rows 0, 1, 2, 3, 4, 7, 5.
            case 2: {
                clearScreen(graphics, 0);
                TileMap.resetCamera(0, 0);
                byte[] bob = {0, 1, 2, 1};
                GameEngine.drawPanel(0, 0);
                SpriteManager.addImageItem(182, TileMap.cameraX, TileMap.cameraY, 20, (byte) 0, 0);
                SpriteManager.addImageItem(177, TileMap.cameraX + 33 + bob[tick % 12 / 3], TileMap.cameraY + 300, 36, (byte) 0, 1);
                SpriteManager.addImageItem(177, TileMap.cameraX + 187 - bob[tick % 12 / 3], TileMap.cameraY + 300, 36, (byte) 1, 1);
                byte[] frames = {0, 1, 2, 3, 4, 7, 5};
                SpriteManager.addClippedImageItem(178, TileMap.cameraX + 71, TileMap.cameraY + 282, 0, frames[this.startSelection] * 20, 105, 20, 20, (byte) 0, 1);
                break;
            }
            case 3:
            case 4:
            case 29:
            case 30:
            case 36:
            case 38:
            case 39:
            case 50:
            case 51:
            case 52:
            case 62: {
                drawMainPanel(TileMap.cameraX, TileMap.cameraY, 10);
                break;
            }
            case 5: {
                drawHelpPage(TileMap.cameraX, TileMap.cameraY);
                break;
            }
            case 6://about page
            {
                GameEngine.drawPanel(0, 0);
                drawTopBar(TileMap.cameraX, TileMap.cameraY, 1);
                SpriteManager.addTextItem((byte) 4, "关于", (TileMap.cameraX + 120), (TileMap.cameraY + 10 + 16), Graphics.BOTTOM | Graphics.HCENTER, 4061948, 1);
                int top = TileMap.cameraY + 75;
                int left = TileMap.cameraX + 18;
                // 11 lines per page
                this.pageCount = (ABOUT_TEXT.length - 1) / 11 + 1;
                if (stateFrame >= this.pageCount || stateFrame < 0) {
                    stateFrame = (stateFrame + this.pageCount) % this.pageCount;
                }
                int first = stateFrame * 11;
                for (int line = 0; line < 11 && first + line < ABOUT_TEXT.length; line++) {
                    SpriteManager.addTextItem((byte) 4, ABOUT_TEXT[first + line], left, top + line * 20, 20 + 16, 16777158, 9000);
                }
                // The ten about lines fit on one page, so neither arrow shows.
                if (stateFrame != 0) {
                    SpriteManager.addTextItem((byte) 4, "<<", TileMap.cameraX + 120 - 4, TileMap.cameraY + 320 - 4, Graphics.BOTTOM | Graphics.RIGHT,
                            tick % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9000);
                }
                if (stateFrame != this.pageCount - 1) {
                    SpriteManager.addTextItem((byte) 4, ">>", TileMap.cameraX + 120 + 4, TileMap.cameraY + 320 - 4, Graphics.BOTTOM | Graphics.LEFT,
                            tick % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9000);
                }
                drawButtons(false, true, 0);
                break;
            }
            // Field: engine update and render. The trap stage flag is cleared after the lives are
            // drawn, so it must be set again each frame to keep them visible.
            case 7: {
                gameEngine.updateGameLogic();
                gameEngine.render(graphics);
                if (Hud.shown) {
                    SpriteManager.addImageItem(103, TileMap.cameraX + 2, TileMap.cameraY + 320 - 2, 36, (byte) 0, 9000);
                }
                // the lives of a trap stage, while its traps run
                if (GameEngine.inTrapStage) {
                    for (int i = 0; i < GameEngine.tileMap.lives; i++) {
                        SpriteManager.addImageItem(97, TileMap.cameraX + 3 + i * 25, TileMap.cameraY + 5, 20, (byte) 0, 1000);
                    }
                    GameEngine.inTrapStage = false;
                }
                break;
            }
            case 8: {
                clearScreen(graphics, 0);
                GameEngine.drawPanel(0, 0);
                SpriteManager.addTextItem((byte) 4, "游戏失败", TileMap.cameraX + 120, TileMap.cameraY + 148 + 12, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 2);
                SpriteManager.addTextItem((byte) 4, "按任意键回主菜单", TileMap.cameraX + 120, (TileMap.cameraY + 320) - 30, Graphics.BOTTOM | Graphics.HCENTER, tick % 3 == 0 ? 0xFFFFFF : 12301493, 2);
                break;
            }
            // Pause screen, drawn directly on the Graphics.
            case 9: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Blinking pause text
                graphics.setColor(tick % 3 == 0 ? 0xFF0000 : 16777158);
                graphics.drawString("暂 停", 120, 160, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("按右软键返回", 120, 160 + 20, Graphics.TOP | Graphics.HCENTER);
                eventRunning = false;
                break;
            }
            case 10: {
                GameEngine.updateNpcs();
                gameEngine.render(graphics);
                drawDialog(TileMap.cameraX, TileMap.cameraY, 5000);
                break;
            }
            case 11: {
                GameEngine.updateNpcs();
                gameEngine.render(graphics);
                drawOptionList(TileMap.cameraX, TileMap.cameraY, 5000);
                break;
            }
            case 12: {
                // Save screen. Frames 1 to 45 fill a 137-pixel bar (stateFrame*137/45). Frames 46
                // to 60 call stepSave once each; it needs nine calls (steps 0 to 8), so it
                // finishes on frame 54. stateFrame 61 then makes the next frame return to
                // nextState.
                if (this.skillMode) {
                    // Save progress bar
                    if (++stateFrame <= 45) {
                        SpriteManager.addClippedImageItem(14, TileMap.cameraX + 0 + 46, TileMap.cameraY + 160, 0, 0, 149 + 0, 20, 20, (byte) 0, 1);
                        SpriteManager.addClippedImageItem(14, TileMap.cameraX + 0 + 46 + 6, TileMap.cameraY + 160 + 6, 0, 20, stateFrame * (143 + 3 + 3 + 0 - 12) / (120 - 75), 8, 20, (byte) 0, 1);
                        break;
                    } else if (stateFrame <= 60) {
                        if (this.skillMode && stepSave(0)) {
                            this.saveStep = 0;
                            showMessage(new String[]{"保存成功"});
                            stateFrame = 61;
                        }
                        break;
                    }
                    changeState(nextState);
                    this.skillMode = false;
                }
                break;
            }
            // Field wipe; when it ends, state 15 follows and the loading counter resets.
            case 13: {
                GameEngine.updateNpcs();
                gameEngine.render(graphics);
                if (updateWipe()) {
                    changeState((byte) 15);
                    gameEngine.loadProgress = 0;
                }
                break;
            }
            case 14: {
                drawBlockTransition();
                break;
            }
            // Resumes the field with a 3-frame key lock and the map name banner.
            case 15: {
                changeState((byte) 7);
                keyLockFrames = 3;
                gameEngine.nameBannerStep = 0;
                gameEngine.nameBannerShown = true;
                gameEngine.render(graphics);
                break;
            }
            case 16: {
                clearScreen(graphics, 0);
                drawThanks();
                break;
            }
            case 17: {
                clearScreen(graphics, 0);
                GameEngine.drawPanel(0, 0);
                if (this.moreGameOpen) {
                    SpriteManager.addTextItem((byte) 4, "正在退出游戏", TileMap.cameraX + 120, TileMap.cameraY + 160, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 2);
                    if (++stateFrame > 10)
                        GameMIDlet.exitApp();
                } else {
                    SpriteManager.addTextItem((byte) 4, "是否要退出游戏？", TileMap.cameraX + 120, TileMap.cameraY + 160, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 2);
                    drawSoftKeys("确定", "返回");
                }
                break;
            }
            // Return to title: on frame 1 SpriteManager.releaseImagesExcept is called with an
            // empty list, and after ten frames the title state 2 follows.
            case 18: {
                clearScreen(graphics, 0);
                GameEngine.drawPanel(0, 0);
                SpriteManager.addTextItem((byte) 4, "正在返回主界面", TileMap.cameraX + 50 + 70, TileMap.cameraY + 148 + 12, Graphics.BOTTOM | Graphics.HCENTER, 0, 2);
                if (stateFrame == 1) SpriteManager.releaseImagesExcept(new int[]{});
                if (++stateFrame > 10) changeState((byte) 2);
                break;
            }
            case 19: {
                gameEngine.battleScreen.update();
                gameEngine.battleScreen.paint();
                break;
            }
            // Battle intro: a white flash when stateFrame is 1, the wait text from 6 on, and at 7
            // battle music, enterBattle and the battle wipe state 22.
            case 20: {
                gameEngine.render(graphics);
                if (stateFrame == 1) GameEngine.startFlash(2, 0xFFFFFF);
                if (stateFrame >= 6) {
                    TileMap.resetCamera(0, 0);
                    GameEngine.drawPanel(0, 9000);
                    SpriteManager.addTextItem((byte) 4, "请稍候", TileMap.cameraX + 120, TileMap.cameraY + 320 - 50, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 9000);
                    SpriteManager.addTextItem((byte) 4, "0号键自动战斗", TileMap.cameraX + 120, TileMap.cameraY + 320 - 30, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 9000);

                    if (stateFrame == 7) {
                        MusicPlayer.playTrack(MusicPlayer.battleTrack, -1);
                        gameEngine.enterBattle();
                        changeState((byte) 22);
                    }
                }
                stateFrame++;
                break;
            }
            case 21: {
                gameEngine.battleScreen.paint();
                drawDialog(TileMap.cameraX, TileMap.cameraY, 5000);
                break;
            }
            // Battle wipe; when it ends the battle starts at phase 0 in state 19.
            case 22: {
                gameEngine.battleScreen.update();
                gameEngine.battleScreen.paint();
                if (updateWipe()) {
                    changeState((byte) 19);
                    gameEngine.battleScreen.setPhase((byte) 0);
                }
                break;
            }
            case 23: {
                restartLevel();
                break;
            }
            case 24: {
                this.menu.paint(TileMap.cameraX, TileMap.cameraY);
                break;
            }
            case 25: {
                drawStoryScroll(TileMap.cameraX, TileMap.cameraY);
                break;
            }
            case 26: {
                if (GameEngine.battleRunning) {
                    gameEngine.battleScreen.paint();
                } else {
                    gameEngine.render(graphics);
                }
                if (showTitleText) {
                    drawTitleText();
                } else {
                    drawScrollText();
                }
                break;
            }
            case 28: {
                drawTransition();
                break;
            }
            case 32: {
                drawMainPanel(TileMap.cameraX, TileMap.cameraY, 10);
                drawSubTabs(TileMap.cameraX, TileMap.cameraY, 10);
                break;
            }
            case 35: {
                drawMainPanel(TileMap.cameraX, TileMap.cameraY, 10);
                drawSubTabs(TileMap.cameraX, TileMap.cameraY, 10);
                break;
            }
            // The bag popup or hero picker draws over the bag tab.
            case 33:
            case 34: {
                drawMainPanel(TileMap.cameraX, TileMap.cameraY, 10);
                drawSubTabs(TileMap.cameraX, TileMap.cameraY, 10);
                drawSlotDetail(TileMap.cameraX, TileMap.cameraY, 10);
                drawSlotBar(TileMap.cameraX, TileMap.cameraY, 20);
                break;
            }
            case 40:
            case 41:
            case 42:
            case 43: {
                GameEngine.drawPanel(0, 0);
                drawTopBar(TileMap.cameraX, TileMap.cameraY, 1);
                drawStatsFrame(TileMap.cameraX + 3, TileMap.cameraY + 66, 234, 143, 1);
                // One portrait per team member
                for (int slot = 0; slot < GameEngine.partyOrder.length; slot++) {
                    // The job picks the portrait image and its source offset; an unknown job
                    // prints a message and skips that member.
                    byte role = GameEngine.heroes[GameEngine.partyOrder[slot]].job;
                    int image;
                    byte[] source;
                    switch (role) {
                        case 0:
                            image = 107;
                            source = new byte[]{25, 35};
                            break;
                        case 1:
                            image = 108;
                            source = new byte[]{27, 32};
                            break;
                        case 2:
                            image = 109;
                            source = new byte[]{40, 34};
                            break;
                        case 3:
                            image = 110;
                            source = new byte[]{13, 24};
                            break;
                        default:
                            System.out.println("出错，drawHeadBoxV（）-------");
                            continue;
                    }
                    SpriteManager.addClippedImageItem(image, TileMap.cameraX + 7 + slot * 77 + 5, TileMap.cameraY + 100 + 6,
                            source[0], source[1], 63, 64, 20, (byte) 0, 1);
                }
                drawButtons(false, false, 0);
                break;
            }
            case 44:
            case 45:
            case 46: {
                drawHeroProperty(TileMap.cameraX, TileMap.cameraY);
                break;
            }
            case 48:
            case 49:
            case 53:
            case 55:
            case 67: {
                drawShop(TileMap.cameraX, TileMap.cameraY, 10);
                break;
            }
            // Quantity and confirmation states of the three shops. A first row whose [0] is 0 is
            // treated as an empty list and returns to the previous state.
            case 54:
            case 56:
            case 68: {
                drawShop(TileMap.cameraX, TileMap.cameraY, 10);
                {
                    byte firstId;
                    byte itemId;
                    short price;
                    if (gameState == 68) {
                        firstId = shopMaterials[0][0];
                        itemId = shopMaterials[this.shopCursor][1];
                        // Prices scale by volume, which is 100 while buying, so the price equals
                        // the table price.
                        price = (short) (GameEngine.materials[itemId].price * volume / 100);
                    } else if (gameState == 56) {
                        firstId = shopEquipment[0][0];
                        itemId = shopEquipment[this.shopCursor][1];
                        price = (short) (GameEngine.equipments[itemId].price * volume / 100);
                    } else {
                        firstId = shopItems[0][0];
                        itemId = shopItems[this.shopCursor][1];
                        price = (short) (GameEngine.items[itemId].price * volume / 100);
                    }
                    if (firstId == 0) { // empty list
                        changeState(nextState);
                        break;
                    }
                    // 9 slots per row; the last three slots shift the quantity box left
                    int boxX = TileMap.cameraX + 20 + this.shopCursor % 9 * 25 - (this.shopCursor % 9 < 6 ? 0 : 25) - (this.shopCursor % 9 < 7 ? 0 : 25) - (this.shopCursor % 9 < 8 ? 0 : 25);
                    int boxY = TileMap.cameraY + 63 + this.shopCursor / 9 * 25;
                    // The quantity box sits at the cursor and is pulled 25 pixels left for each of
                    // columns 6, 7 and 8 (column 8: 20+200-75 = 145). Equipment has no box, since
                    // it is bought one at a time.
                    if (gameState != 56) {
                        BattleScreen.drawPanel(boxX, boxY, 90, 26, 10);
                        SpriteManager.addClippedImageItem(245, boxX + 6, boxY + 7, this.forgeFailed ? 28 : 0, 28, 14, 13, 20, (byte) 0, 10);
                        SpriteManager.addClippedImageItem(245, boxX + 70, boxY + 7, this.forgeDone ? 42 : 14, 28, 14, 13, 20, (byte) 0, 10);
                        SpriteManager.addImageItem(259, boxX + 23, boxY + 5, 20, (byte) 0, 10);
                        SpriteManager.drawNumber(this.tradeCount, 270, 0, boxX + 42, boxY + 17, 6, 7, 0, 36, 10);
                    }
                    if (this.forgeSuccess) {//Buy confirmation
                        SpriteManager.addRectItem((byte) 1, TileMap.cameraX + 120 - 50, TileMap.cameraY + 160 - 30, 100, 60, true, 20, 208462, 12);
                        SpriteManager.addRectItem((byte) 1, TileMap.cameraX + 120 - 50, TileMap.cameraY + 160 - 30, 100, 60, false, 20, 1197674, 12);
                        SpriteManager.addTextItem((byte) 4, "是否购买？", TileMap.cameraX + 120, TileMap.cameraY + 160 - 15, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 12);
                        SpriteManager.addTextItem((byte) 4, "是", TileMap.cameraX + 120 - 45, TileMap.cameraY + 160 + 28, Graphics.BOTTOM | Graphics.LEFT, 0xFFFFFF, 12);
                        SpriteManager.addTextItem((byte) 4, "否", TileMap.cameraX + 120 + 45, TileMap.cameraY + 160 + 28, Graphics.BOTTOM | Graphics.RIGHT, 0xFFFFFF, 12);
                    } else if (this.forging) {
                        if (gameState == 68) {
                            changeState((byte) 67);
                        } else if (gameState == 56) {
                            changeState((byte) 55);
                        } else {
                            changeState((byte) 53);
                        }
                        if (GameEngine.gold < price * this.tradeCount) {
                            showMessage(new String[]{"钱不够了"});
                        } else {
                            if (gameState == 67) {
                                if (GameEngine.materialBag.size() < 27) {
                                    GameEngine.gold -= price * this.tradeCount;
                                    GameEngine.addItem(this.tradeCount, itemId, (byte) 2);
                                    showMessage(new String[]{"买入" + GameEngine.materials[itemId].name + "×" + this.tradeCount});
                                } else {
                                    showMessage(new String[]{"包裹已满！"});
                                }
                            } else if (gameState == 55) {
                                if (GameEngine.equipBag.size() < 27) {
                                    GameEngine.gold -= price * this.tradeCount;
                                    GameEngine.addItem(this.tradeCount, itemId, (byte) 0);
                                    showMessage(new String[]{"买入" + GameEngine.equipments[itemId].name + "×" + this.tradeCount});
                                } else {
                                    showMessage(new String[]{"包裹已满！"});
                                }
                            } else {
                                if (GameEngine.consumeBag.size() < 27) {
                                    GameEngine.gold -= price * this.tradeCount;
                                    GameEngine.addItem(this.tradeCount, itemId, (byte) 1);
                                    showMessage(new String[]{"买入" + GameEngine.items[itemId].name + "×" + this.tradeCount});
                                } else {
                                    showMessage(new String[]{"包裹已满！"});
                                }
                            }
                        }
                        this.forging = false;
                        this.tradeCount = 1;
                    }
                    break;
                }
            }
            // Sell state 58 always sells the first consumeBag entry, at half price through volume
            // 50. Equipment of type 6 cannot be sold and returns at once, and equipment sells one
            // at a time. A sale pays at least 1 gold, removes the whole entry or reduces it
            // through decreaseAt, and returns to sell list 35.
            case 58: {
                drawSubTabs(TileMap.cameraX, TileMap.cameraY, 1);
                volume = 50; // items sell at half price
                byte count = this.getEntryType(0);
                byte itemId = ((byte[]) GameEngine.consumeBag.elementAt(0))[1];
                byte kind = ((byte[]) GameEngine.consumeBag.elementAt(0))[2];
                if (count != 0) {
                    short price = 0;
                    if (kind == 0) {
                        if (GameEngine.equipments[itemId].type == 6) {
                            volume = 100;
                            changeState(nextState);
                            break;
                        }
                        price = (short) (GameEngine.equipments[itemId].price * volume / 100);
                        count = 1;
                    } else if (kind == 1) {
                        price = (short) (GameEngine.items[itemId].price * volume / 100);
                    }
                    SpriteManager.addTextItem((byte) 4, "半价出售", TileMap.cameraX + 120, TileMap.cameraY + 160 + 13, Graphics.BOTTOM | Graphics.HCENTER, 16777158, 10);
                    drawRoundBox(1, TileMap.cameraX + 70 + 11 + 25, TileMap.cameraY + 180 + 5 + 6, 27, 16, 0, 14414511, 10);
                    SpriteManager.addTextItem((byte) 4, this.tradeCount + "", TileMap.cameraX + 120, TileMap.cameraY + 180 + 19, Graphics.BOTTOM | Graphics.HCENTER, 16777158, 10);
                    drawRoundBox(1, TileMap.cameraX + 120 - 40, TileMap.cameraY + 180 + 35, 77, 20, 0, 14414511, 10);
                    SpriteManager.addImageItem(254, TileMap.cameraX + 120 - 38, TileMap.cameraY + 180 + 36, 20, (byte) 0, 10);
                    SpriteManager.drawNumber(price * this.tradeCount, 258, 0, TileMap.cameraX + 120 - 11, TileMap.cameraY + 180 + 49, 8, 7, 0, 3, 10);
                    if (this.forging) {
                        GameEngine.gold += Math.max(1, price * this.tradeCount);
                        if (this.tradeCount == count) {
                            GameEngine.removeAt(0, kind);
                        } else if (this.tradeCount < count) {
                            GameEngine.decreaseAt(this.tradeCount, kind, (short) 0);
                        }
                        changeState((byte) 35);
                        this.forging = false;
                    }
                }
                volume = 100;
                break;
            }
            case 59: {
                drawBonusMenu(TileMap.cameraX, TileMap.cameraY);
                break;
            }
            case 60: {
                drawSlotDetail(TileMap.cameraX, TileMap.cameraY, 1);
                break;
            }
            // Closing window: seven shrinking crops of image 252, then targetState.
            case 61: {
                gameEngine.render(graphics);
                // Closing window: each frame shrinks the visible rectangle
                short[][] frames = {{0, 0, 240, 320}, {20, 130, 200, 60},
                        {20 + 5, 130 + 20, 200 - 10, 20}, {20 + 10, 130 + 26, 180, 8},
                        {20 + 20, 130 + 29, 160, 3}, {120, 159, 1, 1}, {119, 120, 0, 0}};
                SpriteManager.addImageItemFromShorts(252, TileMap.cameraX + frames[stateFrame][0], TileMap.cameraY + frames[stateFrame][1], frames[stateFrame], 20, (byte) 0, 10000);
                if (++stateFrame >= 7) {
                    changeState(this.targetState);
                }
                break;
            }
            // Forge preview over the forge screen: the name with its level suffix, the icon, and
            // the description built from the previewed level, variant and stone bonus, plus the
            // forge and preview buttons.
            case 65: {
                int x = TileMap.cameraX;
                int y = TileMap.cameraY;
                drawFrame((short) 237, iconClips, x + 20, y + 40, 200, 124, 20);
                byte type = equipGrid[this.forgeEquip][1];
                byte level = this.forgeLevel;
                byte variant = this.forgeChance;
                byte extra = this.forgeStone;
                String[] lines = splitText(GameEngine.madeEquipDescription(type, level, variant, extra), 11);
                SpriteManager.addTextItem((byte) 4, GameEngine.makeEquipments[(type << 1) + variant].name + (level > 1 ? "+" + (level - 1) : ""),
                        x + 20 + 15 + 84, y + 40 + 10 + 10, Graphics.BOTTOM | Graphics.HCENTER, 15290880, 20);
                SpriteManager.addClippedImageItem(68, x + 20 + 15 + 75, y + 40 + 10 + 22, type * 18, 0, 18, 18, 20, (byte) 0, 20);
                for (int i = 0; i < lines.length; i++) {
                    SpriteManager.addTextItem((byte) 4, lines[i], x + 20 + 15, y + 40 + 10 + 50 + i * 20, Graphics.TOP | Graphics.LEFT, 16777158, 20);
                }
                SpriteManager.addClippedImageItem(239, x + 25, y + 161, this.forgeCol == 3 ? 42 : 0, 16 + 1, 42, 17, 36, (byte) 0, 22);
                SpriteManager.addClippedImageItem(239, x + 174, y + 161, this.forgeCol == 4 ? 42 : 0, 16 + 17 + 17 + 1, 42, 17, 36, (byte) 0, 22);
            }
            // There is no break after the preview block: state 65 continues into 64 and 63, so the
            // picker and forge screen are drawn beneath it on lower layers. State 64 likewise
            // continues into 63.
            case 64:
                drawSelectedSlot(TileMap.cameraX, TileMap.cameraY, 10);
            case 63:
                drawCraftPanel(TileMap.cameraX, TileMap.cameraY, 1);
                break;

            case 69: {
                drawCraftPanel(TileMap.cameraX, TileMap.cameraY, 1);
                drawSelectedSlot(TileMap.cameraX, TileMap.cameraY, 10);
                // Forge tutorial: each step highlights an area for 8 frames, then shows a hint
                if (this.tutorialStep < 8) {
                    this.highlightBlink = true;
                    this.highlightX = TileMap.cameraX + 30;
                    this.highlightY = TileMap.cameraY + 66;
                    this.highlightWidth = 30;
                    this.highlightHeight = 30;
                    this.tutorialStep++;
                } else if (this.tutorialStep == 8) {
                    this.highlightBlink = false;
                    showMenu(new String[]{"请选择一把锈剑！"});
                    this.tutorialStep = 9;
                } else if (this.tutorialStep == 9) {
                } else if (this.tutorialStep < 16) {
                    this.forgeCol = 2;
                    this.highlightBlink = true;
                    this.highlightX = TileMap.cameraX + 174;
                    this.highlightY = TileMap.cameraY + 66;
                    this.highlightWidth = 30;
                    this.highlightHeight = 30;
                    this.tutorialStep++;
                } else if (this.tutorialStep == 16) {
                    this.highlightBlink = false;
                    showMenu(new String[]{"请选择对应的矿石！"});
                    this.tutorialStep = 17;
                } else if (this.tutorialStep == 17) {
                } else if (this.tutorialStep < 24) {
                    this.forgeCol = 1;
                    this.highlightBlink = true;
                    this.highlightX = TileMap.cameraX + 102;
                    this.highlightY = TileMap.cameraY + 46;
                    this.highlightWidth = 30;
                    this.highlightHeight = 30;
                    this.tutorialStep++;
                } else if (this.tutorialStep == 24) {
                    this.highlightBlink = false;
                    showMenu(new String[]{"请选择五色石！可选"});
                    this.tutorialStep = 25;
                } else if (this.tutorialStep == 25) {
                } else if (this.tutorialStep < 32) {
                    this.forgeCol = 4;
                    this.highlightBlink = true;
                    this.highlightX = TileMap.cameraX + 169;
                    this.highlightY = TileMap.cameraY + 140;
                    this.highlightWidth = 50;
                    this.highlightHeight = 23;
                    this.tutorialStep++;
                } else if (this.tutorialStep == 32) {
                    this.highlightBlink = false;
                    showMenu(new String[]{"预览可预知装备属性！"});
                    this.tutorialStep = 33;
                    this.advanceAfterNotice = true;
                } else if (this.tutorialStep == 33) {
                } else if (this.tutorialStep < 40) {
                    this.forgeCol = 3;
                    this.highlightBlink = true;
                    this.highlightX = TileMap.cameraX + 20;
                    this.highlightY = TileMap.cameraY + 140;
                    this.highlightWidth = 50;
                    this.highlightHeight = 23;
                    this.tutorialStep++;
                } else if (this.tutorialStep == 40) {
                    this.forgeStep = 126;
                    this.highlightBlink = false;
                    showMenu(new String[]{"确定键锻造装备！"});
                    this.tutorialStep = 41;
                } else if (this.tutorialStep == 41) {
                } else if (this.tutorialStep == 42) {
                    changeState((byte) 7);
                    this.tutorialStep = 0;
                }
                // While highlightBlink is set, the outline shows on every third tick; otherwise it
                // is steady.
                if (!this.highlightBlink || tick % 3 == 0)
                    SpriteManager.addRectItem((byte) 1, this.highlightX, this.highlightY, this.highlightWidth, this.highlightHeight, false, 20, 16657452, 100);
                // The picker tab follows the column, as in state 63.
                switch (this.forgeCol) {
                    case 0:
                        newAchievement = 1;
                        break;
                    case 1:
                    case 2:
                        newAchievement = 2;
                }
                break;
            }

            case 115: {
                drawDetailPage(graphics, TileMap.cameraX, TileMap.cameraY);
                break;
            }
            case -4:
            case -3:
            case -1: {
                drawStartUp(graphics, gameState);
                break;
            }
            case -5: {
                StartScreens.drawNotice(graphics);
                break;
            }
            case -50: {
                StartScreens.drawMoreGames(graphics);
                break;
            }
            case -51: {
                StartScreens.drawPortal(graphics);
                break;
            }
            case -52: {
                StartScreens.drawExitPrompt(graphics);
                break;
            }
            case 66: {
                GameEngine.drawPanel(0, 0);
                drawTopBar(TileMap.cameraX, TileMap.cameraY, 1);
                drawPanelFrame(TileMap.cameraX + 46, TileMap.cameraY + 130, 20);
                drawButtons(false, true, 0);
                break;
            }
            case 99: {
                menu.paint(TileMap.cameraX, TileMap.cameraY);
                break;
            }
            case 70: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("是否确定返回主菜单", 120, 145, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("未保存的进度将会丢失", 120, 160 + 15, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("是", 5, 320, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("否", 235, 320, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
        }
        drawSprites(graphics);
        drawHintLines(126, 126, graphics);
        drawDescLines(126, 209, graphics);
        drawMenuLabels(TileMap.cameraX + 72, TileMap.cameraY + 152, graphics);
        // Every state can show a boxShown message here; state 26 draws its own box and does not
        // set boxShown.
        if (boxShown) {drawScrollText();}
        if (menuBoxShown) {animateMenu();}
        // Popup message: the frame opens, the text appears in two steps, then it closes again
        if (popupShown && popupText != null) {
            // Crop rows x, y, width, height of the popup image for opening steps 0 to 6; the
            // height grows to 36 while the box stays centred at y 106.
            short[][] baseY = {{0, 0, 0, 0},
                    {0, 13 + 3, 135, 1 + 3},
                    {0, 13, 135, 7 + 3},
                    {0, 10, 135, 13 + 3},
                    {0, 7, 135, 19 + 3},
                    {0, 4, 135, 25 + 3},
                    {0, 0, 135, 36}};
            if (popupFrame == 0) {
                Hud.shown = false;
            }
            SpriteManager.addImageItemFromShorts(273, TileMap.cameraX + 49 + 4, TileMap.cameraY + 106 + 1 - baseY[this.popupStep][3] / 2, baseY[this.popupStep], 20, (byte) 0, 9999);
            // The first 6 frames open the box step by step, the last 7 close it, and the full step
            // 6 holds in between.
            if (popupFrame < 6) {
                this.popupStep = this.popupStep < baseY.length - 1 ? (byte) (this.popupStep + 1) : this.popupStep;
            } else if (popupFrame > this.popupLength - 7) {
                this.popupStep = (byte) (this.popupStep > 0 ? this.popupStep - 1 : 0);
            } else {
                this.popupStep = 6;
            }
            // A two-character text appears as its first character at x+80 from frame 9 and its
            // second at x+105 from frame 13. The stamp follows from frame 16, the frame on which
            // ActorManager.add is called once.
            if (popupFrame > 8 && popupFrame < this.popupLength - 7) {
                SpriteManager.addTextItem((byte) 4, popupText.substring(0, popupText.length() - 1), TileMap.cameraX + 80, TileMap.cameraY + 106 + 1 - 13, 20, 16777158, 9999);
            }
            if (popupFrame > 12 && popupFrame < this.popupLength - 7) {
                SpriteManager.addTextItem((byte) 4, popupText.substring(1, popupText.length()), TileMap.cameraX + 105, TileMap.cameraY + 106 + 1 - 13, 20, 16777158, 9999);
            }
            if (popupFrame > 15 && popupFrame < this.popupLength - 7) {
                if (popupFrame == 16) {
                    ActorManager.add(0, 0, 32, 0, 99);
                }
                SpriteManager.addClippedImageItem(273, TileMap.cameraX + 146, TileMap.cameraY + 106 + 1 - 15, 135, 0, 37, 26, 20, (byte) 0, 9999);
            }
            // After popupLength frames everything resets, the HUD returns, and a pending callback
            // fires.
            if (++popupFrame >= this.popupLength) {
                popupFrame = this.popupStep = 0;
                popupText = null;
                popupShown = false;
                Hud.shown = true;
                if (callbackAfterPopup) {
                    callbackAfterPopup = false;
                    GameEngine.npcs[0].fireCallback();
                }
            }
        }
    }

    /**
     * Starts a popup with the text from frame 0.
     */
    public static void setMessage(String text) {
        popupFrame = 0;
        popupText = text;
        popupShown = true;
    } //已滚到底、正在停顿

    // 在固定区域内循环滚动绘制文字，绘制后清空
    private void drawHintLines(final int x, final int y, Graphics g) {
        // Upper info box of the equipment tab. With more than three lines, the text rises 1 pixel
        // per frame after a 20-frame pause, holds 30 frames when the last line reaches the bottom,
        // then jumps out of view and restarts from below. Example with 5 lines: the hold starts at
        // offset 25, after which the offset jumps to 99 and then to -85.
        if (taskLines != null && !boxShown) {
            // Holding a key keeps the box at the top with a fresh 20-frame pause.
            if (keyHeld) {
                taskScroll = 0;
                taskStep = 20;
            }
            g.setClip(126, 128, 103, 76);
            g.setColor(0xC9FFFF);
            if (taskStep > 0) {
                taskStep--;
            }
            if (taskLines.length > 3) {
                if (taskStep == 0 && taskScroll == taskLines.length * 20 - 75 - 1) {
                    taskStep = 30;
                    taskScroll = (short) (taskLines.length * 20 - 75);
                    taskScrolling = true;
                }
                if (taskScrolling && taskStep == 1) {
                    taskScroll = (short) (taskLines.length * 20 - 1);
                    taskScrolling = false;
                }
                if (taskStep == 0 && ++taskScroll == taskLines.length * 20) {
                    taskScroll = (short) (taskLines.length * -1 * 20 + 15);
                    taskStep = 0;
                }
            }
            for (int i = 0; i < taskLines.length; i++) {
                g.setColor(taskColors[i]);
                g.drawString(taskLines[i], 129, 140 - SMALL_FONT_HEIGHT / 2 + i * 20 - taskScroll, 0x14);
            }
            // The lines are cleared after drawing; the next frame draws nothing unless the panel
            // sets them again.
            taskLines = null;
        } else {
            taskLines = null;
        }
    }

    /**
     * Lower info box, 83 pixels lower, with the same scrolling rules as drawHintLines.
     */
    private void drawDescLines(final int x, final int y, Graphics g) {
        if (sideTaskLines != null && !boxShown) {
            if (keyHeld) {
                sideTaskScroll = 0;
                sideTaskStep = 20;
            }
            g.setClip(126, 211, 103, 76);
            g.setColor(0xC9FFFF);
            if (sideTaskStep > 0) sideTaskStep--;
            if (sideTaskLines.length > 3) {
                if (sideTaskStep == 0 && sideTaskScroll == sideTaskLines.length * 20 - 75 - 1) {
                    sideTaskStep = 30;
                    sideTaskScroll = (short) (sideTaskLines.length * 20 - 75);
                    sideTaskScrolling = true;
                }
                if (sideTaskScrolling && sideTaskStep == 1) {
                    sideTaskScroll = (short) (sideTaskLines.length * 20 - 1);
                    sideTaskScrolling = false;
                }
                if (sideTaskStep == 0 && ++sideTaskScroll == sideTaskLines.length * 20) {
                    sideTaskScroll = (short) (sideTaskLines.length * -1 * 20 + 15);
                    sideTaskStep = 0;
                }
            }
            for (int i = 0; i < sideTaskLines.length; i++) {
                g.setColor(sideTaskColors[i]);
                g.drawString(sideTaskLines[i], 129, 223 - SMALL_FONT_HEIGHT / 2 + i * 20 - sideTaskScroll, 0x14);
            }
            sideTaskLines = null;
        } else {
            sideTaskLines = null;
        }
    }

    /**
     * Notice box: two visible lines in a 45-pixel window placed by BattleScreen.screenId (11
     * shifts it 9 pixels left and widens it to 129; 9 moves it 20 pixels down). After the bottom
     * hold it restarts from offset -30. It is hidden while a message or menu box shows.
     */
    private void drawMenuLabels(final int x, final int y, Graphics g) {
        if (noticeLines != null && !boxShown && !menuBoxShown) {
            if (keyHeld) {
                noticeScroll = 0;
                noticeStep = 20;
                noticeScrolling = false;
            }
            int textX = x + 1 + (BattleScreen.screenId == 11 ? -9 : 0);
            int textY = y + 1 + (BattleScreen.screenId == 9 ? 20 : 0);
            g.setClip(x + (BattleScreen.screenId == 11 ? -9 : 0), y + (BattleScreen.screenId == 9 ? 20 : 0), BattleScreen.screenId == 11 ? 129 : 111, 45);
            g.setColor(0xC9FFFF);
            if (noticeStep > 0) {
                noticeStep--;
            }
            if (noticeLines.length > 2) {
                if (noticeStep == 0 && noticeScroll == noticeLines.length * 20 - 44 - 1) {
                    noticeStep = 30;
                    noticeScroll = (short) (noticeLines.length * 20 - 44);
                    noticeScrolling = true;
                }
                if (noticeScrolling && noticeStep == 1) {
                    noticeScroll = (short) (noticeLines.length * 20 - 1);
                    noticeScrolling = false;
                }
                if (noticeStep == 0 && ++noticeScroll == noticeLines.length * 20) {
                    noticeScroll = -30;
                    noticeStep = 0;
                }
            }
            for (int i = 0; i < noticeLines.length; i++) {
                g.setColor(0xFFFFC6);
                g.drawString(noticeLines[i], textX, textY + 10 - SMALL_FONT_HEIGHT / 2 + i * 20 - noticeScroll, 20);
            }
            noticeLines = null;
        } else {
            noticeLines = null;
        }
    }

    // 按深度插入排序后依次绘制
    private void drawSprites(Graphics g) {
        int idx;
        // Insertion sort of drawOrder by layer. The strict comparison keeps items of the same
        // layer in the order they were queued, so later ones are drawn over earlier ones. Every
        // item is then drawn, and the queue empties.
        for (int i = 1; i < SpriteManager.drawCount; ++i) {
            if (SpriteManager.layer[SpriteManager.drawOrder[i]] < SpriteManager.layer[SpriteManager.drawOrder[i - 1]]) {
                idx = SpriteManager.drawOrder[i];
                int j = i - 1;
                do {
                    SpriteManager.drawOrder[j + 1] = SpriteManager.drawOrder[j];
                } while (--j >= 0 && SpriteManager.layer[idx] < SpriteManager.layer[SpriteManager.drawOrder[j]]);
                SpriteManager.drawOrder[j + 1] = idx;
            }
        }
        for (idx = 0; idx < SpriteManager.drawCount; ++idx) {
            SpriteManager.drawEntry(g, SpriteManager.drawOrder[idx]);
        }
        SpriteManager.drawCount = 0;
    }

    /**
     * Stack count [0] of the consumeBag entry at index; state 58 uses it as the largest quantity
     * to sell.
     */
    private byte getEntryType(int index) {
        int i2 = 0;
        byte b1;
        return b1 = ((byte[]) GameEngine.consumeBag.elementAt(index))[0];
    }

    /**
     * Opens the game's record store, creating it when needed.
     */
    private static void openRecords() {
        try {
            recordStore = RecordStore.openRecordStore("sg_gwlr", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void closeRecords() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes Menu.vMenu into record 3. If that record does not exist it is added instead, and the
     * store gives it the next free id, which is 3 only when records 1 and 2 exist.
     */
    public static void writeSmsRecord() {
        openRecords();
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(ostream);
        try {
            out.write(Menu.vMenu);
            byte[] data = ostream.toByteArray();
            recordStore.setRecord(2 + 1, data, 0, data.length);
            ostream.close();
            out.close();
        } catch (InvalidRecordIDException ex) {
            try {
                recordStore.addRecord(Menu.vMenu, 0, Menu.vMenu.length);
            } catch (RecordStoreException ex2) {
                System.out.println("writeSmsDB addRecord error!");
            }
        } catch (Exception ex) {
            System.out.println("writeSmsDB addRecord error!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        } finally {
            closeRecords();
        }
    }

    // 分步保存，每次调用推进一步，全部完成时返回 true
    private boolean stepSave(int slot) {
        calendar = Calendar.getInstance();

        // One step per call: 0 and 1 do nothing, 2 takes a snapshot of the spawn point, time and
        // party, 3 opens the store, 4 writes the whole record, 5 to 7 do nothing, and 8 returns
        // true without advancing. The caller resets saveStep.
        switch (saveStep) {
            case 2:
                // The saved spawn point is the player's home position, start direction and
                // visibility.
                GameEngine.setSpawn(GameEngine.npcs[GameEngine.currentPlayerIndex].getHomeX(), GameEngine.npcs[GameEngine.currentPlayerIndex].getHomeY(), GameEngine.npcs[GameEngine.currentPlayerIndex].startDirection, GameEngine.npcs[GameEngine.currentPlayerIndex].visible);
                {
                    slot = 0;
                    slotHeaders[slot][0] = (byte) (this.calendar.get(Calendar.MONTH) + 1);
                    slotHeaders[slot][1] = (byte) this.calendar.get(Calendar.DAY_OF_MONTH);
                    slotHeaders[slot][2] = (byte) this.calendar.get(Calendar.HOUR_OF_DAY);
                    slotHeaders[slot][3] = (byte) this.calendar.get(Calendar.MINUTE);
                    slotData[slot] = GameEngine.partyOrder;
                    slotExtra[slot] = new byte[GameEngine.partyOrder.length];
                    for (int i = 0; i < GameEngine.partyOrder.length; i++) {
                        slotExtra[slot][i] = GameEngine.heroes[GameEngine.partyOrder[i]].job;
                    }
                }
                break;
            case 3:
                openRecords();
                break;
            case 4:
                try {
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(ostream);
                    for (slot = 0; slot < slotHeaders[0].length; slot++) {
                        out.writeByte(slotHeaders[0][slot]);
                    }
                    out.writeByte(slotData[0].length);
                    for (slot = 0; slot < slotData[0].length; slot++) {
                        out.writeByte(slotData[0][slot]);
                    }
                    for (slot = 0; slot < slotExtra[0].length; slot++) {
                        out.writeByte(slotExtra[0][slot]);
                    }
                    for (slot = 0; slot < 300; slot++) out.writeByte(SceneLoader.eventValues[slot]);
                    out.writeShort(GameEngine.spawnX);
                    out.writeShort(GameEngine.spawnY);
                    out.writeShort(GameEngine.spawnDir);
                    out.writeBoolean(GameEngine.spawnFlip);
                    out.writeByte(GameEngine.currentPlayerIndex);
                    out.writeByte(eventCount);
                    out.writeByte(eventIndex);
                    out.writeByte(GameEngine.currentScene);
                    out.writeShort(mainTask);
                    out.writeByte(TileMap.musicTrack);
                    out.writeInt(TileMap.savedIndex);
                    out.writeInt(TileMap.savedX);
                    out.writeInt(TileMap.savedY);
                    out.writeInt(GameEngine.gold);
                    out.writeByte(GameEngine.tileMap.lives);
                    for (slot = 0; slot < achievementFlags.length; slot++) out.writeByte(achievementFlags[slot]);
                    out.writeByte(sideTaskCount);
                    for (slot = 0; slot < sideTasks.length; slot++)
                        for (int index = 0; index < sideTasks[slot].length; index++)
                            out.writeByte(sideTasks[slot][index]);
                    slot = GameEngine.equipBag.size();
                    out.writeInt(slot);
                    if (slot != 0) {
                        bagRecords = new byte[GameEngine.equipBag.size()][6];
                        for (slot = 0; slot < GameEngine.equipBag.size(); slot++) {
                            byte[] record = (byte[]) GameEngine.equipBag.elementAt(slot);
                            for (int u = 0; u < record.length; u++) bagRecords[slot][u] = record[u];
                        }
                        for (slot = 0; slot < bagRecords.length; slot++)
                            for (int i = 0; i < bagRecords[slot].length; i++) out.writeByte(bagRecords[slot][i]);
                    }
                    slot = GameEngine.consumeBag.size();
                    out.writeInt(slot);
                    if (slot != 0) {
                        bagRecords = new byte[GameEngine.consumeBag.size()][3];
                        for (slot = 0; slot < GameEngine.consumeBag.size(); slot++) {
                            byte[] record = (byte[]) GameEngine.consumeBag.elementAt(slot);
                            for (int u = 0; u < record.length; u++) bagRecords[slot][u] = record[u];
                        }
                        for (slot = 0; slot < bagRecords.length; slot++)
                            for (int i = 0; i < bagRecords[slot].length; i++) out.writeByte(bagRecords[slot][i]);
                    }
                    slot = GameEngine.materialBag.size();
                    out.writeInt(slot);
                    if (slot != 0) {
                        bagRecords = new byte[GameEngine.materialBag.size()][3];
                        for (slot = 0; slot < GameEngine.materialBag.size(); slot++) {
                            byte[] record = (byte[]) GameEngine.materialBag.elementAt(slot);
                            for (int u = 0; u < record.length; u++) bagRecords[slot][u] = record[u];
                        }
                        for (slot = 0; slot < bagRecords.length; slot++)
                            for (int i = 0; i < bagRecords[slot].length; i++) out.writeByte(bagRecords[slot][i]);
                    }
                    bagRecords = null;
                    for (slot = 0; slot < GameData.attributeTable.length; slot++)
                        for (int i = 0; i < GameData.attributeTable[slot].length; i++) out.writeShort(GameData.attributeTable[slot][i]);
                    out.writeByte(GameEngine.partyOrder.length);
                    for (slot = 0; slot < GameEngine.partyOrder.length; slot++)
                        out.writeByte(GameEngine.partyOrder[slot]);
                    for (slot = 0; slot < 3; slot++) {
                        out.writeByte(GameEngine.heroes[slot].job);
                        out.writeShort(GameEngine.heroes[slot].hp);
                        out.writeShort(GameEngine.heroes[slot].mp);
                        out.writeShort(Hero2.rage);
                        out.writeShort(GameEngine.heroes[slot].exp);
                        for (int index = 0; index < GameEngine.heroes[slot].equipped.length; index++)
                            for (int u = 0; u < GameEngine.heroes[slot].equipped[index].length; u++) out.writeByte(GameEngine.heroes[slot].equipped[index][u]);
                        out.writeByte(GameEngine.heroes[slot].equipIds == null ? 0 : GameEngine.heroes[slot].equipIds.length);
                        if (GameEngine.heroes[slot].equipIds != null)
                            for (int index = 0; index < GameEngine.heroes[slot].equipIds.length; index++)
                                out.writeByte(GameEngine.heroes[slot].equipIds[index]);
                        out.writeByte(GameEngine.heroes[slot].level);
                        out.writeByte(GameEngine.heroes[slot].skillPoints);
                        out.writeByte(GameEngine.heroes[slot].activeLevel);
                        out.writeByte(GameEngine.heroes[slot].passiveLevel);
                        if (GameEngine.heroes[slot].skillIds != null) {
                            out.writeByte(GameEngine.heroes[slot].skillIds.length);
                            for (int index = 0; index < GameEngine.heroes[slot].skillIds.length; index++)
                                out.writeByte(GameEngine.heroes[slot].skillIds[index]);
                        } else
                            out.writeByte(0);
                    }
                    out.writeBoolean(Hero.orbActive);
                    out.writeByte(BattleScreen.expBonusPercent);
                    out.writeByte(BattleScreen.goldBonusPercent);
                    for (slot = 0; slot < gameEngine.eventFlags.length; slot++)
                        out.writeByte(gameEngine.eventFlags[slot]);
                    for (slot = 0; slot < GameEngine.realmReturn.length; slot++)
                        out.writeInt(GameEngine.realmReturn[slot]);
                    out.writeInt(GameEngine.mountainVisits);
                    for (slot = 0; slot < GameEngine.achievementFlags.length; slot++)
                        out.writeByte(GameEngine.achievementFlags[slot]);
                    out.writeBoolean(TileMap.animating);
                    out.writeBoolean(GameEngine.inDemonForm);
                    byte[] record = ostream.toByteArray();
                    ostream.close();
                    out.close();
                    try {
                        recordStore.setRecord(1, record, 0, record.length);
                    }
                    catch (Exception ex) {
                        recordStore.addRecord(record, 0, record.length);
                    }
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    closeRecords();
                    saveStep = 0;
                    skillMode = false;
                    showMessage(new String[]{"保存出错！"});
                    changeState(nextState);
                    return false;
                }


                break;
            case 8:
                return true;
        }
        saveStep++;
        return false;
    }


    // 读取存档；fullLoad 为 false 时只读存档摘要
    private boolean loadSlot(int slot, boolean fullLoad) {
        openRecords();
        try {
            ByteArrayInputStream istream = new ByteArrayInputStream(recordStore.getRecord(slot + 1));
            DataInputStream in = new DataInputStream(istream);
            for (int i = 0; i < slotHeaders[slot].length; i++) slotHeaders[slot][i] = in.readByte();
            byte len = in.readByte();
            slotData[slot] = new byte[len];
            slotExtra[slot] = new byte[len];
            for (int i = 0; i < slotData[slot].length; i++) slotData[slot][i] = in.readByte();
            for (int i = 0; i < slotExtra[slot].length; i++) slotExtra[slot][i] = in.readByte();
            if (fullLoad) {
                if (slotHeaders[slot][1] == 0) {
                    gameEngine.resetGameState();
                    istream.close();
                    in.close();
                    recordStore.closeRecordStore();
                    return false;
                }
                SceneLoader.eventValues = new byte[300];
                for (int i = 0; i < 300; i++) SceneLoader.eventValues[i] = in.readByte();
                GameEngine.spawnX = in.readShort();
                GameEngine.spawnY = in.readShort();
                GameEngine.spawnDir = in.readShort();
                GameEngine.spawnFlip = in.readBoolean();
                GameEngine.currentPlayerIndex = in.readByte();
                eventCount = in.readByte();
                eventIndex = in.readByte();
                GameEngine.currentScene = in.readByte();
                mainTask = in.readShort();
                TileMap.musicTrack = in.readByte();
                TileMap.savedIndex = in.readInt();
                TileMap.savedX = in.readInt();
                TileMap.savedY = in.readInt();
                GameEngine.gold = in.readInt();
                GameEngine.tileMap.lives = in.readByte();
                for (int i = 0; i < achievementFlags.length; i++) achievementFlags[i] = in.readByte();
                sideTaskCount = in.readByte();
                for (int i = 0; i < sideTasks.length; i++)
                    for (int j = 0; j < sideTasks[i].length; j++) sideTasks[i][j] = in.readByte();
                GameEngine.equipBag = new Vector();
                int i;
                if ((i = in.readInt()) != 0) {
                    bagRecords = new byte[i][6];
                    for (int j = 0; j < i; j++) {
                        for (int k = 0; k < 6; k++) bagRecords[j][k] = in.readByte();
                        GameEngine.equipBag.addElement(new byte[]{bagRecords[j][0], bagRecords[j][1], bagRecords[j][2], bagRecords[j][3], bagRecords[j][4], bagRecords[j][5]});
                    }
                }
                GameEngine.consumeBag = new Vector();
                if ((i = in.readInt()) != 0) {
                    bagRecords = new byte[i][3];
                    for (int j = 0; j < i; j++) {
                        for (int k = 0; k < 3; k++) bagRecords[j][k] = in.readByte();
                        GameEngine.consumeBag.addElement(new byte[]{bagRecords[j][0], bagRecords[j][1], bagRecords[j][2]});
                    }
                }
                GameEngine.materialBag = new Vector();
                if ((i = in.readInt()) != 0) {
                    bagRecords = new byte[i][3];
                    for (int j = 0; j < i; j++) {
                        for (int k = 0; k < 3; k++) bagRecords[j][k] = in.readByte();
                        GameEngine.materialBag.addElement(new byte[]{bagRecords[j][0], bagRecords[j][1], bagRecords[j][2]});
                    }
                }
                bagRecords = null;
                for (int j = 0; j < GameData.attributeTable.length; j++)
                    for (i = 0; i < GameData.attributeTable[j].length; i++)
                        GameData.attributeTable[j][i] = in.readShort();
                GameEngine.partyOrder = new byte[in.readByte()];
                for (i = 0; i < GameEngine.partyOrder.length; i++) GameEngine.partyOrder[i] = in.readByte();
                for (i = 0; i < 3; i++) {
                    GameEngine.heroes[i].job = in.readByte();
                    GameEngine.heroes[i].hp = in.readShort();
                    GameEngine.heroes[i].mp = in.readShort();
                    Hero2.rage = in.readShort();
                    GameEngine.heroes[i].exp = in.readShort();
                    for (int j = 0; j < GameEngine.heroes[i].equipped.length; j++)
                        for (int k = 0; k < GameEngine.heroes[i].equipped[j].length; k++)
                            GameEngine.heroes[i].equipped[j][k] = in.readByte();
                    byte len1 = in.readByte();
                    if (len1 != 0) {
                        GameEngine.heroes[i].equipIds = new byte[len1];
                        for (int j = 0; j < GameEngine.heroes[i].equipIds.length; j++)
                            GameEngine.heroes[i].equipIds[j] = in.readByte();
                    } else {
                        GameEngine.heroes[i].equipIds = null;
                    }
                    GameEngine.heroes[i].level = in.readByte();
                    GameEngine.heroes[i].skillPoints = in.readByte();
                    GameEngine.heroes[i].activeLevel = in.readByte();
                    GameEngine.heroes[i].passiveLevel = in.readByte();
                    byte b = in.readByte();
                    if (b != 0) {
                        GameEngine.heroes[i].skillIds = new byte[b];
                        for (int j = 0; j < GameEngine.heroes[i].skillIds.length; j++)
                            GameEngine.heroes[i].skillIds[j] = in.readByte();
                    } else {
                        GameEngine.heroes[i].skillIds = null;
                    }
                    // the passive bonus (+2 per three passive levels past 33) and achievement 5 are rebuilt
                    GameEngine.heroes[i].passiveBonus = (short) (GameEngine.heroes[i].passiveLevel > 33 ? (GameEngine.heroes[i].passiveLevel / 3 - 11) * 2 : 0);
                    GameEngine.heroes[i].extraPoints = (byte) (achievementFlags[5] == 1 ? 5 : 0);
                    GameEngine.heroes[i].refresh();
                }
                Hero.orbActive = in.readBoolean();
                BattleScreen.expBonusPercent = in.readByte();
                BattleScreen.goldBonusPercent = in.readByte();
                for (i = 0; i < gameEngine.eventFlags.length; i++) gameEngine.eventFlags[i] = in.readByte();
                for (i = 0; i < GameEngine.realmReturn.length; i++) GameEngine.realmReturn[i] = in.readInt();
                GameEngine.mountainVisits = in.readInt();
                for (i = 0; i < GameEngine.achievementFlags.length; i++)
                    GameEngine.achievementFlags[i] = in.readByte();
                TileMap.animating = in.readBoolean();
                GameEngine.inDemonForm = in.readBoolean();
            }
            istream.close();
            in.close();
            recordStore.closeRecordStore();
            GameEngine.loadUiImages();
        } catch (Exception ex) {
            ex.printStackTrace();
            closeRecords();
            return false;
        }
        return true;
    }
    private void applyCraftStep()
    {
        if ( forgeCol < 3 ) {
            forgeMaterials[forgeCol][0] = -1;
        }
        if ( forgeCol == 0 ) {
            if ( gameState == 69 ) {
                if ( equipGrid[forgeStep] != null ) {
                    if ( equipGrid[forgeStep][1] == 0 && equipGrid[forgeStep][3] == 0 ) {
                        forgeMaterials[0][0] = equipGrid[forgeStep][1];
                        forgeEquip = forgeStep;
                        tutorialStep = 10;
                    } else {
                        showMessage( new String[] { "请锻造锈剑！" } );
                    }
                } else {
                    resetState();
                    showMessage( new String[] { "装备不能为空！" } );
                }
            } else if ( equipGrid != null ) {
                if ( equipGrid[forgeStep] != null ) {
                    if ( equipGrid[forgeStep][1] >= 0 && equipGrid[forgeStep][1] < 14 ) {
                        if ( equipGrid[forgeStep][3] < 4 ) {
                            for ( int i = 0; i < forgeMaterials.length; i++ ) {
                                forgeMaterials[i][0] = -1;
                            }
                            forgeMaterials[0][0] = equipGrid[forgeStep][1];
                            forgeEquip = forgeStep;
                            changeState( nextState );
                            this.forgeStep = 0;
                        } else {
                            showMessage( new String[] { "装备已达最高级！" } );
                        }
                    } else {
                        showMessage( new String[] { "此装备无法锻造！" } );
                    }
                } else {
                    resetState();
                    showMessage( new String[] { "装备不能为空！" } );
                }
            } else {
                showMessage( new String[] { "没有可锻造装备！" } );
            }
        }
        if ( forgeCol == 1 ) {
            if ( materialGrid != null ) {
                if ( materialGrid[forgeStep] != null ) {
                    if ( materialGrid[forgeStep][1] == 5 ) {
                        forgeMaterials[1][0] = materialGrid[forgeStep][1];
                        if ( gameState == 69 ) {
                            tutorialStep = 26;
                        } else {
                            changeState( nextState );
                            this.forgeStep = 0;
                        }
                    } else {
                        showMessage( new String[] { "不是宝石！" } );
                    }
                } else {
                    showMessage( new String[] { "没有可用宝石！" } );
                }
            } else {
                showMessage( new String[] { "没有宝石！" } );
            }
        }
        if ( forgeCol == 2 ) {
            if ( materialGrid != null ) {
                if ( materialGrid[forgeStep] != null ) {
                    if ( equipGrid[forgeEquip][3] == 0 ) {
                        if ( materialGrid[forgeStep][1] == GameEngine.equipments[equipGrid[forgeEquip][1]].iconId ) {
                            if ( materialGrid[forgeStep][0] >= 10 ) {
                                forgeMaterials[2][0] = materialGrid[forgeStep][1];
                                if ( gameState == 69 ) {
                                    tutorialStep = 18;
                                } else {
                                    changeState( nextState );
                                    this.forgeStep = 0;
                                }
                            } else {
                                showMessage( new String[] { "矿石数量不够！" } );
                            }
                        } else {
                            showMessage( new String[] { "不是所需矿石！" } );
                        }
                    } else {
                        if ( materialGrid[forgeStep][1] == GameEngine.makeEquipments[( equipGrid[forgeEquip][1] << 1 ) + equipGrid[forgeEquip][4]].iconId ) {
                            if ( materialGrid[forgeStep][0] >= 10 ) {
                                forgeMaterials[2][0] = materialGrid[forgeStep][1];
                                changeState( nextState );
                                this.forgeStep = 0;
                            } else {
                                showMessage( new String[] { "矿石数量不够！" } );
                            }
                        } else {
                            showMessage( new String[] { "不是所需矿石！" } );
                        }
                    }
                } else {
                    showMessage( new String[] { "没有可用矿石！" } );
                }
            } else {
                showMessage( new String[] { "没有矿石！" } );
            }
        }
    }
    private static void drawItemInfo(
            final int x, 
            final int y, 
            final int id, 
            final byte plus, 
            final byte variant, 
            final byte bonus, 
            final int layer, 
            final int lineWidth,
            final int color ) {
        if ( plus == 0 ) {
            final String[] lines = splitText( 
                    "【" + GameEngine.equipments[id].name + "】" + GameEngine.equipDescription( id ), 
                    12 );
            for( int i = 0; i < lines.length; i++ ) {
                SpriteManager.addTextItem( (byte)4, lines[i], x, y + i * 20, 20, color, layer );
            }
        } else {
            final String[] lines = splitText( 
                    "【" + GameEngine.makeEquipments[( id << 1 ) + variant].name + ( plus > 1 ? "+" + ( plus - 1 ) : "" ) + "】" + 
                    GameEngine.madeEquipDescription( id, plus, variant, bonus ), 12 );
            for( int i = 0; i < lines.length; i++ ) {
                SpriteManager.addTextItem( (byte)4, lines[i], x, y + i * 20, 20, color, layer );
            }
        }
    }
    private static void drawCostInfo(final int x, final int y, final int materialId, final int layer) {
        final String[] lines = splitText(
                "【" + GameEngine.materials[materialId].name + "】" + 
                ( materialId == 5 ? "提升装备所需矿石，价格" + ( gameState == 67 || gameState == 68 ? GameEngine.materials[materialId].price : GameEngine.materials[materialId].price / 2 ) :
                        "锻造装备所需矿石，价格" + ( gameState == 67 || gameState == 68 ? GameEngine.materials[materialId].price : GameEngine.materials[materialId].price / 2 ) ) + "。", 12 );
        for( int i = 0; i < lines.length; i++ ) {
            SpriteManager.addTextItem( (byte)4, lines[i], x, y + i * 20, 20, 16777158, layer );
        }
    }
    private void loadCandidates()
    {
        GameEngine.heroes[GameEngine.partySlot].candidateList = new Vector();
        byte job = GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].job;
        byte[] categories = GameData.wearableEquipment[job][equipSlot];
        for ( int i = 0; i < GameEngine.equipBag.size(); i++ ) {
            for ( int j = 0; j < categories.length; j++ ) {
                if ( equipGrid[i][1] == categories[j] ) {
                    GameEngine.heroes[GameEngine.partySlot].candidateList.addElement( equipGrid[i] );
                }
            }
        }
        // entry 0 stays empty; matches start at index 1
        equipChoices = new byte[GameEngine.heroes[GameEngine.partySlot].candidateList.size() + 1][];
        for ( int i = 0; i < GameEngine.heroes[GameEngine.partySlot].candidateList.size(); i++ ) {
            equipChoices[i + 1] = (byte[])GameEngine.heroes[GameEngine.partySlot].candidateList.elementAt( i );
        }
    }

   // 页面按键处理函数
   public final void keyPressed(int key) {
      // 提示消息或过渡效果进行中时不响应按键
      if (keyLockFrames <= 0 && subState <= 0 && !boxShown) {
         if (key == -5 || key == 53 || key == -6) {
            stateLocked = true;
         }
         // 第一次按键只用于唤醒输入
         if (!boxMoving) {
            boxMoving = true;
            boxFrame = 14;
            return;
         }
         keyHeld = true;
         dispatch: switch (gameState) {
         case -52:
            switch (key) {
            case -7:
               changeState((byte) 2);
               break;
            case -6:
            case -5:
            case 53:
               GameMIDlet.instance.exitApp();
               break dispatch;
            default:
               break;
            }
            return;
         case -51:
            switch (key) {
            case -6:
            case -5:
            case 53:
               GameMIDlet.instance.exitApp();
               break;
            case -7:
               GameMIDlet.exitApp();
               break;
            default:
               break;
            }
            return;
         case -50:
            switch (key) {
            case -7:
               changeState((byte) -51);
               break;
            case -6:
            case -5:
            case 53:
               changeState(nextState);
               break dispatch;
            default:
               break;
            }
            return;
         case -5:
            Splash.handleKey(key);
            return;
         case -4:
            changeState((byte) -3);
            Events.fire(228);
            return;
         case -3:
            changeState((byte) -2);
            return;
         case -2:
            switch (key) {
            case -7:
               MusicPlayer.setVolume(0);
               MusicPlayer.volume = 0;
               MusicPlayer.playTrack(0, -1);
               changeState((byte) -1);
               break;
            case -6:
            case -5:
            case 53:
               MusicPlayer.playTrack(0, -1);
               changeState((byte) -1);
               break dispatch;
            default:
               break;
            }
            return;
         case 0:
            switch (key) {
            case -6:
               changeState((byte) 2);
               break;
            default:
               break;
            }
            return;
         case 2:
            switch (key) {
            case -6:
            case -5:
            case 53:
               switch (this.startSelection) {
               case 0:
                  loadRecords();
                  break;
               case 1:
                  gameEngine.resetGameState();
                  changeState((byte) 1);
                  GameEngine.sceneRequested = true;
                  break;
               case 2:
                  changeState((byte) 66);
                  break;
               case 3:
                  changeState((byte) 5);
                  break;
               case 4:
                  changeState((byte) 6);
                  break;
               case 5:
                  GameMIDlet.instance.exitApp();
                  break;
               case 6:
                  changeState((byte) -50);
                  return;
               default:
                  return;
               }
               break dispatch;
            case -4:
            case 54:
               this.startSelection = this.startSelection == 6 ? 0 : this.startSelection + 1;
               break dispatch;
            case -3:
            case 52:
               this.startSelection = this.startSelection == 0 ? 6 : this.startSelection - 1;
               break dispatch;
            default:
               break;
            }
            return;
         case 3:
            switch (key) {
            case -7:
               this.systemRow = 4;
               changeState((byte) 29);
               break dispatch;
            case -6:
            case -5:
            case 53:
               switch (this.systemRow) {
               case 0:
                  changeState((byte) 12);
                  this.skillMode = true;
                  break;
               case 1:
                  loadRecords();
                  this.cursor = 0;
                  this.systemRow = 4;
                  break;
               case 2:
                  changeState((byte) 4);
                  break;
               case 3:
                  changeState((byte) 70);
                  return;
               default:
                  return;
               }
               break dispatch;
            case -2:
            case 56:
               this.systemRow = (byte) (this.systemRow == 3 ? 0 : this.systemRow + 1);
               break dispatch;
            case -1:
            case 50:
               this.systemRow = (byte) (this.systemRow == 0 ? 3 : this.systemRow - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 4:
            switch (key) {
            case -11:
            case -7:
               changeState(nextState);
               break;
            case -4:
            case 54:
               MusicPlayer.setVolume(
                     MusicPlayer.volume = (byte) ((MusicPlayer.volume == 100) ? 100 : (MusicPlayer.volume + 20)));
               skillConfirm = true;
               break dispatch;
            case -3:
            case 52:
               MusicPlayer.setVolume(
                     MusicPlayer.volume = (byte) ((MusicPlayer.volume == 0) ? 0 : (MusicPlayer.volume - 20)));
               skillLearned = true;
               break dispatch;
            default:
               break;
            }
            return;
         case 5:
         case 6:
            switch (key) {
            case -7:
               changeState(nextState);
               break;
            case -4:
            case 54:
               if (stateFrame < pageCount - 1) {
                  stateFrame++;
                  break dispatch;
               }
               break;
            case -3:
            case 52:
               if (stateFrame > 0) {
                  stateFrame--;
                  break dispatch;
               }
               break;
            default:
               break;
            }
            return;
         case 7:
            GameEngine.npcKey(key);
            if (SceneLoader.controlsEnabled && GameEngine.npcs[GameEngine.currentPlayerIndex].atHome) {
               switch (key) {
               case -6:
                  changeState((byte) 28);
                  targetState = 29;
                  GameEngine.syncBagLists();
                  break;
               case 48:
                  if (SceneLoader.eventValues[15] == 1) {
                     System.out.println("engine.map.mapID = " + GameEngine.tileMap.type);
                     System.out.println("GameEngine.isFirst = " + GameEngine.mountainVisits);
                     if (Menu.hasFlag(3) && (GameEngine.tileMap.type != 11 || GameEngine.mountainVisits != 1)) {
                        break;
                     }
                     if (GameEngine.tileMap.type != 43 && GameEngine.tileMap.type != 44
                           && GameEngine.tileMap.type != 45 && GameEngine.tileMap.type != 46) {
                        if (GameEngine.npcs[0].action == -1) {
                           if (GameEngine.inDemonForm) {
                              GameEngine.npcs[0].setType(0);
                              GameEngine.resetLeaderAnim();
                              GameEngine.inDemonForm = false;
                              break dispatch;
                           }
                           GameEngine.npcs[0].setType(3);
                           GameEngine.forceLeaderAnim();
                           GameEngine.inDemonForm = true;
                           break dispatch;
                        }
                        break;
                     }
                     showMessage(new String[]{"此处无法使用魔之根源"});
                     break dispatch;
                  }
                  break;
               case 42:
                  changeState((byte) 28);
                  targetState = 30;
                  this.cursor = 4;
                  GameEngine.syncBagLists();
                  break;
               case 57:
                  break dispatch;
               default:
                  break;
               }
               return;
            }
            break;
         case 8:
            changeState((byte) 18);
            return;
         case 9:
            switch (key) {
            case -7:
               gameState = pausedState;
               MusicPlayer.resume();
               break;
            default:
               break;
            }
            break;
         case 10:
         case 21:
            switch (key) {
            case -5:
            case 53:
               if (!battleDialog) {
                  advancePage = true;
                  break dispatch;
               }
               if (pageFinished) {
                  advancePage = true;
               }
               break;
            default:
               break;
            }
            return;
         case 11:
            switch (key) {
            case -7:
               if (choiceCancelable) {
                  changeState((byte) 7);
                  selectedValue = -1;
               }
               break;
            case -6:
            case -5:
            case 53:
               changeState((byte) 7);
               break dispatch;
            case -2:
            case 56:
               selectedValue = Math.min(selectedValue + 1, choiceOptions.length - 1);
               break dispatch;
            case -1:
            case 50:
               selectedValue = Math.max(selectedValue - 1, 0);
               break dispatch;
            default:
               break;
            }
            return;
         case 17:
            switch (key) {
            case -7:
               changeState((byte) 2);
               stateFrame = 5;
               break;
            case -6:
               moreGameOpen = true;
               break dispatch;
            default:
               break;
            }
            return;
         case 19:
            gameEngine.battleScreen.handleInput(key);
            return;
         case 24:
            switch (key) {
            case -7:
               changeState((byte) 14);
               break;
            case -6:
               if (GameEngine.gold >= 12000) {
                  showMessage(new String[]{"消耗12000金复活", "请尽快保存游戏！"});
                  GameEngine.gold -= 12000;
                  for (int i = 0; i < gameEngine.battleScreen.members.length; i++) {
                     gameEngine.battleScreen.members[i].hp = gameEngine.battleScreen.members[i].maxHp;
                     gameEngine.battleScreen.members[i].setStatus((byte) 0);
                  }
                  changeState((byte) 19);
                  break dispatch;
               }
               showMessage(new String[]{"钱不够了"});
               break dispatch;
            default:
               break;
            }
            return;
         case 25:
            switch (key) {
            case -6:
               changeState((byte) 7);
               break;
            case -2:
            case 56:
               stateFrame--;
               break dispatch;
            case -1:
            case 50:
               stateFrame++;
               break dispatch;
            default:
               break;
            }
            return;
         case 26:
            if (showTitleText) {
               if (textShown >= boxLines.length && boxFrame < 10 && boxFrame >= 6) {
                  boxFrame = 10;
                  return;
               }
               break;
            }
            if (boxFrame == 4) {
               boxFrame = 10;
               return;
            }
            break;
         case 29:
            switch (key) {
            case -7:
               changeState((byte) 61);
               targetState = 7;
               this.cursor = 0;
               break;
            case -6:
            case -5:
            case -2:
            case 53:
               switch (this.cursor) {
               case 0:
                  break;
               case 1:
                  changeState((byte) 32);
                  this.slideTimer = 0;
                  this.pageIndex = 0;
                  volume = 100;
                  newAchievement = 0;
                  break;
               case 2:
                  changeState((byte) 36);
                  break;
               case 3:
                  changeState((byte) 51);
                  break;
               case 4:
                  changeState((byte) 30);
                  this.slideTimer = 0;
                  break;
               case 5:
                  changeState((byte) 62);
                  break;
               case 6:
                  changeState((byte) 3);
                  this.systemRow = 0;
                  break dispatch;
               default:
                  break dispatch;
               }
               break;
            case -4:
            case 54:
               this.cursor = (byte) (this.cursor == 6 ? 0 : this.cursor + 1);
               break dispatch;
            case -3:
            case 52:
               this.cursor = (byte) (this.cursor == 0 ? 6 : this.cursor - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 30:
            switch (key) {
            case -7:
               changeState((byte) 29);
               this.sideTaskTop = 0;
               this.sideListFocused = false;
               break;
            case -2:
            case 56:
               if (this.sideListFocused) {
                  if (this.sideTaskCursor >= 2) {
                     this.sideTaskTop = (byte) (this.sideTaskTop == GameCanvas.sideTasks[0].length - 3 ? GameCanvas.sideTasks[0].length - 3
                           : this.sideTaskTop + this.sideTaskCursor < sideTaskCount - 1 ? this.sideTaskTop + 1 : this.sideTaskTop);
                  }
                  this.sideTaskCursor = (byte) (this.sideTaskCursor < 2 && this.sideTaskCursor < sideTaskCount - 1 ? this.sideTaskCursor + 1 : this.sideTaskCursor);
               }
               if (sideTaskCount != 0) {
                  this.sideListFocused = true;
                  break dispatch;
               }
               break;
            case -1:
            case 50:
               if (this.sideTaskCursor == 0 && this.sideTaskTop == 0) {
                  this.sideListFocused = false;
               }
               if (this.sideTaskCursor == 0) {
                  this.sideTaskTop = (byte) (this.sideTaskTop == 0 ? 0 : this.sideTaskTop - 1);
               }
               this.sideTaskCursor = (byte) (this.sideTaskCursor > 0 ? this.sideTaskCursor - 1 : this.sideTaskCursor);
               break dispatch;
            default:
               break;
            }
            return;
         case 31:
            switch (key) {
            case -7:
               changeState((byte) 29);
               break;
            case -4:
            case 54:
               GameEngine.partySlot = (byte) (GameEngine.partySlot == GameEngine.partyOrder.length - 1 ? 0 : GameEngine.partySlot + 1);
               break dispatch;
            case -3:
            case 52:
               GameEngine.partySlot = (byte) (GameEngine.partySlot == 0 ? GameEngine.partyOrder.length - 1 : GameEngine.partySlot - 1);
               break dispatch;
            case -2:
            case 56:
               {
                  byte limit;
                  if ((limit = getSlotRank(GameEngine.partySlot)) != 0) {
                     stateFrame = (byte) Math.min(stateFrame + 1, limit);
                     break dispatch;
                  }
                  break;
               }
            case -1:
            case 50:
               stateFrame = (byte) Math.max(stateFrame - 1, 0);
               break dispatch;
            default:
               break;
            }
            return;
         case 32:
            switch (key) {
            case -11:
            case -7:
               newAchievement = -1;
               changeState((byte) 29);
               break dispatch;
            case -6:
            case -5:
            case -2:
            case 53:
               this.bagCursor = 0;
               changeState((byte) 60);
               break;
            case -4:
            case 54:
               newAchievement = (byte) (newAchievement == 2 ? 0 : newAchievement + 1);
               break dispatch;
            case -3:
            case 52:
               newAchievement = (byte) (newAchievement == 0 ? 2 : newAchievement - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 33:
            switch (key) {
            case -7:
               bagOption = 0;
               changeState(nextState);
               break dispatch;
            case -6:
            case -5:
            case 53:
               switch (bagOption) {
               case 0:
                  switch (newAchievement) {
                  case 0:
                     if (GameEngine.consumeBag != null && this.bagCursor < GameEngine.consumeBag.size()) {
                        useItem();
                        break;
                     }
                     showMessage(new String[]{"背包为空！"});
                     break;
                  case 1:
                     if (GameEngine.equipBag != null && this.bagCursor < GameEngine.equipBag.size()) {
                        showMessage(new String[]{"装备界面中才可装备！"});
                        break;
                     }
                     showMessage(new String[]{"背包为空！"});
                     break;
                  case 2:
                     if (GameEngine.materialBag != null && this.bagCursor < GameEngine.materialBag.size()) {
                        showMessage(new String[]{"锻造材料，不可使用！"});
                        break;
                     }
                     showMessage(new String[]{"背包为空！"});
                     break;
                  default:
                     break;
                  }
                  break;
               case 1:
                  switch (newAchievement) {
                  case 0:
                     if (itemGrid[this.bagCursor][1] == 17) {
                        showMessage(new String[]{"任务物品，不可卖出！"});
                        break;
                     }
                     GameEngine.gold += itemGrid[this.bagCursor][0] * GameEngine.items[itemGrid[this.bagCursor][1]].price / 2;
                     GameEngine.removeItem(itemGrid[this.bagCursor][0], itemGrid[this.bagCursor][1], (byte) 1);
                     GameEngine.syncBagLists();
                     changeState((byte) 60);
                     break;
                  case 1:
                     if (equipGrid[this.bagCursor][3] == 0) {
                        GameEngine.gold += GameEngine.equipments[equipGrid[this.bagCursor][1]].price / 2;
                     } else {
                        GameEngine.gold += GameEngine.makeEquipments[(equipGrid[this.bagCursor][1] << 1)
                              + equipGrid[this.bagCursor][4]].price / 2;
                     }
                     GameEngine.removeEquip(equipGrid[this.bagCursor][1], equipGrid[this.bagCursor][3], equipGrid[this.bagCursor][4]);
                     GameEngine.syncBagLists();
                     changeState((byte) 60);
                     break;
                  case 2:
                     GameEngine.gold += materialGrid[this.bagCursor][0] * GameEngine.materials[materialGrid[this.bagCursor][1]].price / 2;
                     GameEngine.removeItem(materialGrid[this.bagCursor][0], materialGrid[this.bagCursor][1], (byte) 2);
                     GameEngine.syncBagLists();
                     changeState((byte) 60);
                     break;
                  default:
                     break;
                  }
                  break;
               case 2:
                  bagOption = 0;
                  changeState(nextState);
                  break;
               default:
                  break;
               }
               bagOption = 0;
               break;
            case -2:
            case 56:
               bagOption = (byte) (bagOption == 2 ? 2 : bagOption + 1);
               break dispatch;
            case -1:
            case 50:
               bagOption = (byte) (bagOption == 0 ? 0 : bagOption - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 34:
            switch (key) {
            case -7:
               changeState((byte) 60);
               break dispatch;
            case -6:
            case -5:
            case 53:
               changeState((byte) 60);
               applyEffect(GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]],
                     GameEngine.items[itemGrid[this.bagCursor][1]]);
               GameEngine.syncBagLists();
               break;
            case -4:
            case 54:
               GameEngine.partySlot = (byte) (GameEngine.partySlot == GameEngine.partyOrder.length - 1 ? 0 : GameEngine.partySlot + 1);
               break dispatch;
            case -3:
            case 52:
               GameEngine.partySlot = (byte) (GameEngine.partySlot == 0 ? GameEngine.partyOrder.length - 1 : GameEngine.partySlot - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 35:
         case 53:
         case 55:
         case 67:
            switch (key) {
            case -11:
            case -7:
               shopCursor = 0;
               changeState((byte) 7);
               break dispatch;
            case -6:
            case -5:
            case 53:
               if (gameState == 53) {
                  if (shopCursor < shopItems.length) {
                     changeState((byte) 54);
                     break dispatch;
                  }
                  showMessage(new String[]{"物品为空！"});
                  break dispatch;
               }
               if (gameState == 67) {
                  if (shopCursor < shopMaterials.length) {
                     changeState((byte) 68);
                     break dispatch;
                  }
                  showMessage(new String[]{"材料为空！"});
                  break dispatch;
               }
               if (gameState == 55) {
                  if (shopCursor < shopEquipment.length) {
                     changeState((byte) 56);
                     forgeSuccess = true;
                     break dispatch;
                  }
                  showMessage(new String[]{"装备为空！"});
               }
               if (gameState == 35) {
                  if (GameEngine.consumeBag.size() > 0) {
                     changeState((byte) 58);
                     break dispatch;
                  }
                  showMessage(new String[]{"物品为空！"});
               }
               break;
            case -4:
            case 54:
               shopCursor = (byte) (shopCursor % 9 == 8 && shopCursor / 9 == 4 ? 0 : shopCursor + 1);
               break dispatch;
            case -3:
            case 52:
               shopCursor = (byte) (shopCursor % 9 == 0 && shopCursor / 9 == 0 ? 44 : shopCursor - 1);
               break dispatch;
            case -2:
            case 56:
               shopCursor = (byte) (shopCursor / 9 == 4 ? shopCursor % 9 : shopCursor + 9);
               break dispatch;
            case -1:
            case 50:
               shopCursor = (byte) (shopCursor / 9 == 0 ? 36 + shopCursor % 9 : shopCursor - 9);
               break dispatch;
            default:
               break;
            }
            return;
         case 36:
            switch (key) {
            case -7:
               changeState((byte) 29);
               break dispatch;
            case -6:
            case -5:
            case 53:
               changeState((byte) 38);
               equipSlot = 0;
               break;
            case -4:
            case 54:
               GameEngine.partySlot = (byte) (GameEngine.partySlot == GameEngine.partyOrder.length - 1 ? 0 : GameEngine.partySlot + 1);
               break dispatch;
            case -3:
            case 52:
               GameEngine.partySlot = (byte) (GameEngine.partySlot == 0 ? GameEngine.partyOrder.length - 1 : GameEngine.partySlot - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 38:
            switch (key) {
            case -7:
               changeState((byte) 36);
               equipSlot = 0;
               break;
            case -6:
            case -5:
            case 53:
               loadCandidates();
               changeState((byte) 39);
               break dispatch;
            case -2:
            case 56:
               equipSlot = (byte) (equipSlot < 3 ? equipSlot + 1 : 3);
               break dispatch;
            case -1:
            case 50:
               equipSlot = (byte) (equipSlot > 0 ? equipSlot - 1 : 0);
               break dispatch;
            default:
               break;
            }
            return;
         case 39:
            // 装备状态 确认键
            switch (key) {
            case -7:
               break;
            case -6:
            case -5:
            case 53:
               if (equipChoiceTop == 0 && equipChoiceCursor == 0) {
                  // 首格表示卸下当前装备
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][0] != -1) {
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][1] > 0) {
                        GameEngine.addToBag(new byte[]{1, GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][0], 0,
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][1],
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][2],
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][3]}, (byte) 0);
                     } else {
                        GameEngine.addItem(-1, GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][0], (byte) 0);
                     }
                     clearSlot();
                     GameEngine.updateHeroes();
                     break;
                  }
                  showMessage(new String[]{"装备已经为空！"});
                  break dispatch;
               }
               if (equipChoiceTop + equipChoiceCursor < equipChoices.length) {
                  if (GameEngine.equipments[equipChoices[equipChoiceTop + equipChoiceCursor][1]].level
                        <= GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].level) {
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][0] != -1) {
                        GameEngine.addToBag(new byte[]{1, GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][0], 0,
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][1],
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][2],
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][3]}, (byte) 0);
                     }
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][0] = equipChoices[equipChoiceTop + equipChoiceCursor][1];
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][1] = equipChoices[equipChoiceTop + equipChoiceCursor][3];
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][2] = equipChoices[equipChoiceTop + equipChoiceCursor][4];
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[equipSlot][3] = equipChoices[equipChoiceTop + equipChoiceCursor][5];
                     GameEngine.removeEquip(equipChoices[equipChoiceTop + equipChoiceCursor][1], equipChoices[equipChoiceTop + equipChoiceCursor][3],
                           equipChoices[equipChoiceTop + equipChoiceCursor][4]);
                     GameEngine.syncBagLists();
                     GameEngine.updateHeroes();
                     break;
                  }
                  showMessage(new String[]{"等级不够！"});
                  break dispatch;
               }
               showMessage(new String[]{"装备不能为空！"});
               break dispatch;
            case -4:
            case 54:
               equipChoiceCursor = (byte) (equipChoiceCursor % 4 == 3 ? equipChoiceCursor - 3 : equipChoiceCursor + 1);
               break dispatch;
            case -3:
            case 52:
               equipChoiceCursor = (byte) (equipChoiceCursor % 4 == 0 ? equipChoiceCursor + 3 : equipChoiceCursor - 1);
               break dispatch;
            case -2:
            case 56:
               if (equipChoiceCursor / 4 >= 4) {
                  equipChoiceTop = (byte) ((equipChoiceTop + 4) / 4 < equipChoiceCells / 4 - 4 ? equipChoiceTop + 4 : equipChoiceTop);
               }
               equipChoiceCursor = (byte) (equipChoiceCursor / 4 < 4 ? equipChoiceCursor + 4 : equipChoiceCursor);
               break dispatch;
            case -1:
            case 50:
               if (equipChoiceCursor / 4 == 0) {
                  equipChoiceTop = (byte) (equipChoiceTop - 4 >= 0 ? equipChoiceTop - 4 : equipChoiceTop);
               }
               equipChoiceCursor = (byte) (equipChoiceCursor / 4 == 0 ? equipChoiceCursor : equipChoiceCursor - 4);
               break dispatch;
            default:
               return;
            }
            changeState(nextState);
            return;
         case 50:
            switch (key) {
            case -7:
               if (ScriptRunner.forcedQuit) {
                  if (GameEngine.heroes[0].skillPoints == 0) {
                     changeState((byte) 51);
                     skillRow = 0;
                     skillTop = 0;
                     skillTab = 1;
                     ScriptRunner.forcedQuit = false;
                     break dispatch;
                  }
                  showMenu(new String[]{"技能点还未用完"});
                  break dispatch;
               }
               changeState((byte) 51);
               skillRow = 0;
               skillTop = 0;
               skillTab = 1;
               break dispatch;
            case -6:
            case -5:
            case 53:
               switch (skillTab) {
               case 1:
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].skillPoints > 0) {
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].activeLevel < 33) {
                        GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].activeLevel++;
                        GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].skillPoints--;
                        confirmBuy = true;
                        for (int i = 0; i < GameEngine.activeSkillNums.length; i++) {
                           if (GameEngine.activeSkillNums[i].heroIndex == GameEngine.partyOrder[GameEngine.partySlot]
                                 && GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].activeLevel == GameEngine.activeSkillNums[i].level) {
                              showMessage(new String[]{"学会" + GameEngine.skills[GameEngine.activeSkillNums[i].skillId].name});
                           }
                        }
                        break;
                     }
                     showMessage(new String[]{"主动技能已学全！"});
                     break;
                  }
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].activeLevel == 33) {
                     showMessage(new String[]{"主动技能已学全！"});
                     break;
                  }
                  if (SceneLoader.eventValues[222] == 2) {
                     showMessage(new String[]{"技能点不足"});
                     break;
                  }
                  showMessage(new String[]{"技能点不足"});
                  break;
               case 2:
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].skillPoints > 0) {
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel + 1 == 100) {
                        showMessage(new String[]{"被动技能已点满"});
                        return;
                     }
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel++;
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].skillPoints--;
                     confirmSell = true;
                     // 33 级以后每 3 级加一次属性
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel > 33) {
                        if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel % 3 == 0) {
                           GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveBonus += 2;
                        }
                        break;
                     }
                     for (int i = 0; i < GameEngine.passiveSkills.length; i++) {
                        if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel == GameEngine.passiveSkills[i].requiredLevel
                              && GameEngine.passiveSkills[i].target == GameEngine.partyOrder[GameEngine.partySlot]) {
                           showMessage(new String[]{"学会" + GameEngine.passiveSkills[i].name});
                        }
                     }
                     break;
                  }
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].passiveLevel == 99) {
                     showMessage(new String[]{"被动技能已点满"});
                     break;
                  }
                  if (SceneLoader.eventValues[222] == 2) {
                     showMessage(new String[]{"技能点不足"});
                     break;
                  }
                  showMessage(new String[]{"技能点不足"});
                  break;
               case 3:
                  changeState((byte) 52);
                  skillRow = 0;
                  skillTop = 0;
                  break;
               default:
                  break;
               }
               GameEngine.updateHeroes();
               break;
            case -4:
            case 54:
               skillTab = (byte) (skillTab < 2 ? skillTab + 1 : skillTab);
               descScroll = 0;
               break dispatch;
            case -3:
            case 52:
               skillTab = (byte) (skillTab > 0 && skillTab != 3 ? skillTab - 1 : skillTab);
               descScroll = 0;
               break dispatch;
            case -2:
            case 56:
               if (skillTab == 0) {
                  if (skillCount == 0) {
                     return;
                  }
                  if (skillRow >= 2) {
                     skillTop = (byte) (skillTop == skillCount - 3 ? skillTop : skillTop + 1);
                  }
                  skillRow = (byte) (skillRow == Math.min(2, skillCount - 1) ? skillRow : skillRow + 1);
                  break dispatch;
               }
               skillTab = 3;
               break dispatch;
            case -1:
            case 50:
               if (skillTab == 0) {
                  if (skillRow == 0) {
                     skillTop = (byte) (skillTop == 0 ? 0 : skillTop - 1);
                  }
                  skillRow = (byte) (skillRow > 0 ? skillRow - 1 : skillRow);
                  break dispatch;
               }
               descScroll = 0;
               skillTab = 1;
               break dispatch;
            default:
               break;
            }
            return;
         case 51:
            switch (key) {
            case -7:
               changeState((byte) 29);
               break dispatch;
            case -6:
            case -5:
            case 53:
               changeState((byte) 50);
               skillRow = 0;
               break;
            case -4:
            case 54:
               GameEngine.partySlot = (byte) (GameEngine.partySlot == GameEngine.partyOrder.length - 1 ? 0 : GameEngine.partySlot + 1);
               break dispatch;
            case -3:
            case 52:
               GameEngine.partySlot = (byte) (GameEngine.partySlot == 0 ? GameEngine.partyOrder.length - 1 : GameEngine.partySlot - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 52:
            switch (key) {
            case -7:
               this.activeCursor = 0;
               this.activeTop = 0;
               this.passiveCursor = 0;
               this.passiveTop = 0;
               changeState(nextState);
               break;
            case -4:
            case 54:
               if (!confirmUse) {
                  this.passiveCursor = this.activeCursor;
                  this.activeTop = 0;
                  this.activeCursor = 0;
               }
               confirmUse = true;
               break dispatch;
            case -3:
            case 52:
               if (confirmUse) {
                  this.activeCursor = this.passiveCursor;
                  this.activeTop = 0;
                  this.passiveTop = 0;
                  this.passiveCursor = 0;
               }
               confirmUse = false;
               break dispatch;
            case -2:
            case 56:
               if (!confirmUse) {
                  if (this.activeCursor >= 2) {
                     this.activeTop = (byte) (this.activeTop == this.skillGrid[GameEngine.partySlot].length - 3
                           ? this.skillGrid[GameEngine.partySlot].length - 3 : this.activeTop + 1);
                  }
                  this.activeCursor = (byte) (this.activeCursor < 2 ? this.activeCursor + 1 : this.activeCursor);
                  break dispatch;
               }
               if (this.passiveCursor >= 2) {
                  this.passiveTop = (byte) (this.passiveTop == this.skillGrid[GameEngine.partySlot].length - 3
                        ? this.skillGrid[GameEngine.partySlot].length - 3 : this.passiveTop + 1);
               }
               this.passiveCursor = (byte) (this.passiveCursor < 2 ? this.passiveCursor + 1 : this.passiveCursor);
               break dispatch;
            case -1:
            case 50:
               if (!confirmUse) {
                  if (this.activeCursor == 0) {
                     this.activeTop = (byte) (this.activeTop == 0 ? 0 : this.activeTop - 1);
                  }
                  this.activeCursor = (byte) (this.activeCursor > 0 ? this.activeCursor - 1 : this.activeCursor);
                  break dispatch;
               }
               if (this.passiveCursor == 0) {
                  this.passiveTop = (byte) (this.passiveTop == 0 ? 0 : this.passiveTop - 1);
               }
               this.passiveCursor = (byte) (this.passiveCursor > 0 ? this.passiveCursor - 1 : this.passiveCursor);
               break dispatch;
            default:
               break;
            }
            return;
         case 54:
         case 56:
         case 58:
         case 68:
            switch (key) {
            case -7:
               if (forgeSuccess) {
                  forgeSuccess = false;
                  if (gameState == 56) {
                     changeState((byte) 55);
                     forging = false;
                     break dispatch;
                  }
                  break;
               }
               changeState(nextState);
               tradeCount = 1;
               break;
            case -6:
            case -5:
            case 53:
               if (forgeSuccess) {
                  forging = true;
                  forgeSuccess = false;
                  break dispatch;
               }
               forgeSuccess = true;
               break dispatch;
            case -4:
            case 54:
               if (forgeSuccess) {
                  return;
               }
               if (gameState == 58) {
                  tradeCount = (byte) (tradeCount == getEntryType(0) ? 1 : tradeCount + 1);
                  break dispatch;
               }
               if (gameState == 56) {
                  showMessage(new String[]{"武器每次只能买一把"});
                  break dispatch;
               }
               tradeCount = (byte) (tradeCount == 99 ? 1 : tradeCount + 1);
               forgeDone = true;
               break dispatch;
            case -3:
            case 52:
               if (forgeSuccess) {
                  return;
               }
               if (gameState == 58) {
                  tradeCount = (byte) (tradeCount == 1 ? getEntryType(0) : tradeCount - 1);
                  break dispatch;
               }
               if (gameState == 56) {
                  showMessage(new String[]{"武器每次只能买一把"});
                  break dispatch;
               }
               tradeCount = (byte) (tradeCount == 1 ? 99 : tradeCount - 1);
               forgeFailed = true;
               break dispatch;
            default:
               break;
            }
            return;
         case 59:
            switch (key) {
            case -7:
               if (GameEngine.battleRunning) {
                  changeState((byte) 19);
                  break dispatch;
               }
               changeState((byte) 7);
               break;
            case -6:
            case -5:
            case 53:
               switch (stateFrame) {
               case 0:
                  if (Menu.hasFlag(1)) {
                     menu.open(1);
                     return;
                  }
                  break;
               case 1:
                  menu.open(2);
                  return;
               case 2:
                  {
                     boolean canRaise = false;
                     for (int i = 0; i < GameEngine.partyOrder.length; i++) {
                        if (GameEngine.heroes[GameEngine.partyOrder[i]].activeLevel < 33
                              || GameEngine.heroes[GameEngine.partyOrder[i]].passiveLevel < 99) {
                           canRaise = true;
                        }
                     }
                     if (canRaise) {
                        menu.open(4);
                        return;
                     }
                     showMessage(new String[]{"技能点已满！"});
                     return;
                  }
               case 3:
                  if (Menu.hasFlag(3)) {
                     menu.open(3);
                  }
                  break;
               default:
                  break;
               }
               break dispatch;
            case -2:
            case 56:
               stateFrame = stateFrame == eventCount - 1 ? 0 : stateFrame + 1;
               break dispatch;
            case -1:
            case 50:
               stateFrame = stateFrame == 0 ? eventCount - 1 : stateFrame - 1;
               break dispatch;
            default:
               break;
            }
            return;
         case 60:
            switch (key) {
            case -7:
               this.bagCursor = -1;
               changeState((byte) 32);
               break;
            case -6:
            case -5:
            case 53:
               switch (newAchievement) {
               case 0:
                  if (GameEngine.consumeBag != null && this.bagCursor < GameEngine.consumeBag.size()) {
                     changeState((byte) 33);
                     break;
                  }
                  showMessage(new String[]{"背包为空！"});
                  break;
               case 1:
                  if (GameEngine.equipBag != null && this.bagCursor < GameEngine.equipBag.size()) {
                     changeState((byte) 33);
                     break;
                  }
                  showMessage(new String[]{"背包为空！"});
                  break;
               case 2:
                  if (GameEngine.materialBag != null && this.bagCursor < GameEngine.materialBag.size()) {
                     changeState((byte) 33);
                     break;
                  }
                  showMessage(new String[]{"背包为空！"});
                  break dispatch;
               default:
                  break dispatch;
               }
               break;
            case -4:
            case 54:
               this.bagCursor = (byte) (this.bagCursor % 9 == 8 && this.bagCursor / 9 == 2 ? 0 : this.bagCursor + 1);
               break dispatch;
            case -3:
            case 52:
               this.bagCursor = (byte) (this.bagCursor % 9 == 0 && this.bagCursor / 9 == 0 ? 26 : this.bagCursor - 1);
               break dispatch;
            case -2:
            case 56:
               this.bagCursor = (byte) (this.bagCursor / 9 == 2 ? this.bagCursor % 9 : this.bagCursor + 9);
               break dispatch;
            case -1:
            case 50:
               this.bagCursor = (byte) (this.bagCursor / 9 == 0 ? 18 + this.bagCursor % 9 : this.bagCursor - 9);
               break dispatch;
            default:
               break;
            }
            return;
         case 62:
            switch (key) {
            case -7:
               this.achievementTop = 0;
               this.achievementIndex = 0;
               changeState(nextState);
               break;
            case -4:
            case 54:
               this.achievementIndex = (byte) (this.achievementIndex % 2 == 1 ? this.achievementIndex : this.achievementIndex + 1);
               break dispatch;
            case -3:
            case 52:
               this.achievementIndex = (byte) (this.achievementIndex % 2 == 0 ? this.achievementIndex : this.achievementIndex - 1);
               break dispatch;
            case -2:
            case 56:
               if (this.achievementIndex / 2 >= 3) {
                  this.achievementTop = 2;
               }
               this.achievementIndex = (byte) (this.achievementIndex / 2 == 3 ? this.achievementIndex : this.achievementIndex + 2);
               break dispatch;
            case -1:
            case 50:
               if (this.achievementIndex / 2 == 0) {
                  this.achievementTop = 0;
               }
               this.achievementIndex = (byte) (this.achievementIndex / 2 == 0 ? this.achievementIndex : this.achievementIndex - 2);
               break dispatch;
            default:
               break;
            }
            return;
         case 63:
            switch (key) {
            case -7:
               this.forgeCol = 0;
               resetState();
               newAchievement = -1;
               changeState((byte) 7);
               return;
            case -6:
            case -5:
            case 53:
               switch (this.forgeCol) {
               case 0:
                  changeState((byte) 64);
                  break;
               case 1:
                  changeState((byte) 64);
                  break;
               case 2:
                  if (this.forgeMaterials[0][0] != -1) {
                     changeState((byte) 64);
                     break;
                  }
                  showMessage(new String[]{"要先选择锻造武器！"});
                  break;
               case 3:
                  if (this.forgeMaterials[0][0] != -1 && this.forgeMaterials[2][0] != -1) {
                     if (equipGrid[this.forgeEquip][4] == -1) {
                        equipGrid[this.forgeEquip][4] = (byte) GameEngine.randomUpTo(1);
                     }
                     if (this.forgeMaterials[1][0] != -1) {
                        equipGrid[this.forgeEquip][5] = (byte) GameEngine.randomBetween(1,
                              GameEngine.makeEquipments[(equipGrid[this.forgeEquip][1] << 1) + equipGrid[this.forgeEquip][4]].quality);
                        GameEngine.removeItem(1, this.forgeMaterials[1][0], (byte) 2);
                     }
                     equipGrid[this.forgeEquip][3]++;
                     GameEngine.equipBag.setElementAt(equipGrid[this.forgeEquip], this.forgeEquip);
                     GameEngine.removeItem(10, this.forgeMaterials[2][0], (byte) 2);
                     showMessage(new String[]{"获得【"
                           + GameEngine.makeEquipments[(equipGrid[this.forgeEquip][1] << 1) + equipGrid[this.forgeEquip][4]].name
                           + (equipGrid[this.forgeEquip][3] > 1 ? "+" + (equipGrid[this.forgeEquip][3] - 1) : "")
                           + "】"});
                     resetState();
                     GameEngine.syncBagLists();
                     break;
                  }
                  showMessage(new String[]{"锻造条件不足！"});
                  break;
               case 4:
                  if (this.forgeMaterials[0][0] != -1 && this.forgeMaterials[2][0] != -1) {
                     if (GameEngine.gold >= 100) {
                        GameEngine.gold -= 100;
                        this.forgeLevel = (byte) (equipGrid[this.forgeEquip][3] + 1);
                        if (equipGrid[this.forgeEquip][4] == -1) {
                           this.forgeChance = (byte) GameEngine.randomUpTo(1);
                        } else {
                           this.forgeChance = equipGrid[this.forgeEquip][4];
                        }
                        if (this.forgeMaterials[1][0] != -1) {
                           this.forgeStone = (byte) GameEngine.randomBetween(1,
                                 GameEngine.makeEquipments[(equipGrid[this.forgeEquip][1] << 1) + this.forgeChance].quality);
                        } else {
                           this.forgeStone = 0;
                        }
                        changeState((byte) 65);
                        break;
                     }
                     showMessage(new String[]{"金钱不够！"});
                     break;
                  }
                  showMessage(new String[]{"锻造条件不足！"});
                  break;
               default:
                  break;
               }
               break;
            case -4:
            case 54:
               this.forgeCol = (byte) (this.forgeCol < 4 ? this.forgeCol + 1 : this.forgeCol);
               break;
            case -3:
            case 52:
               this.forgeCol = (byte) (this.forgeCol > 0 ? this.forgeCol - 1 : this.forgeCol);
               break;
            case -2:
            case 56:
               this.forgeCol = (this.forgeCol == 0 || this.forgeCol == 1) ? 3
                     : ((this.forgeCol == 2) ? 4 : this.forgeCol);
               break;
            case -1:
            case 50:
               this.forgeCol = (this.forgeCol == 3) ? 0 : ((this.forgeCol == 4) ? 2 : this.forgeCol);
               break;
            default:
               break;
            }
            // 按当前选项切换背包页签
            switch (this.forgeCol) {
            case 0:
               newAchievement = 1;
               break dispatch;
            case 1:
            case 2:
               newAchievement = 2;
               break;
            default:
               break;
            }
            return;
         case 64:
            switch (key) {
            case -7:
               this.forgeStep = 0;
               changeState(nextState);
               break;
            case -6:
            case -5:
            case 53:
               applyCraftStep();
               break dispatch;
            case -4:
            case 54:
               this.forgeStep = (byte) (this.forgeStep % 9 == 8 && this.forgeStep / 9 == 2 ? 0 : this.forgeStep + 1);
               break dispatch;
            case -3:
            case 52:
               this.forgeStep = (byte) (this.forgeStep % 9 == 0 && this.forgeStep / 9 == 0 ? 26 : this.forgeStep - 1);
               break dispatch;
            case -2:
            case 56:
               this.forgeStep = (byte) (this.forgeStep / 9 == 2 ? this.forgeStep % 9 : this.forgeStep + 9);
               break dispatch;
            case -1:
            case 50:
               this.forgeStep = (byte) (this.forgeStep / 9 == 0 ? 18 + this.forgeStep % 9 : this.forgeStep - 9);
               break dispatch;
            default:
               break;
            }
            return;
         case 65:
            switch (key) {
            case -6:
            case -5:
            case 53:
               switch (this.forgeCol) {
               case 3:
                  equipGrid[this.forgeEquip][4] = this.forgeChance;
                  equipGrid[this.forgeEquip][5] = this.forgeStone;
                  equipGrid[this.forgeEquip][3]++;
                  GameEngine.equipBag.setElementAt(equipGrid[this.forgeEquip], this.forgeEquip);
                  if (this.forgeStone > 0) {
                     GameEngine.removeItem(1, this.forgeMaterials[1][0], (byte) 2);
                  }
                  GameEngine.removeItem(10, this.forgeMaterials[2][0], (byte) 2);
                  resetState();
                  GameEngine.syncBagLists();
                  changeState((byte) 63);
                  showMessage(new String[]{"锻造成功！"});
                  break dispatch;
               case 4:
                  changeState((byte) 63);
                  return;
               default:
                  return;
               }
            case -4:
            case 54:
               this.forgeCol = 4;
               break dispatch;
            case -3:
            case 52:
               this.forgeCol = 3;
               break dispatch;
            default:
               break;
            }
            return;
         case 66:
            switch (key) {
            case -11:
            case -7:
               changeState(nextState);
               break;
            case -4:
            case 54:
               MusicPlayer.setVolume(
                     MusicPlayer.volume = (byte) ((MusicPlayer.volume == 100) ? 100 : (MusicPlayer.volume + 20)));
               skillConfirm = true;
               break dispatch;
            case -3:
            case 52:
               MusicPlayer.setVolume(
                     MusicPlayer.volume = (byte) ((MusicPlayer.volume == 0) ? 0 : (MusicPlayer.volume - 20)));
               skillLearned = true;
               break dispatch;
            default:
               break;
            }
            return;
         case 69:
            switch (key) {
            case -6:
            case -5:
            case 53:
               if (tutorialStep == 41) {
                  if (this.forgeMaterials[0][0] != -1 && this.forgeMaterials[2][0] != -1) {
                     if (equipGrid[this.forgeEquip][4] == -1) {
                        equipGrid[this.forgeEquip][4] = (byte) GameEngine.randomUpTo(1);
                     }
                     if (this.forgeMaterials[1][0] != -1) {
                        equipGrid[this.forgeEquip][5] = (byte) GameEngine.randomBetween(1,
                              GameEngine.makeEquipments[(equipGrid[this.forgeEquip][1] << 1) + equipGrid[this.forgeEquip][4]].quality);
                        GameEngine.removeItem(1, this.forgeMaterials[1][0], (byte) 2);
                     }
                     equipGrid[this.forgeEquip][3]++;
                     GameEngine.equipBag.setElementAt(equipGrid[this.forgeEquip], this.forgeEquip);
                     GameEngine.removeItem(10, this.forgeMaterials[2][0], (byte) 2);
                     showMenu(new String[]{"获得【"
                           + GameEngine.makeEquipments[(equipGrid[this.forgeEquip][1] << 1) + equipGrid[this.forgeEquip][4]].name
                           + (equipGrid[this.forgeEquip][3] > 1 ? "+" + (equipGrid[this.forgeEquip][3] - 1) : "")
                           + "】"});
                     advanceAfterNotice = true;
                     resetState();
                     GameEngine.syncBagLists();
                     break dispatch;
                  }
                  showMessage(new String[]{"锻造条件不足！"});
                  break dispatch;
               }
               applyCraftStep();
               break;
            case -4:
            case 54:
               this.forgeStep = (byte) (this.forgeStep % 9 == 8 && this.forgeStep / 9 == 2 ? 0 : this.forgeStep + 1);
               break dispatch;
            case -3:
            case 52:
               this.forgeStep = (byte) (this.forgeStep % 9 == 0 && this.forgeStep / 9 == 0 ? 26 : this.forgeStep - 1);
               break dispatch;
            case -2:
            case 56:
               this.forgeStep = (byte) (this.forgeStep / 9 == 2 ? this.forgeStep % 9 : this.forgeStep + 9);
               break dispatch;
            case -1:
            case 50:
               this.forgeStep = (byte) (this.forgeStep / 9 == 0 ? 18 + this.forgeStep % 9 : this.forgeStep - 9);
               break dispatch;
            default:
               break;
            }
            return;
         case 70:
            switch (key) {
            case -7:
               changeState(nextState);
               break;
            case -6:
               this.cursor = 0;
               this.systemRow = 4;
               changeState((byte) 2);
               break dispatch;
            default:
               break;
            }
            return;
         case 99:
            menu.handleKey(key);
            return;
         case 115:
            switch (key) {
            case -7:
               loadIcons();
               changeState((byte) 2);
               break;
            case -6:
               GameMIDlet.instance.openLinkByIndex(stateFrame);
               break dispatch;
            case -4:
            case 54:
               if (stateFrame < moreGameNames.length - 1) {
                  stateFrame++;
               }
               loadIcons();
               break dispatch;
            case -3:
            case 52:
               if (stateFrame > 0) {
                  stateFrame--;
               }
               loadIcons();
               break dispatch;
            default:
               break;
            }
            return;
         default:
            break;
         }
         return;
      }
   }

  private void clearSlot()
  {
    GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[this.equipSlot][0] = -1;
    GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[this.equipSlot][1] = 0;
    GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[this.equipSlot][2] = -1;
    GameEngine.heroes[GameEngine.partyOrder[GameEngine.partySlot]].equipped[this.equipSlot][3] = 0;
    GameEngine.updateHeroes();
  }

  private void resetState()
  {
    for (int i = 0; i < this.forgeMaterials.length; i++)
      this.forgeMaterials[i][0] = -1;
    this.forgeCol = 0;
    newAchievement = 1;
    this.forgeStep = 0;
    this.forgeEquip = -1;
  }

  public final void keyReleased(int keyCode)
  {
    keyHeld = false;
    stateLocked = false;
    this.skillLearned = false;
    this.skillConfirm = false;
    this.forgeFailed = false;
    this.forgeDone = false;
    this.confirmBuy = false;
    this.confirmSell = false;
    switch (gameState)
    {
    case 7:
      GameEngine.npcInteract();
    }
  }

  public final void showNotify()
  {
    if ((gameState > 0) && (gameState != 9) && (gameState != 99))
    {
      this.pausedState = gameState;
      gameState = 9;
    }
    if (gameState == 99)
      MusicPlayer.resume();
    repaint();
  }

  public final void hideNotify()
  {
    MusicPlayer.pause();
    repaint();
  }

  private void drawBonusMenu(int x, int y)
  {
    drawScreen(x, y);
    String[] bonusNames = { "两倍经验", "购买金钱", "技能点", "魔之根源" };
    for (int i = 0; i < eventCount; i++)
    {
      SpriteManager.addClippedImageItem(271, x + 36, y + 88 + i * 40, 0, 0, 84, 20, 36, (byte)0, 4);
      SpriteManager.addClippedImageItem(271, x + 36 + 84, y + 88 + i * 40, 0, 0, 84, 20, 36, (byte)1, 4);
      if (stateFrame == i)
      {
        SpriteManager.addImageItem(253, x + 36 - 20 + (tick % 6 / 3 == 0 ? -1 : 1), y + 88 + i * 40 - 5, 36, (byte)0, 4);
        SpriteManager.addImageItem(253, x + 36 + 175 + (tick % 6 / 3 == 0 ? 1 : -1), y + 88 + i * 40 - 5, 36, (byte)1, 4);
      }
      if (i == 0)
      {
        if (!Menu.isUnlocked(1))
        {
          SpriteManager.addClippedImageItem(265, x + 67, y + 87 + i * 40, stateFrame == i ? 0 : 64, 0, 64, 16, 36, (byte)0, 4);
          SpriteManager.addClippedImageItem(265, x + 67 + 64, y + 87 + i * 40, stateFrame == i ? 0 : 45, 64, 45, 16, 36, (byte)0, 4);
        }
        else
        {
          SpriteManager.addClippedImageItem(265, x + 90, y + 87 + i * 40, stateFrame == i ? 0 : 64, 0, 64, 16, 36, (byte)0, 4);
        }
      }
      else if (i == 1)
      {
        SpriteManager.addClippedImageItem(265, x + 90, y + 87 + i * 40, stateFrame == i ? 0 : 64, 16, 64, 16, 36, (byte)0, 4);
      }
      else if (i == 3)
      {
        if (!Menu.isUnlocked(3))
        {
          SpriteManager.addClippedImageItem(265, x + 67, y + 87 + i * 40, stateFrame == i ? 0 : 64, 32, 64, 16, 36, (byte)0, 4);
          SpriteManager.addClippedImageItem(265, x + 67 + 64, y + 87 + i * 40, stateFrame == i ? 0 : 45, 64, 45, 16, 36, (byte)0, 4);
        }
        else
        {
          SpriteManager.addClippedImageItem(265, x + 90, y + 87 + i * 40, stateFrame == i ? 0 : 64, 32, 64, 16, 36, (byte)0, 4);
        }
      } else if (i == 2) {
    	  SpriteManager.addClippedImageItem(265,x+ 90, y + 87 + i * 40, stateFrame == i ? 0 : 64, 48, 64, 16, 36, (byte)0, 4);
      }
    }
  }

  public static void showMenu(String[] items)
  {
    boxFrame = 0;
    boxLines = items;
    menuBoxShown = true;
  }

  private void animateMenu()
  {
    if ((boxLines == null) || (!menuBoxShown))
      return;
    int rows = boxLines.length;
    int height = 6 + rows * 20;
    // horizontal slide offsets per animation frame: slide in, hold, slide out
    int[] offsets = { 120, 60, 30, 0, 0, 0, 0, 0, 
      0, 0, 0, 0, 0, 0, 0, 0, 
      -30, -60, -120, -240 };
    SpriteManager.addClippedImageItem(0, TileMap.cameraX + offsets[Math.min(boxFrame, 19)] + 21, TileMap.cameraY + 160 - height / 2 - 14, 0, 0, 192, 6, 20, (byte)0, 9998);
    SpriteManager.addClippedImageItem(0, TileMap.cameraX + offsets[Math.min(boxFrame, 19)] + 21, TileMap.cameraY + 7 + rows * 22 + 160 - height / 2 - 15, 0, 30, 192, 10, 20, (byte)0, 9998);
    for (int row = 0; row < rows; row++)
    {
      SpriteManager.addClippedImageItem(0, TileMap.cameraX + offsets[Math.min(boxFrame, 19)] + 21, TileMap.cameraY + 7 + row * 22 + 160 - height / 2 + 7, 0, 7, 192, 22, 36, (byte)0, 9998);
      SpriteManager.addTextItem((byte)4, boxLines[row], TileMap.cameraX + 120 + offsets[Math.min(boxFrame, 19)], TileMap.cameraY + 160 - height / 2 + 14 + row * 23 - 13, 33, 16776126, 9999);
    }

    if (this.boxMoving)
      boxFrame = (byte)(boxFrame + 1);
    if (boxFrame == 5)
      this.boxMoving = false;
    if (boxFrame >= 19)
    {
      boxFrame = 0;
      menuBoxShown = false;
      boxLines = null;
      this.boxMoving = true;
      if ((gameState == 69) && (this.advanceAfterNotice))
      {
        this.tutorialStep += 1;
        this.advanceAfterNotice = false;
      }
    }
  }

  public final void drawScreen(int x, int y)
  {
    GameEngine.drawPanel(0, 0);
    drawTopBar(x, y, 1);
    SpriteManager.addClippedImageItem(265, x + 100, y + 15, 0, 80, 36, 16, 20, (byte)0, 3);
    drawWindowFrame(x, y, 2);
    drawBackdrop(x + 6, y + 39, 228, 250, 2);
    drawButtons(true, true, 0);
  }

  private static void drawLabels(String left, String right)
  {
    if (left != null)
      SpriteManager.addTextItem((byte)4, left, TileMap.cameraX + 2, TileMap.cameraY + 320 - 2, 36, 16775337, 500);
    if (right != null)
      SpriteManager.addTextItem((byte)4, right, TileMap.cameraX + 240 - 2, TileMap.cameraY + 320 - 2, 40, 16775337, 500);
  }

  public final void pointerPressed(int x, int y)
  {
    for (int i = 0; i < this.touchAreas.length; i++)
      if ((x >= this.touchAreas[i][0]) && (x <= this.touchAreas[i][0] + this.touchAreas[i][2]) && (y >= this.touchAreas[i][1]) && (y <= this.touchAreas[i][1] + this.touchAreas[i][3]))
      {
        switch (i)
        {
        case 0:
          keyPressed(KEY_NUM3);
          break;
        case 1:
          keyPressed(KEY_NUM0);
          break;
        case 2:
          keyPressed(-6);
          break;
        case 3:
          keyPressed(-7);
          break;
        case 4:
          keyPressed(35);
        }
      }
  }

}
