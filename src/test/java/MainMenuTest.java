/*
 * Passes the start-up screens and each main-menu entry (state 2) through Phone, checking the
 * states they lead to, the tables loaded on the way, volume steps, help paging, the more-games
 * screens and the sound prompt. The game's state is static and shared, so most tests begin at
 * toMainMenu and some set back what they changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void startUpPassesTheNoticeLogosSoundPromptAndLoadingToTheMainMenu() {
        Phone.start();
        Phone.toMainMenu();
        assertEquals(2, GameCanvas.gameState);
        // Loading fills 18 items, material 5 named 五色石, the task texts and three heroes.
        assertEquals(18, GameEngine.items.length);
        assertEquals("五色石", GameEngine.materials[5].name);
        assertNotNull(GameData.taskTexts[0][0]);
        assertEquals(3, GameEngine.heroes.length);
    }

    @Test
    public void continueWithNoSaveShowsTheNoRecordNotice() {
        // Entry 0 continues a save; without one the notice 没有记录 (no record) shows.
        Phone.menuItem(0);
        assertArrayEquals(new String[]{"没有记录"}, GameCanvas.boxLines);
        // the notice slides over the menu
        Phone.frames(20);
    }

    @Test
    public void aNumberInTheTablesAndScriptsIsReadWithTheSpacesAroundIt() {
        // The spaces are trimmed before the number is read.
        assertEquals(2, ScriptRunner.parseInt(" 2 "));
    }

    @Test
    public void settingsMoveTheVolumeInStepsOfTwentyWithinZeroToHundred() {
        Phone.menuItem(2);
        assertEquals(66, GameCanvas.gameState);
        // Sets the field and applies the same 80 to the player, so the steps start from a known
        // value.
        MusicPlayer.setVolume(MusicPlayer.volume = 80);
        Phone.key(Phone.RIGHT);
        // From 80, two RIGHT presses stop at 100 rather than 120, and one LEFT drops back to 80.
        Phone.key(Phone.RIGHT);
        assertEquals(100, MusicPlayer.volume);
        Phone.key(Phone.LEFT);
        assertEquals(80, MusicPlayer.volume);
        Phone.key(Phone.SOFT2);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void helpTurnsItsPagesAndStopsAtTheLast() {
        Phone.menuItem(3);
        assertEquals(5, GameCanvas.gameState);
        for (int i = 0; i < 10; i++) {
            // Ten presses run past the last page; the page number in stateFrame stays there, and
            // LEFT takes back exactly one.
            Phone.key(Phone.RIGHT);
        }
        int last = GameCanvas.stateFrame;
        assertEquals(true, last > 0);
        Phone.key(Phone.LEFT);
        assertEquals(last - 1, GameCanvas.stateFrame);
        Phone.key(Phone.SOFT2);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void aboutOpensAndGoesBack() {
        Phone.menuItem(4);
        assertEquals(6, GameCanvas.gameState);
        Phone.key(Phone.SOFT2);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void moreGamesLeadsToTheGamesPageWhichPagesThroughThreeGames() {
        // Entry 6 opens state -50, whose painter sets nextState to 115 so that OK leads to the
        // games page.
        Phone.menuItem(6);
        assertEquals(-50, GameCanvas.gameState);
        Phone.key(Phone.OK);
        assertEquals(115, GameCanvas.gameState);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        // Three RIGHT presses from the first game stop on index 2, the third, without wrapping.
        assertEquals(2, GameCanvas.stateFrame);
        Phone.key(Phone.SOFT1);
        assertEquals(115, GameCanvas.gameState);
        Phone.key(Phone.SOFT2);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void theRightSoftKeyOnMoreGamesGoesToThePortalScreen() {
        Phone.menuItem(6);
        Phone.key(Phone.SOFT2);
        assertEquals(-51, GameCanvas.gameState);
        // Set back directly, because on -51 any key would close the game.
        GameCanvas.changeState((byte) 2);
    }

    @Test
    public void declineSoundAtThePromptMutesTheMusicAndGoesOnLoading() {
        Phone.toMainMenu();
        GameCanvas.changeState((byte) -2);
        // The sound prompt (-2) ignores '1'; SOFT2 mutes the music and goes on to loading (-1).
        Phone.key('1');
        assertEquals(-2, GameCanvas.gameState);
        Phone.key(Phone.SOFT2);
        assertEquals(0, MusicPlayer.volume);
        assertEquals(-1, GameCanvas.gameState);
        Phone.toMainMenu();
        // Set to 60 for the tests that follow.
        MusicPlayer.volume = 60;
    }

    @Test
    public void aKeyTheMainMenuIgnoresChangesNothing() {
        Phone.toMainMenu();
        int selection = Phone.selection();
        // Only RIGHT moves this menu's cursor, as menuItem shows; '1' and DOWN leave both state
        // and selection unchanged.
        Phone.key('1');
        Phone.key(Phone.DOWN);
        assertEquals(2, GameCanvas.gameState);
        assertEquals(selection, Phone.selection());
    }
}
