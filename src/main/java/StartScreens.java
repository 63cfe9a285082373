import javax.microedition.lcdui.Graphics;

/**
 * Painters of the start-up screens: the health notice (-5) and the screens around "more games":
 * -50 asks where to go, -51 opens the portal and waits to close the game, -52 asks to close the game.
 */
public final class StartScreens {
    private static final String[] NOTICE = {"抵制不良游戏，拒绝盗版游戏。", "注意自我保护，谨防受骗上当。",
            "适度游戏益脑，沉迷游戏伤身。", "合理安排时间，享受健康生活。"};

    /** State -5: the notice; any key, or three seconds, lead on to the logos. */
    static void drawNotice(Graphics g) {
        drawPage(g, "健康游戏忠告", NOTICE, null, null);
        // At 30 frames a second, 90 frames make the three seconds; the simulated '0' press takes
        // the same path as a real key.
        if (++GameCanvas.stateFrame >= 90) {
            GameCanvas.instance.keyPressed(GameCanvas.KEY_NUM0);
        }
    }

    /** State -52: OK closes the game, the right soft key goes back to the main menu. */
    static void drawExitPrompt(Graphics g) {
        drawPage(g, "退出游戏", new String[]{"是否退出游戏？"}, "确定", "返回");
    }

    /** State -51: opens the portal once, then any key closes the game. */
    static void drawPortal(Graphics g) {
        // stateFrame is 0 only on the first frame, so the portal opens once.
        if (GameCanvas.stateFrame++ == 0) {
            GameMIDlet.instance.openPortal();
        }
        drawPage(g, "游戏频道", new String[]{"正在访问游戏频道，", "请退出游戏后浏览。"}, "退出", "退出");
    }

    /** State -50: OK shows the more-games page (115), the right soft key goes on to the portal (-51). */
    static void drawMoreGames(Graphics g) {
        // This is set on every frame so that OK leads on to 115.
        GameCanvas.nextState = 115;
        drawPage(g, "更多游戏", new String[]{"确定：浏览精品游戏", "右软键：访问游戏频道", "（将退出本游戏）"}, "确定", "频道");
    }

    private static void drawPage(Graphics g, String title, String[] lines, String left, String right) {
        g.setColor(0);
        // Clears the whole 240 by 320 screen before drawing the page.
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFC6);
        g.drawString(title, 120, 60, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 120, 120 + i * 24, Graphics.HCENTER | Graphics.TOP);
        }
        // A null label leaves that corner empty.
        if (left != null) {
            g.drawString(left, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right != null) {
            g.drawString(right, 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
