/*
 * Walks the title menu by key presses, reading titleCursor after each step, then enters the
 * settings and help screens and leaves through the exit entry. Along the way it checks the sound
 * toggle, both scroll limits of help and that the game loop stops.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Font;

public class TitleTest {
    // Up and down move through the entries (3 skipped while the URL is NULL), settings toggle the sound,
    // help scrolls to its end and back, back returns to the title, exit ends the loop.
    @Test
    public void titleMenuEntries() throws InterruptedException {
        Play.toTitle();
        assertEquals(1, GameGlobals.titleCursor);
        Play.press(Play.UP);
        // The cursor starts on 1, and UP from 1 wraps to 7, the last entry.
        assertEquals(7, GameGlobals.titleCursor);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        assertEquals(3, GameGlobals.titleCursor);
        ShopMenu.httpUrl = "NULL";
        // With the URL set to "NULL", UP then DOWN from 3 lands on 4, so entry 3 is skipped.
        Play.press(Play.UP);
        Play.press(Play.DOWN);
        assertEquals(4, GameGlobals.titleCursor);

        boolean sound = GameGlobals.soundOn;
        Play.press(Play.FIRE);
        Play.waitFor(11, 2);
        Play.press(Play.SOFT_LEFT);
        assertEquals(!sound, GameGlobals.soundOn);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(5, 2);

        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.waitFor(11, 2);
        // The scroll end is the help list's line count times the line height plus 4, less 260;
        // holding a quarter of that plus 20 frames must stop exactly on end, and back on 0, so
        // scrolling clamps at both ends.
        int end = TextTable.getList().length * (Font.lineHeight + 4) - 260;
        assertTrue(end > 0);
        Play.hold(Play.DOWN, end / 4 + 20);
        Play.frames(1);
        assertEquals(end, GameScreen.gameMenu.scroll);
        Play.hold(Play.UP, end / 4 + 20);
        Play.frames(1);
        assertEquals(0, GameScreen.gameMenu.scroll);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(5, 2);

        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        assertEquals(7, GameGlobals.titleCursor);
        Play.press(Play.FIRE);
        // Exit leads to screen 0; lastTimeMillis unchanged across 300 ms shows the loop no longer
        // runs.
        Play.waitFor(0, 4);
        long last = GameGlobals.lastTimeMillis;
        Thread.sleep(300);
        assertEquals(last, GameGlobals.lastTimeMillis);
    }
}
