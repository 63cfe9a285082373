import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
    private static int charWidth;//每个字符宽度
    static byte currentState;//当前游戏阶段
    static byte pendingState;

    static GameCanvas instance;

    Menu menu;

    static boolean active;
    static byte gemTypeMark;
    static String description;
    byte cursor2;
    static byte[][] dataTable;
    private byte cursor = -2;
    private String[] lines2;
    static byte tab;



    private static String[] bookNames;
    private static String[] elixirNames;
    private byte rowIndex;
    private byte moveDirection;
    private byte moveSpeed;
    
    private String[] detailLines;
    private int animFrame;
    private byte playerLevel = 1;
    private boolean isBattle;
    private boolean cancelHeld;
    private boolean isMapOpen;
    private byte enemyCount;
    private byte enemyIndex;
    private byte rightRow;
    private byte rightScroll;


    
    private byte[][] partySkills = {{1, 2, 3, 4, 5, 6},
            {8, 9, 10, 11, 12, 13},
            {15, 16, 17, 18, 19, 20},
            {0, 1, 2, 3, 4, 5},
            {6, 7, 8, 9, 10, 11},
            {12, 13, 14, 15, 16, 17}};
    
    boolean confirmBuy;
    byte[][] shopItems;
    byte pageIndex = 1;
    static boolean gameOver;
    static boolean inBattle;

    String[] menuLabels;
    /**道具数据*/
    static byte[][] equipSlots;
    static byte[][] skillSlots;
    static byte[][] equipSlots2;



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
        SpriteManager.drawRegion(234, x + 8 + cursor % 9 * 25, y + 166 + cursor / 9 * 25, 0, 15, 22, 22, 36, (byte) 0, layer);

        // 3. 根据当前选中的标签页（tab）显示对应内容
         switch (tab) {
            case 0: // 道具详情
                if (equipSlots[this.cursor] != null) {
                    drawItemDetail(x + 12, y + 225, equipSlots[this.cursor][1], layer, 12);
                } else {
                    SpriteManager.drawString((byte) 4, "空", x + 12, y + 225, 20, 16777158, layer);
                }
                break;
            case 1:
                if (skillSlots[this.cursor] != null) {
                    drawSlotStats(x + 12, y + 225, skillSlots[this.cursor][1], skillSlots[this.cursor][3], skillSlots[this.cursor][4], skillSlots[this.cursor][5], layer, 12, 16777158);
                } else {
                    SpriteManager.drawString((byte) 4, "空", x + 12, y + 225, 20, 16777158, layer);
                }
                break;
            case 2:
                if (equipSlots2[this.cursor] != null) {
                    drawGemDetail(x + 12, y + 225, equipSlots2[this.cursor][1], layer);
                } else {
                    SpriteManager.drawString((byte) 4, "空", x + 12, y + 225, 20, 16777158, layer);
                }
                break;
            default:
                break;
         }
    }

    // 绘制道具描述面板
     private void drawItemDetail(int x, int y, int id, int layer, int lineWidth) {
         this.lines2 = new String[0]; // 初始化描述行数组
         this.lines2 = wrapText(GameEngine.getItemDescription(GameEngine.items[id]), 12); // 处理描述文本换行
            if (id == 17) { // 特殊道具描述
                this.lines2 = wrapText("\u3010\u871c\u6c41\u9e21\u817f\u3011\u5c0f\u5996\u7cbe\u6700\u7231\u7684\u98df\u7269\uff01\u636e\u8bf4\u662f\u7531\u5510\u4f2f\u864e\u7814\u5236,\u4ef7\u683c" + GameEngine.items[id].price + "\u3002", 12);
            }
            for (int i4 = 0; i4 < this.lines2.length; i4++) {
                SpriteManager.drawString((byte) 4, this.lines2[i4], x, y + i4 * 20, 20, 16777158, layer);
            }
            this.lines2 = null; // 释放资源
        }

    // 绘制技能详情面板
    private void drawSkillDetail(int x, int y, int id, int layer, int lineWidth) {
        this.lines2 = new String[0];
        this.lines2 = wrapText(GameEngine.getSkillDescription(GameEngine.skills[id]), lineWidth); // 处理技能描述
            for (int i4 = 0; i4 < this.lines2.length; i4++) {
                SpriteManager.drawString((byte) 4, this.lines2[i4], x, y + i4 * 20, 20, 16777158, layer);
            }
            this.lines2 = null; // 释放资源
        }

    private void drawStatsFrame(int x, int y, int arg3, int arg4, int arg5) {
        fillBox(1, x, y, 234, 143, 0, 16774566, 1);
        SpriteManager.drawBar((byte) 1, x + 17, y + 1, 200, 2, true, 20, 14133097, 1);
    }

    // 绘制角色属性面板
    private void drawHeroProperty(int x, int y) {
        GameEngine.resetView(0, 0);
        drawHeroFrame(x, y, 1);
        int pointCount = 0;
        int layer = 1;
        int tabsY = y + 47;
        int tabsX = x + 44;
        SpriteManager.drawNumber(pointCount, 258, 0, tabsX + 7 + (3 - SpriteManager.digitCount(pointCount) << 3), tabsY + 9 + 4, 8, 7, 0, 3, layer);
        if (currentState == 30) {
            SpriteManager.drawRegion(258, tabsX + 7 + 24, tabsY + 9 + 4, 80, 0, 8, 7, 36, (byte) 0, layer);
        }
        int selectedTabFrame = 0;
        int attackX = x + 135;
        int attackY = y + 44;
        fillBox(1, attackX, attackY, 84, 22, 0, 16774566, 1);
        fillBox(1, attackX + 2, attackY + 2, 80, 20, 0, 16759416, 1);
        String title;
        if (selectedTabFrame == 0) {
            title = GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].message;
        } else if (selectedTabFrame == 1) {
            title = elixirNames[GameEngine.emptySlotsA[0]];
        } else {
            title = bookNames[GameEngine.emptySlotsB[0]];
        }
        SpriteManager.drawString((byte) 4, title, attackX + 42, attackY + 12, 33, 0, 1);
        drawStatsFrame(x + 3, y + 66, 234, 143, 1);
        for (int i4 = 0; i4 < 4; i4++) {
            if (i4 == 0) {
                int accentColor = 1;
                int w = 85;
                int h = 22;
                int x2 = x + 22;
                int y2 = y + 80;
                fillBox(1, x2, y2, w, h, 0, 16777215, accentColor);
                fillBox(1, x2 + 1, y2 + 1, w - 2, h - 2, 0, 6011604, accentColor);
                fillBox(1, x2 + 1, y2 + 1, w - 2, 6, 0, 40118, accentColor);
                SpriteManager.drawBar((byte) 1, x2 + 1, y2 + 4, w - 2, 3, true, 20, 502748, accentColor);
            } else {
                int accentColor = 1;
                int w = 85;
                int h = 22;
                int x3 = x + 22;
                int y3 = y + 80 + i4 * 30;
                fillBox(1, x3, y3, w, h, 0, 9784111, accentColor);
                fillBox(1, x3 + 1, y3 + 1, w - 1, h - 1, 0, 11692607, accentColor);
                fillBox(1, x3 + 2, y3 + 2, w - 2, h - 2, 0, 16762219, accentColor);
            }
            int n16 = 1;
            int accentColor = 1;
            int w = 99;
            int h = 24;
            int x4 = x + 121;
            int y4 = y + 79 + i4 * 30;
            int[][] array = {new int[]{6890006, 10896135, 14858624}, new int[]{9784111, 11692607, 8335140}};
            fillBox(1, x4, y4, w, h, 0, array[n16][0], accentColor);
            fillBox(1, x4 + 1, y4 + 1, w - 2, h - 2, 0, array[n16][1], accentColor);
            fillBox(1, x4 + 2, y4 + 2, w - 4, h - 4, 0, array[n16][2], accentColor);
        }
        drawButtons(true, false, 0);
    }

    private void drawSkillPanel(int x, int y, Hero2 hero, int layer) {
        if (hero.skillIds != null) {
            this.moveSpeed = (byte) hero.skillIds.length;
        } else {
            this.moveSpeed = 0;
        }
        if (currentState != 51 && currentState != 50 && currentState != 29) {
            drawSkillOverview(x, y, layer);
            return;
        }
        if (currentState == 51 || currentState == 50) {
            SpriteManager.drawRegion(246, x + 4 + GameEngine.stageIndex * 77, y + 66, 0, 43, 48, 43, 20, (byte) 0, layer + 1);
        }
        drawFrame(x + 6, y + 126, 106, 90, layer);
        drawFrame(x + 6, y + 221, 228, 68, layer);
        SpriteManager.drawImage(262, x + 116, y + 126, 20, (byte) 0, layer);
        SpriteManager.drawRegion(239, x + 134, y + 196, 0, 89, 100, 21, 20, (byte) 0, layer);
        if (this.moveSpeed != 0) {
            for (int i4 = this.moveDirection; i4 < Math.min(this.moveDirection + 3, GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillIds.length); ++i4) {
                SpriteManager.drawRegion(263, x + 9, y + 130 + 28 * (i4 - this.moveDirection), 0, 126, 90, 26, 20, (byte) 0, layer + 1);
                SpriteManager.drawString((byte) 4, GameEngine.skills[GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillIds[i4]].name, x + 50, y + 135 + 28 * (i4 - this.moveDirection), 17, 16777158, layer + 2);
                if (this.moveSpeed > 3) {
                    SpriteManager.drawRegion(263, x + 103, Math.min(y + 138 + this.moveDirection * (56 / (this.moveSpeed - 3)) + (this.moveDirection == this.moveSpeed - 3 ? 3 : 0), y + 138 + 57), 119, 78, 6, 9, 20, (byte) 0, layer + 2);
                }
            }
        }
        SpriteManager.drawRegion(263, x + 102, y + 130, 118, 0, 9, 41, 20, (byte) 0, layer);
        SpriteManager.drawRegion(263, x + 102, y + 171, 118, 0, 9, 41, 20, (byte) 2, layer);
        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].iconA, 251, 0, x + 190, y + 140, 8, 7, 0, 36, layer + 5);
        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].iconB, 251, 0, x + 124, y + 184, 8, 7, 0, 36, layer + 5);
        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].iconC, 251, 0, x + 186, y + 184, 8, 7, 0, 36, layer + 5);
        if (currentState == 50) {
            switch (this.playerLevel) {
                case 0: {
                    SpriteManager.drawRegion(263, x + 9, y + 130 + this.rowIndex * 28, 0, 100, 45, 26, 20, (byte) 0, layer + 2);
                    SpriteManager.drawRegion(263, x + 54, y + 130 + this.rowIndex * 28, 0, 100, 45, 26, 20, (byte) 1, layer + 2);
                    if (this.moveSpeed != 0) {
                        drawSkillDetail(x + 15, y + 225, GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillIds[this.rowIndex + this.moveDirection], layer + 2, 13);
                    } else {
                        SpriteManager.drawString((byte) 4, "\u7a7a", x + 15, y + 225, 20, 16777158, layer + 2);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.animFrame <= 8 && this.animFrame % 4 / 2 == 0) {
                        SpriteManager.drawRegion(226, x + 176, y + 167, 0, 48, 57, 24, 20, (byte) 0, layer + 2);
                    } else if (this.animFrame > 8) {
                        SpriteManager.drawRegion(226, x + 176, y + 167, 0, (this.animFrame % 4 / 2 == 0) ? 0 : 24, 57, 24, 20, (byte) 0, layer + 2);
                    }
                    drawPassiveHint(x + 15, y + 225, GameEngine.partyOrder[GameEngine.stageIndex], GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].iconC, layer + 2);
                    this.detailLines = null;
                    break;
                }
                case 1: {
                    if (this.animFrame <= 8 && this.animFrame % 4 / 2 == 0) {
                        SpriteManager.drawRegion(226, x + 116, y + 167, 0, 48, 57, 24, 20, (byte) 0, layer + 2);
                    } else if (this.animFrame > 8) {
                        SpriteManager.drawRegion(226, x + 116, y + 167, 0, (this.animFrame % 4 / 2 == 0) ? 0 : 24, 57, 24, 20, (byte) 0, layer + 2);
                    }
                    if (findSkillCost(GameEngine.partyOrder[GameEngine.stageIndex], GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].iconB) == null) {
                        SpriteManager.drawString((byte) 4, "已学会全部主动技能。", x + 15, y + 225, 20, 16777158, layer + 2);
                    } else {
                        int[] cost1 = findSkillCost(GameEngine.partyOrder[GameEngine.stageIndex], GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].iconB);
                        this.detailLines = new String[4];
                        this.detailLines[0] = "还需";
                        this.detailLines[1] = cost1[1] + "点";
                        this.detailLines[2] = "学会";
                        this.detailLines[3] = " " + GameEngine.skills[cost1[0]].name;
                        int[] array4 = {16777158, 65280, 16777158, 16776960};
                        for (int j4 = 0; j4 < detailLines.length; ++j4) {
                            SpriteManager.drawString((byte) 4, detailLines[j4], x + 15 + (j4 * charWidth << 1) + ((j4 == 1) ? 3 : 0), y + 225, 20, array4[j4], layer + 2);
                        }
                        drawSkillDetail(x + 15, y + 225 + 22, cost1[0], layer + 2, 12);
                    }
                    this.detailLines = null;
                    break;
                }
                case 3: {
                    SpriteManager.drawString((byte) 4, "查看当前人物可以学习的", x + 15, y + 225, 20, 16777158, layer + 2);
                    SpriteManager.drawString((byte) 4, "所有", x + 15, y + 225 + 20, 20, 16777158, layer + 2);
                    SpriteManager.drawString((byte) 4, "主动", x + 15 + (charWidth << 1), y + 225 + 20, 20, 65280, layer + 2);
                    SpriteManager.drawString((byte) 4, "与", x + 15 + (charWidth << 2), y + 225 + 20, 20, 16777158, layer + 2);
                    SpriteManager.drawString((byte) 4, "被动", x + 15 + charWidth * 5, y + 225 + 20, 20, 65280, layer + 2);
                    SpriteManager.drawString((byte) 4, "技能。", x + 15 + charWidth * 7, y + 225 + 20, 20, 16777158, layer + 2);
                    SpriteManager.drawRegion(239, x + 134, y + 196, 0, 68, 100, 21, 20, (byte) 0, layer);
                    break;
                }
                default:
                    break;
            }
            ++this.animFrame;
        }
        SpriteManager.drawRegion(245, x + 152, y + 172, this.isBattle ? 41 : 14, 28, 14, 13, 20, (byte) 0, layer);
        SpriteManager.drawRegion(245, x + 214, y + 172, this.cancelHeld ? 41 : 14, 28, 14, 13, 20, (byte) 0, layer);
    }

    private void drawPassiveHint(int x, int y, int hero, int points, int layer) {
        if (findLearnableSkill(hero, points) == -1) {
            if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].iconC < 99) {
                SpriteManager.drawString((byte) 4, "\u8fd8\u9700", x, y, 20, 16777158, layer);
                SpriteManager.drawString((byte) 4, 3 - GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].iconC % 3 + "", x + (charWidth << 1), y, 20, 65280, layer);
                SpriteManager.drawString((byte) 4, "\u70b9\uff0c", x + charWidth * 3 - 4, y, 20, 65280, layer);
                SpriteManager.drawString((byte) 4, "\u5168\u5c5e\u6027\u52a02%\u3002", x + charWidth * 5 - 4, y, 20, 16776960, layer);
            } else {
                SpriteManager.drawString((byte) 4, "\u88ab\u52a8\u6280\u80fd\u5df2\u70b9\u6ee1\uff01", x, y, 20, 16776960, layer);
                SpriteManager.drawString((byte) 4, "\u60a8\u5df2\u5929\u4e0b\u65e0\u654c\uff01", x, y + 20, 20, 65280, layer);
            }
            return;
        }
        int skillIndex = findLearnableSkill(hero, points);
        this.detailLines = new String[4];
        this.detailLines[0] = "\u8fd8\u9700";
        this.detailLines[1] = (GameEngine.passiveSkills[skillIndex].cost - points) + "\u70b9";
        this.detailLines[2] = "\u5b66\u4f1a";
        this.detailLines[3] = " " + GameEngine.passiveSkills[skillIndex].name;
        int[] array = {16777158, 65280, 16777158, 16776960};
        for (int j4 = 0; j4 < this.detailLines.length; ++j4) {
            SpriteManager.drawString((byte) 4, this.detailLines[j4], x + (j4 * charWidth << 1) + ((j4 == 1) ? 3 : 0), y, 20, array[j4], layer);
        }
        drawPassiveEffect(x, y + 22, skillIndex, layer);
    }

    private static void drawPassiveEffect(int x, int y, int id, int layer) {
        byte kind = GameEngine.passiveSkills[id].kind;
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
        SpriteManager.drawString((byte) 4, str, x, y, 20, 16777158, layer);
    }

    private static int findLearnableSkill(final int hero, final int n) {
        for (int i = 0; i < GameEngine.passiveSkills.length; ++i) {
            if (GameEngine.passiveSkills[i].group == hero && GameEngine.passiveSkills[i].cost - n > 0) {
                return i;
            }
        }
        return -1;
    }

    private static int[] findSkillCost(final int x, final int n) {
        for (int i = 0; i < GameEngine.activeSkillNums.length; ++i) {
            if (GameEngine.activeSkillNums[i].heroId == x && GameEngine.activeSkillNums[i].cost - n > 0) {
                final int[] array;
                return array = new int[]{GameEngine.activeSkillNums[i].skillId, GameEngine.activeSkillNums[i].cost - n};
            }
        }
        return null;
    }

    private void drawSkillOverview(final int n, final int n2, final int n3) {
        SpriteManager.drawRegion(271, n + 6, n2 + 124, 0, 0, 56, 20, 20, (byte) 0, n3);
        SpriteManager.drawRegion(271, n + 62, n2 + 124, 0, 0, 56, 20, 20, (byte) 1, n3);
        SpriteManager.drawRegion(271, n + 124, n2 + 124, 0, 0, 56, 20, 20, (byte) 0, n3);
        SpriteManager.drawRegion(271, n + 180, n2 + 124, 0, 0, 56, 20, 20, (byte) 1, n3);
        SpriteManager.drawRegion(272, n + 32, n2 + 142, 0, 0, 58, 14, 36, (byte) 0, n3);
        SpriteManager.drawRegion(272, n + 150, n2 + 142, 0, 14, 58, 14, 36, (byte) 0, n3);
        drawFrame(n + 6, n2 + 148, 112, 92, n3);
        drawFrame(n + 124, n2 + 148, 112, 92, n3);
        drawFrame(n + 6, n2 + 243, 228, 46, n3);
        for (int i = 0; i < 3; ++i) {
            SpriteManager.drawRegion(263, n + 10, n2 + 153 + i * 28, 0, 126, 90, 26, 20, (byte) 0, n3 + 1);
        }
        for (int j = this.enemyIndex; j < Math.min(this.enemyIndex + 3, this.partySkills[GameEngine.partyOrder[GameEngine.stageIndex]].length); ++j) {
            SpriteManager.drawString((byte) 4, GameEngine.skills[this.partySkills[GameEngine.partyOrder[GameEngine.stageIndex]][j]].name, n + 54, n2 + 156 + 28 * (j - this.enemyIndex), 17, 16777158, n3 + 2);
            SpriteManager.drawRegion(263, n + 106, n2 + 161 + (this.enemyIndex * (56 / (this.partySkills[GameEngine.partyOrder[GameEngine.stageIndex]].length - 3)) + ((this.enemyIndex == 3) ? 3 : 0)), 119, 78, 6, 9, 20, (byte) 0, n3 + 2);
        }
        SpriteManager.drawRegion(263, n + 105, n2 + 153, 118, 0, 9, 41, 20, (byte) 0, n3);
        SpriteManager.drawRegion(263, n + 105, n2 + 194, 118, 0, 9, 41, 20, (byte) 2, n3);
        for (int k = 0; k < 3; ++k) {
            SpriteManager.drawRegion(263, n + 127, n2 + 153 + k * 28, 0, 126, 90, 26, 20, (byte) 0, n3 + 1);
        }
        for (int l = this.rightScroll; l < Math.min(this.rightScroll + 3, this.partySkills[GameEngine.partyOrder[GameEngine.stageIndex]].length); ++l) {
            SpriteManager.drawString((byte) 4, GameEngine.passiveSkills[this.partySkills[GameEngine.partyOrder[GameEngine.stageIndex] + 3][l]].name, n + 52 + 117, n2 + 156 + 28 * (l - this.rightScroll), 17, 16777158, n3 + 2);
            SpriteManager.drawRegion(263, n + 106 + 117, n2 + 161 + (this.rightScroll * (56 / (this.partySkills[GameEngine.partyOrder[GameEngine.stageIndex]].length - 3)) + ((this.rightScroll == 3) ? 3 : 0)), 119, 78, 6, 9, 20, (byte) 0, n3 + 2);
        }
        SpriteManager.drawRegion(263, n + 105 + 117, n2 + 153, 118, 0, 9, 41, 20, (byte) 0, n3);
        SpriteManager.drawRegion(263, n + 105 + 117, n2 + 194, 118, 0, 9, 41, 20, (byte) 2, n3);
        if (!this.isMapOpen) {
            SpriteManager.drawRegion(263, n + 10, n2 + 153 + this.enemyCount * 28, 0, 100, 45, 26, 20, (byte) 0, n3 + 2);
            SpriteManager.drawRegion(263, n + 55, n2 + 153 + this.enemyCount * 28, 0, 100, 45, 26, 20, (byte) 1, n3 + 2);
            drawSkillDetail(n + 10, n2 + 246, this.partySkills[GameEngine.partyOrder[GameEngine.stageIndex]][this.enemyCount + this.enemyIndex], n3 + 2, 12);
            return;
        }
        SpriteManager.drawRegion(263, n + 127, n2 + 153 + this.rightRow * 28, 0, 100, 45, 26, 20, (byte) 0, n3 + 2);
        SpriteManager.drawRegion(263, n + 172, n2 + 153 + this.rightRow * 28, 0, 100, 45, 26, 20, (byte) 1, n3 + 2);
        drawPassiveEffect(n + 10, n2 + 246, this.partySkills[GameEngine.partyOrder[GameEngine.stageIndex] + 3][this.rightRow + this.rightScroll], n3 + 2);
    }

}
