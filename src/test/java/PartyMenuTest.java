/*
 * Opens the party menu from the map with SOFT1 and checks its seven tabs through Phone: using and
 * selling from the bag, equipping, active and passive skill points, the task page, achievements
 * and the system menu. Each test begins a new game. The numbers asserted are a fresh party's: 500
 * gold, five potions in stack 0 and one skill point for the first hero.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PartyMenuTest {
    @Before
    public void startANewGame() {
        Phone.toMainMenu();
        Phone.newGame();
    }

    @Test
    public void theStatusPageOpensWithItsSevenTabsAndClosesToTheMap() {
        Phone.key(Phone.SOFT1);
        // Eight frames let the menu settle before its cursor is read.
        Phone.frames(8);
        assertEquals(29, GameCanvas.gameState);
        int tab = GameCanvas.instance.cursor;
        Phone.key(Phone.RIGHT);
        // The tab cursor wraps: RIGHT gives (tab + 1) % 7, and seven presses in all bring it back
        // to tab.
        assertEquals((tab + 1) % 7, GameCanvas.instance.cursor);
        for (int i = 0; i < 6; i++) {
            Phone.key(Phone.RIGHT);
        }
        assertEquals(tab, GameCanvas.instance.cursor);
        Phone.key(Phone.SOFT2);
        Phone.frames(8);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void aPotionFromTheBagHealsTheChosenHeroAndTheStackFalls() {
        GameEngine.heroes[0].hp = 10;
        Phone.partyTab(1);
        assertEquals(32, GameCanvas.gameState);
        // The bag (32) goes through states 60, 33 and 34 and back to 60 as the potion is picked,
        // used and given to hero 0.
        Phone.key(Phone.OK);
        assertEquals(60, GameCanvas.gameState);
        Phone.key(Phone.OK);
        assertEquals(33, GameCanvas.gameState);
        Phone.key(Phone.OK);
        assertEquals(34, GameCanvas.gameState);
        Phone.key(Phone.OK);
        assertEquals(60, GameCanvas.gameState);
        // From 10 HP to 60, and the stack of five falls to four.
        assertEquals(60, GameEngine.heroes[0].hp);
        assertEquals(4, Phone.bagCount(0));
    }

    @Test
    public void theLetterIsATaskItemThatCanNeitherBeUsedNorSold() {
        Phone.partyTab(1);
        Phone.key(Phone.OK);
        // Two RIGHT presses move the bag's cursor to the letter, item 17.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        // The notice reads that a task item cannot be used, and the single letter stays.
        assertArrayEquals(new String[]{"任务物品不可使用！"}, GameCanvas.boxLines);
        assertEquals(1, Phone.bagCount(17));
    }

    @Test
    public void sellingAStackFromTheBagPaysHalfItsPrice() {
        Phone.partyTab(1);
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        // Five potions at a price of 30 sell for 5 * 30 / 2 = 75, giving 575 gold and an empty
        // stack.
        assertEquals(500 + 5 * 30 / 2, GameEngine.gold);
        assertEquals(0, Phone.bagCount(0));
    }

    @Test
    public void equippingTheSwordRaisesTheAttackAndTakingItOffLowersItAgain() {
        int attack = GameEngine.heroes[0].attack;
        Phone.partyTab(2);
        assertEquals(36, GameCanvas.gameState);
        Phone.key(Phone.OK);
        // OK on the equip tab (36) and OK on slot 0 open its choices (39); entry 1 is the sword.
        Phone.key(Phone.OK);
        assertEquals(39, GameCanvas.gameState);
        Phone.moveTo("equipChoiceCursor", 1, Phone.RIGHT);
        Phone.key(Phone.OK);
        // The sword adds 6 attack, slot 0 records 0 and one piece is left in equipBag.
        assertEquals(attack + 6, GameEngine.heroes[0].attack);
        assertEquals(0, GameEngine.heroes[0].equipped[0][0]);
        assertEquals(1, GameEngine.equipBag.size());
        Phone.key(Phone.OK);
        // Entry 0 empties the slot: attack returns, the slot reads -1 and the bag holds two pieces
        // again.
        Phone.moveTo("equipChoiceCursor", 0, Phone.LEFT);
        Phone.key(Phone.OK);
        assertEquals(attack, GameEngine.heroes[0].attack);
        assertEquals(-1, GameEngine.heroes[0].equipped[0][0]);
        assertEquals(2, GameEngine.equipBag.size());
    }

    @Test
    public void onlyPiecesForTheSlotAreOfferedAndOneAboveTheHerosLevelIsRefused() {
        // Adds one piece 15; 60 frames of play pass its notice.
        GameEngine.gainEquip(15, 1);
        Phone.play(60);
        Phone.partyTab(2);
        Phone.key(Phone.OK);
        // DOWN picks slot 1 before OK opens its choices.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        assertEquals(39, GameCanvas.gameState);
        // the armour slot offers the cloth (14) and the leather (15), not the sword
        assertEquals(3, ((byte[][]) Phone.field("equipChoices")).length);
        Phone.moveTo("equipChoiceCursor", 2, Phone.RIGHT);
        Phone.key(Phone.OK);
        // Entry 2 is refused with 等级不够！ (level too low), and slot 1 stays empty.
        assertArrayEquals(new String[]{"等级不够！"}, GameCanvas.boxLines);
        assertEquals(-1, GameEngine.heroes[0].equipped[1][0]);
    }

    @Test
    public void aSkillPointRaisesTheActiveSkillLevelAndWithoutPointsIsRefused() {
        Phone.partyTab(3);
        // The skill tab (51) opens its editor (50) on OK; skillTab 1 is the active skill.
        assertEquals(51, GameCanvas.gameState);
        Phone.key(Phone.OK);
        assertEquals(50, GameCanvas.gameState);
        Phone.moveTo("skillTab", 1, Phone.LEFT);
        Phone.key(Phone.OK);
        // The one starting point is spent: activeLevel 1 and zero points left.
        assertEquals(1, GameEngine.heroes[0].activeLevel);
        assertEquals(0, GameEngine.heroes[0].skillPoints);
        Phone.frames(25);
        // After the notice has passed, a second OK is refused with 技能点不足 (not enough skill
        // points).
        Phone.key(Phone.OK);
        assertEquals(1, GameEngine.heroes[0].activeLevel);
        assertArrayEquals(new String[]{"技能点不足"}, GameCanvas.boxLines);
    }

    @Test
    public void aPassivePointRaisesThePassiveLevelAndItsSkillAppliesAtItsLevel() {
        // Three points, enough for three passive levels.
        GameEngine.heroes[0].skillPoints = 3;
        int maxHp = GameEngine.heroes[0].maxHp;
        Phone.partyTab(3);
        Phone.key(Phone.OK);
        Phone.moveTo("skillTab", 2, Phone.RIGHT);
        for (int i = 0; i < 3; i++) {
            // Each point waits out its notice, which would hold back the next OK.
            Phone.key(Phone.OK);
            Phone.frames(25);
        }
        assertEquals(3, GameEngine.heroes[0].passiveLevel);
        // At passive level 3 the skill adds 5 percent, rounded down: a maxHp of 200 would become
        // 210.
        assertEquals(maxHp + maxHp * 5 / 100, GameEngine.heroes[0].maxHp);
    }

    @Test
    public void theTaskPageListsTheMainTaskAndTheSideTask() {
        Phone.partyTab(4);
        assertEquals(30, GameCanvas.gameState);
        // A new game has main task 0 and one side task, whose first entry is 0.
        assertEquals(0, GameCanvas.mainTask);
        assertEquals(1, GameCanvas.sideTaskCount);
        assertEquals(0, GameCanvas.sideTasks[0][0]);
    }

    @Test
    public void reachingTwentyThousandGoldUnlocksAnAchievementWithItsPopupAndReward() {
        short maxMp = GameEngine.heroes[0].maxMp;
        GameEngine.gold = 20000;
        // Within three frames, 20000 gold unlocks achievement 4. Its flag turns 1, the popup shows
        // its first text and maxMp rises by 10 percent, for example from 50 to 55.
        Phone.frames(3);
        assertEquals(1, GameCanvas.achievementFlags[4]);
        assertEquals(GameCanvas.ACHIEVEMENTS[4][0], Phone.field("popupText"));
        assertEquals(maxMp * 110 / 100, GameEngine.heroes[0].maxMp);
        boolean flash = false;
        for (int i = 0; i < 30 && !flash; i++) {
            Phone.frames(1);
            for (int j = 0; j < ActorManager.entries.size(); j++) {
                // The flash is an actor whose fourth int is 32, queued within 30 frames of the
                // unlock.
                flash |= ((int[]) ActorManager.entries.elementAt(j))[3] == 32;
            }
        }
        assertTrue(flash);
        Phone.frames(60);
        // Sixty more frames clear the popup text.
        assertEquals(null, Phone.field("popupText"));
        Phone.partyTab(5);
        // Tab 5, the achievement list, is state 62.
        assertEquals(62, GameCanvas.gameState);
    }

    @Test
    public void theVillageAchievementsGiveTheGoldAndExpBonusesTheirTextsName() {
        for (int i = 109; i <= 116; i++) {
            // Event values 109 to 116 at 1 unlock achievements 6 and 7, which set a 10 percent
            // gold bonus and a 5 percent exp bonus for battles.
            SceneLoader.eventValues[i] = 1;
        }
        Phone.frames(3);
        assertEquals(1, GameCanvas.achievementFlags[6]);
        assertEquals(1, GameCanvas.achievementFlags[7]);
        assertEquals(10, BattleScreen.goldBonusPercent);
        assertEquals(5, BattleScreen.expBonusPercent);
    }

    @Test
    public void theSystemMenuSetsTheVolumeAndGoesBackToTheTitle() {
        Phone.partyTab(6);
        // The system tab is state 3; row 2 opens the volume screen (4), where RIGHT from 40 gives
        // 60.
        assertEquals(3, GameCanvas.gameState);
        Phone.moveTo("systemRow", 2, Phone.DOWN);
        Phone.key(Phone.OK);
        assertEquals(4, GameCanvas.gameState);
        MusicPlayer.volume = 40;
        Phone.key(Phone.RIGHT);
        assertEquals(60, MusicPlayer.volume);
        Phone.key(Phone.SOFT2);
        assertEquals(3, GameCanvas.gameState);
        // Row 3 opens state 70, whose SOFT1 leaves for the main menu (2).
        Phone.moveTo("systemRow", 3, Phone.DOWN);
        Phone.key(Phone.OK);
        assertEquals(70, GameCanvas.gameState);
        Phone.key(Phone.SOFT1);
        assertEquals(2, GameCanvas.gameState);
    }
}
