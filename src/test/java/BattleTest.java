/*
 * Drives the sparring match with the smith through Phone and checks what a player would see: a win
 * by attacking, skill MP costs, using an item on another hero, critical hits, skill effects, auto
 * battle and the revive offer after a loss. Each test starts a new game and waits until the battle
 * (state 19) asks for the first hero's command. The tests then read and change the game's static
 * fields directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {
    /**
     * Taken after the match has begun, so a test can change its members before pressing keys.
     */
    private BattleScreen battle;

    @Before
    public void sparWithTheSmith() {
        // Static game state outlives a test, so every test goes back through the main menu and a
        // new game first.
        Phone.toMainMenu();
        Phone.newGame();
        Phone.sparWithTheSmith();
        battle = GameCanvas.gameEngine.battleScreen;
        // A walk to the smith that goes wrong fails here, not in the middle of a test.
        assertEquals(19, GameCanvas.gameState);
    }

    @Test
    public void attackingWinsTheBattleWithGoldAndExpAndGoesBackToTheMapWhereItStarted() {
        int gold = GameEngine.gold;
        // The battle must put the player back on the same map pixel it started from.
        int x = GameEngine.npcs[0].posX;
        int y = GameEngine.npcs[0].posY;
        while (GameCanvas.gameState == 19) {
            // Two OK presses choose the command under the starting cursor and confirm it; the loop
            // ends once the battle leaves state 19.
            Phone.key(Phone.OK);
            Phone.key(Phone.OK);
            Phone.untilCommand();
        }
        // Lets the victory screens pass, stopping once the map has been quiet for more than twenty
        // frames.
        Phone.play(400);
        assertEquals(7, GameCanvas.gameState);
        assertEquals(1, BattleScreen.battleResult);
        assertTrue(GameEngine.gold > gold);
        // Either non-zero exp or a level above 1 counts as exp gained.
        assertTrue(GameEngine.heroes[0].exp > 0 || GameEngine.heroes[0].level > 1);
        assertEquals(x, GameEngine.npcs[0].posX);
        assertEquals(y, GameEngine.npcs[0].posY);
    }

    @Test
    public void aSkillCostsItsMpAndWithoutEnoughMpIsRefused() {
        Hero2 hero = battle.members[0];
        short mp = hero.mp;
        // With MP at zero, the first skill cannot be paid for; the saved value is put back later
        // to check the cost.
        hero.mp = 0;
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        assertEquals(2, BattleScreen.menuState);
        // The list stays open (menuState 2) and the notice 内力不足 (not enough MP) is shown instead.
        Phone.key(Phone.OK);
        assertEquals(2, BattleScreen.menuState);
        assertArrayEquals(new String[]{"内力不足"}, GameCanvas.boxLines);
        // The notice would hold back the next keys until it has gone.
        Phone.frames(30);
        hero.mp = mp;
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        // The cast costs the mpCost of the skill at skillIds[0], the first row of the list.
        assertEquals(mp - GameEngine.skills[hero.skillIds[0]].mpCost, hero.mp);
    }

    @Test
    public void anItemThatTheFirstHeroCannotUseHealsAnotherAndLeavesTheBag() {
        Hero2 hero = battle.members[1];
        hero.hp = 10;
        int potions = Phone.bagCount(0);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        assertEquals(3, BattleScreen.menuState);
        // the battle's item list (11) shows twice the price
        assertTrue(GameEngine.itemDescription(GameEngine.items[0]).endsWith("价格" + (GameEngine.items[0].price << 1) + "。"));
        Phone.key(Phone.OK);
        // No refusal box opens, so the choice moves on to picking a hero.
        assertEquals(null, GameCanvas.boxLines);
        // DOWN moves from the first hero to the second, the one wounded to 10 HP.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.untilCommand();
        assertEquals(potions - 1, Phone.bagCount(0));
        assertTrue(hero.hp > 10);
    }

    @Test
    public void aCriticalHitComesWithTheHerosLuckAlone() throws Exception {
        // Stays null until the battle shows a line of text, which the loop below waits for.
        java.lang.reflect.Field said = BattleScreen.class.getDeclaredField("message");
        said.setAccessible(true);
        for (int i = 0; i < battle.members.length; i++) {
            battle.members[i].luck = 0;
            // With zero luck but 100 extraPoints, any critical hit would have to come from
            // extraPoints.
            battle.members[i].extraPoints = 100;
        }
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        for (int i = 0; i < 200 && said.get(battle) == null; i++) {
            Phone.frames(1);
        }
        String[] lines = (String[]) said.get(battle);
        assertFalse(lines[0], lines[0].contains("暴击"));
    }

    @Test
    public void everySkillPlaysAnEffectThatIsDrawn() {
        for (int s = 0; s < GameEngine.skills.length; s++) {
            // Each skill starts from an empty actor list. playTargetEffect is then called once per
            // loop, at most 400 times, until effectStep moves.
            ActorManager.entries.removeAllElements();
            int step = BattleScreen.effectStep;
            for (int i = 0; i < 400 && BattleScreen.effectStep == step; i++) {
                GameCanvas.gameEngine.playTargetEffect(GameEngine.skills[s].animId, battle.members, 1);
            }
            // At least one actor must have been queued; the skill's name labels the failure.
            assertTrue(GameEngine.skills[s].name, ActorManager.entries.size() > 0);
            ActorManager.update();
        }
    }

    @Test
    public void zeroTurnsOnAutoBattleWhichFightsToTheEnd() {
        Phone.key('0');
        // State 26 notices are answered as a player would; the loop stops at state 13 or on the
        // map (7).
        for (int i = 0; i < 3000 && GameCanvas.gameState != 13 && GameCanvas.gameState != 7; i++) {
            Phone.frames(1);
            if (GameCanvas.gameState == 26) {
                Phone.key(Phone.OK);
            }
        }
        Phone.play(400);
        assertEquals(7, GameCanvas.gameState);
        assertEquals(1, BattleScreen.battleResult);
    }

    @Test
    public void aLostBattleOffersTheReviveForGoldOrEndsTheGame() {
        // One HP with no attack or defence makes the party lose.
        for (int i = 0; i < battle.members.length; i++) {
            battle.members[i].hp = 1;
            battle.members[i].defense = 0;
            battle.members[i].attack = 0;
        }
        // Below the 12000 that the revive offer of state 24 asks for.
        GameEngine.gold = 100;
        Phone.key('0');
        Phone.playUntil(24, 3000);
        assertEquals(24, GameCanvas.gameState);
        assertEquals(2, BattleScreen.battleResult);
        // Too little gold: SOFT1 leaves the offer open and the gold untouched.
        Phone.key(Phone.SOFT1);
        assertEquals(24, GameCanvas.gameState);
        assertEquals(100, GameEngine.gold);
        Phone.frames(25);
        // Exactly the price: the revive takes all of it, returns to battle 19 and refills the
        // first member's HP to maxHp.
        GameEngine.gold = 12000;
        Phone.key(Phone.SOFT1);
        assertEquals(19, GameCanvas.gameState);
        assertEquals(0, GameEngine.gold);
        assertEquals(battle.members[0].maxHp, battle.members[0].hp);
        for (int i = 0; i < battle.members.length; i++) {
            battle.members[i].hp = 1;
        }
        Phone.playUntil(24, 3000);
        assertEquals(24, GameCanvas.gameState);
        // SOFT2 declines the offer; state 8 follows, and OK there leads to the main menu (2).
        Phone.key(Phone.SOFT2);
        for (int i = 0; i < 100 && GameCanvas.gameState != 8; i++) {
            Phone.frames(1);
        }
        assertEquals(8, GameCanvas.gameState);
        Phone.key(Phone.OK);
        Phone.frames(20);
        assertEquals(2, GameCanvas.gameState);
    }
}
