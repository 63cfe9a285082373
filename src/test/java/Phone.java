import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Starts GameMIDlet once on MicroEmulator's headless device (240x320, memory RMS) and drives its canvas
 * from the test's thread alone. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT1 = -6, SOFT2 = -7;
    private static Graphics screen;

    static synchronized GameCanvas start() {
        if (screen == null) {
            org.microemu.app.Headless.main(new String[]{"--logCallLocation", "false", "--rms", "memory",
                    "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
                    "--appclassloader", "system", "GameMIDlet", "--propertiesjad", "program.jad"});
            screen = Image.createImage(240, 320).getGraphics();
            // the MIDlet's thread asks for a repaint every 30 ms; with another screen current, only the test paints
            Display display = Display.getDisplay(GameMIDlet.instance);
            for (int i = 0; i < 100 && !GameCanvas.instance.isShown(); i++) {
                Thread.yield();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            display.setCurrent(new Form(""));
        }
        return GameCanvas.instance;
    }

    /** Paints n frames, as the MIDlet's thread asks for them. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameCanvas.instance.paint(screen);
        }
    }

    /** Presses and releases a key, then lets the screen settle past the key cooldown. */
    static void key(int code) {
        GameCanvas.instance.keyPressed(code);
        GameCanvas.instance.keyReleased(code);
        frames(4);
    }

    /** From wherever the game is, the start-up screens are passed as a player passes them, up to the main menu. */
    static void toMainMenu() {
        start();
        for (int i = 0; i < 200 && GameCanvas.gameState != 2; i++) {
            if (GameCanvas.gameState == -2 || GameCanvas.gameState == -5) {
                key(OK);
            } else if (GameCanvas.gameState < 0) {
                frames(1);
            } else {
                GameCanvas.changeState((byte) 2);
            }
        }
    }

    /** The main menu's cursor, a private field of the canvas. */
    static int selection() {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("startSelection");
            f.setAccessible(true);
            return f.getInt(GameCanvas.instance);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Picks main-menu item n with the right key, as the menu cycles. */
    static void menuItem(int n) {
        toMainMenu();
        while (selection() != n) {
            key(RIGHT);
        }
        key(OK);
    }
}
