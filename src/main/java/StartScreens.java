import javax.microedition.lcdui.Graphics;

/** Painters of the start-up screens (states -5, -52, -51, -50). */
public final class StartScreens {
    static void drawNotice(Graphics g) {
    }

    static void drawFirstLogo(Graphics g) {
    }

    static void drawSecondLogo(Graphics g) {
    }

    static void drawThirdLogo(Graphics g) {
    }
}
