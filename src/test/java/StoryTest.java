/*
 * Plays story scenes from a new game and checks their effects on state flags, task and achievement
 * values, trap lives, and pixels drawn on screen. Helpers read a placeholder image's colour and
 * walk to the trap stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class StoryTest {
    @Before
    public void startANewGame() {
        Phone.toMainMenu();
        Phone.newGame();
    }

    /** The colour of a placeholder image. */
    private static int color(String image) throws Exception {
        int[] rgb = new int[1];
        // Reads the image's top-left pixel; the mask drops the alpha byte so the value compares
        // with Phone.pixel.
        Image.createImage("/images/" + image + ".png").getRGB(rgb, 0, 1, 1, 1, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** From the start of a new game, walks to the mountain path and through the door in its west wall. */
    private static void toTheTrapStage() {
        Phone.walk(Phone.DOWN, 10);
        Phone.play(900);
        Phone.walk(Phone.DOWN, 14);
        Phone.walk(Phone.LEFT, 8);
        Phone.play(300);
    }

    @Test
    public void theFirstArrivalOnTheMountainPathPlaysItsCutScene() {
        Phone.walk(Phone.DOWN, 10);
        boolean locked = false, still = false, caption = false, camera = false, timeSkip = false, walked = false;
        // Runs for at most 900 frames until event 41 is set. OK is pressed in state 10, and each
        // flag is OR-ed in only while state 7 shows scene 11, so one frame of each effect is
        // enough.
        for (int i = 0; i < 900 && SceneLoader.eventValues[41] == 0; i++) {
            Phone.frames(1);
            if (GameCanvas.gameState == 10) {
                Phone.key(Phone.OK);
            } else if (GameCanvas.gameState == 7 && GameEngine.currentScene == 11) {
                still |= TileMap.showingStill;
                caption |= GameEngine.isBannerVisible;
                camera |= GameEngine.currentPlayerIndex == 2;
                timeSkip |= GameEngine.isTitleFadeIn;
                walked |= GameEngine.npcs[2].posY < 272;
                locked |= !SceneLoader.controlsEnabled;
            }
        }
        assertTrue(locked && still && caption && camera && timeSkip && walked);
        // After the scene, NPC 2 is hidden, control is back on player index 0, and controls are
        // enabled again.
        assertFalse(GameEngine.npcs[2].visible);
        assertEquals(0, GameEngine.currentPlayerIndex);
        assertTrue(SceneLoader.controlsEnabled);
    }

    @Test
    public void theTrapStageCostsALifeAHitShowsTheLivesAndRestartsWhenTheyAreGone() throws Exception {
        toTheTrapStage();
        assertEquals(26, GameEngine.currentScene);
        assertTrue(TileMap.animating);
        int heart = color("face10");
        // five hearts: only the fifth reaches x 150
        assertEquals(heart, Phone.pixel(150, 7));
        Phone.walk(Phone.UP, 6);
        // Waits at most 800 frames for state 14, reached once all lives are lost.
        for (int i = 0; i < 800 && GameCanvas.gameState != 14; i++) {
            Phone.frames(1);
        }
        assertEquals(0, GameEngine.tileMap.lives);
        // The restart puts the player back at column 11, row 20 with 5 lives.
        Phone.play(300);
        assertEquals(26, GameEngine.currentScene);
        assertEquals(11, Phone.col());
        assertEquals(20, Phone.row());
        assertEquals(5, GameEngine.tileMap.lives);
        // the exit at the top turns the traps off and leads back to the path, where no lives are shown
        Phone.walk(Phone.UP, 19);
        Phone.play(300);
        assertEquals(11, GameEngine.currentScene);
        assertFalse(TileMap.animating);
        assertFalse(heart == Phone.pixel(150, 7));
    }

    @Test
    public void aTrapOfTheSecondRowStrikesWhereItStands() {
        toTheTrapStage();
        // row 10 lies on the second row of traps (y 176), clear of the first
        Phone.walk(Phone.UP, 10);
        assertEquals(10, Phone.row());
        int lives = GameEngine.tileMap.lives;
        // Waits at most 100 frames for a single life to be lost.
        for (int i = 0; i < 100 && GameEngine.tileMap.lives == lives; i++) {
            Phone.frames(1);
        }
        assertEquals(lives - 1, GameEngine.tileMap.lives);
        int[] hit = null;
        // Keeps the last entry whose index 3 is 32, and checks that its index 1 is 176.
        for (int i = 0; i < ActorManager.entries.size(); i++) {
            int[] entry = (int[]) ActorManager.entries.elementAt(i);
            hit = entry[3] == 32 ? entry : hit;
        }
        assertEquals(176, hit[1]);
    }

    @Test
    public void theOldManAtTheGateTakesTheLetterAndTheSideTaskIsDone() {
        // Two steps right and ten down reach the old man. After the talk, item 17 is gone, side
        // task 1 holds 0 and achievement 8 is 1.
        Phone.walk(Phone.RIGHT, 2);
        Phone.walk(Phone.DOWN, 10);
        Phone.key(Phone.OK);
        Phone.play(200);
        assertEquals(0, Phone.bagCount(17));
        assertEquals(0, GameCanvas.sideTasks[1][0]);
        assertEquals(1, GameCanvas.achievementFlags[8]);
    }

    @Test
    public void theSmithsForgeClosesTheForgeTaskTheVillageHeadGave() {
        Phone.walk(Phone.UP, 5);
        Phone.walk(Phone.LEFT, 4);
        Phone.walk(Phone.UP, 1);
        Phone.key(Phone.OK);
        for (int i = 0; i < 40 && GameCanvas.gameState != 11; i++) {
            Phone.key(Phone.OK);
            Phone.frames(20);
        }
        // The second choice sets main task 2.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.play(60);
        assertEquals(2, GameCanvas.mainTask);
        Phone.walk(Phone.RIGHT, 9);
        Phone.walk(Phone.UP, 1);
        Phone.key(Phone.OK);
        Phone.play(40);
        // At the smith, two DOWN presses and OK open the forge in state 63. Leaving it with SOFT2
        // sets the main task to 1.
        Phone.until(11);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.frames(4);
        assertEquals(63, GameCanvas.gameState);
        Phone.key(Phone.SOFT2);
        Phone.play(200);
        assertEquals(1, GameCanvas.mainTask);
    }

    @Test
    public void theVillageWellIsDrawnAndBlocksThePlayerUnderTheSunshine() {
        Phone.walk(Phone.UP, 10);
        Phone.walk(Phone.LEFT, 5);
        assertEquals(6, Phone.col());
        assertEquals(2, Phone.row());
        // row 2 is grass: the well stands at x 64-95, the sunshine falls on the top left of the screen
        assertFalse(Phone.pixel(80, 40) == Phone.pixel(130, 40));
        assertFalse(Phone.pixel(40, 40) == Phone.pixel(40, 100));
    }
}
