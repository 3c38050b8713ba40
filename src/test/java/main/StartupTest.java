package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    // Splash, startup loading, the sound prompt; its left soft key turns sound on and starts film 1.
    @Test
    public void startsThroughSplashAndLoadingToTheSoundPrompt() {
        // These checks run before any key is pressed: startup loading alone must fill the effect
        // and actor tables and set the shop URL.
        Play.start();
        assertTrue(GameGlobals.effectList[54] != null && GameGlobals.effectList[12].frames.length == 130);
        assertTrue(GameScreen.actorImages[36] != null);
        assertEquals("http://localhost:8080/games", ShopMenu.httpUrl);
        Play.press(Play.SOFT_LEFT);
        Play.waitFor(4, 4);
        assertTrue(GameGlobals.soundOn);
    }
}
