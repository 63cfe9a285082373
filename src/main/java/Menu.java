/**
 * The bonus shop: what has been bought (vMenu, kept in RMS record 3) and Menu's own screen (state 99), which offers one
 * bonus and asks the phone's billing to pay for it. Its painter also draws the revive offer of state 24.
 */
public final class Menu {
    /** per bonus, 1 once it is paid for: 1 double exp, 2 money, 3 魔之根源, 4 skill points */
    static byte[] vMenu = new byte[5];
    private static final String[] NAMES = {"", "两倍经验", "购买金钱", "魔之根源", "技能点"};
    private static final String[] TEXTS = {"", "战斗获得的经验加倍", "获得10000两", "随时可用0号键化身魔之根源", "全队每人获得5技能点"};
    /** the bonus that the screen offers; without a choice it is 魔之根源 */
    private int item = 3;

    /** True while the bonus is still on offer, not bought. */
    static boolean hasFlag(int id) {
        return isLocked(id);
    }

    static boolean isLocked(int id) {
        return vMenu[id] == 0;
    }

    static boolean isUnlocked(int id) {
        return vMenu[id] != 0;
    }

    final void select(int id) {
        item = id;
    }

    /** Offers bonus id on Menu's screen. */
    final void open(int id) {
        item = id;
        GameCanvas.changeState((byte) 99);
    }

    final void paint(int x, int y) {
        GameEngine.drawPanel(0, 0);
        BattleScreen.drawPanel(x + 20, y + 80, 200, 150, 10);
        String[] lines;
        if (GameCanvas.gameState == 24) {
            lines = new String[]{"全军覆没", "花费12000两复活全队？", "现有" + GameEngine.gold + "两"};
        } else {
            lines = new String[]{NAMES[item], TEXTS[item], "需发送一条短信", "确定后即购买"};
        }
        for (int i = 0; i < lines.length; i++) {
            SpriteManager.addTextItem((byte) 4, lines[i], x + 120, y + 96 + i * 28, 17, i == 0 ? 0xFFFF00 : 0xFFFFFF, 11);
        }
        SpriteManager.addTextItem((byte) 4, "确定", x + 2, y + 318, 36, 0xFFFFA9, 11);
        SpriteManager.addTextItem((byte) 4, "返回", x + 238, y + 318, 40, 0xFFFFA9, 11);
    }

    /** OK asks the billing: a paid bonus is granted and kept in record 3; unpaid, nothing changes. */
    final void handleKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case 53:
                if (SmsBilling.pay(item)) {
                    grant();
                    GameCanvas.writeSmsRecord();
                    GameCanvas.showMessage(new String[]{"购买成功"});
                } else {
                    GameCanvas.showMessage(new String[]{"购买失败"});
                }
                GameCanvas.changeState(GameCanvas.nextState);
                break;
            case -7:
                GameCanvas.changeState(GameCanvas.nextState);
                break;
            default:
                break;
        }
    }

    private void grant() {
        switch (item) {
            case 2:
                GameEngine.gold += 10000;
                break;
            case 4:
                for (int i = 0; i < GameEngine.partyOrder.length; i++) {
                    GameEngine.heroes[GameEngine.partyOrder[i]].skillPoints += 5;
                }
                break;
            default:
                vMenu[item] = 1;
                break;
        }
    }
}
