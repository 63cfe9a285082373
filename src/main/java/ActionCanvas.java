/** Start-up hook called from the GameCanvas constructor. */
public final class ActionCanvas {
    static void init() {
    }
}
