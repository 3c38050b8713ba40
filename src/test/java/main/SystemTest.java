/*
 * Drives the running game through Play's key presses and frame steps to check the in-play system
 * menu, the mall and its billing answers, pausing and the key-code rules. The tests share static
 * state in GameGlobals, SaveData and GameScreen, and none resets it, so each starts where the one
 * before stopped. b_purchases opens screen 20 from the play state a_ leaves, and its declined
 * activation ends on screen 5, the title, where c_ and d_ then move titleCursor.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ShopScreen;

/**
 * Name-ascending order makes the a_ to d_ prefixes run the tests in the sequence their shared
 * state needs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemTest {
    // The billing screen, once the display shows it.
    private static ShopScreen billing() {
        // Polls for up to 100 frames because the purchase screen is set on the display only after
        // the game steps; if it never appears, the cast below or the call on its result fails the
        // test.
        for (int i = 0; i < 100 && !(Display.getDisplay(cMIDlet.instance).getCurrent() instanceof ShopScreen); i++) {
            Play.frames(1);
        }
        return (ShopScreen) Display.getDisplay(cMIDlet.instance).getCurrent();
    }

    // Each row of the system menu; the mall (1) and the journey page (3) open from play and return.
    @Test
    public void a_systemMenuMallAndJourney() {
        Play.newGame();
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(9, 2);
        Play.press(Play.FIRE);
        // Fire on the first row opens the mall; answering not paid returns to screen 9 with the
        // shop closed.
        assertTrue(GameScreen.shop.isShopOpen());
        billing().answer(false);
        Play.waitFor(9, 4);
        assertFalse(GameScreen.shop.isShopOpen());
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        // The second row sets menuDone; a fire 20 frames later clears it.
        assertTrue(GameScreen.gameMenu.menuDone);
        Play.frames(20);
        Play.press(Play.FIRE);
        assertFalse(GameScreen.gameMenu.menuDone);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        boolean sound = GameGlobals.soundOn;
        Play.press(Play.FIRE);
        assertEquals(!sound, GameGlobals.soundOn);
        Play.frames(2);
        // The label follows the new state: with sound on before the press, sound is now off and
        // the label reads text 131.
        assertEquals(TextTable.texts[sound ? 131 : 130], TextTable.menuLabels[3]);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        // The fifth row opens screen 11, and each right soft key steps back one level: first to
        // screen 9, then to play on screen 7.
        Play.waitFor(11, 2);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(9, 2);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(7, 2);

        // 51 and 49 are the MIDP codes of the digit keys 3 and 1; each opens its screen straight
        // from play.
        Play.press(51);
        Play.waitFor(16, 2);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(7, 2);
        Play.press(49);
        Play.waitFor(20, 2);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        // After three downs the selection is back on 0.
        assertEquals(0, GameScreen.gameMenu.getSelected());
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(9, 2);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(7, 2);
    }

    // Paid only through a test's own call: 20000 gold, saved under BUY_; the declined activation goes to the title.
    @Test
    public void b_purchases() {
        int gold = SaveData.gold;
        ShopScreen.paid = true;
        GameScreen.shop.purchase(2);
        billing().answer(true);
        // The flag is static and its key handler reads it, so it is cleared at once to keep later
        // confirms in other tests from answering paid.
        ShopScreen.paid = false;
        Play.frames(2);
        assertEquals(gold + 20000, SaveData.gold);
        assertNotNull(SaveData.readRecord("BUY_" + SaveData.saveId));

        Play.press(49);
        Play.waitFor(20, 2);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertTrue(GameScreen.shop.isShopOpen());
        billing().answer(false);
        Play.waitFor(5, 4);
        // Declining the activation leaves fullVersion false.
        assertFalse(SaveData.fullVersion);
    }

    // Hiding the canvas pauses; the first key only resumes.
    @Test
    public void c_pauseAndResume() {
        cMIDlet.canvas.hideNotify();
        assertTrue(GameGlobals.paused);
        cMIDlet.canvas.showNotify();
        Play.frames(2);
        int level = GameGlobals.titleCursor;
        Play.press(Play.DOWN);
        assertFalse(GameGlobals.paused);
        assertEquals(level, GameGlobals.titleCursor);
        Play.press(Play.DOWN);
        // The second DOWN is the one that moves the cursor, by exactly one.
        assertEquals(level + 1, GameGlobals.titleCursor);
    }

    // Key codes to masks, the buffered held key, a tap, the input lock, the key filter.
    @Test
    public void d_keyRules() {
        assertEquals(1028, GameScreen.keyCodeToMask(Play.UP));
        assertEquals(65536, GameScreen.keyCodeToMask(Play.SOFT_RIGHT));
        assertEquals(262144, GameScreen.keyCodeToMask(42));
        // Codes with no mapping, such as 99, give 0; 42 is the MIDP star key.
        assertEquals(0, GameScreen.keyCodeToMask(99));

        GameCanvas canvas = cMIDlet.canvas;
        GameGlobals.keyBufferEnabled = true;
        canvas.keyPressed(Play.RIGHT);
        Play.frames(2);
        canvas.keyPressed(Play.UP);
        // With the buffer on, UP pressed while RIGHT is held is buffered as 8256.
        assertEquals(8256, GameGlobals.bufferedKey);
        Play.frames(2);
        canvas.keyReleased(Play.UP);
        // That value is still held after UP is released; held keys fall to 0 only once RIGHT is
        // also released and two frames pass.
        assertEquals(8256, GameGlobals.heldKeys);
        canvas.keyReleased(Play.RIGHT);
        Play.frames(2);
        assertEquals(0, GameGlobals.heldKeys);

        GameScreen.clearInput(0);
        canvas.keyPressed(Play.DOWN);
        canvas.keyReleased(Play.DOWN);
        // A press and release within one frame still leaves DOWN's bits 2304 in tapKeys.
        assertEquals(2304, GameGlobals.tapKeys & 2304);
        Play.frames(2);
        assertEquals(0, GameGlobals.heldKeys);

        GameScreen.clearInput(100);
        canvas.keyPressed(Play.DOWN);
        // With clearInput(100) a press sets no held keys; clearInput(0) afterwards lifts this for
        // the rest of the test.
        assertEquals(0, GameGlobals.heldKeys);
        GameScreen.clearInput(0);

        // on the title: the filter lets only down through, once
        int level = GameGlobals.titleCursor;
        GameScreen.setPendingFlags(10560);
        Play.press(Play.UP);
        assertEquals(level, GameGlobals.titleCursor);
        Play.press(Play.DOWN);
        assertEquals(level + 1, GameGlobals.titleCursor);
        Play.press(Play.DOWN);
        assertEquals(level + 1, GameGlobals.titleCursor);
        // Flags 0 remove the filter, so UP moves the cursor back.
        GameScreen.setPendingFlags(0);
        Play.press(Play.UP);
        assertEquals(level, GameGlobals.titleCursor);
    }
}
