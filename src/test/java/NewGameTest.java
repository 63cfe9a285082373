import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class NewGameTest {
    @Before
    public void startANewGame() {
        Phone.toMainMenu();
        Phone.newGame();
    }

    @Test
    public void aNewGameTellsTheStoryAndTheStartUpScriptGivesGoldItemsEquipmentMaterialsAndTheFirstTask() {
        assertEquals(7, GameCanvas.gameState);
        assertEquals(21, GameEngine.currentScene);
        assertEquals(500, GameEngine.gold);
        assertEquals(3, GameEngine.consumeBag.size());
        assertEquals(2, GameEngine.equipBag.size());
        assertEquals(2, GameEngine.materialBag.size());
        assertEquals(0, GameCanvas.mainTask);
        assertEquals(1, GameCanvas.sideTaskCount);
        // The start-up script sets eventValues[30] to 1.
        assertEquals(1, SceneLoader.eventValues[30]);
    }

    @Test
    public void thePlayerWalksAndIsStoppedByTheWall() {
        // Two steps up reach row 10; fifteen steps right stop at column 18 against the wall, and
        // '1' moves nothing.
        Phone.walk(Phone.UP, 2);
        assertEquals(10, Phone.row());
        Phone.walk(Phone.RIGHT, 15);
        assertEquals(18, Phone.col());
        Phone.walk('1', 1);
        assertEquals(18, Phone.col());
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void theVillageHeadTalksThroughAllPagesAndGivesTheNextTask() {
        Phone.walk(Phone.UP, 5);
        Phone.walk(Phone.LEFT, 4);
        Phone.walk(Phone.UP, 1);
        Phone.key(Phone.OK);
        Phone.frames(2);
        assertEquals(10, GameCanvas.gameState);
        int pages = 0;
        // Each OK turns one page, and 20 frames let it settle; 40 pages cap the loop.
        while (GameCanvas.gameState == 10 && pages < 40) {
            Phone.key(Phone.OK);
            Phone.frames(20);
            pages++;
        }
        assertTrue(pages > 2);
        assertEquals(11, GameCanvas.gameState);
        // DOWN then OK picks the second answer, which sets mainTask to 2.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.play(60);
        assertEquals(7, GameCanvas.gameState);
        assertEquals(2, GameCanvas.mainTask);
    }

    @Test
    public void theSmithsChoiceOpensTheWeaponShopOrTheForge() {
        Phone.walk(Phone.UP, 5);
        Phone.walk(Phone.RIGHT, 5);
        Phone.walk(Phone.UP, 1);
        Phone.key(Phone.OK);
        Phone.play(40);
        assertEquals(11, GameCanvas.gameState);
        Phone.key(Phone.OK);
        Phone.frames(4);
        assertEquals(55, GameCanvas.gameState);
        // The shop is left through changeState, then the smith is asked again and the third option
        // opens state 63.
        GameCanvas.changeState((byte) 7);
        Phone.play(40);
        Phone.key(Phone.OK);
        Phone.play(40);
        assertEquals(11, GameCanvas.gameState);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.frames(4);
        assertEquals(63, GameCanvas.gameState);
        GameCanvas.changeState((byte) 7);
    }

    @Test
    public void theSouthGateLeadsToTheMountainPathAndBack() {
        // Ten steps down reach the south gate; up to 900 frames allow for the scene change.
        Phone.walk(Phone.DOWN, 10);
        Phone.play(900);
        assertEquals(11, GameEngine.currentScene);
        assertEquals(7, GameCanvas.gameState);
        Phone.walk(Phone.UP, 3);
        Phone.play(300);
        assertEquals(21, GameEngine.currentScene);
        assertEquals(7, GameCanvas.gameState);
        assertEquals(21, Phone.row());
    }

    @Test
    public void theNumberKeyTeleportsToTheYinYangRealmAndItsLightDoorLeadsBack() {
        Phone.key('#');
        Phone.play(300);
        assertEquals(71, GameEngine.currentScene);
        // The player is put at (400, 96) and fixed there with resetHome(); the way back lands on
        // column 9, row 12.
        GameEngine.npcs[0].posX = 400;
        GameEngine.npcs[0].posY = 96;
        GameEngine.npcs[0].resetHome();
        Phone.play(300);
        assertEquals(21, GameEngine.currentScene);
        assertEquals(9, Phone.col());
        assertEquals(12, Phone.row());
    }

    @Test
    public void zeroTurnsThePlayerIntoTheDemonFormOnlyOnTheMountainPathWithoutTheBonus() throws Exception {
        // On the village map '0' leaves the type at 0.
        Phone.key('0');
        assertEquals(0, GameEngine.npcs[0].type);
        // the first visit to the path since the phone started
        GameEngine.mountainVisits = 0;
        Phone.walk(Phone.DOWN, 10);
        Phone.play(900);
        assertEquals(11, GameEngine.currentScene);
        Phone.key('0');
        assertEquals(3, GameEngine.npcs[0].type);
        // a wandering monster that the demon walks into is struck, and no battle starts
        java.lang.reflect.Field monsters = GameEngine.class.getDeclaredField("activeMonsters");
        monsters.setAccessible(true);
        // The first active monster is put half a tile right of and above the player; monster[3]
        // going from 1 to 4 marks the strike.
        short[] monster = ((short[][]) monsters.get(GameCanvas.gameEngine))[0];
        monster[0] = (short) (GameEngine.npcs[0].posX + 8);
        monster[1] = (short) (GameEngine.npcs[0].posY - 8);
        monster[3] = 1;
        Phone.frames(1);
        assertEquals(4, monster[3]);
        assertEquals(7, GameCanvas.gameState);
        // the demon form holds its stance until the player moves
        Phone.key('0');
        assertEquals(3, GameEngine.npcs[0].type);
        Phone.walk(Phone.UP, 1);
        Phone.key('0');
        assertEquals(0, GameEngine.npcs[0].type);
    }

    @Test
    public void starOpensTheTaskPage() {
        Phone.key('*');
        Phone.frames(8);
        assertEquals(30, GameCanvas.gameState);
        Phone.key(Phone.SOFT2);
        Phone.key(Phone.SOFT2);
        Phone.frames(8);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void anInterruptionPausesTheGameAndTheRightSoftKeyResumesIt() {
        // Hiding and showing the canvas leaves state 9, which OK does not close.
        GameCanvas.instance.hideNotify();
        GameCanvas.instance.showNotify();
        assertEquals(9, GameCanvas.gameState);
        Phone.key(Phone.OK);
        assertEquals(9, GameCanvas.gameState);
        Phone.key(Phone.SOFT2);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void touchingTheLeftSoftKeyZoneOpensThePartyMenu() {
        // (20, 300) lies in the lower left of the 240x320 screen.
        GameCanvas.instance.pointerPressed(20, 300);
        Phone.frames(8);
        assertEquals(29, GameCanvas.gameState);
        Phone.key(Phone.SOFT2);
        Phone.frames(8);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void theBossAtTheEndOfTheMountainPathSendsALoserBackAndAWinnerToTheThanksAndTheTitle() {
        Phone.walk(Phone.DOWN, 10);
        Phone.play(900);
        Phone.walk(Phone.DOWN, 20);
        Phone.walk(Phone.RIGHT, 8);
        Phone.playUntil(19, 4000);
        assertEquals(false, BattleScreen.simpleHpBar);
        Phone.untilCommand();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        // Items are refused in this battle; 30 frames let the notice slide away.
        assertArrayEquals(new String[]{"此战斗不能使用物品"}, GameCanvas.boxLines);
        Phone.frames(30);
        Hero2[] party = GameCanvas.gameEngine.battleScreen.members;
        // With 1 HP and no attack the party loses, and the loser is sent back to scene 11 with
        // mainTask 0.
        for (int i = 0; i < party.length; i++) {
            party[i].hp = 1;
            party[i].attack = 0;
        }
        Phone.key('0');
        Phone.playUntil(7, 4000);
        Phone.play(400);
        assertEquals(2, BattleScreen.battleResult);
        assertEquals(11, GameEngine.currentScene);
        assertEquals(0, GameCanvas.mainTask);
        // the 妖王 is faster than every hero: with full HP and this defence its blows take 1 HP, so the party stands
        for (int i = 0; i < party.length; i++) {
            party[i].hp = party[i].maxHp;
            party[i].defense = 9999;
            party[i].attack = 9999;
        }
        // One step away and back starts the boss battle again.
        Phone.walk(Phone.LEFT, 1);
        Phone.walk(Phone.RIGHT, 1);
        Phone.playUntil(19, 4000);
        Phone.untilCommand();
        assertEquals(19, GameCanvas.gameState);
        assertEquals(1, BattleScreen.menuState);
        Phone.key('0');
        // A win leads to state 16 and sets mainTask to 3, then the title (2) follows.
        Phone.playUntil(16, 4000);
        assertEquals(1, BattleScreen.battleResult);
        assertEquals(3, GameCanvas.mainTask);
        Phone.playUntil(2, 4000);
        assertEquals(2, GameCanvas.gameState);
    }
}
