/*
 * Plays the menus end to end through the running MIDlet. The methods run in name order and share
 * one game: a_ starts a new game, and each later test begins in play where the last one left it.
 * c_ relies on the gold and the item 101 that b_ leaves behind. Each test ends by waiting for
 * screen state 7, play.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    // The character menu opens from play (its tip first), an item is used from the bag, back leads out to play.
    @Test
    public void a_characterMenuUsesAnItem() {
        Play.newGame();
        // Lowers hp to 10 so that the item used below shows its effect: hp reads 60 afterwards.
        SaveData.setHp(0, 10);
        Play.press(Play.SOFT_LEFT);
        Play.waitFor(21, 2);
        Play.press(Play.FIRE);
        Play.waitFor(17, 2);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        // scrollX tracks which page the menu shows; 2, 200 and 20 are the values the item steps
        // pass through.
        assertEquals(2, GameGlobals.scrollX);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(200, GameGlobals.scrollX);
        Play.press(Play.FIRE);
        assertEquals(20, GameGlobals.scrollX);
        assertEquals(60, SaveData.hp);
        assertEquals(2, SaveData.countOf(100));
        // Backs out one level at a time until play, state 7, returns.
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(7, 2);
    }

    // The smith's shop: an item chosen, its count, yes: gold and bag change; leaving returns to play.
    @Test
    public void b_npcServiceSellsAnItem() {
        SaveData.gold = 500;
        Play.walkTo(200, 128);
        Play.press(Play.FIRE);
        // Fire is pressed up to ten times while still in play, to talk to the smith and get past
        // what is said until the shop screen, state 14, opens.
        for (int i = 0; i < 10 && GameGlobals.screenState == 7; i++) {
            Play.press(Play.FIRE);
        }
        Play.waitFor(14, 1);
        assertEquals(1, cMIDlet.game.menuMode);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(100, cMIDlet.game.menuMode);
        Play.press(Play.FIRE);
        assertEquals(1000, cMIDlet.game.menuMode);
        // One of item 101 costs 200 here: gold goes from 500 to 300.
        assertEquals(300, SaveData.gold);
        assertEquals(1, SaveData.countOf(101));
        Play.press(Play.FIRE);
        assertEquals(1, cMIDlet.game.menuMode);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(7, 2);
    }

    // Status and overview, a skill learned, a meridian opened, the sword worn.
    @Test
    public void c_characterMenuPages() {
        Play.press(Play.SOFT_LEFT);
        Play.waitFor(17, 2);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(100, GameGlobals.scrollX);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(0, GameGlobals.scrollX);

        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(30, GameGlobals.scrollX);
        Play.press(Play.FIRE);
        assertEquals(1, SaveData.skillLevels[0]);
        // Learning the skill costs 100: gold drops from the 300 that b_ left to 200.
        assertEquals(200, SaveData.gold);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);

        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(40, GameGlobals.scrollX);
        Play.press(Play.FIRE);
        assertEquals(1, SaveData.currentSkill);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(7, 2);

        Play.press(Play.SOFT_LEFT);
        Play.waitFor(17, 2);
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        assertEquals(6, GameGlobals.scrollX);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        // Item 101, bought in b_, is now the worn item.
        assertEquals(101, SaveData.equippedItem);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(7, 2);
    }

    // Too little gold buys nothing; an empty tab does not open; back leaves a page for the main page.
    @Test
    public void d_menuRules() {
        // 100 gold is too little for item 105. The purchase is refused, with menuDone set and mode
        // 10, and neither gold nor the bag changes.
        SaveData.gold = 100;
        cMIDlet.game.setMode(1);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertTrue(GameScreen.gameMenu.menuDone);
        assertEquals(10, cMIDlet.game.menuMode);
        assertEquals(0, SaveData.countOf(105));
        assertEquals(100, SaveData.gold);
        Play.frames(20);
        Play.press(Play.FIRE);
        cMIDlet.game.resetMenu();

        GameScreen.openCharacterMenu(2);
        Play.press(Play.LEFT);
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        // After one left and four rights, the cursor rests on tab 3.
        assertEquals(3, GameScreen.gameMenu.selectedIndex);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(20, GameGlobals.scrollX);

        GameScreen.openCharacterMenu(2);
        Play.press(Play.SOFT_RIGHT);
        // From a page, one back returns to the main page (scrollX 0), and a second back leaves the
        // menu for play.
        assertEquals(0, GameGlobals.scrollX);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(7, 2);
    }
}
