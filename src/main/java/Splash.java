/** Key handler of the first screen (state -5): any key goes on to the first logo. */
public final class Splash {
    static void handleKey(int key) {
        GameCanvas.changeState((byte) -4);
    }
}
