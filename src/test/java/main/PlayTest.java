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
 * Methods run in name order and share the game's static state: b_ starts where a_ left off, and c_
 * where b_ did.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    // The hero walks, the camera follows, an enemy falls for exp and gold, the exit loads the next stage.
    @Test
    public void a_walkFightAndExit() {
        Play.newGame();
        assertEquals(1, GameGlobals.stageNumber);
        GameBase hero = Play.hero();
        int x = hero.x;
        Play.hold(Play.RIGHT, 45);
        assertTrue(hero.x > x + 100);
        // After walking right, the camera holds the hero 120 pixels from its left edge.
        assertEquals(hero.x - 120, GameGlobals.cameraX);
        Play.hold(Play.DOWN, 40);
        assertTrue(GameGlobals.cameraY > 0);
        int gold = SaveData.gold;
        // Presses stop at the first kill, so exactly one enemy is counted; the cap is 60 presses.
        for (int i = 0; i < 60 && SaveData.kills == 0; i++) {
            Play.press(Play.FIRE);
        }
        assertEquals(1, SaveData.kills);
        assertEquals(30, hero.exp);
        assertEquals(gold + 30, SaveData.gold);
        assertTrue(SaveData.hp < SaveData.getMaxHp(0));

        Play.walkTo(440, 600);
        Play.waitFor(2, 10);
        Play.waitFor(7, 200);
        assertEquals(3, GameGlobals.stageNumber);
        assertEquals(8, GameGlobals.stageTotal);
    }

    // Fire next to a townsman runs his talk through GameState.update: his lines, then his service.
    @Test
    public void b_npcTalks() {
        // This presses through any menu or dialog a_ left open, at most 60 times, so the talk
        // starts from free play.
        for (int i = 0; i < 60 && (GameScreen.gameMenu.locked || DialogController.sayText != null || DialogController.running()); i++) {
            Play.press(Play.FIRE);
        }
        GameBase hero = Play.hero();
        hero.x = 120;
        hero.y = 90;
        // Two frames let the game take in the moved hero before fire looks for someone to talk to.
        Play.frames(2);
        Play.press(Play.FIRE);
        assertNotNull(DialogController.sayText);
        for (int i = 0; i < 20 && GameGlobals.screenState == 7; i++) {
            Play.press(Play.FIRE);
        }
        // the woodcutter's story film, then his gift in the item box: use it or keep it
        Play.waitFor(4, 1);
        for (int i = 0; i < 20 && GameGlobals.screenState == 4; i++) {
            Play.press(Play.FIRE);
        }
        Play.waitFor(7, 1);
        for (int i = 0; i < 20 && !GameScreen.gameMenu.active; i++) {
            Play.press(Play.FIRE);
        }
        assertEquals(107, GameScreen.gameMenu.playerId);
        Play.frames(6);
        // The right soft key keeps the gift, so it goes into the bag instead of being used.
        Play.press(Play.SOFT_RIGHT);
        assertFalse(GameScreen.gameMenu.active);
        assertEquals(1, SaveData.countOf(107));
    }

    // At 0 hp the trial revives free; the full version offers the revive to buy, and declining it opens
    // the game-over prompt, whose right soft key opens the save menu to load.
    @Test
    public void c_heroDeath() {
        SaveData.setHp(0, 0);
        Play.frames(3);
        assertTrue(GameScreen.gameMenu.menuDone);
        assertEquals(SaveData.getMaxHp(0), SaveData.hp);
        Play.press(Play.FIRE);
        Play.frames(2);
        assertFalse(GameScreen.gameMenu.busy);
        assertEquals(7, GameGlobals.screenState);

        SaveData.fullVersion = true;
        SaveData.setHp(0, 0);
        Play.frames(3);
        assertTrue(GameScreen.shop.isShopOpen());
        for (int i = 0; i < 100 && !(Display.getDisplay(cMIDlet.instance).getCurrent() instanceof ShopScreen); i++) {
            Play.frames(1);
        }
        ((ShopScreen) Display.getDisplay(cMIDlet.instance).getCurrent()).answer(false);
        Play.waitFor(9, 4);
        assertTrue(GameScreen.quitPrompt);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(18, 2);
    }
}
