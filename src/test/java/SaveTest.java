/*
 * Drives the game through its save and load paths and checks what a saved game brings back. A
 * shared helper saves from the system menu. The tests then change gold, position or heroes, load
 * through the main menu's first item or the save tab's second entry, and compare the result with
 * values read before the save. Other tests make the write fail by closing the record store during
 * the write step, and save through a choice in the village head's dialogue.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    /** Saves through the system menu and waits for the progress bar to finish. */
    private static void saveFromTheSystemMenu() {
        // Tab 6 of the party menu holds the save entries. OK on the first one enters state 12, and
        // 70 frames are enough for the bar to end in the success box.
        Phone.partyTab(6);
        Phone.key(Phone.OK);
        assertEquals(12, GameCanvas.gameState);
        Phone.frames(70);
        assertArrayEquals(new String[]{"保存成功"}, GameCanvas.boxLines);
        // The first SOFT2 closes the box and the second closes the menu; 60 played frames then
        // bring the game back to state 7.
        Phone.key(Phone.SOFT2);
        Phone.key(Phone.SOFT2);
        Phone.play(60);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void aSavedGameContinuesFromTheMainMenuInTheSameSceneAndPlaceWithItsGoldItemsEquipmentAndTask() {
        Phone.toMainMenu();
        Phone.newGame();
        Phone.walk(Phone.LEFT, 2);
        // Gold, hero 0's first equipment and the main task are all set away from their new-game
        // values, so a load can be told apart from a fresh start.
        GameEngine.gold = 777;
        GameEngine.heroes[0].equipped[0] = new byte[]{0, 0, -1, 0};
        GameEngine.removeEquip((byte) 0, (byte) 0, (byte) -1);
        GameEngine.updateHeroes();
        GameCanvas.mainTask = 1;
        // the passive bonus of levels past 33 and achievement 5's luck are kept
        GameEngine.heroes[1].passiveLevel = 99;
        GameEngine.heroes[1].passiveBonus = 44;
        GameCanvas.achievementFlags[5] = 1;
        GameEngine.heroes[2].extraPoints = 5;
        GameEngine.updateHeroes();
        // These stats are read after updateHeroes and are the values the loaded heroes must match.
        int attack = GameEngine.heroes[0].attack;
        int passiveAttack = GameEngine.heroes[1].attack;
        int luck = GameEngine.heroes[2].luck;
        saveFromTheSystemMenu();

        // the game moves on and then goes back to the title, as after the phone was closed
        Phone.newGame();
        // A new game resets gold to 500, so the 777 seen after the load can only come from the
        // save.
        assertEquals(500, GameEngine.gold);
        Phone.menuItem(0);
        Phone.play(400);
        assertEquals(7, GameCanvas.gameState);
        assertEquals(21, GameEngine.currentScene);
        // A new game starts on column 9 (the second test loads back to 9 after saving there), so
        // two steps left saved column 7.
        assertEquals(7, Phone.col());
        assertEquals(12, Phone.row());
        assertEquals(777, GameEngine.gold);
        assertEquals(5, Phone.bagCount(0));
        assertEquals(1, GameEngine.equipBag.size());
        assertEquals(0, GameEngine.heroes[0].equipped[0][0]);
        assertEquals(attack, GameEngine.heroes[0].attack);
        assertEquals(passiveAttack, GameEngine.heroes[1].attack);
        assertEquals(luck, GameEngine.heroes[2].luck);
        assertEquals(1, GameCanvas.mainTask);
        assertEquals(1, SceneLoader.eventValues[30]);
    }

    @Test
    public void loadFromTheSystemMenuBringsBackTheSaveAfterTheGameMovedOnAndALaterSaveOverwritesIt() {
        Phone.toMainMenu();
        Phone.newGame();
        // a hero who knows no skill is saved with none; after the save he learns his first
        GameEngine.heroes[0].skillIds = null;
        saveFromTheSystemMenu();
        GameEngine.gold = 1234;
        // After the save, raising activeLevel and updating gives the hero a skill, so the load has
        // to put the saved null back.
        GameEngine.heroes[0].activeLevel = 1;
        GameEngine.updateHeroes();
        Phone.walk(Phone.RIGHT, 3);
        Phone.partyTab(6);
        // DOWN then OK takes the tab's second entry, the load, which returns the column and gold
        // of the save.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.play(400);
        assertEquals(500, GameEngine.gold);
        assertEquals(9, Phone.col());
        assertNull(GameEngine.heroes[0].skillIds);

        // A second save with 4321 replaces the first one, so the next load gives 4321 rather than
        // the first save's 500.
        GameEngine.gold = 4321;
        saveFromTheSystemMenu();
        GameEngine.gold = 1;
        Phone.partyTab(6);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.play(400);
        assertEquals(4321, GameEngine.gold);
    }

    @Test
    public void aSaveThatFailsSaysSoAndLeavesTheSaveScreen() throws Exception {
        Phone.toMainMenu();
        Phone.newGame();
        Phone.partyTab(6);
        Phone.key(Phone.OK);
        // the record store is open for the write step, and closes under it
        for (int i = 0; i < 100 && ((Number) Phone.field("saveStep")).intValue() != 4; i++) {
            Phone.frames(1);
        }
        RecordStore.openRecordStore("sg_gwlr", false).closeRecordStore();
        // One frame lets the write step run against the closed store, which shows the error box.
        Phone.frames(1);
        assertArrayEquals(new String[]{"保存出错！"}, GameCanvas.boxLines);
        // After 20 more frames the box is gone and the game is in state 3.
        Phone.frames(20);
        assertEquals(3, GameCanvas.gameState);
    }

    @Test
    public void theVillageHeadsRecordChoiceSavesTheGame() {
        Phone.toMainMenu();
        Phone.newGame();
        GameEngine.gold = 2468;
        Phone.walk(Phone.UP, 5);
        Phone.walk(Phone.LEFT, 4);
        Phone.walk(Phone.UP, 1);
        Phone.key(Phone.OK);
        // Each OK moves the head's dialogue on and 20 frames let the next line show, for at most
        // 40 rounds, until the choice of state 11 appears.
        for (int i = 0; i < 40 && GameCanvas.gameState != 11; i++) {
            Phone.key(Phone.OK);
            Phone.frames(20);
        }
        // OK on the first choice saves; 80 frames cover the progress bar.
        Phone.key(Phone.OK);
        Phone.frames(80);
        assertArrayEquals(new String[]{"保存成功"}, GameCanvas.boxLines);
        GameEngine.gold = 1;
        Phone.toMainMenu();
        Phone.menuItem(0);
        Phone.play(400);
        assertEquals(2468, GameEngine.gold);
    }
}
