package main;

import static org.junit.Assert.assertTrue;

// Runs the real MIDlet in MicroEmulator without a window and plays it through its own key handlers.
final class Play {
    /**
     * Key codes the canvas receives from the emulated device for the game actions.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static void start() {
        if (cMIDlet.canvas == null) {
            // Headless MicroEmulator is started once per JVM; later calls find the canvas set and
            // reuse the running game and its state.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--device",
                    "org/microemu/device/large/device.xml", "main.cMIDlet"});
            // 8 is the sound prompt, the first screen.
            waitFor(8, 400);
        }
    }

    // From the sound prompt (sound off) through film 1 and the intro stage to the title.
    static void toTitle() {
        start();
        if (GameGlobals.screenState == 8) {
            press(SOFT_RIGHT);
        }
        // Presses are capped, so a screen that never comes ends in waitFor's failure, not a hang.
        for (int i = 0; i < 200 && GameGlobals.screenState != 5; i++) {
            press(FIRE);
        }
        waitFor(5, 1);
    }

    // From the title: a new game, its story, the stage loading, until the first stage's opening lines are read.
    static void newGame() {
        toTitle();
        press(FIRE);
        // Keeps pressing until play is shown with the menu unlocked and no dialog running or text
        // showing.
        for (int i = 0; i < 300 && (GameGlobals.screenState != 7 || GameScreen.gameMenu.locked
                || DialogController.running() || DialogController.sayText != null); i++) {
            press(FIRE);
        }
        waitFor(7, 1);
    }

    // Holds a key for n frames.
    static void hold(int keyCode, int n) {
        cMIDlet.canvas.keyPressed(keyCode);
        frames(n);
        cMIDlet.canvas.keyReleased(keyCode);
        frames(1);
    }

    // Walks the hero to x, y in play, a key at a time.
    static void walkTo(int x, int y) {
        int key = 0;
        for (int i = 0; i < 400 && GameGlobals.screenState == 7; i++) {
            GameBase h = hero();
            // Within 3 pixels counts as there; x is matched before y.
            int next = h.x < x - 3 ? RIGHT : h.x > x + 3 ? LEFT : h.y < y - 3 ? DOWN : h.y > y + 3 ? UP : 0;
            if (next == 0) {
                break;
            }
            key = next;
            cMIDlet.canvas.keyPressed(key);
            frames(1);
        }
        cMIDlet.canvas.keyReleased(key);
        frames(1);
    }

    static GameBase hero() {
        return GameGlobals.unitList[GameGlobals.selectedUnit];
    }

    // Waits for n frames of the game loop.
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // A frame has passed when the loop's lastTimeMillis changes; each wait stops after 5
            // seconds so a stopped loop cannot hang the test.
            long t = GameGlobals.lastTimeMillis;
            long end = System.currentTimeMillis() + 5000;
            while (GameGlobals.lastTimeMillis == t && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        }
    }

    // Holds a key for two frames.
    static void press(int keyCode) {
        cMIDlet.canvas.keyPressed(keyCode);
        // Two frames down and two up, so the loop sees the press and then the release before the
        // next key.
        frames(2);
        cMIDlet.canvas.keyReleased(keyCode);
        frames(2);
    }

    // Waits up to max frames for the screen state; fails when it does not come.
    static void waitFor(int state, int max) {
        for (int i = 0; i < max && GameGlobals.screenState != state; i++) {
            frames(1);
        }
        assertTrue("state " + state + " but " + GameGlobals.screenState, GameGlobals.screenState == state);
    }
}
