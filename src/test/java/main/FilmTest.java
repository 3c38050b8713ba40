package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilmTest {
    // Film 1 drops fall and hand over to the intro stage; the intro ends on the title; title entry 1 runs
    // film 2 through its four lines to stage loading and play.
    @Test
    public void introAndNewGameStory() {
        Play.start();
        // SOFT_RIGHT at the sound prompt turns sound off.
        Play.press(Play.SOFT_RIGHT);
        Play.frames(12);
        int drops = 0;
        // A drop counts when its first field is set and its third is positive.
        for (int i = 0; i < GameScreen.gameMenu.dropTable.length; i++) {
            drops += GameScreen.gameMenu.dropTable[i][0] != 0 && GameScreen.gameMenu.dropTable[i][2] > 0 ? 1 : 0;
        }
        assertTrue(drops > 0);
        Play.waitFor(7, 60);
        // Film 1 hands over to stage 2, the intro stage.
        assertEquals(2, GameGlobals.stageNumber);
        Play.toTitle();
        assertTrue(GameGlobals.stageList[0].menuNav[0] == 53);
        Play.press(Play.FIRE);
        Play.waitFor(4, 4);
        java.util.Hashtable steps = new java.util.Hashtable();
        // FIRE every fourth frame steps the film; the frames between let each line draw, and every
        // filmStep seen is recorded.
        for (int i = 0; i < 400 && GameGlobals.screenState == 4; i++) {
            steps.put(Integer.valueOf(GameScreen.filmStep), "");
            if (i % 4 == 0) {
                Play.press(Play.FIRE);
            } else {
                Play.frames(1);
            }
        }
        assertTrue(steps.containsKey(Integer.valueOf(1)) && steps.containsKey(Integer.valueOf(3)) && steps.containsKey(Integer.valueOf(5)));
        // After the film, loading (state 2) leads to play on stage 1.
        Play.waitFor(2, 1);
        Play.waitFor(7, 200);
        assertEquals(1, GameGlobals.stageNumber);
    }
}
