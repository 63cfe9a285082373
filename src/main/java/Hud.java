/** Whether the map's corner icon is shown; the achievement popup hides it while it is open. */
public final class Hud {
    static boolean shown = true;
}
