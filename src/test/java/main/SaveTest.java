package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {
    // Saved into slot 1 from play, back on the title, slot 1 is loaded with its stage, level, gold and bag, then deleted.
    @Test
    public void saveLoadAndDelete() {
        Play.newGame();
        // The 600 gold expected after loading is these 500 plus the 100 the new game already held.
        SaveData.addGold(500);
        SaveData.addItem(104, 2);
        // 60 exp passes the 50 needed for level 2, the level the slot must show.
        SaveData.addExp(60);
        Play.press(Play.SOFT_LEFT);
        Play.waitFor(21, 2);
        Play.press(Play.FIRE);
        Play.waitFor(17, 2);
        for (int i = 0; i < 5; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.waitFor(18, 2);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.waitFor(21, 4);
        assertTrue(SaveData.slotUsed[0]);
        Play.press(Play.FIRE);
        Play.waitFor(17, 2);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(7, 2);

        // quit to the title through the system menu, and play on with other values
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(9, 2);
        for (int i = 0; i < 5; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.press(Play.SOFT_LEFT);
        Play.waitFor(5, 4);
        assertEquals(2, GameGlobals.titleCursor);
        // This clears the live values, so the gold, level and bag checked below can only come from
        // slot 1.
        SaveData.reset();

        Play.press(Play.FIRE);
        Play.waitFor(18, 2);
        assertEquals(2, SaveData.slotLevel[0]);
        assertEquals(600, SaveData.slotGold[0]);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.waitFor(2, 4);
        assertEquals(600, SaveData.gold);
        assertEquals(2, SaveData.getLevel(0));
        assertEquals(2, SaveData.countOf(104));
        Play.waitFor(7, 200);
        assertEquals(1, GameGlobals.stageNumber);

        // delete it: from the title, the second choice
        cMIDlet.game.startNewGame();
        Play.press(Play.FIRE);
        Play.waitFor(18, 2);
        Play.press(Play.FIRE);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertFalse(SaveData.slotUsed[0]);
        assertFalse(SaveData.checkSlot(0));
        // an empty slot starts a new game
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.waitFor(4, 2);
    }

    @Test
    public void rulesOfTheHeroAndTheBag() {
        Play.start();
        SaveData.reset();
        // a level takes 50 x level squared exp
        SaveData.addExp(49);
        assertEquals(1, SaveData.getLevel(0));
        SaveData.addExp(1 + 200);
        assertEquals(3, SaveData.getLevel(0));
        assertEquals(0, GameGlobals.hero.exp);

        // the item box: use heals now and leaves the bag as it was; keep puts it in the bag
        SaveData.setHp(0, 10);
        // Item 100 restores 50, so 10 hp becomes 60. The bag holds 3 of it after the reset.
        SaveData.applyValue(0, 100, true);
        assertEquals(60, SaveData.hp);
        assertEquals(3, SaveData.countOf(100));
        SaveData.applyCost(100, 1);
        assertEquals(4, SaveData.countOf(100));
        // equipment above the hero's level is kept, not worn
        SaveData.applyValue(0, 105, true);
        assertEquals(-1, SaveData.equippedItem);
        assertEquals(1, SaveData.countOf(105));

        // skills: gold for each level, the manual page from level 3
        SaveData.gold = 1000;
        // The first level costs 100 gold (1000 to 900). The third also needs item 103, which
        // learning uses up.
        assertTrue(SaveData.learnSkill(0));
        assertEquals(900, SaveData.gold);
        assertTrue(SaveData.learnSkill(0));
        assertFalse(SaveData.learnSkill(0));
        SaveData.addItem(103, 1);
        assertTrue(SaveData.learnSkill(0));
        assertEquals(0, SaveData.countOf(103));
        SaveData.gold = 0;
        assertFalse(SaveData.learnSkill(1));

        // meridians: opening one raises the maxima and opens the system
        int maxHp = SaveData.getMaxHp(0);
        assertFalse(SaveData.meridianEnabled);
        SaveData.openMeridian(0, 0);
        assertEquals(1, SaveData.currentSkill);
        assertEquals(maxHp + 20, SaveData.getMaxHp(0));
        assertTrue(SaveData.meridianEnabled);

        // an empty or short record leaves the slot empty
        SaveData.writeRecord(SaveData.savePrefix + "-ID=2", new byte[6]);
        assertFalse(SaveData.checkSlot(2));
        assertFalse(SaveData.checkSlot(1));
    }
}
