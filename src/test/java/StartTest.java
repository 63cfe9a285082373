/*
 * Checks that starting the MIDlet yields a canvas in state -5 whose tick advances by one per
 * frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletOpensItsCanvasOnTheFirstScreen() {
        GameCanvas canvas = Phone.start();
        assertNotNull(canvas);
        assertEquals(-5, Phone.firstState);
        int tick = GameCanvas.tick;
        Phone.frames(3);
        assertEquals(tick + 3, GameCanvas.tick);
    }
}
