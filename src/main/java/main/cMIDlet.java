/*
 * MIDlet entry point. The first startApp builds the canvas and the game screen, shows the canvas
 * and runs it on its own thread. The null check makes any later startApp, as after a pause, do
 * nothing.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class cMIDlet extends MIDlet {
    static cMIDlet instance;
    static GameCanvas canvas;
    static GameScreen game;

    public cMIDlet() {
        instance = this;
    }

    protected final void startApp() {
        if (canvas != null) {
            return;
        }
        // ShopMenu, made by the GameScreen constructor, reads the canvas, so the canvas comes first.
        canvas = new GameCanvas();
        game = new GameScreen();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
