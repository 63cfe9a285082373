/** The bonus shop: its purchase flags (vMenu, RMS record 3) and its screen (states 24 and 99). */
public final class Menu {
    static byte[] vMenu = new byte[5];

    static boolean hasFlag(int id) {
        return vMenu[id] != 0;
    }

    static boolean isLocked(int id) {
        return vMenu[id] == 0;
    }

    static boolean isUnlocked(int id) {
        return vMenu[id] != 0;
    }

    final void select(int id) {
    }

    final void open(int id) {
    }

    final void paint(int x, int y) {
    }

    final void handleKey(int key) {
    }
}
