/** Called once from the GameCanvas constructor; the canvas needs nothing more set up before its first frame. */
public final class ActionCanvas {
    static void init() {
    }
}
