/*
 * Full-screen canvas that connects the platform to the game. Painting and the run thread hand off
 * to cMIDlet.game, and key events become bitmasks in GameGlobals. keyPressed makes the new key the
 * only held key and may stash the previous one in bufferedKey. keyReleased either clears a held
 * key and restores the stash, or records the key in tapKeys. The constructor needs
 * cMIDlet.instance to exist, because it fetches the Display and fills in the screen size and
 * centering offsets.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    Display display;
    private int touchX;
    private int touchY;
    private int dragX;
    private int dragY;

    public GameCanvas() {
        this.setFullScreenMode(true);
        this.display = Display.getDisplay(cMIDlet.instance);
        GameGlobals.screenWidth = this.getWidth();
        GameGlobals.screenHeight = this.getHeight();
        // Shifting right halves the spare space and keeps its sign. A 320x480 screen gives
        // (320-240)>>1 = 40 and (480-320)>>1 = 80, while a 176-wide screen gives (176-240)>>1 =
        // -32.
        GameGlobals.viewOffsetX = (GameGlobals.screenWidth - 240) >> 1;
        GameGlobals.viewOffsetY = (GameGlobals.screenHeight - 320) >> 1;
    }

    protected final void paint(Graphics g) {
        cMIDlet.game.render(g);
    }

    public final void run() {
        cMIDlet.game.gameLoop();
    }

    public final void keyPressed(int keyCode) {
        if (GameGlobals.inputLockDepth > 0) {
            return;
        }
        // Map the key code to its key bit
        int keyMask = GameScreen.keyCodeToMask(keyCode);
        // Remember the previously held key so it comes back when the new key is released
        if (GameGlobals.keyBufferEnabled && GameGlobals.heldKeys != 0 && GameGlobals.heldKeys != keyMask) {
            // Only one displaced key is stashed. If a stash already exists, a further press
            // replaces heldKeys and leaves the stash alone.
            if (GameGlobals.bufferedKey == 0) {
                if ((GameGlobals.heldKeys & 0x3d54) != 0) {
                    GameGlobals.bufferedKey = GameGlobals.heldKeys;
                }
            }
        }
        // This assigns rather than ORs, so only the latest pressed key counts as held.
        GameGlobals.heldKeys = keyMask;
    }

    public final void keyReleased(int keyCode) {
        int keyMask = GameScreen.keyCodeToMask(keyCode);
        // Keys in releaseMask are treated as held keys and are cleared on release. Every other key
        // is reported once, through tapKeys.
        if ((GameGlobals.releaseMask & keyMask) != 0) {
            GameGlobals.heldKeys &= ~keyMask;
            if (GameGlobals.keyBufferEnabled && GameGlobals.bufferedKey != 0) {
                GameGlobals.heldKeys = GameGlobals.bufferedKey;
                GameGlobals.bufferedKey = 0;
            }
        } else {
            // Releasing the stashed key itself drops the stash, so that key is neither restored
            // later nor reported as a tap.
            if (GameGlobals.keyBufferEnabled && GameGlobals.bufferedKey == keyMask) {
                GameGlobals.bufferedKey = 0;
                return;
            }
            GameGlobals.tapKeys |= keyMask;
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (GameGlobals.inputLockDepth > 0) {
            return;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (x > 0 && y > 0) {
            if (x < 0
                    && y < 0) {
                this.touchX = 0;
                this.touchY = 0;
                this.dragX = 0;
                this.dragY = 0;
                keyReleased(0);
            }
        }
    }

    protected final void hideNotify() {
        GameScreen.beginPause();
    }

    protected final void showNotify() {
        GameScreen.endPause();
    }

    // Note: 0 closes the shop, 1 applies the purchase
    public final void dispatchCommand(int menuId) {
        switch (menuId) {
            case 0:
                GameScreen.shop.onShopClosed();
                break;
            case 1:
                GameScreen.shop.applyPurchase();
                break;
            default:
                break;
        }
    }
}
