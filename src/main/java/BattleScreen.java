/** The battle controller that GameEngine owns (states 19-22). */
public final class BattleScreen {
    static boolean paused;
    static boolean simpleHpBar;
    static boolean itemsDisabled;
    static boolean allowSkip;
    static int goldBonusPercent;
    static int expBonusPercent;
    static int effectStep;
    static int turnIndex;
    static int battleType;
    static int screenId;
    static int battleResult;
    static int menuState;
    static byte[] layoutStyles = new byte[32];
    Hero2[] members;
    GameEngine engine;

    public BattleScreen(GameEngine engine) {
        this.engine = engine;
    }

    static void resetBattleState() {
    }

    static void drawPanel(int x, int y, int width, int height, int layer) {
        GameCanvas.drawBackdrop(x, y, width, height, layer);
    }

    final void clear() {
    }

    final void startBattle(byte[] partyOrder, byte[][] encounterData) {
    }

    final void setPhase(byte phase) {
    }

    final void update() {
    }

    final void paint() {
    }

    final void handleInput(int key) {
    }

    final boolean isActive() {
        return false;
    }
}
