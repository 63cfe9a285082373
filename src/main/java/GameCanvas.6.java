import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    private static Font font; // Set on every paint
    static byte currentState, pendingState;
    static int pageIndex2;
    public static int animFrame3; // Animation frame counter
    static byte flashTimer;
    static Game gameState;
    Menu menu;
    static MusicPlayer dialog;
    private byte exitKind; // State entered when the closing fade of state 61 ends
    private static String[] labels;
    private static char[] charBuffer;
    static boolean active;
    private static boolean pageEnded;
    private boolean exiting;
    static byte active2;
    static boolean inputLocked;
    private static final String[] infoLines;
    private int pageCount;
    byte[][] buttonRects = {
            {0, 0, 16, 16},
            {16, 0, 16, 16},
            {32, 0, 16, 16},
            {48, 0, 16, 16},
            {64, 0, 16, 16},
            {80, 0, 16, 16},
            {96, 0, 16, 16}
    };
    static short lastKey;
    static byte bonusCount;
    byte cursor2;
    static byte[][] iconTable;
    static byte tab;
    boolean needsRedraw, autoBattle, confirmBuy;
    byte[][] shopItems;
    private byte[][] bagList;
    private byte[][] collisionData;
    private byte selectedIndex3;
    private byte craftStep2;
    private byte craftCode;
    private byte attrLevel;
    private byte attrType;
    private byte attrIndex;
    private boolean questDone;
    private boolean bossDefeated;
    private boolean musicOn;
    static int frameDelay; // Price percentage used by the shop pages
    byte speed = 1;
    public static boolean paused;
    static boolean gameOver;
    private static boolean inputBlocked;
    private static byte focusIndex;
    private byte fadeAlpha = 50;
    private static String lastMessage;
    private byte messageTimer;
    static boolean inBattle;
    private byte dayOfWeek;
    private byte craftIndex;
    static byte[][] skillSlots;
    private boolean cheatsEnabled = false;
    static boolean cheatActive;
    private int frameIndex; // Animation frame index
    private int craftStep; // Forge tutorial step
    private boolean cursorActive; // Tutorial highlight blinks while set
    private boolean outroDone;
    private int bgX; // Tutorial highlight X position
    private int bgY; // Tutorial highlight Y position
    private int bgWidth; // Tutorial highlight width
    private int bgHeight; // Tutorial highlight height

    protected final void paint(Graphics graphics) {
        if (this.flashTimer > 0) this.flashTimer--;
        graphics.setFont(this.font);
        if (this.active2 > 0) this.active2--;
        animFrame3++;
        Game.tick();
        switch (currentState) {
            case -2: {
                drawBackground(graphics, 0);
                Renderer.drawText((byte) 4, "要打开声音吗？", Screen.originX + 120, Screen.originY + 160, 33, 16777215, 50);
                drawSoftKeys("确定", "取消");
                break;
            }

            case 0: {
                drawBackground(graphics, 0);
                drawBackground(graphics, 0);
                break;
            }
            case 1: {
                drawBackground(graphics, 0);
                drawSplash();
                break;
            }
            case 2: {
                drawBackground(graphics, 0);
                Screen.reset(0, 0);
                byte[] bob = {0, 1, 2, 1};
                Game.fillBackground(0, 0);
                Renderer.drawImage(182, Screen.originX, Screen.originY, 20, (byte) 0, 0);
                Renderer.drawImage(177, Screen.originX + 33 + bob[animFrame3 % 12 / 3], Screen.originY + 300, 36, (byte) 0, 1);
                Renderer.drawImage(177, Screen.originX + 187 - bob[animFrame3 % 12 / 3], Screen.originY + 300, 36, (byte) 1, 1);
                byte[] frames = {0, 1, 2, 3, 4, 7, 5};
                Renderer.drawRegion(178, Screen.originX + 71, Screen.originY + 282, 0, frames[this.frameIndex] * 20, 105, 20, 20, (byte) 0, 1);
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
                drawMainPanel(Screen.originX, Screen.originY, 10);
                break;
            }
            case 5: {
                drawInfoPage(Screen.originX, Screen.originY);
                break;
            }
            case 6://about page
            {
                Game.fillBackground(0, 0);
                drawTitleFrame(Screen.originX, Screen.originY, 1);
                Renderer.drawText((byte) 4, "关于", (Screen.originX + 120), (Screen.originY + 10 + 16), 16 + 16 + 1, 4061948, 1);
                int top = Screen.originY + 75;
                int left = Screen.originX + 18;
                // 11 lines per page
                this.pageCount = (infoLines.length - 1) / 11 + 1;
                if (pageIndex2 >= this.pageCount || pageIndex2 < 0) {
                    pageIndex2 = (pageIndex2 + this.pageCount) % this.pageCount;
                }
                int first = pageIndex2 * 11;
                for (int line = 0; line < 11 && first + line < infoLines.length; line++) {
                    Renderer.drawText((byte) 4, infoLines[first + line], left, top + line * 20, 20 + 16, 16777158, 9000);
                }
                if (pageIndex2 != 0) {
                    Renderer.drawText((byte) 4, "<<", Screen.originX + 120 - 4, Screen.originY + 320 - 4, 16 + 16 + 8,
                            animFrame3 % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9000);
                }
                if (pageIndex2 != this.pageCount - 1) {
                    Renderer.drawText((byte) 4, ">>", Screen.originX + 120 + 4, Screen.originY + 320 - 4, 16 + 16 + 4,
                            animFrame3 % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9000);
                }
                drawSoftKeyHints(false, true, 0);
                break;
            }
            case 7: {
                gameState.update();
                gameState.paint(graphics);
                if (Hud.shown) {
                    Renderer.drawImage(103, Screen.originX + 2, Screen.originY + 320 - 2, 36, (byte) 0, 9000);
                }

                if (Screen.showHearts) {
                    for (int i = 0; i < Game.hero.hearts; i++) {
                        Renderer.drawImage(97, Screen.originX + 3 + i * 25, Screen.originY + 5, 20, (byte) 0, 1000);
                    }
                }
                break;
            }
            case 8: {
                drawBackground(graphics, 0);
                Game.fillBackground(0, 0);
                Renderer.drawText((byte) 4, "游戏失败", Screen.originX + 120, Screen.originY + 148 + 12, 16 + 16 + 1, 0xFFFFFF, 2);
                Renderer.drawText((byte) 4, "按任意键回主菜单", Screen.originX + 120, (Screen.originY + 320) - 30, 16 + 16 + 1, animFrame3 % 3 == 0 ? 0xFFFFFF : 12301493, 2);
                break;
            }
            case 9: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Blinking pause text
                graphics.setColor(animFrame3 % 3 == 0 ? 0xFF0000 : 16777158);
                graphics.drawString("暂 停", 120, 160, 16 + 1);
                graphics.drawString("按右软键返回", 120, 160 + 20, 16 + 1);
                cheatsEnabled = false;
                break;
            }
            case 10: {
                Game.updateScene();
                gameState.paint(graphics);
                drawMessageDialog(Screen.originX, Screen.originY, 5000);
                break;
            }
            case 11: {
                Game.updateScene();
                gameState.paint(graphics);
                drawChoiceDialog(Screen.originX, Screen.originY, 5000);
                break;
            }
            case 12: {
                if (this.needsRedraw) {
                    // Save progress bar
                    if (++this.pageIndex2 <= 45) {
                        Renderer.drawRegion(14, Screen.originX + 0 + 46, Screen.originY + 160, 0, 0, 149 + 0, 20, 20, (byte) 0, 1);
                        Renderer.drawRegion(14, Screen.originX + 0 + 46 + 6, Screen.originY + 160 + 6, 0, 20, this.pageIndex2 * (143 + 3 + 3 + 0 - 12) / (120 - 75), 8, 20, (byte) 0, 1);
                        break;
                    } else if (this.pageIndex2 <= 60) {
                        if (this.needsRedraw && saveGame(0)) {
                            this.dayOfWeek = 0;
                            showMessage(new String[]{"保存成功"});
                            this.pageIndex2 = 61;
                        }
                        break;
                    }
                    setState(pendingState);
                    this.needsRedraw = false;
                }
                break;
            }
            case 13: {
                Game.updateScene();
                gameState.paint(graphics);
                if (transitionDone()) {
                    setState((byte) 15);
                    gameState.outroTimer = 0;
                }
                break;
            }
            case 14: {
                drawStoryPage();
                break;
            }
            case 15: {
                setState((byte) 7);
                this.active2 = 3;
                gameState.timer = 0;
                gameState.redraw = true;
                gameState.paint(graphics);
                break;
            }
            case 16: {
                drawBackground(graphics, 0);
                drawSubMenu();
                break;
            }
            case 17: {
                drawBackground(graphics, 0);
                Game.fillBackground(0, 0);
                if (this.exiting) {
                    Renderer.drawText((byte) 4, "正在退出游戏", Screen.originX + 120, Screen.originY + 160, 16 + 16 + 1, 0xFFFFFF, 2);
                    if (++this.pageIndex2 > 10)
                        GameMIDlet.quit();
                } else {
                    Renderer.drawText((byte) 4, "是否要退出游戏？", Screen.originX + 120, Screen.originY + 160, 16 + 16 + 1, 0xFFFFFF, 2);
                    drawSoftKeys("确定", "返回");
                }
                break;
            }
            case 18: {
                drawBackground(graphics, 0);
                Game.fillBackground(0, 0);
                Renderer.drawText((byte) 4, "正在返回主界面", Screen.originX + 50 + 70, Screen.originY + 148 + 12, 16 + 16 + 1, 0, 2);
                if (this.pageIndex2 == 1) Renderer.releaseImages(new int[]{});
                if (++this.pageIndex2 > 10) setState((byte) 2);
                break;
            }
            case 19: {
                gameState.battle.update();
                gameState.battle.paint();
                break;
            }
            case 20: {
                gameState.paint(graphics);
                if (this.pageIndex2 == 1) Game.startFlash(2, 0xFFFFFF);
                if (this.pageIndex2 >= 6) {
                    Screen.reset(0, 0);
                    Game.fillBackground(0, 9000);
                    Renderer.drawText((byte) 4, "请稍候", Screen.originX + 120, Screen.originY + 320 - 50, 16 + 16 + 1, 0xFFFFFF, 9000);
                    Renderer.drawText((byte) 4, "0号键自动战斗", Screen.originX + 120, Screen.originY + 320 - 30, 16 + 16 + 1, 0xFFFFFF, 9000);

                    if (this.pageIndex2 == 7) {
                        MusicPlayer.playTrack(MusicPlayer.priority, -1);
                        gameState.startBattle();
                        setState((byte) 22);
                    }
                }
                this.pageIndex2++;
                break;
            }
            case 21: {
                gameState.battle.paint();
                drawMessageDialog(Screen.originX, Screen.originY, 5000);
                break;
            }
            case 22: {
                gameState.battle.update();
                gameState.battle.paint();
                if (transitionDone()) {
                    setState((byte) 19);
                    gameState.battle.setPhase((byte) 0);
                }
                break;
            }
            case 23: {
                this.drawBattleResult();
                break;
            }
            case 24: {
                this.menu.paint(Screen.originX, Screen.originY);
                break;
            }
            case 25: {
                this.drawRecordPage(Screen.originX, Screen.originY);
                break;
            }
            case 26: {
                if (Game.battleView) {
                    gameState.battle.paint();
                } else {
                    gameState.paint(graphics);
                }
                if (gameOver) {
                    drawEnding();
                } else {
                    drawMapOverlay();
                }
                break;
            }
            case 28: {
                drawNoticePage();
                break;
            }
            case 32: {
                drawMainPanel(Screen.originX, Screen.originY, 10);
                drawItemList(Screen.originX, Screen.originY, 10);
                break;
            }
            case 35: {
                drawMainPanel(Screen.originX, Screen.originY, 10);
                drawItemList(Screen.originX, Screen.originY, 10);
                break;
            }
            case 33:
            case 34: {
                drawMainPanel(Screen.originX, Screen.originY, 10);
                drawItemList(Screen.originX, Screen.originY, 10);
                drawEquipPanel(Screen.originX, Screen.originY, 10);
                drawDetailPanel(Screen.originX, Screen.originY, 20);
                break;
            }
            case 40:
            case 41:
            case 42:
            case 43: {
                Game.fillBackground(0, 0);
                drawTitleFrame(Screen.originX, Screen.originY, 1);
                drawBox(Screen.originX + 3, Screen.originY + 66, 234, 143, 1);
                // One portrait per team member
                for (int slot = 0; slot < Game.team.length; slot++) {
                    byte role = Game.members[Game.team[slot]].role;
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
                    Renderer.drawRegion(image, Screen.originX + 7 + slot * 77 + 5, Screen.originY + 100 + 6,
                            source[0], source[1], 63, 64, 20, (byte) 0, 1);
                }
                drawSoftKeyHints(false, false, 0);
                break;
            }
            case 44:
            case 45:
            case 46: {
                drawTeamPage(Screen.originX, Screen.originY);
                break;
            }
            case 48:
            case 49:
            case 53:
            case 55:
            case 67: {
                drawShopPage(Screen.originX, Screen.originY, 10);
                break;
            }
            case 54:
            case 56:
            case 68: {
                drawShopPage(Screen.originX, Screen.originY, 10);
                {
                    byte firstId;
                    byte itemId;
                    short price;
                    if (currentState == 68) {
                        firstId = bagList[0][0];
                        itemId = bagList[this.selectedIndex3][1];
                        price = (short) (Game.consumables[itemId].price * frameDelay / 100);
                    } else if (currentState == 56) {
                        firstId = collisionData[0][0];
                        itemId = collisionData[this.selectedIndex3][1];
                        price = (short) (Game.materials[itemId].price * frameDelay / 100);
                    } else {
                        firstId = shopItems[0][0];
                        itemId = shopItems[this.selectedIndex3][1];
                        price = (short) (Game.equipment[itemId].price * frameDelay / 100);
                    }
                    if (firstId == 0) { // empty list
                        setState(pendingState);
                        break;
                    }
                    // 9 slots per row; the last three slots shift the quantity box left
                    int boxX = Screen.originX + 20 + this.selectedIndex3 % 9 * 25 - (this.selectedIndex3 % 9 < 6 ? 0 : 25) - (this.selectedIndex3 % 9 < 7 ? 0 : 25) - (this.selectedIndex3 % 9 < 8 ? 0 : 25);
                    int boxY = Screen.originY + 63 + this.selectedIndex3 / 9 * 25;
                    if (currentState != 56) {
                        Panel.draw(boxX, boxY, 90, 26, 10);
                        Renderer.drawRegion(245, boxX + 6, boxY + 7, this.bossDefeated ? 28 : 0, 28, 14, 13, 20, (byte) 0, 10);
                        Renderer.drawRegion(245, boxX + 70, boxY + 7, this.musicOn ? 42 : 14, 28, 14, 13, 20, (byte) 0, 10);
                        Renderer.drawImage(259, boxX + 23, boxY + 5, 20, (byte) 0, 10);
                        Renderer.drawNumber(this.speed, 270, 0, boxX + 42, boxY + 17, 6, 7, 0, 36, 10);
                    }
                    if (this.questDone) {//Buy confirmation
                        Renderer.drawRect((byte) 1, Screen.originX + 120 - 50, Screen.originY + 160 - 30, 100, 60, true, 20, 208462, 12);
                        Renderer.drawRect((byte) 1, Screen.originX + 120 - 50, Screen.originY + 160 - 30, 100, 60, false, 20, 1197674, 12);
                        Renderer.drawText((byte) 4, "是否购买？", Screen.originX + 120, Screen.originY + 160 - 15, 16 + 1, 0xFFFFFF, 12);
                        Renderer.drawText((byte) 4, "是", Screen.originX + 120 - 45, Screen.originY + 160 + 28, 16 + 16 + 4, 0xFFFFFF, 12);
                        Renderer.drawText((byte) 4, "否", Screen.originX + 120 + 45, Screen.originY + 160 + 28, 16 + 16 + 8, 0xFFFFFF, 12);
                    } else if (this.confirmBuy) {
                        if (currentState == 68) {
                            setState((byte) 67);
                        } else if (currentState == 56) {
                            setState((byte) 55);
                        } else {
                            setState((byte) 53);
                        }
                        if (Game.gold < price * this.speed) {
                            showMessage(new String[]{"钱不够了"});
                        } else {
                            if (currentState == 67) {
                                if (Game.consumableBag.size() < 27) {
                                    Game.gold -= price * this.speed;
                                    Game.addItems(this.speed, itemId, (byte) 2);
                                    showMessage(new String[]{"买入" + Game.consumables[itemId].name + "×" + this.speed});
                                } else {
                                    showMessage(new String[]{"包裹已满！"});
                                }
                            } else if (currentState == 55) {
                                if (Game.materialBag.size() < 27) {
                                    Game.gold -= price * this.speed;
                                    Game.addItems(this.speed, itemId, (byte) 0);
                                    showMessage(new String[]{"买入" + Game.materials[itemId].name + "×" + this.speed});
                                } else {
                                    showMessage(new String[]{"包裹已满！"});
                                }
                            } else {
                                if (Game.itemBag.size() < 27) {
                                    Game.gold -= price * this.speed;
                                    Game.addItems(this.speed, itemId, (byte) 1);
                                    showMessage(new String[]{"买入" + Game.equipment[itemId].name + "×" + this.speed});
                                } else {
                                    showMessage(new String[]{"包裹已满！"});
                                }
                            }
                        }
                        this.confirmBuy = false;
                        this.speed = 1;
                    }
                    break;
                }
            }
            case 58: {
                drawItemList(Screen.originX, Screen.originY, 1);
                frameDelay = 50; // items sell at half price
                byte count = this.sellableCount(0);
                byte itemId = ((byte[]) Game.itemBag.elementAt(0))[1];
                byte kind = ((byte[]) Game.itemBag.elementAt(0))[2];
                if (count != 0) {
                    short price = 0;
                    if (kind == 0) {
                        if (Game.materials[itemId].category == 6) {
                            setState(pendingState);
                            break;
                        }
                        price = (short) (Game.materials[itemId].price * frameDelay / 100);
                        count = 1;
                    } else if (kind == 1) {
                        price = (short) (Game.equipment[itemId].price * frameDelay / 100);
                    }
                    Renderer.drawText((byte) 4, "半价出售", Screen.originX + 120, Screen.originY + 160 + 13, 16 + 16 + 1, 16777158, 10);
                    drawFilledBox(1, Screen.originX + 70 + 11 + 25, Screen.originY + 180 + 5 + 6, 27, 16, 0, 14414511, 10);
                    Renderer.drawText((byte) 4, this.speed + "", Screen.originX + 120, Screen.originY + 180 + 19, 16 + 16 + 1, 16777158, 10);
                    drawFilledBox(1, Screen.originX + 120 - 40, Screen.originY + 180 + 35, 77, 20, 0, 14414511, 10);
                    Renderer.drawImage(254, Screen.originX + 120 - 38, Screen.originY + 180 + 36, 20, (byte) 0, 10);
                    Renderer.drawNumber(price * this.speed, 258, 0, Screen.originX + 120 - 11, Screen.originY + 180 + 49, 8, 7, 0, 3, 10);
                    if (this.confirmBuy) {
                        Game.gold += Math.max(1, price * this.speed);
                        if (this.speed == count) {
                            Game.removeItem(0, kind);
                        } else if (this.speed < count) {
                            Game.decreaseItem(this.speed, kind, (short) 0);
                        }
                        setState((byte) 35);
                        this.confirmBuy = false;
                    }
                    frameDelay = 100;
                }
                break;
            }
            case 59: {
                drawSkillPage(Screen.originX, Screen.originY);
                break;
            }
            case 60: {
                drawEquipPanel(Screen.originX, Screen.originY, 1);
                break;
            }
            case 61: {
                gameState.paint(graphics);
                // Closing window: each frame shrinks the visible rectangle
                short[][] frames = {{0, 0, 240, 320}, {20, 130, 200, 60},
                        {20 + 5, 130 + 20, 200 - 10, 20}, {20 + 10, 130 + 26, 180, 8},
                        {20 + 20, 130 + 29, 160, 3}, {120, 159, 1, 1}, {119, 120, 0, 0}};
                Renderer.drawClipped(252, Screen.originX + frames[this.pageIndex2][0], Screen.originY + frames[this.pageIndex2][1], frames[this.pageIndex2], 20, (byte) 0, 10000);
                if (++this.pageIndex2 >= 7) {
                    setState(this.exitKind);
                }
                break;
            }
            case 65: {
                int x = Screen.originX;
                int y = Screen.originY;
                drawButtonPanel((short) 237, buttonRects, x + 20, y + 40, 200, 124, 20);
                byte type = skillSlots[this.craftIndex][1];
                byte level = this.attrLevel;
                byte variant = this.attrType;
                byte extra = this.attrIndex;
                String[] lines = wrapText(Game.describeForgeItem(type, level, variant, extra), 11);
                Renderer.drawText((byte) 4, Game.forgeItems[(type << 1) + variant].name + (level > 1 ? "+" + (level - 1) : ""),
                        x + 20 + 15 + 84, y + 40 + 10 + 10, 16 + 16 + 1, 15290880, 20);
                Renderer.drawRegion(68, x + 20 + 15 + 75, y + 40 + 10 + 22, type * 18, 0, 18, 18, 20, (byte) 0, 20);
                for (int i = 0; i < lines.length; i++) {
                    Renderer.drawText((byte) 4, lines[i], x + 20 + 15, y + 40 + 10 + 50 + i * 20, 16 + 4, 16777158, 20);
                }
                Renderer.drawRegion(239, x + 25, y + 161, this.craftStep2 == 3 ? 42 : 0, 16 + 1, 42, 17, 36, (byte) 0, 22);
                Renderer.drawRegion(239, x + 174, y + 161, this.craftStep2 == 4 ? 42 : 0, 16 + 17 + 17 + 1, 42, 17, 36, (byte) 0, 22);
            }
            case 64:
                drawForgeSlots(Screen.originX, Screen.originY, 10);
            case 63:
                drawForgePage(Screen.originX, Screen.originY, 1);
                break;

            case 69: {
                drawForgePage(Screen.originX, Screen.originY, 1);
                drawForgeSlots(Screen.originX, Screen.originY, 10);
                // Forge tutorial: each step highlights an area for 8 frames, then shows a hint
                if (this.craftStep < 8) {
                    this.cursorActive = true;
                    this.bgX = Screen.originX + 30;
                    this.bgY = Screen.originY + 66;
                    this.bgWidth = 30;
                    this.bgHeight = 30;
                    this.craftStep++;
                } else if (this.craftStep == 8) {
                    this.cursorActive = false;
                    showHint(new String[]{"请选择一把锈剑！"});
                    this.craftStep = 9;
                } else if (this.craftStep == 9) {
                } else if (this.craftStep < 16) {
                    this.craftStep2 = 2;
                    this.cursorActive = true;
                    this.bgX = Screen.originX + 174;
                    this.bgY = Screen.originY + 66;
                    this.bgWidth = 30;
                    this.bgHeight = 30;
                    this.craftStep++;
                } else if (this.craftStep == 16) {
                    this.cursorActive = false;
                    showHint(new String[]{"请选择对应的矿石！"});
                    this.craftStep = 17;
                } else if (this.craftStep == 17) {
                } else if (this.craftStep < 24) {
                    this.craftStep2 = 1;
                    this.cursorActive = true;
                    this.bgX = Screen.originX + 102;
                    this.bgY = Screen.originY + 46;
                    this.bgWidth = 30;
                    this.bgHeight = 30;
                    this.craftStep++;
                } else if (this.craftStep == 24) {
                    this.cursorActive = false;
                    showHint(new String[]{"请选择五色石！可选"});
                    this.craftStep = 25;
                } else if (this.craftStep == 25) {
                } else if (this.craftStep < 32) {
                    this.craftStep2 = 4;
                    this.cursorActive = true;
                    this.bgX = Screen.originX + 169;
                    this.bgY = Screen.originY + 140;
                    this.bgWidth = 50;
                    this.bgHeight = 23;
                    this.craftStep++;
                } else if (this.craftStep == 32) {
                    this.cursorActive = false;
                    showHint(new String[]{"预览可预知装备属性！"});
                    this.craftStep = 33;
                    this.outroDone = true;
                } else if (this.craftStep == 33) {
                } else if (this.craftStep < 40) {
                    this.craftStep2 = 3;
                    this.cursorActive = true;
                    this.bgX = Screen.originX + 20;
                    this.bgY = Screen.originY + 140;
                    this.bgWidth = 50;
                    this.bgHeight = 23;
                    this.craftStep++;
                } else if (this.craftStep == 40) {
                    this.craftCode = 126;
                    this.cursorActive = false;
                    showHint(new String[]{"确定键锻造装备！"});
                    this.craftStep = 41;
                } else if (this.craftStep == 41) {
                } else if (this.craftStep == 42) {
                    setState((byte) 7);
                    this.craftStep = 0;
                }
                if (!this.cursorActive || this.animFrame3 % 3 == 0)
                    Renderer.drawRect((byte) 1, this.bgX, this.bgY, this.bgWidth, this.bgHeight, false, 20, 16657452, 100);
                switch (this.craftStep2) {
                    case 0:
                        tab = 1;
                        break;
                    case 1:
                    case 2:
                        tab = 2;
                }
                break;
            }

            case 115: {
                drawExtraPage(graphics, Screen.originX, Screen.originY);
                break;
            }
            case -4:
            case -3:
            case -1: {
                drawLoadingScreen(graphics, currentState);
                break;
            }
            case -5: {
                StartScreens.drawNotice(graphics);
                break;
            }
            case -50: {
                StartScreens.drawThirdLogo(graphics);
                break;
            }
            case -51: {
                StartScreens.drawSecondLogo(graphics);
                break;
            }
            case -52: {
                StartScreens.drawFirstLogo(graphics);
                break;
            }
            case 66: {
                Game.fillBackground(0, 0);
                drawTitleFrame(Screen.originX, Screen.originY, 1);
                drawTeamInfo(Screen.originX + 46, Screen.originY + 130, 20);
                drawSoftKeyHints(false, true, 0);
                break;
            }
            case 99: {
                menu.paint(Screen.originX, Screen.originY);
                break;
            }
            case 70: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("是否确定返回主菜单", 120, 145, 16 + 1);
                graphics.drawString("未保存的进度将会丢失", 120, 160 + 15, 16 + 1);
                graphics.drawString("是", 5, 320, 16 + 16 + 4);
                graphics.drawString("否", 235, 320, 16 + 16 + 8);
                break;
            }
        }
        drawOverlay(graphics);
        drawTopOverlay(126, 126, graphics);
        drawBottomOverlay(126, 209, graphics);
        drawCenterOverlay(Screen.originX + 72, Screen.originY + 152, graphics);
        if (paused) {drawMapOverlay();}
        if (cheatActive) {drawTutorial();}
        // Popup message: the frame opens, the text appears in two steps, then it closes again
        if (inputBlocked && lastMessage != null) {
            short[][] baseY = {{0, 0, 0, 0},
                    {0, 13 + 3, 135, 1 + 3},
                    {0, 13, 135, 7 + 3},
                    {0, 10, 135, 13 + 3},
                    {0, 7, 135, 19 + 3},
                    {0, 4, 135, 25 + 3},
                    {0, 0, 135, 36}};
            if (focusIndex == 0) {
                Hud.shown = false;
                Game.syncControls();
            }
            Renderer.drawClipped(273, Screen.originX + 49 + 4, Screen.originY + 106 + 1 - baseY[this.messageTimer][3] / 2, baseY[this.messageTimer], 20, (byte) 0, 9999);
            if (focusIndex < 6) {
                this.messageTimer = this.messageTimer < baseY.length - 1 ? (byte) (this.messageTimer + 1) : this.messageTimer;
            } else if (focusIndex > this.fadeAlpha - 7) {
                this.messageTimer = (byte) (this.messageTimer > 0 ? this.messageTimer - 1 : 0);
            } else {
                this.messageTimer = (byte) (6);
            }
            if (focusIndex > 0 + 8 && focusIndex < this.fadeAlpha - 7) {
                Renderer.drawText((byte) 4, lastMessage.substring(0, lastMessage.length() - 1), Screen.originX + 80, Screen.originY + 106 + 1 - 13, 20, 16777158, 9999);
            }
            if (focusIndex > 0 + 12 && focusIndex < this.fadeAlpha - 7) {
                Renderer.drawText((byte) 4, lastMessage.substring(1, lastMessage.length()), Screen.originX + 105, Screen.originY + 106 + 1 - 13, 20, 16777158, 9999);
            }
            if (focusIndex > 0 + 15 && focusIndex < this.fadeAlpha - 7) {
                if (focusIndex == 16) {
                    Effects.play(0, 0, 32, 0, 99);
                }
                Renderer.drawRegion(273, Screen.originX + 146, Screen.originY + 106 + 1 - 15, 135, 0, 37, 26, 20, (byte) 0, 9999);
            }
            if (++focusIndex >= this.fadeAlpha) {
                focusIndex = this.messageTimer = 0;
                lastMessage = null;
                inputBlocked = false;
                Hud.shown = true;
                Game.syncControls();
                if (inBattle) {
                    inBattle = false;
                    Game.actors[0].resume();
                }
            }
        }
    }

}
