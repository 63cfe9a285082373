/*
 * Checks the smith's bonus shop and the 魔之根源 offer met on the map, with SmsBilling set by the
 * test. Unpaid, each purchase shows 购买失败 and changes nothing; paid, the bonus is granted and
 * Menu.vMenu is written to RMS record 3. Billing, vMenu and the record all outlive a test, so the
 * cleanup resets all three.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BonusShopTest {
    @Before
    public void startANewGame() {
        Phone.toMainMenu();
        Phone.newGame();
    }

    @After
    public void unpaidAgain() {
        SmsBilling.setPaid(false);
        Menu.vMenu = new byte[5];
        // Stores the emptied flags, so a bought bonus is not read back from the in-memory store by
        // a later test.
        GameCanvas.writeSmsRecord();
    }

    /** In the bonus shop, moves to entry n, opens its offer and answers it with OK. */
    private static void buy(int n) {
        // The shop's cursor is the canvas's stateFrame, moved down until it reads n.
        Phone.moveTo("stateFrame", n, Phone.DOWN);
        Phone.key(Phone.OK);
        assertEquals(99, GameCanvas.gameState);
        // OK on the offer (99) asks the billing and returns to the shop (59) through nextState; 25
        // frames let the result notice pass.
        Phone.key(Phone.OK);
        assertEquals(59, GameCanvas.gameState);
        Phone.frames(25);
    }

    @Test
    public void everyPurchaseInTheBonusShopAsksTheBillingAndEndsUnpaid() {
        // Option 3 of the smith is the bonus shop.
        Phone.smith(3);
        assertEquals(59, GameCanvas.gameState);
        int gold = GameEngine.gold;
        for (int n = 0; n < 3; n++) {
            buy(n);
        }
        assertArrayEquals(new String[]{"购买失败"}, GameCanvas.boxLines);
        assertArrayEquals(new byte[5], Menu.vMenu);
        assertEquals(gold, GameEngine.gold);
        // The first hero keeps its starting single skill point.
        assertEquals(1, GameEngine.heroes[0].skillPoints);
        Phone.key(Phone.SOFT2);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void theDemonRootOfferedOnTheMountainPathEndsUnpaidAndTheFormStaysLocked() {
        Phone.walk(Phone.DOWN, 10);
        Phone.play(900);
        Phone.walk(Phone.DOWN, 4);
        Phone.walk(Phone.LEFT, 2);
        // Moves npc 1 to the tile left of the player and resets its home, so one step left meets
        // it and OK talks to it.
        GameEngine.npcs[1].posX = GameEngine.npcs[0].posX - 16;
        GameEngine.npcs[1].posY = GameEngine.npcs[0].posY;
        GameEngine.npcs[1].resetHome();
        Phone.walk(Phone.LEFT, 1);
        Phone.key(Phone.OK);
        Phone.play(40);
        Phone.until(11);
        Phone.key(Phone.OK);
        assertEquals(99, GameCanvas.gameState);
        Phone.key(Phone.OK);
        assertArrayEquals(new String[]{"购买失败"}, GameCanvas.boxLines);
        // A zero flag is what isLocked reports as locked.
        assertEquals(0, Menu.vMenu[3]);
        assertEquals(true, Menu.isLocked(3));
    }

    @Test
    public void aPaidPurchaseGrantsTheBonusAndIsKeptInRecordThree() throws Exception {
        SmsBilling.setPaid(true);
        Phone.smith(3);
        int gold = GameEngine.gold;
        // Entry 0 offers bonus 1, which only sets vMenu[1]; entry 1 offers bonus 2, which adds
        // 10000 gold and sets no flag.
        buy(0);
        buy(1);
        assertArrayEquals(new String[]{"购买成功"}, GameCanvas.boxLines);
        assertEquals(1, Menu.vMenu[1]);
        assertEquals(gold + 10000, GameEngine.gold);
        // Opened with false, so the store must already exist.
        RecordStore store = RecordStore.openRecordStore("sg_gwlr", false);
        assertArrayEquals(Menu.vMenu, store.getRecord(3));
        store.closeRecordStore();
    }
}
