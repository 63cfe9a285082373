import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
    static final byte STATE_ALBUM = 36;
    static final byte STATE_ALBUM_EQUIP = 38;
    static final byte STATE_SELECT_EQUIP = 39;
    static final byte STATE_FORGE_HERO = 67;
    static final byte STATE_FORGE_SKILL = 68;
    static byte state;
    static byte stateArg;
    static int timer;
    public static int counter;
    Menu menu;
    static MusicPlayer dialog;
    private static int charIndex;
    static byte bonusCount;
    static byte[][] entryIndexes;
    byte cursor2;
    static byte[][] iconTable;
    private byte itemCount = 10;
    public static final String[][] labels2;
    static byte[] flags;
    private byte selectedIndex2;
    private byte scrollOffset;
    static byte selectedTab;
    private byte category;
    private byte itemTotal = 32;
    private byte listOffset;
    private byte listCursor;
    boolean needsRedraw;
    boolean confirmBuy;
    byte[][] shopItems;
    private byte[][] bagList;
    private byte[][] collisionData;
    public static boolean paused;
    static boolean gameOver;
    private byte fadeAlpha = 50;
    private String[] hintLines;
    private String[] descLines;
    private int[] colorSetAlt = {16777158, 16777158, 16777158, 16777158};
    private byte[][] candidates;
    static byte[][] equipSlots;
    static byte[][] skillSlots;
    static byte[][] equipSlots2;

    private void drawMainPanel(int offsetX, int offsetY, int frameId) {
        GameEngine.drawPanel(0, 0);
        drawTopBar(offsetX, offsetY, frameId);
        byte[] indices = {0, 1, 2, 3, 4, 5, 6};
        int frameId2;
        int baseX2;
        int baseY2;
        frameId2 = frameId;
        baseY2 = offsetY + 51;
        baseX2 = offsetX;
        SpriteManager.addImageItem(244, baseX2, baseY2, 36, (byte) 0, frameId2);
        SpriteManager.addImageItem(244, baseX2 + 120, baseY2, 36, (byte) 1, frameId2);
                for (int col = 0; col < 7; col++) {
                    SpriteManager.addClippedImageItem(264, baseX2 + 4 + (col << 5), baseY2 - 3, col * 35, cursor2 == col ? 43 : 0, 35, cursor2 == col ? 47 : 43, 36, (byte) 0, frameId2);
                }

                SpriteManager.addImageItem(247, baseX2, baseY2+61, 36, (byte) 0, frameId2);

                for (int slot = 0; slot < 3; slot++) {
                    SpriteManager.addClippedImageItem(246, baseX2 + 2 + slot * 77, baseY2 -4 +61, 0,  0, 48, 43, 36, (byte) 0, frameId2 + 1);
                    SpriteManager.addImageItemFromBytes(248, baseX2 + 32 + slot * 77, baseY2 -6 +61, iconTable[0], 36, (byte) 0, frameId2);
                    SpriteManager.addImageItemFromBytes(248, baseX2 + 42 + slot * 77, baseY2 -34 +61, iconTable[3], 36, (byte) 0, frameId2);
                    SpriteManager.addImageItemFromBytes(248, baseX2 + 45 + slot * 77, baseY2 -21 +61, iconTable[4], 36, (byte) 0, frameId2);
                }

            for (int slot = 0; slot < GameEngine.partyOrder.length; slot++) {
                SpriteManager.addClippedImageItem(268, baseX2 + 8 + slot * 77, baseY2 - 7 + 61, GameEngine.partyOrder[slot] * 38, 0, 38, 38, 36, (byte) 0, frameId2 + 1);
                SpriteManager.addClippedImageItem(248, baseX2 + 43 + slot * 77, baseY2 - 35 + 61, 1, 9, (GameEngine.heroes[GameEngine.partyOrder[slot]].hp << 5) / GameEngine.heroes[GameEngine.partyOrder[slot]].maxHp, 4, 36, (byte) 0, frameId2);
                SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[slot]].hp, 270, 0, baseX2 + 67 + slot * 77, baseY2 - 38 + 61, 6, 7, 0, 1, frameId2 + 1);
                SpriteManager.addClippedImageItem(248, baseX2 + 46 + slot * 77, baseY2 - 22 + 61, 1, 13, GameEngine.heroes[GameEngine.partyOrder[slot]].mp * 35 / GameEngine.heroes[GameEngine.partyOrder[slot]].maxMp, 4, 36, (byte) 0, frameId2);
                SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[slot]].mp, 270, 0, baseX2 + 73 + slot * 77, baseY2 - 25 + 61, 6, 7, 0, 1, frameId2 + 1);
                SpriteManager.addClippedImageItem(270, baseX2 + 42 + slot * 77, baseY2 - 7 + 61, 66, 0, 14, 7, 36, (byte) 0, frameId2);
                SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[slot]].level, 270, 0, baseX2 + 57 + slot * 77, baseY2 - 7 + 61, 6, 7, 0, 36, frameId2 + 1);
            }

                SpriteManager.addImageItem(260, baseX2, baseY2 + 243, 36, (byte) 0, frameId2);
                SpriteManager.addImageItem(260, baseX2 + 120, baseY2 + 243, 36, (byte) 1, frameId2);

            drawTabFrame(offsetX, offsetY + 320, frameId);
            drawHeader(offsetX + 72, offsetY + 320 - 1, frameId);
            drawButtons(true, true, 0);
            switch (cursor2) {
                case 0:
                    int charY = offsetY + 145;
                    int charX = offsetX + 6;
                    int charFrame = frameId;
                    for (int k = 0; k < 3; k++) {
                        SpriteManager.addImageItem(257, charX + k * 77, charY, 36, (byte) 0, charFrame);
                    }
                    for (int k = 0; k < GameEngine.partyOrder.length; k++) {
                        SpriteManager.addClippedImageItem(256, charX + 16 + k * 77, charY - 3, 0, GameEngine.partyOrder[k] << 4, 43, 16, 36, (byte) 0, charFrame);
                    }
                    int baseY = offsetY + 258;
                    int baseX = offsetX + 6;
                    int infoFrame = frameId;
                    for (int k = 0; k < 3; k++) {
                        SpriteManager.addClippedImageItem(261, baseX + k * 78, baseY, 74, 0, 74, 105, 36, (byte) 0, infoFrame);
                        SpriteManager.addClippedImageItem(241, baseX + k * 78, baseY + 32, 74, 0, 74, 28, 36, (byte) 0, infoFrame);
                    }
                    for (int k = 0; k < GameEngine.partyOrder.length; k++) {
                        SpriteManager.addClippedImageItem(261, baseX + k * 78, baseY, 0, 0, 74, 105, 36, (byte) 0, infoFrame);
                        SpriteManager.addClippedImageItem(241, baseX + k * 78, baseY + 32, 0, 0, 74, 28, 36, (byte) 0, infoFrame);
                        SpriteManager.addClippedImageItem(241, baseX + 9 + k * 78, baseY + 28, 0, 29, GameEngine.heroes[GameEngine.partyOrder[k]].exp * 60 / GameEngine.heroes[GameEngine.partyOrder[k]].expNext, 4, 36, (byte) 0, infoFrame);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].attack, 270, 0, baseX + 62 + k * 78, baseY - 90, 6, 7, 0, 1, infoFrame);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].defense, 270, 0, baseX + 62 + k * 78, baseY - 70, 6, 7, 0, 1, infoFrame);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].magic, 270, 0, baseX + 62 + k * 78, baseY - 50, 6, 7, 0, 1, infoFrame);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].speed, 270, 0, baseX + 62 + k * 78, baseY - 29, 6, 7, 0, 1, infoFrame);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].expNext - GameEngine.heroes[GameEngine.partyOrder[k]].exp, 270, 0, baseX + 63 + k * 78, baseY + 24, 6, 7, 0, 1, infoFrame);
                        SpriteManager.drawNumber(GameEngine.heroes[GameEngine.partyOrder[k]].luck, 270, 0, baseX + 57 + k * 78, baseY - 7, 6, 7, 0, 1, infoFrame);
                    }
                    return;
                case 1:
                    drawSubTabs(offsetX, offsetY, frameId);
                    return;
                case 2:
                    int equipFrame = frameId;
                    int equipOffsetY = offsetY;
                    int equipOffsetX = offsetX;
                    drawBackdrop(equipOffsetX + 126, equipOffsetY + 126, 109, 80, equipFrame);
                    drawBackdrop(equipOffsetX + 126, equipOffsetY + 209, 109, 80, equipFrame);
                    SpriteManager.addClippedImageItem(271, equipOffsetX + 6, equipOffsetY + 126, 0, 0, 58, 20, 20, (byte) 0, equipFrame);
                    SpriteManager.addClippedImageItem(271, equipOffsetX + 64, equipOffsetY + 126, 0, 0, 58, 20, 20, (byte) 1, equipFrame);
                    for (int k = 0; k < 4; k++) {
                        SpriteManager.addClippedImageItem(263, equipOffsetX + 6, equipOffsetY + 156 + k * 34, 0, 47, 115, 26, 20, (byte) 0, equipFrame);
                    }
                    if (state == STATE_ALBUM) {
                        SpriteManager.addClippedImageItem(246, equipOffsetX + 4 + GameEngine.stageIndex * 77, equipOffsetY + 66, 0, 43, 48, 43, 20, (byte) 0, equipFrame + 1);
                    }
                    if (state == STATE_ALBUM_EQUIP) {
                        SpriteManager.addClippedImageItem(263, equipOffsetX + 6, equipOffsetY + 156 + category * 34, 0, 100, 58, 26, 20, (byte) 0, equipFrame);
                        SpriteManager.addClippedImageItem(263, equipOffsetX + 64, equipOffsetY + 156 + category * 34, 0, 100, 58, 26, 20, (byte) 1, equipFrame);
                        SpriteManager.addClippedImageItem(240, equipOffsetX + 48, equipOffsetY + 145, 0, category * 17, 26, 17, 36, (byte) 0, equipFrame);
                    } else {
                        SpriteManager.addClippedImageItem(240, equipOffsetX + 48, equipOffsetY + 145, 0, 68, 26, 17, 36, (byte) 0, equipFrame);
                    }
                    if (state == STATE_SELECT_EQUIP) {
                        drawBackdrop(equipOffsetX + 6, equipOffsetY + 158, 115, 130, equipFrame + 2);
                        for (int idx = listOffset; idx < Math.min(listOffset + 20, itemTotal); idx++) {
                            SpriteManager.addImageItem(233, equipOffsetX + 10 + idx % 4 * 25, equipOffsetY + 162 + (idx - listOffset) / 4 * 25, 20, (byte) 0, equipFrame + 2);
                        }
                        if (listOffset == 0) {
                            SpriteManager.addImageItem(186, equipOffsetX + 15, equipOffsetY + 167, 20, (byte) 0, equipFrame + 2);
                        }
                        for (int idx = listOffset; idx < Math.min(listOffset + 20, candidates.length); idx++) {
                            if (candidates[idx] != null) {
                                SpriteManager.addClippedImageItem(68, equipOffsetX + 12 + idx % 4 * 25, equipOffsetY + 164 + (idx - listOffset) / 4 * 25, candidates[idx][1] * 18, 0, 18, 18, 20, (byte) 0, equipFrame + 2);
                            }
                        }
                        SpriteManager.addClippedImageItem(263, equipOffsetX + 110, equipOffsetY + 162, 118, 0, 9, 61, 20, (byte) 0, equipFrame + 2);
                        SpriteManager.addClippedImageItem(263, equipOffsetX + 110, equipOffsetY + 223, 118, 0, 9, 61, 20, (byte) 2, equipFrame + 2);
                        SpriteManager.addClippedImageItem(263, equipOffsetX + 111, equipOffsetY + 170 + 32 * listOffset / 4, 119, 78, 6, 9, 20, (byte) 0, equipFrame + 2);
                        SpriteManager.addClippedImageItem(234, equipOffsetX + 10 + listCursor % 4 * 25, equipOffsetY + 162 + listCursor / 4 * 25, 0, 15, 22, 22, 20, (byte) 0, equipFrame + 2);
                    }
                    if (state == STATE_SELECT_EQUIP || state == STATE_ALBUM_EQUIP) {
                        byte id = -1;
                        byte slotType = 0;
                        byte extra = -1;
                        byte rarity = 0;
                        if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillSlots[category][0] != -1) {
                            id = GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillSlots[category][0];
                            slotType = GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillSlots[category][1];
                            extra = GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillSlots[category][2];
                            rarity = GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillSlots[category][3];
                            if (slotType == 0) {
                                hintLines = GameEngine.getEquipDetailLines(id);
                            } else {
                                hintLines = GameEngine.getMakeEquipDetailLines(id, slotType, extra, rarity);
                            }
                        } else {
                            SpriteManager.addTextItem((byte) 4, "空", equipOffsetX + 136, equipOffsetY + 132, 20, 16777158, equipFrame);
                        }
                        if (state == STATE_SELECT_EQUIP) {
                            if (listOffset + listCursor < candidates.length) {
                                if (candidates[listOffset + listCursor] != null) {
                                    byte newId = candidates[listOffset + listCursor][1];
                                    byte newSlotType = candidates[listOffset + listCursor][3];
                                    byte newExtra = candidates[listOffset + listCursor][4];
                                    byte newRarity = candidates[listOffset + listCursor][5];
                                    int colorIdx = 2;
                                    if (GameEngine.equipments[newId].group <= GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].level) {
                                        colorSetAlt[0] = 16777158;
                                        colorSetAlt[1] = 16777158;
                                    } else {
                                        colorSetAlt[0] = 16777158;
                                        colorSetAlt[1] = 15073302;
                                    }
                                    if (GameEngine.getEquipAttack(newId, newSlotType, newExtra, newRarity) > 0) {
                                        if (GameEngine.getEquipAttack(id, slotType, extra, rarity) <= GameEngine.getEquipAttack(newId, newSlotType, newExtra, newRarity)) {
                                            colorSetAlt[colorIdx++] = 453926;
                                        } else {
                                            colorSetAlt[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (GameEngine.getEquipDefense(newId) > 0) {
                                        if (GameEngine.getEquipDefense(id) <= GameEngine.getEquipDefense(newId)) {
                                            colorSetAlt[colorIdx++] = 453926;
                                        } else {
                                            colorSetAlt[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (GameEngine.getEquipCritical(newId) > 0) {
                                        if (GameEngine.getEquipCritical(id) <= GameEngine.getEquipCritical(newId)) {
                                            colorSetAlt[colorIdx++] = 453926;
                                        } else {
                                            colorSetAlt[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (GameEngine.getEquipDodge(newId) > 0) {
                                        if (GameEngine.getEquipDodge(id) <= GameEngine.getEquipDodge(newId)) {
                                            colorSetAlt[colorIdx++] = 453926;
                                        } else {
                                            colorSetAlt[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (GameEngine.getEquipHeal((int) newId, (int) newSlotType, (int) newExtra) > 0) {
                                        if (GameEngine.getEquipHeal((int) id, (int) slotType, (int) extra) <= GameEngine.getEquipHeal((int) newId, (int) newSlotType, (int) newExtra)) {
                                            colorSetAlt[colorIdx++] = 453926;
                                        } else {
                                            colorSetAlt[colorIdx++] = 15073302;
                                        }
                                    }
                                    if (newSlotType == 0) {
                                        descLines = GameEngine.getEquipDetailLines(newId);
                                    } else {
                                        descLines = GameEngine.getMakeEquipDetailLines(newId, newSlotType, newExtra, newRarity);
                                    }
                                } else {
                                    SpriteManager.addTextItem((byte) 4, "卸下", equipOffsetX + 136, equipOffsetY + 214, 20, 16777158, equipFrame);
                                }
                            } else {
                                SpriteManager.addTextItem((byte) 4, "空", equipOffsetX + 136, equipOffsetY + 214, 20, 16777158, equipFrame);
                            }
                        }
                        if (state == STATE_SELECT_EQUIP && listOffset == 0 && listCursor == 0) {
                            drawButtons(false, true, 2);
                        } else {
                            drawButtons(false, true, 1);
                        }
                    } else {
                        drawButtons(true, true, 0);
                    }
                    Hero2 slotHero = GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]];
                    int slotFrame = frameId;
                    int slotY = offsetY + 170;
                    int slotX = offsetX + 60;
                    for (int row = 0; row < slotHero.skillSlots.length; row++) {
                        byte equipId = slotHero.skillSlots[row][0];
                        if (slotHero.skillSlots[row][1] > 0) {
                            String label = GameEngine.makeEquipments[(equipId << 1) + slotHero.skillSlots[row][2]].name + (slotHero.skillSlots[row][1] > 1 ? ("+" + (slotHero.skillSlots[row][1] - 1)) : "");
                            SpriteManager.addTextItem((byte) 4, equipId == -1 ? "(无)" : label, slotX, slotY + row * 34, 33, category == row && state == STATE_ALBUM_EQUIP ? 16772913 : 13041663, slotFrame);
                        } else {
                            SpriteManager.addTextItem((byte) 4, equipId == -1 ? "(无)" : GameEngine.equipments[equipId].name, slotX, slotY + row * 34, 33, category == row && state == STATE_ALBUM_EQUIP ? 16772913 : 13041663, slotFrame);
                        }
                    }
                return;
                case 3:
                    drawCharacterPanel(offsetX, offsetY, GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]], frameId);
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

    private static void drawTopBar(int offsetX, int offsetY, int frameId) {
        SpriteManager.addImageItem(252, offsetX, offsetY, 20, (byte) 0, frameId);
    }

    private static void drawTabFrame(int offsetX, int offsetY, int frameId) {
        int baseY = offsetY;
        int baseX = offsetX;
        int frameLayer = frameId;
        SpriteManager.addImageItem(232, baseX, baseY, 36, (byte) 0, frameLayer);
        SpriteManager.addImageItem(232, baseX + 120, baseY, 36, (byte) 1, frameLayer);
    }

    static void drawHeader(int offsetX, int offsetY, int frameId) {
        int baseY = offsetY;
        int baseX = offsetX;
        int frameLayer = frameId;
        SpriteManager.addImageItem(255, baseX, baseY, 36, (byte) 0, frameLayer);
        SpriteManager.addImageItem(254, baseX + 8, baseY - 3, 36, (byte) 0, frameLayer);
        int digits = GameEngine.gold > 999 ? 0 : 15;
        SpriteManager.drawNumber(GameEngine.gold, 251, 0, baseX + 25 + digits, baseY - 5, 8, 7, 0, 36, frameLayer);
    }

    private void drawRewardPanel(int offsetX, int offsetY, int frameId) {
        int bgY = offsetY + 124;
        int bgX = offsetX + 7;
        int frame1 = frameId;
        drawBackdrop(bgX, bgY, 228, 118, frame1);
        drawBackdrop(bgX, bgY + 120, 228, 46, frame1);
        for (int idx = scrollOffset; idx < Math.min(scrollOffset + 8, itemCount); idx++) {
            int col = idx % 2 == 0 ? 0 : 104;
            int row = (idx - scrollOffset) / 2;
            SpriteManager.addClippedImageItem(263, bgX + 5 + col, bgY + 28 + row * 29, 0, flags[idx] == 1 ? 0 : 73, 99, 26, 36, (byte) 0, frameId);
            if (flags[idx] == 1) {
                SpriteManager.addTextItem((byte) 4, labels2[idx][0], bgX + 11 + col, bgY + 28 + row * 29, 36, 16777158, frameId);
                SpriteManager.addClippedImageItem(273, bgX + 5 + col + 60, bgY + 28 + row * 29, 135, 0, 37, 26, 36, (byte) 0, frameId);
            }
            SpriteManager.addClippedImageItem(263, bgX + 213, bgY + 10 + scrollOffset / 2 * (85 / (itemCount / 2 - 4)), 119, 78, 6, 9, 20, (byte) 0, frameId + 2);
        }
        SpriteManager.addClippedImageItem(263, bgX + 212, bgY + 2, 118, 0, 9, 55, 20, (byte) 0, frameId);
        SpriteManager.addClippedImageItem(263, bgX + 212, bgY + 57, 118, 0, 9, 55, 20, (byte) 2, frameId);
        if (state == 62) {
            SpriteManager.addTextItem((byte) 4, new StringBuffer().append("\u5956\u52b1:").append(labels2[scrollOffset + selectedIndex2][2]).toString(), bgX + 2, bgY + 121, 20, 16777158, frameId);
            SpriteManager.addTextItem((byte) 4, new StringBuffer().append("\u5f00\u542f:").append(labels2[scrollOffset + selectedIndex2][1]).toString(), bgX + 2, bgY + 143, 20, 16777158, frameId);
            SpriteManager.addClippedImageItem(263, bgX + 5 + (selectedIndex2 % 2 == 0 ? 0 : 104), bgY + 28 + (selectedIndex2 > 7 ? (selectedIndex2 % 8 == 0 ? 6 : 7) : selectedIndex2) / 2 * 29, 0, 100, 50, 26, 36, (byte) 0, frameId);
            SpriteManager.addClippedImageItem(263, bgX + 5 + 50 + (selectedIndex2 % 2 == 0 ? 0 : 104), bgY + 28 + (selectedIndex2 > 7 ? (selectedIndex2 % 8 == 0 ? 6 : 7) : selectedIndex2) / 2 * 29, 0, 100, 50, 26, 36, (byte) 1, frameId);
        }
    }

    private byte getSlotRank(byte slotIndex) {
        Hero2 hero = GameEngine.heroes[GameEngine.partyOrder[slotIndex]];
        byte known = (byte) (hero.learnedSkills == null ? 0 : hero.learnedSkills.length);
        byte size = known;
        byte maxVisible = known;
        if (size <= 8) {
            return 0;
        }
        if (maxVisible <= 10) {
            return 1;
        }
        return 2;
    }

    // cells are laid out nine to a row
    private void drawGrid(int offsetX, int offsetY, int cellW, int cellH, int cellCount, int columns, int frameId) {
        int gridX = offsetX;
        int gridY = offsetY;
        int gridLayer = frameId;
        for (int gridIdx = 0; gridIdx < cellCount; gridIdx++) {
            SpriteManager.addImageItem(233, gridX + gridIdx % 9 * 25, gridY + gridIdx / 9 * 25, 36, (byte) 0, gridLayer);
        }
        if (state != 53 && state != 54) {
            if (state != STATE_FORGE_HERO && state != STATE_FORGE_SKILL) {
                if (state != 55 && state != 56) {
                    switch (selectedTab) {
                        case -1:
                        case 0:
                            if (equipSlots != null) {
                                for (int i = 0; i < equipSlots.length; i++) {
                                    if (equipSlots[i] == null) {
                                        return;
                                    }
                                    SpriteManager.addClippedImageItem(174, gridX + i % 9 * 25 + 2, gridY + i / 9 * 25 - 1, equipSlots[i][1] * 18, 0, 18, 18, 36, (byte) 0, gridLayer);
                                    SpriteManager.drawNumber(equipSlots[i][0], 269, 0, gridX + i % 9 * 25 + 18, gridY + i / 9 * 25, 3, 5, 0, 1, gridLayer);
                                }
                                return;
                            }
                            break;
                        case 1:
                            if (skillSlots != null) {
                                for (int i = 0; i < skillSlots.length; i++) {
                                    if (skillSlots[i] == null) {
                                        return;
                                    }
                                    SpriteManager.addClippedImageItem(68, gridX + i % 9 * 25 + 1, gridY + i / 9 * 25 - 1, skillSlots[i][1] * 18, 0, 18, 18, 36, (byte) 0, gridLayer);
                                }
                                return;
                            }
                            break;
                        case 2:
                            if (equipSlots2 != null) {
                                for (int i = 0; i < equipSlots2.length; i++) {
                                    if (equipSlots2[i] == null) {
                                        return;
                                    }
                                    SpriteManager.addClippedImageItem(176, gridX + i % 9 * 25 + 1, gridY + i / 9 * 25 - 1, equipSlots2[i][1] * 18, 0, 18, 18, 36, (byte) 0, gridLayer);
                                    SpriteManager.drawNumber(equipSlots2[i][0], 269, 0, gridX + i % 9 * 25 + 18, gridY + i / 9 * 25, 3, 5, 0, 1, gridLayer);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                for (int i = 0; i < collisionData.length; i++) {
                    if (collisionData[i] == null) {
                        return;
                    }
                    SpriteManager.addClippedImageItem(68, gridX + i % 9 * 25 + 1, gridY + i / 9 * 25 - 1, collisionData[i][1] * 18, 0, 18, 18, 36, (byte) 0, gridLayer);
                }
                return;
            }
            for (int i = 0; i < bagList.length; i++) {
                if (bagList[i] == null) {
                    return;
                }
                SpriteManager.addClippedImageItem(176, gridX + i % 9 * 25 + 1, gridY + i / 9 * 25 - 1, bagList[i][1] * 18, 0, 18, 18, 36, (byte) 0, gridLayer);
            }
            return;
        }
        for (int i = 0; i < shopItems.length; i++) {
            if (shopItems[i] == null) {
                return;
            }
            SpriteManager.addClippedImageItem(174, gridX + i % 9 * 25 + 1, gridY + i / 9 * 25 - 1, shopItems[i][1] * 18, 0, 18, 18, 36, (byte) 0, gridLayer);
        }
    }

    private void drawSubTabs(int offsetX, int offsetY, int frameId) {
        int frame1 = frameId;
        int topY = offsetY + 220;
        int leftX = offsetX + 7;
        drawBackdrop(leftX, topY - 80, 228, 78, frame1);
        drawBackdrop(leftX + 44, topY - 80 - 13, 142, 15, frame1);
        drawGrid(leftX + 2, topY - 80 + 26, 25, 25, 27, 9, frame1);
        drawBackdrop(leftX, topY + 3, 228, 66, frame1);
        int frame2 = frameId;
        int tabY = offsetY + 140;
        int tabX = offsetX + 60;
        for (int j = 0; j < 3; j++) {
            int tabU = selectedTab == j ? 0 : 40;
            SpriteManager.addClippedImageItem(235, tabX - 2 + j * 43, tabY, tabU, j * 19, 40, 19, 36, (byte) 0, frame2);
        }
        drawButtons(true, true, 0);
    }
}
