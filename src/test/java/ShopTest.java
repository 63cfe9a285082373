/*
 * Exercises buying, selling and forging through the shop screens, each test starting from a new
 * game with 500 gold. The helpers move the private cursors with Phone.moveTo and confirm with OK.
 * The tests check gold, bag counts and state numbers against fixed amounts or prices read from
 * GameEngine's tables.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {
    @Before
    public void startANewGame() {
        Phone.toMainMenu();
        Phone.newGame();
    }

    private static int materialCount(int id) {
        return Phone.count(GameEngine.materialBag, id);
    }

    /** On the forge page, focuses input slot (0 weapon, 1 gem, 2 ore), opens the picker and takes bag cell n. */
    private static void pick(int slot, int cell) {
        int col = ((Number) Phone.field("forgeCol")).intValue();
        // The direction follows where forgeCol sits now, so from column 4 to slot 0 the cursor
        // goes LEFT.
        Phone.moveTo("forgeCol", slot, col > slot ? Phone.LEFT : Phone.RIGHT);
        Phone.key(Phone.OK);
        Phone.moveTo("forgeStep", cell, Phone.RIGHT);
        Phone.key(Phone.OK);
        // 25 frames pass before the next key is read.
        Phone.frames(25);
    }

    /** Confirms the purchase on the quantity screen: OK asks, OK again buys. */
    private static void confirm() {
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
    }

    @Test
    public void theItemShopSellsAQuantityForItsPriceTimesTheQuantityAndRefusesWithTooLittleGold() {
        // Peddler 0 opens the item shop in state 53, and OK on its first entry opens the quantity
        // screen in state 54.
        Phone.peddler(0);
        assertEquals(53, GameCanvas.gameState);
        Phone.moveTo("shopCursor", 0, Phone.LEFT);
        Phone.key(Phone.OK);
        assertEquals(54, GameCanvas.gameState);
        Phone.moveTo("tradeCount", 3, Phone.RIGHT);
        confirm();
        assertEquals(53, GameCanvas.gameState);
        // Three at 30 each: 500 - 90 leaves 410 gold, and the bag goes from 5 to 8.
        assertEquals(500 - 3 * 30, GameEngine.gold);
        assertEquals(8, Phone.bagCount(0));
        Phone.frames(25);
        // With 20 gold, a single item at 30 is refused, and both the gold and the count of 8 stay
        // as they were.
        GameEngine.gold = 20;
        Phone.key(Phone.OK);
        Phone.moveTo("tradeCount", 1, Phone.LEFT);
        confirm();
        assertArrayEquals(new String[]{"钱不够了"}, GameCanvas.boxLines);
        assertEquals(20, GameEngine.gold);
        assertEquals(8, Phone.bagCount(0));
    }

    @Test
    public void theWeaponShopSellsOnePieceAtATime() {
        Phone.smith(0);
        assertEquals(55, GameCanvas.gameState);
        // Cursor 2 is equipment 9. A single OK buys one piece with no quantity step, and the bag
        // grows to 3.
        Phone.moveTo("shopCursor", 2, Phone.RIGHT);
        Phone.key(Phone.OK);
        assertEquals(56, GameCanvas.gameState);
        Phone.key(Phone.OK);
        assertEquals(500 - GameEngine.equipments[9].price, GameEngine.gold);
        assertArrayEquals(new String[]{"买入" + GameEngine.equipments[9].name + "×1"}, GameCanvas.boxLines);
        assertEquals(3, GameEngine.equipBag.size());
    }

    @Test
    public void theMaterialShopSellsOre() {
        Phone.peddler(1);
        assertEquals(67, GameCanvas.gameState);
        Phone.moveTo("shopCursor", 0, Phone.LEFT);
        Phone.key(Phone.OK);
        assertEquals(68, GameCanvas.gameState);
        Phone.moveTo("tradeCount", 2, Phone.RIGHT);
        confirm();
        // The new game holds 10 ore, so buying 2 makes 12.
        assertEquals(500 - 2 * GameEngine.materials[0].price, GameEngine.gold);
        assertEquals(12, materialCount(0));
    }

    @Test
    public void theSellListLeadsToTheQuantityAndSellsAtHalfPrice() {
        // Peddler 2 opens the sell list in state 35, and OK opens the quantity screen in state 58.
        // Selling 2 at 15 each (half of 30) gives 530 gold and leaves 3 of the 5.
        Phone.peddler(2);
        assertEquals(35, GameCanvas.gameState);
        Phone.key(Phone.OK);
        assertEquals(58, GameCanvas.gameState);
        Phone.moveTo("tradeCount", 2, Phone.RIGHT);
        confirm();
        assertEquals(35, GameCanvas.gameState);
        assertEquals(500 + 2 * 15, GameEngine.gold);
        assertEquals(3, Phone.bagCount(0));
    }

    @Test
    public void forgingTheSwordWithTheGemAndOreAfterAPreviewMakesItsFirstPlusAndUsesTheInputs() {
        Phone.smith(2);
        assertEquals(63, GameCanvas.gameState);
        // Takes weapon cell 0, gem cell 1 and ore cell 0. The gem is material 5 and the ore
        // material 0, and both counts are 0 after forging.
        pick(0, 0);
        pick(1, 1);
        pick(2, 0);
        // Column 4 is the preview. It costs 100 gold (500 to 400) and opens state 65, where LEFT
        // then OK confirms the forge.
        Phone.moveTo("forgeCol", 4, Phone.RIGHT);
        Phone.key(Phone.OK);
        assertEquals(65, GameCanvas.gameState);
        assertEquals(400, GameEngine.gold);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.OK);
        assertArrayEquals(new String[]{"锻造成功！"}, GameCanvas.boxLines);
        byte[] sword = (byte[]) GameEngine.equipBag.elementAt(0);
        // Byte 1 of the new piece is 0, the sword, and byte 3 is 1, its first plus.
        assertEquals(0, sword[1]);
        assertEquals(1, sword[3]);
        assertEquals(0, materialCount(0));
        assertEquals(0, materialCount(5));
    }

    @Test
    public void forgingIsRefusedWithoutOreAndThePreviewWithoutGold() {
        Phone.smith(2);
        pick(0, 0);
        // Column 3 with only a weapon picked shows the refusal box.
        Phone.moveTo("forgeCol", 3, Phone.RIGHT);
        Phone.key(Phone.OK);
        assertArrayEquals(new String[]{"锻造条件不足！"}, GameCanvas.boxLines);
        Phone.frames(25);
        pick(2, 0);
        // 50 gold is below the preview's 100, so the game stays in state 63 and the 10 ore are
        // untouched.
        GameEngine.gold = 50;
        Phone.moveTo("forgeCol", 4, Phone.RIGHT);
        Phone.key(Phone.OK);
        assertArrayEquals(new String[]{"金钱不够！"}, GameCanvas.boxLines);
        assertEquals(63, GameCanvas.gameState);
        assertEquals(10, materialCount(0));
    }

    @Test
    public void theSwordsmithOfTheYinYangRealmTeachesTheForgeTheFirstTime() {
        // The '#' key leads to scene 71 after 300 frames, and talking two steps up opens state 69.
        Phone.key('#');
        Phone.play(300);
        assertEquals(71, GameEngine.currentScene);
        Phone.walk(Phone.UP, 2);
        Phone.key(Phone.OK);
        Phone.play(40);
        assertEquals(69, GameCanvas.gameState);
    }
}
