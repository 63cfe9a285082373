import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final  class GameCanvas extends Canvas {
    public static int charWidth2;
    private static int charWidth; 

    static byte currentState;
    static byte pendingState;
    static int pageIndex2;
    public static int animFrame3;

    static GameEngine gameState;
    Menu menu;
    private static byte subState;

    private String[] menuTitles
            = {"篮球高手-大灌篮", "台球高手-花式竞标赛", "拳王2009-南拳北腿"};

    private short[] iconIds = {69, 70, 71};
    private byte selectedIndex;
    private String currentText;
    static int selectedItem;
    static String description;
    static String[] items;
    private static byte keyRepeatDelay;
    private static byte keyRepeatRate;

    private static final String[] helpLines;
    private int[] colorIndexes
            = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 2,
                0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2,
                0, 2, 0, 2, 0, 2, 0
    };

    
    private int pageCount;
    private int itemsPerPage = 9;

    byte[][] buttonRects = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16},
        {48, 0, 16, 16}, {64, 0, 16, 16}, {80, 0, 16, 16}, {96, 0, 16, 16}};

    private byte buttonCount;
    private byte buttonFocus;
    private boolean buttonsVisible;
    private static String[] charStrings;

    static short lastKey;
    static byte bonusCount;
    static byte[][] entryIndexes;
    private static char[] charColors;

    byte cursor2;
    private byte fadeAlpha = 50;

    private void loadIcons() {
        for (int i = 0; i < iconIds.length; i++) {
            SpriteManager.loadImage(iconIds[i]);
        }
    }

    private void drawDetailPage(Graphics g, int viewX, int viewY) {
        clearScreen(g, 0);

        SpriteManager.addImageItem(iconIds[pageIndex2], viewX + 32, viewY + 30, 20, (byte) 0,1);
        SpriteManager.addTextItem((byte) 4, this.menuTitles[pageIndex2], viewX + 240 / 2, viewY + 90, 17,
                16777215,1);

        String[] lines = splitText(this.descriptions[pageIndex2], 10);
        for (int i = 0; i < lines.length; i++) {
            SpriteManager.addTextItem((byte) 4, lines[i], viewX + 240 / 2,
                    viewY + 110 + i * 20, 17, 16777215,1);
        }

        SpriteManager.addImageItem(181, viewX + 40, viewY + 30 + 165 + 10, 20, (byte) 0,1);
        SpriteManager.addImageItem(180, viewX + 67, viewY + 250 + 5, 20, (byte) 0,1);
        SpriteManager.addRectItem((byte) 1, viewX + 67 + 3, viewY + 250 + 8,  selectedIndex * 2,
                3, true, 20, 16711680,1);

        if (pageIndex2 != 0) {
            SpriteManager.addImageItem(179,
                    viewX + 3 + (animFrame3 % 4 < 2 ? 0 : -1),
                    viewY + 220, 20, (byte) 0,1);
        }
        if (pageIndex2 != menuTitles.length - 1) {
            SpriteManager.addImageItem(179,
                    viewX + 240 - 18 + (animFrame3 % 4 < 2 ? 0 : 1),
                    viewY + 220, 20, (byte) 1,1);
        }
        if (++selectedIndex > 50) {
            selectedIndex = 0;
            pageIndex2 = (pageIndex2 == menuTitles.length - 1) ? 0 : pageIndex2 + 1;
        }
        drawLabels("免费下载", "返回菜单");
    }

    private void drawThanks() {
        TileMap.resetCamera(0, 0);
        GameEngine.drawPanel(0, 0);

        String[] lines = {"辛苦了", "敬请期待下一部", "感谢使用！"};
        for (int i = 0; i < lines.length; i++) {
            SpriteManager.addTextItem((byte) 4, lines[i], 240 / 2,
                    130 + i * 20, 33, 16777215,20);
        }
        if (++pageIndex2 >= 30) {
            changeState((byte) 18);
        }
    }
    private void drawProgressBar() {
        if (gameState.handleStateTransition()) {
            if (GameEngine.viewport.type == 11) {
                GameEngine.pendingCount++;
            }
            changeState((byte) 13);
            TileMap.cameraX = GameEngine.viewport.clampViewX(
                    GameEngine.npcs[GameEngine.currentPlayerIndex].posX + 8);
            TileMap.cameraY = GameEngine.viewport.clampViewY(
                    GameEngine.npcs[GameEngine.currentPlayerIndex].posY - 8);
            return;
        }

        TileMap.resetCamera(0, 0);

        if (gameState.stateStep == 1) {
            this.currentText = tips[GameEngine.randomUpTo(tips.length - 1)];
        } else {
            String[] lines = splitText(currentText, 11);
            for (int i = 0; i < lines.length; i++) {
                SpriteManager.addTextItem((byte) 4, lines[i], 240 / 2,
                        20 + 10 + i * 20, 33, 16775337,3);
            }
        }

        SpriteManager.addImageItem(26, 32, 200, 36, (byte) 0,3);
        SpriteManager.addClippedImageItem(175, 5, 200 + 92, 0, 0, 197, 13, 20,
                (byte) 0,3);
        SpriteManager.addClippedImageItem(175, 5, 200 + 97, 0, 13,
                176 * gameState.stateStep / 50, 4, 20, (byte) 0,3);
        SpriteManager.addClippedImageItem(251, 20 * 11 + 3, 200 + 96, 80, 0, 8, 7,
                20, (byte) 0,3);
        SpriteManager.drawNumber(gameState.stateStep << 1, 251, 0, 20 * 10 + 15,
                200 + 103, 8, 7, 0, 1,3);
        SpriteManager.addClippedImageItem(8, 176 * gameState.stateStep / 50, 200 + 95,
                animFrame3 % 6 / 3 == 0 ? 0 : 22, 0, 22, 21, 36,
                (byte) 1,4);
    }
    private void drawOptionList(int viewX, int viewY, int layer) {
        int boxWidth = charWidth * 10 + 4;
        int boxHeight = items.length * 20 + 9;
        int boxX = viewX + (240 - boxWidth) / 2;
        int boxY = viewY + (320 - boxHeight - 50) / 2;

        drawFrame((short) 237, buttonRects, boxX, boxY, boxWidth, boxHeight, 5000);
        SpriteManager.addRectItem((byte) 1, boxX + 2, boxY + 4 + selectedItem * 20, boxWidth - 4,
                charWidth2, true,
                20, 14414511,5000);

        for (int i = 0; i < items.length; i++) {
            SpriteManager.addTextItem((byte) 4, items[i],
                    boxX + boxWidth / 2, boxY + 4 + charWidth2 / 2 + i * 20, 33,
                    (i == selectedItem) ? 810103 : 14414511,
                    5000);
        }

        if (!description.equals("null")) {
            final int footerTop = viewY + 320 - 54;
            drawConfirmButtons(viewX, viewY + 320, 5000);
            // wrap the description into lines of subState characters
            String text = description;
            int lineY = footerTop + charWidth2 / 2;
            int start = 0;
            int line = 0;
            int length = text.length();
            int end;
            do {
                end = Math.min(start + subState, length);
                SpriteManager.addTextItem((byte) 4, text.substring(start, end), viewX + 10,
                        lineY + line * 20, 36, 16777158, 5000);
                start = end;
                line++;
            } while (end < length);
        }
    }

    private static void drawTransition() {
        if (pageIndex2 <= 8) {
            final int blockSize = keyRepeatDelay << 1;
            for (int row = 0; row < (320 / blockSize + 1); row++) {
                for (int col = 0; col < (240 / blockSize + 1); col++) {
                    SpriteManager.addRectItem(
                            (byte) 1,
                            TileMap.cameraX + col * blockSize + blockSize / 2 - (pageIndex2 << 1),
                            TileMap.cameraY + row * blockSize + blockSize / 2 - (pageIndex2 << 1),
                            pageIndex2 << 2,
                            pageIndex2 << 2,
                            true, 20, 0x000000,9999);
                }
            }
        } else {
            if (GameEngine.isPartyReordered) {
                GameEngine.partyOrder = new byte[]{0, 1, 2};
                GameEngine.isPartyReordered = false;
            }
            SpriteManager.addRectItem((byte) 1, TileMap.cameraX, TileMap.cameraY, 240, 320, true, 20,
                    0x000000,9999);
            if (GameEngine.hasDialog) {
                changeState((byte) 16);
            } else if (GameEngine.isLoading) {
                if (BattleScreen.itemsDisabled) {
                    GameEngine.updateHeroStatus(GameEngine.partyOrder);
                    changeState((byte) 23);
                } else if (gameState.uiManager.isActive()) {
                    changeState((byte) 8);
                } else {
                    changeState((byte) 23);
                }
            } else if (GameEngine.viewport.finished) {
                GameEngine.viewport.finished = false;
                GameEngine.viewport.lives = 5;
                ScriptRunner.schedulePending(26, 176, 336, 2, true);
                ScriptRunner.runPending();
                GameEngine.resetNpcIfIdle();
            } else {
                changeState((byte) 1);
            }
        }
        ++pageIndex2;
    }

  

    private static void restartLevel() {
        GameEngine.updateHeroes();
        System.gc();
        GameEngine.isLoading = false;
        TileMap.cameraX = GameEngine.viewport.clampViewX(
                GameEngine.npcs[GameEngine.currentPlayerIndex].posX + 8);
        TileMap.cameraY = GameEngine.viewport.clampViewY(
                GameEngine.npcs[GameEngine.currentPlayerIndex].posY - 8);
        MusicPlayer.playTrack(TileMap.level, -1);
        for (int i = 0; i < GameEngine.heroes.length; i++) {
            if (GameEngine.heroes[i].visible <= 0) {
                GameEngine.heroes[i].visible = 1;
            }
        }
        changeState((byte) 13);
    }
    static boolean updateWipe() {
        final byte barCount = (byte) (160 / keyRepeatDelay + 1);
        if (keyRepeatRate <= barCount + keyRepeatDelay / 3) {
            for (int i = 0; i < barCount; i++) {
                if (keyRepeatRate >= i) {
                    SpriteManager.addRectItem(
                            (byte) 1,
                            TileMap.cameraX,
                            TileMap.cameraY + 160
                            + 3 * (keyRepeatRate - i) + i * keyRepeatDelay,
                            240,
                            Math.max(0, 12 - (keyRepeatRate - i) * 3),
                            true, 20, 0x000000,9999);
                } else {
                    SpriteManager.addRectItem((byte) 1, TileMap.cameraX,
                            TileMap.cameraY + 160
                            + i * keyRepeatDelay,
                            240, keyRepeatDelay, true, 20, 0x000000,
                            9999);
                }
            }

            for (int i = 0; i < barCount; i++) {
                if (keyRepeatRate >= i) {
                    SpriteManager.addRectItem(
                            (byte) 1,
                            TileMap.cameraX,
                            TileMap.cameraY + 160
                            - 10 - 3 * (keyRepeatRate - i) - i * keyRepeatDelay,
                            240,
                            Math.max(0, 12
                            - (keyRepeatRate - i) * 3),
                            true, 20, 0x000000,9999);
                } else {
                    SpriteManager.addRectItem((byte) 1, TileMap.cameraX,
                            TileMap.cameraY + 160 - 10
                            - i * keyRepeatDelay,
                            240, keyRepeatDelay, true, 20, 0x000000,
                            9999);
                }
            }
            keyRepeatRate++;
            return false;
        } else {
            keyRepeatRate = 0;
            GameEngine.isPaused = false;
            return true;
        }
    }
    private void drawHelpPage(int viewX, int viewY) {
        GameEngine.drawPanel(0, 0);
        drawTopBar(viewX, viewY, 1);

        itemsPerPage = 10;
        this.pageCount = (helpLines.length - 1) / itemsPerPage + 1;
        if (pageIndex2 >= this.pageCount || pageIndex2 < 0) {
            pageIndex2 = (pageIndex2 + this.pageCount) % this.pageCount;
        }
        int startIndex = pageIndex2 * itemsPerPage;

        SpriteManager.addTextItem((byte) 4, "帮助", viewX + 240 / 2, viewY + 10 + 16,
                33, 4061948,1);

        for (int i = 0; i < itemsPerPage && startIndex + i < helpLines.length; i++) {
            int[] colors = {16777158, 16748800, 4061948};
            SpriteManager
                    .addTextItem(
                    (byte) 4,
                    helpLines[startIndex + i],
                    20 + viewX - 2,
                    TileMap.cameraY + 50 + 22 + i * 20,
                    36,
                     colors[this.colorIndexes[i + pageIndex2 * itemsPerPage]],
                            1);
        }

        if (pageIndex2 != 0) {
            SpriteManager
                    .addTextItem(
                    (byte) 4,
                    "<<",
                    TileMap.cameraX + 240 / 2 - 4,
                    TileMap.cameraY + 320 - 2,
                    40,
                     (animFrame3 % 3 == 0 ? 16777215 : 16711680),
                    9100);
        }

        if (pageIndex2 != this.pageCount - 1) {
            SpriteManager
                    .addTextItem(
                    (byte) 4,
                    ">>",
                    TileMap.cameraX + 240 / 2 + 4, TileMap.cameraY + 320
                            - 2,
                    36,
                     (animFrame3 % 3 == 0 ? 16777215 : 16711680),
                    9100);
        }
        drawButtons(false, true, 0);
    }

    private static void clearScreen(Graphics g, int color) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    private static void drawButtons(boolean drawLeft,
            boolean drawRight, int selectedButton) {
        byte[][] buttonRects = {{0, 0, 42, 17},
            {0, 17, 42, 17},
            {42, 0, 42, 17},
            {42, 17, 42, 17}};
        if (drawLeft) {
            SpriteManager.addImageItemFromBytes(250, TileMap.cameraX + 5,
                    TileMap.cameraY - 1 + 320, buttonRects[1], 36, (byte) 0,9999);
        }
        if (drawRight) {
            SpriteManager.addImageItemFromBytes(250, TileMap.cameraX - 47
                    + 240, TileMap.cameraY - 1 + 320, buttonRects[0],
                    36, (byte) 0,9999);
        }
        if (selectedButton == 1) {
            SpriteManager.addImageItemFromBytes(250, TileMap.cameraX + 5,
                    TileMap.cameraY - 1 + 320, buttonRects[2], 36, (byte) 0,9999);
        }
        if (selectedButton == 2) {
            SpriteManager.addImageItemFromBytes(250, TileMap.cameraX + 5,
                    TileMap.cameraY - 1 + 320, buttonRects[3], 36, (byte) 0,9999);
        }
    }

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

    public static void drawFrame(short imgId, byte[][] frameRects,
            int viewX, int viewY, int width, int height, int layer) {
        SpriteManager.addRectItem((byte) 1, viewX + 3, viewY + 3, width - 6,
                height - 6, true, 20, 810103,layer);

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

    private static void drawSprite(int imgId, int viewX, int viewY, int width,
            int height, int unused, int color, int layer) {
        for (int i = 0; i < 1; i++) {
            SpriteManager.addRoundRectItem((byte) 0, viewX, viewY,
                    width, height,
                    2, 2, true, 20, color,layer);
        }
    }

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

        if (currentState == 30) {
            if (this.buttonsVisible == false) {
                SpriteManager.addClippedImageItem(263, viewX + 10 + 7, viewY + 176, 0, 100, 56,
                        26, 36, (byte) 0,layer);
                SpriteManager.addClippedImageItem(263, viewX + 73,
                        viewY + 176, 0, 100, 56, 26, 36, (byte) 1,layer);
            } else {
                SpriteManager.addClippedImageItem(263, viewX + 12,
                        viewY + 180 + 50 + this.buttonFocus * 29, 0, 100, 56,
                        25 + 1, 36, (byte) 0,layer);
                SpriteManager.addClippedImageItem(263, viewX + 68,
                        viewY + 180 + 50 + this.buttonFocus * 29, 0, 100, 56,
                        25 + 1, 36, (byte) 1,layer);
            }
        }
        SpriteManager.addClippedImageItem(272, viewX + 46, viewY + 148, 0, 45, 58,
                16, 36, (byte) 0,layer);
        SpriteManager.addClippedImageItem(272, viewX + 39, viewY + 197, 0, 29, 58,
                16, 36, (byte) 0,layer);

        if (bonusCount != 0) {
           

            for (int row = buttonCount;
                    row < Math.min(buttonCount + 3, bonusCount);
                    row++) {
                SpriteManager
                        .addTextItem(
                        (byte) 4,
                        GameData.worldTable[entryIndexes[0][row]][0],
                        55 + viewX,
                        viewY + 230 - 22
                                + 29 * (row - buttonCount),
                        17,
                        16777215,layer);

                if (entryIndexes[1][row] == 0) {
                    SpriteManager.addClippedImageItem(
                            273,
                            viewX + 87,
                            viewY + 230 - 26 + 29 * (row - buttonCount),
                            135,
                            0,
                            37,
                            26,
                            20,
                            (byte) 0,layer);
                }
               

               SpriteManager.addClippedImageItem(
                                    263,
                                    129 + viewX,
                                    viewY + 188
                                    + buttonCount * (81 / (bonusCount > 3 ? bonusCount - 3 : bonusCount)),
                                    119,
                                    74 + 4,
                                    6,
                                    9,
                                    20,
                                    (byte) 0,layer + 2);
            }
          
        }
        SpriteManager.addTextItem((byte) 4, GameData.labelList[lastKey][0], 67 + viewX,
                viewY + 165, 33, -58,
                layer + 2);

        if (buttonsVisible == false) {
            String[] lines = splitText(GameData.labelList[lastKey][1], 5);
            StringBuffer contentBuilder = new StringBuffer();

            for (int i = 0; i < lines.length; i++) {
                contentBuilder.append(lines[i]);
            }

            String content = contentBuilder.toString();
            content = ScriptRunner.formatText(content);

            parseColorCodes(content);

            for (int i = 0; i < charStrings.length; i++) {
                SpriteManager.addTextItem(
                        (byte) 4,
                        charStrings[i],
                        148 + viewX + (i % 4) * charWidth + 0,
                        viewY + 128
                                + (i / 4) * charWidth2,
                        20,
                        colorForCode(charColors[i]),
                        layer + 2);
            }
        } else {
            if (buttonCount + this.buttonFocus < bonusCount) {
                String[] lines = splitText(GameData.worldTable[entryIndexes[0][buttonCount + this.buttonFocus]][1],
                        5);
                StringBuffer contentBuilder = new StringBuffer();

                for (int i = 0; i < lines.length; i++) {
                    contentBuilder.append(lines[i]);
                }

                String content = contentBuilder.toString();
                content = ScriptRunner.formatText(content);

                parseColorCodes(content);

                for (int i = 0; i < charStrings.length; i++) {
                    SpriteManager.addTextItem(
                            (byte) 4,
                            charStrings[i],
                            148 + viewX + (i % 4) * (charWidth2 - 3) + 0,
                            viewY + 128
                            + (i / 4) * 20,
                            20,
                            colorForCode(charColors[i]),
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

        for (int i = 0; i < textLength; i++) {
            if (text.charAt(i) == '#') {
                charCount -= 2;
            }
        }

        charStrings = new String[charCount];
        charColors = new char[charCount];

        char currentColor = 'A';
        int stringIndex = 0;

        for (int i = 0; i < textLength; i++) {
            char currentChar = text.charAt(i);
            if (currentChar == '#') {
                currentColor = text.charAt(i + 1);
                i++;
            } else {
                charStrings[stringIndex] = new StringBuffer().append(currentChar)
                        .append("").toString();
                charColors[stringIndex] = currentColor;
                stringIndex++;
            }
        }
    }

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

}
