import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Starts GameMIDlet once on MicroEmulator's headless device (240x320, memory RMS) and drives its canvas. */
final class Phone {
    private static Graphics screen;

    static synchronized GameCanvas start() {
        if (screen == null) {
            org.microemu.app.Headless.main(new String[]{"--logCallLocation", "false", "--rms", "memory",
                    "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
                    "--appclassloader", "system", "GameMIDlet"});
            screen = Image.createImage(240, 320).getGraphics();
        }
        return GameCanvas.instance;
    }

    /** Paints n frames, as the MIDlet's thread asks for them. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameCanvas.instance.paint(screen);
        }
    }

    static void key(int code) {
        GameCanvas.instance.keyPressed(code);
        GameCanvas.instance.keyReleased(code);
        frames(1);
    }
}
