/**
 * Stand-in for the phone's SMS billing, which is not part of this project and is not rebuilt: it sends no message
 * and answers every purchase unpaid. Nothing in the game can change that answer; only a test's own call to
 * setPaid(true) makes it answer paid.
 */
public final class SmsBilling {
    private static boolean paid;

    /** Asks the billing to charge for bonus item; true only when it was paid. */
    static boolean pay(int item) {
        return paid;
    }

    /** For tests: the answer that the billing gives from now on. */
    static void setPaid(boolean answer) {
        paid = answer;
    }
}
