import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletOpensItsCanvasOnTheFirstScreen() {
        GameCanvas canvas = Phone.start();
        assertNotNull(canvas);
        assertEquals(-5, GameCanvas.gameState);
        Phone.frames(3);
        assertEquals(3, GameCanvas.tick);
    }
}
