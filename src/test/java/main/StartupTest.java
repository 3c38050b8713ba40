package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void splashLoadingAndSoundPrompt() {
        Play.start();
        assertTrue(TextTable.texts[64] != null);
        assertEquals(54, GameGlobals.effectList[54] == null ? -1 : 54);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(4, 10);
        assertTrue(!GameGlobals.battleOver);
    }
}
