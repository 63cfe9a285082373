import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Starts GameMIDlet once on MicroEmulator's headless device (240x320, memory RMS) and drives its canvas
 * from the test's thread alone. */
final class Phone {
    /**
     * Codes as keyPressed receives them; digit keys and '*' and '#' are passed as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT1 = -6, SOFT2 = -7;
    private static Graphics screen;
    private static Image shot;
    /** the state the canvas showed when it first came on screen */
    static int firstState;

    /**
     * Synchronized, and guarded by screen, so the MIDlet starts only once for the whole run.
     */
    static synchronized GameCanvas start() {
        if (screen == null) {
            org.microemu.app.Headless.main(new String[]{"--logCallLocation", "false", "--rms", "memory",
                    "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
                    "--appclassloader", "system", "GameMIDlet", "--propertiesjad", "program.jad"});
            // Every frame the test paints goes into this device-sized image, so pixel() can read
            // it back.
            shot = Image.createImage(240, 320);
            screen = shot.getGraphics();
            // the MIDlet's thread asks for a repaint every 30 ms; with another screen current, only the test paints
            Display display = Display.getDisplay(GameMIDlet.instance);
            // Waits up to 100 times 10 ms for the canvas to be shown before its state is recorded.
            for (int i = 0; i < 100 && !GameCanvas.instance.isShown(); i++) {
                Thread.yield();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            firstState = GameCanvas.gameState;
            display.setCurrent(new Form(""));
            // a frame the MIDlet's thread asked for before the switch may still be painted
            for (int tick = -1; tick != GameCanvas.tick; ) {
                // The loop ends once tick stays the same over a 100 ms sleep.
                tick = GameCanvas.tick;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
        return GameCanvas.instance;
    }

    /** Paints n frames, as the MIDlet's thread asks for them. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Painting runs the game on the test's thread, so game state changes only inside these
            // calls.
            GameCanvas.instance.paint(screen);
        }
    }

    /** The colour of a pixel of the last frame painted. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Presses a key, holds it for two frames, releases it, then lets the screen settle past the key cooldown. */
    static void key(int code) {
        GameCanvas.instance.keyPressed(code);
        frames(2);
        GameCanvas.instance.keyReleased(code);
        frames(2);
    }

    /** From wherever the game is, the start-up screens are passed as a player passes them, up to the main menu. */
    static void toMainMenu() {
        start();
        // a tutorial hint waits for a key before it slides away
        for (int i = 0; i < 10 && GameCanvas.menuBoxShown; i++) {
            key(OK);
            frames(20);
        }
        // States -2 and -5 wait for OK and other negative states run on by themselves; any other
        // state but 2 is left straight for the main menu through changeState. At most 200 passes.
        for (int i = 0; i < 200 && GameCanvas.gameState != 2; i++) {
            if (GameCanvas.gameState == -2 || GameCanvas.gameState == -5) {
                key(OK);
            } else if (GameCanvas.gameState < 0) {
                frames(1);
            } else {
                GameCanvas.changeState((byte) 2);
            }
        }
        // a notice still sliding over the screen holds the keys back
        for (int i = 0; i < 40 && GameCanvas.boxShown; i++) {
            frames(1);
        }
    }

    /** A private field of the canvas, read as the screen shows it. */
    static Object field(String name) {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(GameCanvas.instance);
        } catch (Exception e) {
            // Any reflection failure stops the test with the cause's text.
            throw new IllegalStateException(e.toString());
        }
    }

    /** Presses the key until the canvas's cursor field shows the value, as a player watches the cursor move. */
    static void moveTo(String cursor, int value, int key) {
        // Ends after 100 presses even if the value never shows.
        for (int i = 0; i < 100 && ((Number) field(cursor)).intValue() != value; i++) {
            key(key);
        }
    }

    /** The main menu's cursor. */
    static int selection() {
        return ((Integer) field("startSelection")).intValue();
    }

    /** Picks main-menu item n with the right key, as the menu cycles. */
    static void menuItem(int n) {
        toMainMenu();
        // Presses RIGHT until the cursor shows n, with no limit on presses.
        while (selection() != n) {
            key(RIGHT);
        }
        key(OK);
    }

    /** Starts a new game from the main menu and plays until the player stands on the map, answering each notice. */
    static void newGame() {
        menuItem(1);
        play(400);
    }

    /**
     * Runs up to n frames, until the map has been quiet for a while; dialogs, notices and the story text are passed with
     * OK or the skip key, as a player would.
     */
    static void play(int n) {
        // calm counts map frames in a row with controls on, the player standing on a tile and
        // visible and no notice showing; 21 such frames end the run. States 10, 26 and 25 are
        // answered and keep the count, and any other state resets it.
        int calm = 0;
        for (int i = 0; i < n; i++) {
            frames(1);
            switch (GameCanvas.gameState) {
                case 10:
                case 26:
                    key(OK);
                    break;
                case 25:
                    key(SOFT1);
                    break;
                case 7:
                    calm = SceneLoader.controlsEnabled && GameEngine.npcs[0].atHome && GameEngine.npcs[0].visible && !GameCanvas.boxShown
                            ? calm + 1 : 0;
                    if (calm > 20) {
                        return;
                    }
                    break;
                default:
                    calm = 0;
                    break;
            }
        }
    }

    /** Holds a direction key for the given number of tiles, then lets go and waits until the player stands on a tile. */
    static void walk(int key, int tiles) {
        GameCanvas.instance.keyPressed(key);
        // 8 frames for each tile after the first, plus 2: three tiles hold the key for 18 frames.
        frames((tiles - 1) * 8 + 2);
        GameCanvas.instance.keyReleased(key);
        // Waits at most 40 frames for the step to finish: atHome with action -1.
        for (int i = 0; i < 40 && !(GameEngine.npcs[0].atHome && GameEngine.npcs[0].action == -1); i++) {
            frames(1);
        }
    }

    /** The player's tile: column and row. */
    static int col() {
        // Tiles are 16 px wide.
        return GameEngine.npcs[0].posX / 16;
    }

    static int row() {
        // The row is one less than posY / 16, e.g. posY 176 is row 10.
        return GameEngine.npcs[0].posY / 16 - 1;
    }

    /** From the start of a new game, walks to the smith and picks the sparring match; returns at the first command. */
    static void sparWithTheSmith() {
        smith(1);
        untilCommand();
    }

    /** Runs the battle until a hero's command is asked for, or the battle has left state 19. */
    static void untilCommand() {
        for (int i = 0; i < 2000; i++) {
            frames(1);
            if (GameCanvas.gameState == 26) {
                key(OK);
            } else if (GameCanvas.gameState == 19 && BattleScreen.menuState == 1 || GameCanvas.gameState == 24
                    || GameCanvas.gameState == 8 || GameCanvas.gameState == 13) {
                return;
            }
        }
    }

    /** Opens the party menu from the map and enters tab n (0 status ... 6 system). */
    static void partyTab(int n) {
        key(SOFT1);
        frames(8);
        // The tab is set straight on the cursor rather than stepped to with keys.
        GameCanvas.instance.cursor = (byte) n;
        key(OK);
    }

    /** The count of a stack in the item bag, 0 when there is none. */
    static int bagCount(int itemId) {
        return count(GameEngine.consumeBag, itemId);
    }

    /** The count of a stack of id in a bag, 0 when there is none. */
    static int count(java.util.Vector bag, int id) {
        for (int i = 0; i < bag.size(); i++) {
            byte[] entry = (byte[]) bag.elementAt(i);
            // entry[1] is the id and entry[0] the count; the first matching stack is returned.
            if (entry[1] == id) {
                return entry[0];
            }
        }
        return 0;
    }

    /** From the start of a new game, talks to the peddler (item shop, material shop, selling) and picks option n. */
    static void peddler(int n) {
        walk(DOWN, 2);
        walk(RIGHT, 5);
        walk(RIGHT, 1);
        key(OK);
        until(11);
        for (int i = 0; i < n; i++) {
            key(DOWN);
        }
        key(OK);
    }

    /** From the start of a new game, talks to the smith (weapon shop, sparring, forge, bonus shop) and picks option n. */
    static void smith(int n) {
        walk(UP, 5);
        walk(RIGHT, 5);
        walk(UP, 1);
        key(OK);
        // play(40) lets the talk start before until(11) waits up to 100 frames for the choice.
        play(40);
        until(11);
        for (int i = 0; i < n; i++) {
            key(DOWN);
        }
        key(OK);
    }

    /** Runs up to n frames until the game is in the state, answering dialogs and notices with OK. */
    static void playUntil(int state, int n) {
        for (int i = 0; i < n && GameCanvas.gameState != state; i++) {
            frames(1);
            if (GameCanvas.gameState == 10 || GameCanvas.gameState == 26) {
                key(OK);
            }
        }
    }

    /** Paints frames until the game is in the state, for at most 100 frames. */
    static void until(int state) {
        for (int i = 0; i < 100 && GameCanvas.gameState != state; i++) {
            frames(1);
        }
    }
}
