/** Key handler of the first screen (state -5). */
public final class Splash {
    static void handleKey(int key) {
    }
}
