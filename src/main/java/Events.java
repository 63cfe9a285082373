/** Start-up event hook fired after the first logo. */
public final class Events {
    static void fire(int id) {
    }
}
