import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {

    public static int charWidth2;
    static byte currentState;
    static byte pendingState;
    static GameEngine gameState;
    static GameCanvas instance;
    Menu menu;
    static MusicPlayer dialog;
    static boolean active;
    private static byte lineLength;
    private static int pageStart;
    private String[] menuTitles = {
            "篮球高手-大灌篮", "台球高手-花式竞标赛", "拳王2009-南拳北腿"
    };
    static byte gemTypeMark;
    static int listIndex;
    static String message;
    static boolean active2;
    byte[][] buttonRects = {
        {0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16},
        {48, 0, 16, 16}, {64, 0, 16, 16}, {80, 0, 16, 16},
        {96, 0, 16, 16}
    };
    static short lastKey;
    static byte bonusCount;
    static byte[][] entryIndexes;
    byte cursor2;
    static byte[][] iconTable;
    static byte[] flags;
    boolean autoBattle;
    boolean confirmBuy;
    byte[][] shopItems;
    static int frameDelay;
    byte pageIndex = 1;
    public static String[] lines;

    public static void setMessage(String text) {
        focusIndex = 0;
        lastMessage = text;
        inputLocked = true;
    }

    public static boolean paused;
    static boolean gameOver;
    private static boolean inputLocked;
    private static byte focusIndex;
    private byte fadeAlpha = 50;
    private static String lastMessage;

    static boolean inBattle;

    private int[] colorSet = {0xFFFFC6, 0xFFFFC6, 0xFFFFC6, 0xFFFFC6}; //滚动文字每行颜色
    private String[] hintLines; //滚动文字行
    private short scrollOffset2; //滚动像素偏移
    private byte scrollSpeed = 20; //滚动停顿计时
    private boolean scrolling = false; //已滚到底、正在停顿

    // 在固定区域内循环滚动绘制文字，绘制后清空
    private void drawHintLines(final int x, final int y, Graphics g) {
        if (hintLines != null && !paused) {
            if (confirmHeld) {
                scrollOffset2 = 0;
                scrollSpeed = 20;
            }
            g.setClip(126, 128, 103, 76);
            g.setColor(0xC9FFFF);
            if (scrollSpeed > 0) {
                scrollSpeed--;
            }
            if (hintLines.length > 3) {
                if (scrollSpeed == 0 && scrollOffset2 == hintLines.length * 20 - 75 - 1) {
                    scrollSpeed = 30;
                    scrollOffset2 = (short) (hintLines.length * 20 - 75);
                    scrolling = true;
                }
                if (scrolling && scrollSpeed == 1) {
                    scrollOffset2 = (short) (hintLines.length * 20 - 1);
                    scrolling = false;
                }
                if (scrollSpeed == 0 && ++scrollOffset2 == hintLines.length * 20) {
                    scrollOffset2 = (short) (hintLines.length * -1 * 20 + 15);
                    scrollSpeed = 0;
                }
            }
            for (int i = 0; i < hintLines.length; i++) {
                g.setColor(colorSet[i]);
                g.drawString(hintLines[i], 129, 140 - charWidth2 / 2 + i * 20 - scrollOffset2, 0x14);
            }
            hintLines = null;
        } else {
            hintLines = null;
        }
    }

    private String[] descLines;
    private int[] colorSetAlt = {0xFFFFC6, 0xFFFFC6, 0xFFFFC6, 0xFFFFC6};
    private short selectedOffset = 0;
    private boolean selectionMade = false;
    private byte selectionSpeed = 20;

    private void drawDescLines(final int x, final int y, Graphics g) {
        if (descLines != null && !paused) {
            if (confirmHeld) {
                selectedOffset = 0;
                selectionSpeed = 20;
            }
            g.setClip(126, 211, 103, 76);
            g.setColor(0xC9FFFF);
            if (selectionSpeed > 0) selectionSpeed--;
            if (descLines.length > 3) {
                if (selectionSpeed == 0 && selectedOffset == descLines.length * 20 - 75 - 1) {
                    selectionSpeed = 30;
                    selectedOffset = (short) (descLines.length * 20 - 75);
                    selectionMade = true;
                }
                if (selectionMade && selectionSpeed == 1) {
                    selectedOffset = (short) (descLines.length * 20 - 1);
                    selectionMade = false;
                }
                if (selectionSpeed == 0 && ++selectedOffset == descLines.length * 20) {
                    selectedOffset = (short) (descLines.length * -1 * 20 + 15);
                    selectionSpeed = 0;
                }
            }
            for (int i = 0; i < descLines.length; i++) {
                g.setColor(colorSetAlt[i]);
                g.drawString(descLines[i], 129, 223 - charWidth2 / 2 + i * 20 - selectedOffset, 0x14);
            }
            descLines = null;
        } else {
            descLines = null;
        }
    }

    String[] menuLabels;
    private short statusOffset;
    private boolean statusShown = false;
    private byte statusTimer = 20;

    private void drawMenuLabels(final int x, final int y, Graphics g) {
        if (menuLabels != null && !paused && !cheatActive) {
            if (confirmHeld) {
                statusOffset = 0;
                statusTimer = 20;
                statusShown = false;
            }
            int textX = x + 1 + (BattleScreen.screenId == 11 ? -9 : 0);
            int textY = y + 1 + (BattleScreen.screenId == 9 ? 20 : 0);
            g.setClip(x + (BattleScreen.screenId == 11 ? -9 : 0), y + (BattleScreen.screenId == 9 ? 20 : 0), BattleScreen.screenId == 11 ? 129 : 111, 45);
            g.setColor(0xC9FFFF);
            if (statusTimer > 0) {
                statusTimer--;
            }
            if (menuLabels.length > 2) {
                if (statusTimer == 0 && statusOffset == menuLabels.length * 20 - 44 - 1) {
                    statusTimer = 30;
                    statusOffset = (short) (menuLabels.length * 20 - 44);
                    statusShown = true;
                }
                if (statusShown && statusTimer == 1) {
                    statusOffset = (short) (menuLabels.length * 20 - 1);
                    statusShown = false;
                }
                if (statusTimer == 0 && ++statusOffset == menuLabels.length * 20) {
                    statusOffset = -30;
                    statusTimer = 0;
                }
            }
            for (int i = 0; i < menuLabels.length; i++) {
                g.setColor(0xFFFFC6);
                g.drawString(menuLabels[i], textX, textY + 10 - charWidth2 / 2 + i * 20 - statusOffset, 20);
            }
            menuLabels = null;
        } else {
            menuLabels = null;
        }
    }

    // 按深度插入排序后依次绘制
    private void drawSprites(Graphics g) {
        int idx;
        for (int i = 1; i < SpriteManager.count; ++i) {
            if (SpriteManager.depths[SpriteManager.order[i]] < SpriteManager.depths[SpriteManager.order[i - 1]]) {
                idx = SpriteManager.order[i];
                int j = i - 1;
                do {
                    SpriteManager.order[j + 1] = SpriteManager.order[j];
                } while (--j >= 0 && SpriteManager.depths[idx] < SpriteManager.depths[SpriteManager.order[j]]);
                SpriteManager.order[j + 1] = idx;
            }
        }
        for (idx = 0; idx < SpriteManager.count; ++idx) {
            SpriteManager.draw(g, SpriteManager.order[idx]);
        }
        SpriteManager.count = 0;
    }

    private byte getEntryType(int index) {
        int i2 = 0;
        byte b1;
        return b1 = ((byte[]) GameEngine.consumeBag.elementAt(index))[0];
    }

    private static RecordStore recordStore;
    private static byte[][] recordBuffers;
    private static byte[][] recordData;
    private static byte[][] recordIndex;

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

    public static void writeSmsRecord() {
        openRecords();
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(ostream);
        try {
            out.write(Menu.data);
            byte[] data = ostream.toByteArray();
            recordStore.setRecord(2 + 1, data, 0, data.length);
            ostream.close();
            out.close();
        } catch (InvalidRecordIDException ex) {
            try {
                recordStore.addRecord(Menu.data, 0, Menu.data.length);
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
        clock = Calendar.getInstance();

        switch (dayOfWeek) {
            case 2:
                GameEngine.setSpawnPoint(GameEngine.npcs[GameEngine.currentPlayerIndex].getHomeX(), GameEngine.npcs[GameEngine.currentPlayerIndex].getHomeY(), GameEngine.npcs[GameEngine.currentPlayerIndex].startDirection, GameEngine.npcs[GameEngine.currentPlayerIndex].visible);
                {
                    slot = 0;
                    GameCanvas canvas = this;
                    recordBuffers[slot][0] = (byte) (canvas.clock.get(2) + 1);
                    recordBuffers[slot][1] = (byte) canvas.clock.get(5);
                    recordBuffers[slot][2] = (byte) canvas.clock.get(11);
                    recordBuffers[slot][3] = (byte) canvas.clock.get(12);
                    recordData[slot] = GameEngine.partyOrder;
                    recordIndex[slot] = new byte[GameEngine.partyOrder.length];
                    for (int i = 0; i < GameEngine.partyOrder.length; i++) {
                        recordIndex[slot][i] = GameEngine.heroes[GameEngine.partyOrder[i]].job;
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
                    for (slot = 0; slot < recordBuffers[0].length; slot++) {
                        out.writeByte(recordBuffers[0][slot]);
                    }
                    out.writeByte(recordData[0].length);
                    for (slot = 0; slot < recordData[0].length; slot++) {
                        out.writeByte(recordData[0][slot]);
                    }
                    for (slot = 0; slot < recordIndex[0].length; slot++) {
                        out.writeByte(recordIndex[0][slot]);
                    }
                    for (slot = 0; slot < 300; slot++) out.writeByte(SceneLoader.buffer[slot]);
                    out.writeShort(GameEngine.spawnX);
                    out.writeShort(GameEngine.spawnY);
                    out.writeShort(GameEngine.spawnDir);
                    out.writeBoolean(GameEngine.spawnFlip);
                    out.writeByte(GameEngine.currentPlayerIndex);
                    out.writeByte(spawnedFlagA);
                    out.writeByte(spawnedFlagB);
                    out.writeByte(GameEngine.gameState);
                    out.writeShort(lastKey);
                    out.writeByte(TileMap.level);
                    out.writeInt(TileMap.selectedIndex);
                    out.writeInt(TileMap.tick);
                    out.writeInt(TileMap.lastIndex);
                    out.writeInt(GameEngine.gold);
                    out.writeByte(GameEngine.viewport.scale);
                    for (slot = 0; slot < flags.length; slot++) out.writeByte(flags[slot]);
                    out.writeByte(bonusCount);
                    for (slot = 0; slot < entryIndexes.length; slot++)
                        for (int index = 0; index < entryIndexes[slot].length; index++)
                            out.writeByte(entryIndexes[slot][index]);
                    slot = GameEngine.equipBag.size();
                    out.writeInt(slot);
                    if (slot != 0) {
                        eventTable = new byte[GameEngine.equipBag.size()][6];
                        for (slot = 0; slot < GameEngine.equipBag.size(); slot++) {
                            byte[] record = (byte[]) GameEngine.equipBag.elementAt(slot);
                            for (int u = 0; u < record.length; u++) eventTable[slot][u] = record[u];
                        }
                        for (slot = 0; slot < eventTable.length; slot++)
                            for (int i = 0; i < eventTable[slot].length; i++) out.writeByte(eventTable[slot][i]);
                    }
                    slot = GameEngine.consumeBag.size();
                    out.writeInt(slot);
                    if (slot != 0) {
                        eventTable = new byte[GameEngine.consumeBag.size()][3];
                        for (slot = 0; slot < GameEngine.consumeBag.size(); slot++) {
                            byte[] record = (byte[]) GameEngine.consumeBag.elementAt(slot);
                            for (int u = 0; u < record.length; u++) eventTable[slot][u] = record[u];
                        }
                        for (slot = 0; slot < eventTable.length; slot++)
                            for (int i = 0; i < eventTable[slot].length; i++) out.writeByte(eventTable[slot][i]);
                    }
                    slot = GameEngine.materialBag.size();
                    out.writeInt(slot);
                    if (slot != 0) {
                        eventTable = new byte[GameEngine.materialBag.size()][3];
                        for (slot = 0; slot < GameEngine.materialBag.size(); slot++) {
                            byte[] record = (byte[]) GameEngine.materialBag.elementAt(slot);
                            for (int u = 0; u < record.length; u++) eventTable[slot][u] = record[u];
                        }
                        for (slot = 0; slot < eventTable.length; slot++)
                            for (int i = 0; i < eventTable[slot].length; i++) out.writeByte(eventTable[slot][i]);
                    }
                    eventTable = null;
                    for (slot = 0; slot < GameData.attributeTable.length; slot++)
                        for (int i = 0; i < GameData.attributeTable[slot].length; i++) out.writeShort(GameData.attributeTable[slot][i]);
                    out.writeByte(GameEngine.partyOrder.length);
                    for (slot = 0; slot < GameEngine.partyOrder.length; slot++)
                        out.writeByte(GameEngine.partyOrder[slot]);
                    for (slot = 0; slot < 3; slot++) {
                        out.writeByte(GameEngine.heroes[slot].job);
                        out.writeShort(GameEngine.heroes[slot].hp);
                        out.writeShort(GameEngine.heroes[slot].mp);
                        out.writeShort(Hero2.heroFlags);
                        out.writeShort(GameEngine.heroes[slot].exp);
                        for (int index = 0; index < GameEngine.heroes[slot].skillLevels.length; index++)
                            for (int u = 0; u < GameEngine.heroes[slot].skillLevels[index].length; u++) out.writeByte(GameEngine.heroes[slot].skillLevels[index][u]);
                        out.writeByte(GameEngine.heroes[slot].equipIds == null ? 0 : GameEngine.heroes[slot].equipIds.length);
                        if (GameEngine.heroes[slot].equipIds != null)
                            for (int index = 0; index < GameEngine.heroes[slot].equipIds.length; index++)
                                out.writeByte(GameEngine.heroes[slot].equipIds[index]);
                        out.writeByte(GameEngine.heroes[slot].weapon);
                        out.writeByte(GameEngine.heroes[slot].armor);
                        out.writeByte(GameEngine.heroes[slot].accessory);
                        out.writeByte(GameEngine.heroes[slot].charm);
                        if (GameEngine.heroes[slot].skillIds != null) {
                            out.writeByte(GameEngine.heroes[slot].skillIds.length);
                            for (int index = 0; index < GameEngine.heroes[slot].skillIds.length; index++)
                                out.writeByte(GameEngine.heroes[slot].skillIds[index]);
                        } else
                            out.writeByte(0);
                    }
                    out.writeBoolean(Hero.trackEnemy);
                    out.writeByte(BattleScreen.expBonusPercent);
                    out.writeByte(BattleScreen.goldBonusPercent);
                    for (slot = 0; slot < gameState.eventFlags.length; slot++)
                        out.writeByte(gameState.eventFlags[slot]);
                    for (slot = 0; slot < GameEngine.effectParams.length; slot++)
                        out.writeInt(GameEngine.effectParams[slot]);
                    out.writeInt(GameEngine.pendingCount);
                    for (slot = 0; slot < GameEngine.achievementFlags.length; slot++)
                        out.writeByte(GameEngine.achievementFlags[slot]);
                    out.writeBoolean(TileMap.animating);
                    out.writeBoolean(GameEngine.isInBattle);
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
                    dayOfWeek = 0;
                    autoBattle = false;
                    showMessage(new String[]{"保存出错！"});
                    return false;
                }


                break;
            case 8:
                return true;
        }
        dayOfWeek++;
        return false;
    }


    // 读取存档；fullLoad 为 false 时只读存档摘要
    private boolean loadSlot(int slot, boolean fullLoad) {
        openRecords();
        try {
            ByteArrayInputStream istream = new ByteArrayInputStream(recordStore.getRecord(slot + 1));
            DataInputStream in = new DataInputStream(istream);
            for (int i = 0; i < recordBuffers[slot].length; i++) recordBuffers[slot][i] = in.readByte();
            byte len = in.readByte();
            recordData[slot] = new byte[len];
            recordIndex[slot] = new byte[len];
            for (int i = 0; i < recordData[slot].length; i++) recordData[slot][i] = in.readByte();
            for (int i = 0; i < recordIndex[slot].length; i++) recordIndex[slot][i] = in.readByte();
            if (fullLoad) {
                if (recordBuffers[slot][1] == 0) {
                    gameState.resetGameState();
                    istream.close();
                    in.close();
                    recordStore.closeRecordStore();
                    return false;
                }
                SceneLoader.buffer = new byte[300];
                for (int i = 0; i < 300; i++) SceneLoader.buffer[i] = in.readByte();
                GameEngine.spawnX = in.readShort();
                GameEngine.spawnY = in.readShort();
                GameEngine.spawnDir = in.readShort();
                GameEngine.spawnFlip = in.readBoolean();
                GameEngine.currentPlayerIndex = in.readByte();
                spawnedFlagA = in.readByte();
                spawnedFlagB = in.readByte();
                GameEngine.gameState = in.readByte();
                lastKey = in.readShort();
                TileMap.level = in.readByte();
                TileMap.selectedIndex = in.readInt();
                TileMap.tick = in.readInt();
                TileMap.lastIndex = in.readInt();
                GameEngine.gold = in.readInt();
                GameEngine.viewport.scale = in.readByte();
                for (int i = 0; i < flags.length; i++) flags[i] = in.readByte();
                bonusCount = in.readByte();
                for (int i = 0; i < entryIndexes.length; i++)
                    for (int j = 0; j < entryIndexes[i].length; j++) entryIndexes[i][j] = in.readByte();
                GameEngine.equipBag = new Vector();
                int i;
                if ((i = in.readInt()) != 0) {
                    eventTable = new byte[i][6];
                    for (int j = 0; j < i; j++) {
                        for (int k = 0; k < 6; k++) eventTable[j][k] = in.readByte();
                        GameEngine.equipBag.addElement(new byte[]{eventTable[j][0], eventTable[j][1], eventTable[j][2], eventTable[j][3], eventTable[j][4], eventTable[j][5]});
                    }
                }
                GameEngine.consumeBag = new Vector();
                if ((i = in.readInt()) != 0) {
                    eventTable = new byte[i][3];
                    for (int j = 0; j < i; j++) {
                        for (int k = 0; k < 3; k++) eventTable[j][k] = in.readByte();
                        GameEngine.consumeBag.addElement(new byte[]{eventTable[j][0], eventTable[j][1], eventTable[j][2]});
                    }
                }
                GameEngine.materialBag = new Vector();
                if ((i = in.readInt()) != 0) {
                    eventTable = new byte[i][3];
                    for (int j = 0; j < i; j++) {
                        for (int k = 0; k < 3; k++) eventTable[j][k] = in.readByte();
                        GameEngine.materialBag.addElement(new byte[]{eventTable[j][0], eventTable[j][1], eventTable[j][2]});
                    }
                }
                eventTable = null;
                for (int j = 0; j < GameData.attributeTable.length; j++)
                    for (i = 0; i < GameData.attributeTable[j].length; i++)
                        GameData.attributeTable[j][i] = in.readShort();
                GameEngine.partyOrder = new byte[in.readByte()];
                for (i = 0; i < GameEngine.partyOrder.length; i++) GameEngine.partyOrder[i] = in.readByte();
                for (i = 0; i < 3; i++) {
                    GameEngine.heroes[i].job = in.readByte();
                    GameEngine.heroes[i].hp = in.readShort();
                    GameEngine.heroes[i].mp = in.readShort();
                    Hero2.heroFlags = in.readShort();
                    GameEngine.heroes[i].exp = in.readShort();
                    for (int j = 0; j < GameEngine.heroes[i].skillLevels.length; j++)
                        for (int k = 0; k < GameEngine.heroes[i].skillLevels[j].length; k++)
                            GameEngine.heroes[i].skillLevels[j][k] = in.readByte();
                    byte len1 = in.readByte();
                    if (len1 != 0) {
                        GameEngine.heroes[i].equipIds = new byte[len1];
                        for (int j = 0; j < GameEngine.heroes[i].equipIds.length; j++)
                            GameEngine.heroes[i].equipIds[j] = in.readByte();
                    }
                    GameEngine.heroes[i].weapon = in.readByte();
                    GameEngine.heroes[i].armor = in.readByte();
                    GameEngine.heroes[i].accessory = in.readByte();
                    GameEngine.heroes[i].charm = in.readByte();
                    byte b = in.readByte();
                    if (b != 0) {
                        GameEngine.heroes[i].skillIds = new byte[b];
                        for (int j = 0; j < GameEngine.heroes[i].skillIds.length; j++)
                            GameEngine.heroes[i].skillIds[j] = in.readByte();
                    }
                    GameEngine.heroes[i].refresh();
                }
                Hero.trackEnemy = in.readBoolean();
                BattleScreen.expBonusPercent = in.readByte();
                BattleScreen.goldBonusPercent = in.readByte();
                for (i = 0; i < gameState.eventFlags.length; i++) gameState.eventFlags[i] = in.readByte();
                for (i = 0; i < GameEngine.effectParams.length; i++) GameEngine.effectParams[i] = in.readInt();
                GameEngine.pendingCount = in.readInt();
                for (i = 0; i < GameEngine.achievementFlags.length; i++)
                    GameEngine.achievementFlags[i] = in.readByte();
                TileMap.animating = in.readBoolean();
                GameEngine.isInBattle = in.readBoolean();
            }
            istream.close();
            in.close();
            recordStore.closeRecordStore();
            GameEngine.clearSpriteSlots();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    private Calendar clock;
    private byte dayOfWeek; // 保存步骤计数
    private byte[][] eventTable;
    private static boolean confirmHeld;
    public static boolean optionEnabled;
    static byte[][] layoutTable;
    static byte[][] regionTable;
    static byte[][] indexTable;
    private static byte spawnedFlagA;
    private static byte spawnedFlagB;
    static boolean cheatActive;

}
