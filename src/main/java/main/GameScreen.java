/*
 * Runs the game as one screen state machine on a MIDP canvas. gameLoop repaints about every 70 ms,
 * and each repaint calls render, which turns held keys into this frame's new presses. render then
 * dispatches on GameGlobals.screenState to the splash, startup loading, sound prompt, films,
 * title, stage loading, play, system, save, character and service screens. Nearly all state is
 * static and shared with GameGlobals, GameMenu, SaveData, StageRenderer and DialogController, so
 * changing screens is an assignment to screenState that the next frame picks up. The constructor
 * must run first, because it creates the shared helpers that every other method reaches through
 * static fields.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Background;
import unnamed.Draw;
import unnamed.Font;
import unnamed.GameUtil;
import unnamed.ResourceLoader;
import unnamed.SoundPlayer;
import unnamed.StringUtil;

//创建游戏界面类并加继承GameGlobals类
public final class GameScreen extends GameGlobals {
	
	/**
	 * Shared ShopMenu instance. While it reports open, render draws nothing, and beginPause only
	 * arms the pause screen while it is closed.
	 */
	static ShopMenu shop;
	
    /**
     * Music player. When a key press ends a pause and sound is on, keyCodeToMask crossfades it
     * back in.
     */
    static SoundPlayer musicPlayer;

    static SoundPlayer effectPlayer;

    static SoundPlayer voicePlayer;

    static SoundPlayer ambientPlayer;

    /**
     * Draws the title scene and the stage, in either its active or its paused form, for most
     * in-game states.
     */
    static StageRenderer stageRenderer;

    /**
     * Updated once per frame in the play and menu states. Its static loadText and loadStage calls
     * load stage data during loading.
     */
    static DialogController dialogController;

    /**
     * Holds cursors, dialogs, the drop table and frame drawing. Its flags (locked, menuDone,
     * confirmOpen, busy, active) decide what many states draw.
     */
    static GameMenu gameMenu;

    /**
     * Bar frame drawn by both the startup loader and the stage loader. It is never released.
     */
    private Image loadingBar;

    Image nameBackground;

    Image skillsIcon;

    Image magicIcon;

    Image ppIcon;

    Image filmIcon;

    /**
     * Actor images indexed by actor id and sized to SaveData.imageCount in loadAnims. A null entry
     * means the image is not loaded, and every load helper fills only null entries.
     */
    static Image[] actorImages;

    /**
     * Digit strip that Draw.drawFrame uses to show SaveData.gold in several menus.
     */
    static Image moneyNumbers;

    static Image speedKeyIcon;

    static Image labelImage;

    /**
     * Filled from /UI/hitnum1.png to hitnum5.png at startup progress 30.
     */
    static Image[] hitNumbers = new Image[5];

    /**
     * Holds the single image /UI/num1.png, loaded at startup progress 30.
     */
    static Image[] numberImages = new Image[1];

    /**
     * Holds line1.png and line2.png, loaded at startup progress 25.
     */
    static Image[] lineImages = new Image[2];

    static Image pointIcon;

    /**
     * Title label strip with one 18-pixel row per menu item. startNewGame and the loaded branch of
     * state 7 load it, and unloadStage clears it.
     */
    private static Image splashImage;

    static Image dialogImage;

    static Image listIcon;

    static Image npcIcon;

    private Image logoSmall;

    static Image bossBloodImage;

    /**
     * Save-menu sub-step: 0 chooses a slot and 1 to 7 are prompts. Leaving the splash, choosing a
     * title item and opening the save menu also reset it to 0.
     */
    private static int subStep;

    /**
     * Filter read by isBlocked. A value of 0 disables filtering. setPendingFlags sets it and
     * consumeKey replaces it after a matching press.
     */
    static int keyFilter = 0;

    /**
     * Frames per second of the last loop pass. render shows it when SaveData.showFps is on.
     */
    private long frameRate;

    /**
     * Distinct actor ids needed by the current stage's effects, in ascending order.
     * buildStageActorList fills it and loadActorRange loads it in chunks.
     */
    private static int[] stageActorIds;

    // -1 marks actor images that are loaded on demand and released with their stage
    private static int[] actorLoaded = new int[] {-1, -1, 0, 0, -1, 0, -1, 0, -1, 0,
                    -1, 0, -1, -1, 0, -1, 0, 0, -1, 0,
                    -1, -1, 0, -1, -1, -1, -1, -1, -1, 0,
                    -1, -1, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, -1, -1, -1, -1,
                    -1, -1, 0, 0, -1, -1, 0, 0, -1, -1,
                    -1, -1, -1, 0, -1, 0, 0, -1, -1, 0,
                    -1, -1, 0, -1, -1, -1, 0, 0, 0, 0,
                    0, 0, -1, -1, -1, -1, -1, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Phase of runStageLoading: 0 starts the fade, 1 fades out, 2 loads with progress, 3 waits on
     * the menu and 4 fades in. It returns to 0 when play starts.
     */
    private int loadStep;

    /**
     * Tip page shown while a stage loads. It advances by one per load and wraps at
     * TextTable.pages.length.
     */
    private int tipIndex = 0;

    /**
     * Set once /gate.bin has been read. The gate override therefore applies only to the first
     * stage load of this screen.
     */
    private boolean gateLoaded = false;

    /**
     * Service page mode. setMode stores it, and both drawServicePage and runServiceKeys switch on
     * it, so those two must handle the same values.
     */
    int menuMode;

    int menuSub;

    /**
     * Cleared by resetMenu and by the static initializer.
     */
    static boolean savePending = false;

    /**
     * Caption of the current film step. Each step that finishes its dialog sets the next line or
     * null.
     */
    private String pendingText;

    /**
     * Film frame offset in pixels. Scrolling steps grow it by 2 per frame up to a step-specific
     * limit of 80, 96 or 20.
     */
    private static int filmOffset;
    /**
     * Step within the playing film. render's film branch switches on it, and each step advances it
     * by one.
     */
    static int filmStep = 0;
    /**
     * Frame counter for a film step. It drives the 16-frame fades (0 to 15) and the frame index of
     * the animated steps.
     */
    private static int filmTimer;
    /**
     * Film that state 4 plays: 1, 2 or 3 as set by startFilm, or 0 after resetFilmAll.
     */
    private static int filmId = 0;

    /**
     * Selected save slot, kept within 0 to 2 by the wrap-around in drawSaveMenu.
     */
    static int saveSlot = 0;

    /**
     * Set by whoever calls openSaveMenu. When true, a used slot offers load or delete and an empty
     * slot offers a new game. When false, a used slot offers load or save and an empty slot offers
     * saving.
     */
    private boolean fromGame = false;

    /**
     * Set by openGameOverPrompt so that state 9 shows the quit prompt. Only the start of each
     * stage load clears it.
     */
    static boolean quitPrompt = false;

    /**
     * Set by system menu entry 5. State 9 then shows a yes/no prompt whose yes calls startNewGame.
     */
    private boolean confirmPrompt = false;

    /**
     * Progress percentage shared by runStartupLoading (steps of 5) and runStageLoading (steps of
     * 4). Each loader resets it to 0 when it finishes, so the two must not run interleaved.
     */
    private int loadProgress;

    /**
     * True after any stage load and false after startNewGame. It decides where back from state 11
     * goes: 9 when true and 5 when false.
     */
    private boolean fromLoad;

    /**
     * Page shown by state 11: 2 is the sound toggle, 3 a list and 4 an info list. Title items 4 to
     * 6 become 2 to 4 by subtracting 2.
     */
    private byte subPage;

    private int prevProgress = -5;

    private Image logoCenter;

    /**
     * Counter from 0 to 15. The title uses animFrame / 2 % 2 to alternate frames 8 and 9 every two
     * frames, and the save menu uses animFrame / 2 to step through frames 0 to 7.
     */
    private int animFrame = 0;

    /**
     * Creates the shared helpers and sound players, loads the font, starts four sounds and loads
     * the logo and loading-bar images. Because every helper lives in a static field, a second
     * GameScreen would replace the helpers the first one uses.
     */
    public GameScreen() {
    shop = new ShopMenu();
        musicPlayer = new SoundPlayer();
        effectPlayer = new SoundPlayer();
        ambientPlayer = new SoundPlayer();
        voicePlayer = new SoundPlayer();
        stageRenderer = new StageRenderer();
        dialogController = new DialogController();
        // GameMenu must exist before the play calls below, because they read gameMenu.sounds. Each
        // player is bound to one fixed entry: 0, 5, 6 and 10.
        GameScreen.gameMenu = new GameMenu( this);
        Font.load( "/data/font.bin" );

        musicPlayer.play( gameMenu.sounds[0], true, 1 );
        effectPlayer.play( gameMenu.sounds[5], false, 2 );
        ambientPlayer.play( gameMenu.sounds[6], false, 2 );
        voicePlayer.play( gameMenu.sounds[10], false, 2 );

        // Only splash state 1 uses these two logos. They are nulled when the splash ends, so their
        // memory can be collected.
        this.logoSmall = ResourceLoader.loadImage("/logo_s.png");
        this.logoCenter = ResourceLoader.loadImage("/logo_c.png");
        this.loadingBar = ResourceLoader.loadImage("/UI/loading.png");

        // State 1 is the splash. render moves from it to startup loading (state 6) after 40
        // frames.
        GameGlobals.screenState = 1;
    }

    /**
     * Drops all key state, hides the cursor with setCursor(-1) and sets hidden. gameLoop then
     * stops repainting and stops counting down inputLockDepth until endPause.
     */
    public static void beginPause() {
        clearInput( 0 );

        GameMenu.setCursor(-1);

        // The pause screen is armed only when the shop is closed and screenState is positive. Once
        // armed, the next key press only unpauses.
        if (shop.isShopClosed() && GameGlobals.screenState > 0) {
            GameGlobals.paused = true;
        }
        GameGlobals.hidden = true;
    }

    /**
     * Only re-enables repainting. paused stays set, so the first key after resuming is spent
     * dismissing the pause screen.
     */
    public static void endPause() {
        GameGlobals.hidden = false;
    }


    /**
     * Clears every key mask and sets inputLockDepth to the given value. gameLoop then lowers it by
     * one per repainted frame.
     */
    public static void clearInput(int mask) {
        GameGlobals.inputLockDepth = mask;
        GameGlobals.releaseMask = 0;
        GameGlobals.pressCount = 0;
        GameGlobals.heldKeys = 0;
        GameGlobals.bufferedKey = 0;
    }

    /**
     * Sets keyFilter directly. A positive value makes isBlocked reject masks that share no bit
     * with it, and 0 turns filtering off.
     */
    public static void setPendingFlags(final int n) {
        keyFilter = n;
    }

    //虚拟键盘定义
    public static int keyCodeToMask(final int n) {
        // While paused, a key only resumes the game. paused is cleared, the music is crossfaded
        // back if sound is on, drops are reset, and 0 is returned so the key does nothing else.
        if (GameGlobals.paused) {
            GameGlobals.paused = false;
            if (GameGlobals.soundOn) {
                GameScreen.musicPlayer.crossfade( GameScreen.musicPlayer.currentTrack, GameScreen.musicPlayer.nextTrack, 1);
            }
            GameScreen.gameMenu.resetDrops();
            return 0;
        }
        // Codes not listed fall to the default branch and map to 0, which matches no test.
        int retVal = 0;
        switch (n) {
            // Up: -1 and game action 1 both give 1028, which is bit 1024 plus bit 4. Bit 4 is also
            // the bit of number key 2 (code 50), so that key passes any up test too.
            case -1:
            case 1: {
                retVal = 1028;
                return retVal;
            }
            // Down: 2304 is 2048 plus 256, and 256 is the bit of key 8 (code 56).
            case -2:
            case 6: {
                retVal = 2304;
                return retVal;
            }
            // Left: 4112 is 4096 plus 16, and 16 is the bit of key 4 (code 52).
            case -3:
            case 2: {
                retVal = 4112;
                return retVal;
            }
            // Right: 8256 is 8192 plus 64, and 64 is the bit of key 6 (code 54).
            case -4:
            case 5: {
                retVal = 8256;
                return retVal;
            }
            // 16416 is 16384 plus 32, the bit of key 5 (code 53). pressFire and firePressed test
            // this mask.
            case -5:
            case 20: {
                retVal = 16416;
                return retVal;
            }
            // 32768 is a bit of its own. The title, save menu and prompts test it together with
            // 16416 as 49184.
            case -6:
            case 21:
            case -21: {
                retVal = 32768;
                return retVal;
            }
            // 65536 is the bit that most screens use to go back or answer no.
            case -22:
            case -7:
            case 22: {
                retVal = 65536;
                return retVal;
            }
            // Codes 48 to 57 are the MIDP number keys 0 to 9. Each gets one bit from 1 to 512 and
            // is paired with a second code.
            case 48:
            case 109: {
                retVal = 1;
                return retVal;
            }
            case 49:
            case 114: {
                retVal = 2;
                return retVal;
            }
            case 50:
            case 116: {
                retVal = 4;
                return retVal;
            }
            case 51:
            case 121: {
                retVal = 8;
                return retVal;
            }
            case 52:
            case 102: {
                retVal = 16;
                return retVal;
            }
            case 53:
            case 103: {
                retVal = 32;
                return retVal;
            }
            case 54:
            case 104: {
                retVal = 64;
                return retVal;
            }
            case 55:
            case 118: {
                retVal = 128;
                return retVal;
            }
            case 56:
            case 98: {
                retVal = 256;
                return retVal;
            }
            case 57:
            case 110: {
                retVal = 512;
                return retVal;
            }
            // Code 35, the MIDP pound key, gives 524288, and code 42, the star key, gives 262144.
            // These are the two highest bits this method returns.
            case 35:
            case 106: {
                retVal = 524288;
                return retVal;
            }
            case 42:
            case 117: {
                retVal = 262144;
                return retVal;
            }
            default: {
                return retVal;
            }
        }
    }


    /**
     * Tests mask n against the wanted bits n2. On a hit, a positive keyFilter is replaced with
     * 1048576, a bit keyCodeToMask never returns. After one filtered press, every later test with
     * an ordinary mask is therefore blocked until keyFilter is set again.
     */
    private static boolean consumeKey(final int n, final int n2) {
        if ((n & n2) != 0x0) {
            if (GameScreen.keyFilter > 0) {
                GameScreen.keyFilter = 1048576;
            }
            // These are the menu and prompt states handled in render. A matching press plays sound
            // 5 only in them, so play, loading and film states stay silent.
            if (GameGlobals.screenState == 5 ||
                GameGlobals.screenState == 8 ||
                GameGlobals.screenState == 9 ||
                GameGlobals.screenState == 11 ||
                GameGlobals.screenState == 14 ||
                GameGlobals.screenState == 17 ||
                GameGlobals.screenState == 18 ||
                GameGlobals.screenState == 20 ||
                GameGlobals.screenState == 21) {
                GameScreen.gameMenu.playSound(5);
            }
            return true;
        }
        return false;
    }

    /**
     * True when a bit of n was newly pressed this frame and the filter lets n through. pressCount
     * holds only keys that went down since the previous render, so a held key counts once.
     */
    public static boolean pressKey(final int n) {
        return !isBlocked(n) && consumeKey(GameGlobals.pressCount, n);
    }

    /**
     * Same new-press test as pressKey, but it ignores keyFilter and plays no sound.
     */
    public static boolean isKeyHeld(final int n) {
        return (GameGlobals.pressCount & n) != 0x0;
    }


    /**
     * With b true it tests keys newly pressed this frame. With b false it tests releaseMask, which
     * render has just set to every key now held, so holding the key repeats the action each frame.
     * Here the filter is checked against the keys themselves rather than the wanted mask, and
     * locked menus and debug mode suppress the test.
     */
    static boolean pressFire(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(b ? GameGlobals.pressCount : GameGlobals.releaseMask) && consumeKey(b ? GameGlobals.pressCount : GameGlobals.releaseMask, 16416);
    }

    static boolean pressDown(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(b ? GameGlobals.pressCount : GameGlobals.releaseMask) && consumeKey(b ? GameGlobals.pressCount : GameGlobals.releaseMask, 2304);
    }

    static boolean pressUp(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(b ? GameGlobals.pressCount : GameGlobals.releaseMask) && consumeKey(b ? GameGlobals.pressCount : GameGlobals.releaseMask, 1028);
    }

    static boolean pressLeft(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(b ? GameGlobals.pressCount : GameGlobals.releaseMask) && consumeKey(b ? GameGlobals.pressCount : GameGlobals.releaseMask, 4112);
    }

    static boolean pressRight(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(b ? GameGlobals.pressCount : GameGlobals.releaseMask) && consumeKey(b ? GameGlobals.pressCount : GameGlobals.releaseMask, 8256);
    }

    /**
     * The digit helpers ignore b and always test only newly pressed keys.
     */
    static boolean pressOne(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(GameGlobals.pressCount) && consumeKey(GameGlobals.pressCount, 2);
    }

    static boolean pressThree(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(GameGlobals.pressCount) && consumeKey(GameGlobals.pressCount, 8);
    }

    static boolean pressSeven(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(GameGlobals.pressCount) && consumeKey(GameGlobals.pressCount, 128);
    }

    static boolean pressNine(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(GameGlobals.pressCount) && consumeKey(GameGlobals.pressCount, 512);
    }

    /**
     * Mask -1 has every bit set, so any newly pressed key qualifies.
     */
    static boolean pressAny(final boolean b) {
        return !GameScreen.gameMenu.locked && !GameGlobals.debugMode && !isBlocked(GameGlobals.pressCount) && consumeKey(GameGlobals.pressCount, -1);
    }

    /**
     * The xxxPressed helpers read pressCount with no lock, debug or filter check and ignore b.
     * 0x4020 equals the fire mask 16416, 0x900 is 2304 and 0x404 is 1028.
     */
    static boolean firePressed(final boolean b) {
        return (GameGlobals.pressCount & 0x4020) != 0x0;
    }

    static boolean downPressed(final boolean b) {
        return (GameGlobals.pressCount & 0x900) != 0x0;
    }

    static boolean upPressed(final boolean b) {
        return (GameGlobals.pressCount & 0x404) != 0x0;
    }

    static boolean leftPressed(final boolean b) {
        return (GameGlobals.pressCount & 0x1010) != 0x0;
    }

    static boolean rightPressed(final boolean b) {
        return (GameGlobals.pressCount & 0x2040) != 0x0;
    }

    static boolean sevenPressed(final boolean b) {
        return (GameGlobals.pressCount & 0x80) != 0x0;
    }

    static boolean ninePressed(final boolean b) {
        return (GameGlobals.pressCount & 0x200) != 0x0;
    }

    static boolean zeroPressed(final boolean b) {
        return (GameGlobals.pressCount & 0x1) != 0x0;
    }

    private static boolean isBlocked(final int n) {
        // The filter applies only while keyFilter is positive. A key mask then passes only if
        // it shares a bit with the filter, and zero means no filtering at all.
        return GameScreen.keyFilter > 0 && (GameScreen.keyFilter & n) == 0x0;
    }


    public final void gameLoop() {
        // The loop runs until screenState drops to 0 or below. Then the app is destroyed, so setting
        // screenState to 0 anywhere ends the program.
        while (GameGlobals.screenState > 0) {
            // Yields before each frame so other threads get time on the device.
            Thread.yield();
            GameGlobals.lastTimeMillis = System.currentTimeMillis();
            // While hidden is set (beginPause sets it, endPause clears it), no repaint happens and
            // the input-lock countdown is frozen.
            if (!GameGlobals.hidden) {
                // The countdown only runs on frames that are repainted.
                if (GameGlobals.inputLockDepth > 0) {
                    GameGlobals.inputLockDepth--;
                }
                // serviceRepaints blocks until the queued paint has run, so render finishes before
                // the frame wait starts.
                cMIDlet.canvas.repaint();
                cMIDlet.canvas.serviceRepaints();
            }
            long lastTimeMillis;
            // Spins with yields until 70 ms have passed since the frame began, which caps the loop
            // at about 14 frames per second. A negative difference, as after a clock change, ends
            // the wait at once.
            do {
                Thread.yield();
            } while ((lastTimeMillis = System.currentTimeMillis() - GameGlobals.lastTimeMillis) < 70L && lastTimeMillis >= 0L);
            // Measured over the whole pass. At the 70 ms cap, integer division gives 1000 / 70 =
            // 14.
            this.frameRate = 1000L / (System.currentTimeMillis() - GameGlobals.lastTimeMillis);
        }
        // Reached only once screenState is 0 or below. The cursor is hidden and the MIDlet is
        // destroyed unconditionally.
        GameMenu.setCursor(-1);
        cMIDlet.instance.destroyApp(true);
    }

    /**
     * Draws and updates one frame with the given Graphics. It works out this frame's new key
     * presses, then handles exactly one screen chosen by paused, the shop or screenState.
     */
    public final void render(final Graphics graphics) {
        GameScreen _this = this;
        // Edge detection keeps the keys held now that were not held last frame. If 0x20 was held
        // before and 0x20 plus 0x4 is held now, pressCount becomes 0x4.
        GameGlobals.pressCount = (~GameGlobals.releaseMask & GameGlobals.heldKeys);
        // From here on, releaseMask holds the current keys. The next frame uses them as its
        // previous keys, and pressX(false) reads them as held keys.
        GameGlobals.releaseMask = GameGlobals.heldKeys;
        // GameGlobals.graphics is valid only during render. Each handled branch sets it back to
        // null at the end of the frame.
        GameGlobals.graphics = graphics;
        Draw.setTarget( GameGlobals.graphics );
        try {
            // While paused, only the two-line resume notice around y 160 is drawn, and no state
            // logic runs.
            if (GameGlobals.paused) {
                Draw.clearScreen( GameGlobals.graphics, 0 );
                // The divider is 40 pixels wider than the text, and (240 - n) >> 1 centres it on
                // the 240-pixel width. Text 100 pixels wide gives n = 140 and x = 50.
                final int n = Font.textWidth( TextTable.texts[51] ) + 40;
                final int n2 = 240 - n >> 1;
                // 16777215 is 0xFFFFFF, which is white in the MIDP RGB colour form.
                GameGlobals.graphics.setColor( 16777215 );
                GameGlobals.graphics.drawLine( n2, 160, n2 + n, 160 );
                StringUtil.drawText( GameGlobals.graphics, TextTable.texts[52], -1, 160 - Font.lineHeight - 2, 16777215, 12189714, 20 );
                StringUtil.drawText( GameGlobals.graphics, TextTable.texts[51], -1, 160 + 2, 16777215, 12189714, 20 );
                // When tapKeys is non-zero, heldKeys is cleared after this frame, so those keys
                // last one frame only. Every branch ends with this same cleanup.
                if ( GameGlobals.tapKeys != 0 ) {
                    GameGlobals.heldKeys = 0;
                }
                GameGlobals.tapKeys = 0;
                GameGlobals.graphics = null;
            } else if (shop.isShopOpen()) {
                if ( GameGlobals.tapKeys != 0 ) {
                    GameGlobals.heldKeys = 0;
                }
                GameGlobals.tapKeys = 0;
                GameGlobals.graphics = null;
            } else {
            // Any state without a case here draws nothing but still reaches the key cleanup after
            // the switch.
            switch (GameGlobals.screenState) {
                case 1: { // Splash
                    // The pre-increment makes the first frame 1. logoSmall shows for frames 1 to
                    // 19 and logoCenter for 20 to 39, about 1.4 seconds each at 70 ms per frame.
                    if (++GameGlobals.screenFrames < 20) {
                        Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 320, 16777215 );
                        Draw.drawImage( GameGlobals.graphics, _this.logoSmall, 120, 160, 3);
                        break;
                    }
                    if (GameGlobals.screenFrames < 40) {
                        Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 320, 16777215);
                        Draw.drawImage( GameGlobals.graphics, _this.logoCenter, 120, 160, 3);
                        break;
                    }
                    // At frame 40 both logos are released and startup loading (state 6) begins
                    // with fresh counters.
                    _this.logoSmall = null;
                    _this.logoCenter = null;
                    System.gc();
                    GameGlobals.screenFrames = 0;
                    GameScreen.subStep = 0;
                    GameGlobals.screenState = 6;
                    break;
                }
                case 2: { // Stage loading
                    _this.runStageLoading();
                    break;
                }
                case 4: { // Film
                    // Logs the film id on every film frame.
                    SaveData.log( "FilmID = " + GameScreen.filmId );
                    switch (GameScreen.filmId) {
                        case 1: {
                            Draw.clearScreen( GameGlobals.graphics, 0);
                            switch (GameScreen.filmStep) {
                                case 0: {
                                    final GameMenu gameMenu = GameScreen.gameMenu;
                                    // Film 1, step 0: every 8 frames a new drop goes into the
                                    // first row of dropTable whose column 0 is 0.
                                    gameMenu.frameCounter++;
                                    if (gameMenu.frameCounter == 8) {
                                        // The x offset lands on a 48-pixel lane. If random(5)
                                        // returns 2, the drop starts at 2 * 48 - 120 = -24.
                                        final int n3 = GameUtil.random(5) * 48 - 120;
                                        final int n4 = 1;
                                        int n5 = 0;
                                        // put a new drop into the first free slot
                                        while (n5 < gameMenu.dropTable.length) {
                                            if (gameMenu.dropTable[n5][0] != 0) {
                                                ++n5;
                                                continue;
                                            }
                                            // Column 0 stores type 1 and column 1 the offset.
                                            // Columns 2, 3 and 6 start at 0, and type 1 sets
                                            // columns 4 and 5 to 4.
                                            gameMenu.dropTable[n5][0] = n4;
                                            gameMenu.dropTable[n5][1] = n3;
                                            gameMenu.dropTable[n5][2] = 0;
                                            gameMenu.dropTable[n5][3] = 0;
                                            switch (n4) {
                                                case 1: {
                                                    gameMenu.dropTable[n5][4] = 4;
                                                    gameMenu.dropTable[n5][5] = 4;
                                                    break;
                                                }
                                            }
                                            gameMenu.dropTable[n5][6] = 0;
                                            break;
                                        }
                                        // The counter resets even when no row was free, so a full
                                        // table simply skips this drop.
                                        gameMenu.frameCounter = 0;
                                    }
                                    // Drops and sprites advance on every frame of this film.
                                    GameScreen.gameMenu.stepDrops();
                                    GameScreen.gameMenu.stepSprites();
                                    // Once afterFrames(50) reports true, effect 54's actors are
                                    // released, the drops are cleared and play (state 7) starts.
                                    if (GameUtil.afterFrames( 50 )) {
                                        GameScreen.unloadActors( GameGlobals.effectList[54] );
                                        GameScreen.gameMenu.clearDrops();
                                        GameGlobals.screenState = 7;
                                        System.gc();
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            final GameScreen gameScreen = _this;
                            Draw.clearScreen( GameGlobals.graphics, 0);
                            switch (GameScreen.filmStep) {
                                case 0: {
                                    GameScreen.gameMenu.drawFrame(0, 0, 55, 0);
                                    // Step 0 fades in. Because - binds tighter than <<, the colour
                                    // is (255 - filmTimer * 16) << 24, so its top byte runs 255,
                                    // 239 and so on down to 15 over 16 frames.
                                    Draw.fillRectAlpha( GameGlobals.graphics, 0, 91, 240, 69, 255 - (GameScreen.filmTimer << 4) << 24 );
                                    Draw.setTarget( GameGlobals.graphics );
                                    // These four black rectangles hide everything except a 176 by
                                    // 69 window at (32, 91) where the film frame shows. Every
                                    // later step redraws them after drawFrame.
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    // The caption's result is ignored here. The step ends on the
                                    // timer instead.
                                    GameMenu.drawDialog( gameScreen.pendingText, -1, 164, 176, 208, 16777215, false );
                                    // After 16 frames (timer 0 to 15) the timer resets and the
                                    // film moves on.
                                    if (++GameScreen.filmTimer >= 16) {
                                        GameScreen.filmTimer = 0;
                                        GameScreen.filmStep++;
                                        break;
                                    }
                                    break;
                                }
                                case 1: {
                                    GameScreen.gameMenu.drawFrame(0, 0, 55, 0);
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    // The step holds until drawDialog returns true, then clears
                                    // the caption.
                                    if ( GameMenu.drawDialog(gameScreen.pendingText, -1, 164, 176, 208, 16777215, true)) {
                                        gameScreen.pendingText = null;
                                        GameScreen.filmStep++;
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    GameScreen.gameMenu.drawFrame(0, 0, 55, GameScreen.filmTimer);
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    if (GameUtil.everyFrames( 5 ) && ++GameScreen.filmTimer > 4) {
                                        GameScreen.filmTimer = 0;
                                        GameScreen.filmStep++;
                                        gameScreen.pendingText = TextTable.getLines(50)[0];
                                        break;
                                    }
                                    break;
                                }
                                case 3: {
                                    // Step 3 offsets the frame by filmOffset, growing 2 pixels per
                                    // frame up to 80. The scroll and the dialog run independently,
                                    // so the caption can finish before the offset reaches 80.
                                    GameScreen.gameMenu.drawFrame(0, GameScreen.filmOffset, 55, 4);
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    final boolean drawDialog2 = GameMenu.drawDialog(gameScreen.pendingText, -1, 164, 176, 208, 16777215, true);
                                    if (GameScreen.filmOffset < 80) {
                                        GameScreen.filmOffset += 2;
                                    }
                                    if (drawDialog2) {
                                        GameScreen.filmOffset = 0;
                                        gameScreen.pendingText = null;
                                        GameScreen.filmStep++;
                                        gameScreen.pendingText = TextTable.getLines(51)[0];
                                        break;
                                    }
                                    break;
                                }
                                case 4: {
                                    GameScreen.gameMenu.drawFrame(0, 0, 55, 5);
                                    // Step 4 fades the other way: the top byte is filmTimer * 16,
                                    // rising 0, 16 and so on up to 240.
                                    Draw.fillRectAlpha( GameGlobals.graphics, 0, 91, 240, 69, 0 + (GameScreen.filmTimer << 4) << 24 );
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    GameMenu.drawDialog( gameScreen.pendingText, -1, 164, 176, 208, 16777215, false);
                                    if (++GameScreen.filmTimer >= 16) {
                                        GameScreen.filmTimer = 0;
                                        GameScreen.filmStep++;
                                        break;
                                    }
                                    break;
                                }
                                case 5: {
                                    // Step 5 shows only caption 51 on the cleared screen. When it
                                    // ends, the film and game state are reset, effect 55's actors
                                    // are released and stage loading (state 2) starts.
                                    if ( GameMenu.drawDialog( gameScreen.pendingText, -1, 164, 176, 208, 16777215, true)) {
                                        GameScreen.filmOffset = 0;
                                        gameScreen.pendingText = null;
                                        GameScreen.filmStep++;
                                        gameScreen.resetFilmAll();
                                        GameScreen.unloadActors( GameGlobals.effectList[55] );
                                        gameScreen.resetGame();
                                        GameGlobals.screenState = 2;
                                        System.gc();
                                        break;
                                    }
                                    break;
                                }
                                case 6: {
                                    GameScreen.gameMenu.drawFrame(0, 0, 55, 6);
                                    // Steps 6 to 8 repeat the 16-frame fade on frames 6 and 7 of
                                    // animation 55: in, then out, then in on frame 7.
                                    Draw.fillRectAlpha( GameGlobals.graphics, 0, 91, 240, 69, 255 - (GameScreen.filmTimer << 4) << 24 );
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    if (++GameScreen.filmTimer >= 16) {
                                        GameScreen.filmTimer = 0;
                                        GameScreen.filmStep++;
                                        break;
                                    }
                                    break;
                                }
                                case 7: {
                                    GameScreen.gameMenu.drawFrame(0, 0, 55, 6);
                                    Draw.fillRectAlpha( GameGlobals.graphics, 0, 91, 240, 69, 0 + (GameScreen.filmTimer << 4) << 24 );
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    if (++GameScreen.filmTimer >= 16) {
                                        GameScreen.filmTimer = 0;
                                        GameScreen.filmStep++;
                                        break;
                                    }
                                    break;
                                }
                                case 8: {
                                    GameScreen.gameMenu.drawFrame(0, 0, 55, 7);
                                    Draw.fillRectAlpha( GameGlobals.graphics, 0, 91, 240, 69, 255 - (GameScreen.filmTimer << 4) << 24 );
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    if (++GameScreen.filmTimer >= 16) {
                                        GameScreen.filmTimer = 0;
                                        GameScreen.filmStep++;
                                        gameScreen.pendingText = TextTable.getLines(52)[0];
                                        break;
                                    }
                                    break;
                                }
                                case 9: {
                                    GameScreen.gameMenu.drawFrame(0, 0, 55, 7);
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    if (GameMenu.drawDialog( gameScreen.pendingText, -1, 164, 176, 208, 16777215, true)) {
                                        GameScreen.filmOffset = 0;
                                        gameScreen.pendingText = null;
                                        GameScreen.filmStep++;
                                        gameScreen.pendingText = TextTable.getLines(53)[0];
                                        break;
                                    }
                                    break;
                                }
                                case 10: {
                                    // Step 10 offsets the frame by -filmOffset, up to 96 pixels,
                                    // while caption 53 runs.
                                    GameScreen.gameMenu.drawFrame(0, -GameScreen.filmOffset, 55, 7);
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    final boolean drawDialog3 = GameMenu.drawDialog( gameScreen.pendingText, -1, 164, 176, 208, 16777215, true);
                                    if (GameScreen.filmOffset < 96) {
                                        GameScreen.filmOffset += 2;
                                    }
                                    if (drawDialog3) {
                                        GameScreen.filmOffset = 0;
                                        gameScreen.pendingText = null;
                                        GameScreen.filmStep++;
                                        break;
                                    }
                                    break;
                                }
                                case 11: {
                                    // Step 11 shows frames 8 to 14 of animation 55 as filmTimer
                                    // counts from 0 to 6 on everyFrames(2). When the timer reaches
                                    // 7 it resets before frame 15 is drawn.
                                    GameScreen.gameMenu.drawFrame(0, 0, 55, 8 + GameScreen.filmTimer);
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    if (GameUtil.everyFrames( 2 ) && ++GameScreen.filmTimer > 6) {
                                        GameScreen.filmTimer = 0;
                                        GameScreen.filmStep++;
                                        break;
                                    }
                                    break;
                                }
                                case 12: {
                                    // Step 12 alternates two clear colours on even and odd timer
                                    // values. Timer values 0 to 4 give five flashing frames before
                                    // step 13.
                                    if (GameScreen.filmTimer % 2 == 0) {
                                        Draw.clearScreen( GameGlobals.graphics, 16777215);
                                    } else {
                                        Draw.clearScreen( GameGlobals.graphics, 16711680);
                                    }
                                    if (++GameScreen.filmTimer > 4) {
                                        GameScreen.filmStep++;
                                        break;
                                    }
                                    break;
                                }
                                // Step 13 ends the film like step 5 does, but without asking for
                                // garbage collection.
                                case 13: {
                                    gameScreen.resetFilmAll();
                                    GameScreen.unloadActors( GameGlobals.effectList[55] );
                                    gameScreen.resetGame();
                                    GameGlobals.screenState = 2;
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: {
                            final GameScreen gameScreen = _this;
                            Draw.clearScreen( GameGlobals.graphics, 0);
                            switch (GameScreen.filmStep) {
                                case 0: {
                                    // Film 3 has a single step. The offset grows to 20 while
                                    // caption 63, set by startFilm, runs, and when the caption
                                    // ends, effect 59's actors are released and play resumes in
                                    // state 7.
                                    GameScreen.gameMenu.drawFrame(0, GameScreen.filmOffset, 59, 0);
                                    Draw.setTarget( GameGlobals.graphics );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 91, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 160, 240, 160, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 240 - 32, 0, 32, 320, 0 );
                                    Draw.fillRect( GameGlobals.graphics, 0, 0, 32, 320, 0 );
                                    final boolean drawDialog4 = GameMenu.drawDialog(gameScreen.pendingText, -1, 164, 176, 208, 16777215, true);
                                    if (GameScreen.filmOffset < 20) {
                                        GameScreen.filmOffset += 2;
                                    }
                                    if (drawDialog4) {
                                        gameScreen.resetFilmAll();
                                        GameScreen.unloadActors( GameGlobals.effectList[59] );
                                        GameGlobals.screenState = 7;
                                        System.gc();
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 5: { // Title menu
                    final GameScreen gameScreen = _this;
                    // The title redraws the scene, then a strip behind the menu, then frame 8 or 9
                    // of animation 53 alternating every two frames.
                    StageRenderer.refresh();
                    GameScreen.stageRenderer.drawTitle();
                    Draw.fillRectAlpha( GameGlobals.graphics, 0, 270, 240, 21, 2130706432);
                    GameScreen.gameMenu.drawFrame(0, 0, 53, 8 + gameScreen.animFrame / 2 % 2);
                    gameScreen.animFrame++;
                    gameScreen.animFrame %= 16;

                    int n7 = TextTable.menuItems.length;
                    // Copies the 107 by 18 row of the label strip that belongs to titleCursor.
                    // Cursor 1 shows the row at y 0 and cursor 3 the row at y 36.
                    Draw.drawImageRegion( GameGlobals.graphics, GameScreen.splashImage, 66, 272, 107, 18, 0, (GameGlobals.titleCursor - 1) * 18);
                    // 49184 joins 32768 and the fire mask 16416, so either key selects. Item 1
                    // starts film 2, 2 opens the saves, 3 opens the link, 4 to 6 open pages and 7
                    // exits.
                    if (GameScreen.pressKey(49184)) {
                        switch (GameGlobals.titleCursor) {
                            case 1:
                                gameScreen.startFilm(2);
                                break;
                            case 2:
                                gameScreen.openSaveMenu(true);
                                break;
                            case 3:
                                ShopMenu.openLink(-1);
                                break;
                            case 4:
                            case 5:
                            case 6: {
                                // Items 4, 5 and 6 become subPage 2, 3 and 4 for state 11.
                                final int n8 = GameGlobals.titleCursor - 2;
                                final GameScreen gameScreen2 = gameScreen;
                                GameGlobals.screenFrames = 0;
                                gameScreen2.subPage = (byte)n8;
                                GameGlobals.screenState = 11;
                                break;
                            }
                            case 7:
                                ShopMenu.exitGame();
                                break;
                        }
                        // The counters reset after any selection, and the movement checks below
                        // still run this frame.
                        GameGlobals.screenFrames = 0;
                        GameScreen.subStep = 0;
                    }
                    // 5140 is the up and left masks together. The 10560 below is the right and
                    // down masks.
                    if ( GameScreen.pressKey(5140)) {
                        GameGlobals.titleCursor--;
                        if (GameGlobals.titleCursor < 1) {
                            GameGlobals.titleCursor = n7;
                        }
                        // Item 3 is skipped while ShopMenu.httpUrl is the text "NULL", so moving
                        // up from 4 lands on 2.
                        if (GameGlobals.titleCursor == 3 && ShopMenu.httpUrl.equals("NULL")) {
                            GameGlobals.titleCursor--;
                        }
                        break;
                    }
                    // Moving down from the last item wraps to 1, and moving down from 2 passes
                    // over 3 to 4 when the link is off.
                    if ( GameScreen.pressKey(10560)) {
                        GameGlobals.titleCursor++;
                        if (GameGlobals.titleCursor > n7) {
                            GameGlobals.titleCursor = 1;
                        }
                        if (GameGlobals.titleCursor == 3 && ShopMenu.httpUrl.equals("NULL")) {
                            GameGlobals.titleCursor++;
                        }
                        break;
                    }
                    break;
                }
                case 6: { // Loading
                    _this.runStartupLoading();
                    break;
                }
                case 7: { // In game
                    final GameScreen gameScreen = _this;
                    // In play, SaveData.refreshMenu runs every frame. The first flag that matches
                    // in the chain below decides the rest of the frame.
                    SaveData.refreshMenu();
                    // When loaded is set, the stage is torn down, the title strip is reloaded,
                    // sound 1 plays, the dialog phase becomes 0 and returnState becomes 5.
                    // screenState itself is not changed here.
                    if (GameGlobals.loaded) {
                        gameScreen.unloadStage(true);
                        GameScreen.splashImage = ResourceLoader.loadImage( "/UI/splash.png");
                        GameScreen.gameMenu.playSound( 1 );
                        DialogController.setPhase( 0 );
                        GameGlobals.returnState = 5;
                    } else if (GameScreen.gameMenu.locked) {
                        GameScreen.gameMenu.finishLoad();
                    } else if (GameScreen.gameMenu.menuDone) {
                        GameScreen.stageRenderer.drawActive();
                        GameScreen.gameMenu.closeMenu();
                    } else if (GameScreen.gameMenu.confirmOpen) {
                        GameScreen.stageRenderer.drawActive();
                        GameScreen.gameMenu.openDialog();
                    } else if (GameScreen.gameMenu.busy) {
                        GameScreen.stageRenderer.drawActive();
                        GameScreen.gameMenu.openSettings();
                    } else if (GameScreen.gameMenu.active) {
                        GameScreen.stageRenderer.drawActive();
                        final GameMenu gameMenu2  = GameScreen.gameMenu;
                        final String splitText = SaveData.formatText(gameMenu2.playerId, 1, true, false, true);
                        // The final height fits the wrapped text plus one line, plus 32 pixels. A
                        // line height of 12 with 3 lines gives 32 + 13 * 4 = 84.
                        final int n10 = 32 + (Font.lineHeight + 1) * (StringUtil.splitText( splitText, 168 - Font.charWidth).length + 1);
                        Draw.fillRectAlpha( GameGlobals.graphics, 0, 0, 240, 320, 2130706432);
                        // Scaled actor image 36 is centred horizontally by (240 - width) >> 1 at y
                        // 160.
                        Draw.drawScaled( GameGlobals.graphics, GameScreen.actorImages[36], 240 - gameMenu2.boxWidth >> 1, 160,
                                gameMenu2.boxWidth, gameMenu2.boxHeight, 16, 16 );

                        // While the box grows, its height rises by a quarter of the final value
                        // each frame. After that, both sizes snap to their final values.
                        if (gameMenu2.boxWidth < 176) {
                            final GameMenu gameMenu3 = gameMenu2;
                            gameMenu3.boxWidth += 44;
                            final GameMenu gameMenu4 = gameMenu2;
                            gameMenu4.boxHeight += n10 / 4;
                        } else {
                            final GameMenu gameMenu3 = gameMenu2;
                            gameMenu3.boxWidth = 176;
                            final GameMenu gameMenu4 = gameMenu2;
                            gameMenu4.boxHeight = n10;
                            // The text is one character narrower than 168 pixels and is centred on
                            // the screen.
                            final int n11 = 168 - Font.charWidth;
                            final int n12 = 240 - n11 >> 1;
                            // The text colour switches to 10027008 when SaveData.canAfford(0,
                            // playerId) is false.
                            StringUtil.drawWrapped(GameGlobals.graphics, splitText, SaveData.canAfford(0, gameMenu2.playerId) ? 0 : 10027008, n12, 165 + (20 - Font.lineHeight >> 1), n11, true );
                            StringUtil.drawText( GameGlobals.graphics, TextTable.texts[158], -1, n10 + 160 - ((Font.lineHeight << 1) + 4), 15597476, 6362880, 20 );
                            StringUtil.drawText( GameGlobals.graphics, TextTable.texts[90], n12, n10 + 160 - (Font.lineHeight + 4), 15597476, 6362880, 20 );
                            StringUtil.drawText( GameGlobals.graphics, TextTable.texts[87], n12 + n11, n10 + 160 - (Font.lineHeight + 4), 15597476, 6362880, 24 );
                            StageRenderer.refresh();
                            // Yes uses isKeyHeld, so keyFilter does not apply to it. Both answers
                            // shrink the box to 0 and clear input so the key does not carry over
                            // into play.
                            if ( GameScreen.isKeyHeld(49184)) {
                                SaveData.applyValue( 0, gameMenu2.playerId, true );
                                gameMenu2.boxWidth = 0;
                                gameMenu2.boxHeight = 0;
                                StringUtil.clearDialog();
                                gameMenu2.active = false;
                                GameScreen.clearInput(0);
                            } else if ( GameScreen.pressKey(65536)) {
                                SaveData.applyCost( gameMenu2.playerId, 1 );
                                gameMenu2.boxWidth = 0;
                                gameMenu2.boxHeight = 0;
                                StringUtil.clearDialog();
                                gameMenu2.active = false;
                                GameScreen.clearInput(0);
                            }
                        }
                    } else if ( GameScreen.gameMenu.isAnimating()) {
                        GameScreen.stageRenderer.step();
                        GameScreen.stageRenderer.drawPaused();
                    } else {
                        // In normal play the dialogs update first, then the stage steps and draws.
                        GameScreen.dialogController.update();
                        GameScreen.stageRenderer.step();
                        GameScreen.stageRenderer.drawActive();
                        // If screenState is no longer 7 after the update and the step,
                        // SaveData.openPage runs. Otherwise a pending log request loads the text
                        // named by stepCount.
                        if (GameGlobals.screenState != 7) {
                            SaveData.openPage();
                        } else {
                            final DialogController dialogController = GameScreen.dialogController;
                            if (dialogController.logPending) {
                                DialogController.loadText(String.valueOf(dialogController.stepCount));
                                dialogController.logPending = false;
                            }
                        }
                    }
                    break;
                }
                case 8: {
                    // Sound prompt: 32768 turns sound on and plays sound 3, and 65536 turns it
                    // off. Both go to state 4, which plays film 1 as queued at startup progress
                    // 40.
                    Draw.clearScreen( _this.graphics, 0 );
                    StringUtil.drawText( _this.graphics, TextTable.texts[163], -1, 160 - Font.lineHeight - 4, 16711680, 0, 20 );
                    StringUtil.drawText( _this.graphics, TextTable.texts[64] + TextTable.suffixes[6], -1, 164, 16770143, 0, 20 );
                    StringUtil.drawSoftKeys( _this.graphics, "是", "否" );
                    // These raw pressCount tests bypass keyFilter and the menu lock and make no
                    // click.
                    if ((GameGlobals.pressCount & 0x8000) != 0x0) {
                        GameGlobals.soundOn = true;
                        GameGlobals.screenState = 4;
                        GameScreen.gameMenu.playSound(3);
                        break;
                    }
                    if ((GameGlobals.pressCount & 0x10000) != 0x0) {
                        GameGlobals.soundOn = false;
                        GameGlobals.screenState = 4;
                        break;
                    }
                    break;
                }
                case 9: {
                    final GameScreen gameScreen = _this;
                    Background.drawBackground(GameGlobals.cameraX, GameGlobals.cameraY, GameGlobals.graphics);
                    GameScreen.stageRenderer.drawActive();
                    // State 9 has three views, with the stage drawn behind each: the quit prompt
                    // when quitPrompt is set, otherwise the confirm prompt when confirmPrompt is
                    // set, otherwise the system menu.
                    if (!GameScreen.quitPrompt) {
                        // The confirm prompt clears the whole screen again before drawing its
                        // text.
                        if (gameScreen.confirmPrompt) {
                            final GameScreen gameScreen2 = gameScreen;
                            Draw.clearScreen( _this.graphics, 0 );
                            StringUtil.drawText( _this.graphics, TextTable.texts[66] + TextTable.suffixes[6], -1, 320 - Font.lineHeight >> 1, 16711680, 16777215, 20 );
                            StringUtil.drawSoftKeys( _this.graphics, "是", "否" );
                            // 32768 starts a new game through startNewGame, while 65536 only
                            // closes the prompt.
                            if ( GameScreen.pressKey(32768)) {
                                gameScreen2.confirmPrompt = false;
                                gameScreen2.startNewGame();
                                break;
                            }
                            if ( GameScreen.pressKey(65536)) {
                                gameScreen2.confirmPrompt = false;
                                GameGlobals.screenFrames = 0;
                                break;
                            }
                            break;
                        } else {
                            gameScreen.drawSystemMenu();
                            // setDelay(20) is requested on every frame the system menu shows.
                            GameScreen.gameMenu.setDelay( 20 );
                            break;
                        }
                    } else {
                        // Quit prompt: 65536 opens the save menu as from the title, and 32768
                        // calls startNewGame. quitPrompt stays set until the next stage load.
                        StringUtil.drawText( GameGlobals.graphics, TextTable.texts[65], -1, 160, 0, 16777215, 20 );
                        StringUtil.drawSoftKeys( GameGlobals.graphics, "退出", "继续" );
                        if ( GameScreen.pressKey(65536)) {
                            gameScreen.openSaveMenu(true);
                            break;
                        }
                        if ( GameScreen.pressKey(32768)) {
                            gameScreen.startNewGame();
                            break;
                        }
                        break;
                    }
                }
                case 11: {
                    final GameScreen gameScreen = _this;
                    // Back from any page returns to the title (state 5), or to the system menu
                    // (state 9) after a stage load, and resets the drops.
                    if ( GameScreen.pressKey(65536)) {
                        if (!gameScreen.fromLoad) {
                            GameGlobals.screenState = 5;
                        } else {
                            GameGlobals.screenFrames = 0;
                            GameGlobals.screenState = 9;
                        }
                        GameScreen.gameMenu.resetDrops();
                        break;
                    }
                    // Page 2 draws a framed sound setting. The fire masks toggle soundOn and play
                    // sound 1.
                    if (gameScreen.subPage == 2) {
                        Draw.clearScreen( GameGlobals.graphics, 866139);
                        Draw.fillRect( GameGlobals.graphics, 0, 0, 240, 7, 2440273);
                        Draw.fillRect( GameGlobals.graphics, 0, 7, 240, 7, 70433);
                        Draw.drawLine( GameGlobals.graphics, 0, 14, 240, 14, 0);
                        Draw.drawLine( GameGlobals.graphics, 0, 15, 240, 15, 3568808);
                        Draw.drawLine( GameGlobals.graphics, 0, 296, 240, 296, 0);
                        Draw.drawLine( GameGlobals.graphics, 0, 297, 240, 297, 3568808);
                        Draw.fillRect( GameGlobals.graphics, 0, 298, 240, 11, 2440273);
                        Draw.fillRect( GameGlobals.graphics, 0, 309, 240, 11, 70433);
                        // The toggle reads 开 (on) or 关 (off) after the label from soundOn.
                        final String s = GameGlobals.soundOn ? (TextTable.texts[70] + TextTable.suffixes[0] + "开") : (TextTable.texts[70] + TextTable.suffixes[0] + "关");
                        StringUtil.drawText( GameGlobals.graphics, s, 240 - Font.textWidth(s) >> 1, 160, 0, 16777215, 20 );
                        StringUtil.drawSoftKeys( GameGlobals.graphics, "更改", "返回" );
                        if ( GameScreen.pressKey(49184)) {
                            GameGlobals.soundOn = !GameGlobals.soundOn;
                            GameScreen.gameMenu.playSound(1);
                            break;
                        }
                        break;
                    } else if (gameScreen.subPage == 3) {
                        GameScreen.gameMenu.drawList(GameGlobals.graphics, TextTable.getList());
                        StringUtil.drawSoftKeys( GameGlobals.graphics, null, "返回" );
                        if ( GameScreen.pressDown(false)) {
                            GameScreen.gameMenu.scrollDown();
                            break;
                        }
                        if ( GameScreen.pressUp(false)) {
                            GameScreen.gameMenu.scrollUp();
                            break;
                        }
                        break;
                    } else {
                        if (gameScreen.subPage == 4) {
                            GameScreen.gameMenu.drawList(GameGlobals.graphics, TextTable.getInfo());
                            StringUtil.drawSoftKeys( GameGlobals.graphics, null, "返回" );
                            if ( GameScreen.pressDown(false)) {
                                GameScreen.gameMenu.scrollDown();
                                break;
                            }
                            if ( GameScreen.pressUp(false)) {
                                GameScreen.gameMenu.scrollUp();
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                case 14: {
                    final GameScreen gameScreen = _this;
                    // State 14 draws the service page for menuMode. It then either closes a
                    // finished menu or runs the dialogs and that mode's key handler.
                    _this.drawServicePage();
                    if (GameScreen.gameMenu.menuDone) {
                        GameScreen.gameMenu.closeMenu();
                    } else {
                        GameScreen.dialogController.update();
                        gameScreen.runServiceKeys();
                    }
                    break;
                }
                case 16: {
                    // State 16 is drawn entirely by GameMenu.renderMenu.
                    GameScreen.gameMenu.renderMenu(GameGlobals.graphics);
                    break;
                }
                case 17: {
                    // State 17 first draws the page for scrollX, then handles keys for it. scrollX
                    // grows tenfold as the player goes deeper (2, 20, 200 and so on) and shrinks
                    // tenfold on back.
                    Background.drawBackground(GameGlobals.cameraX, GameGlobals.cameraY,GameGlobals.graphics);
                    GameScreen.stageRenderer.drawPaused();
                    switch (GameGlobals.scrollX) {
                        case 0: {
                            final GameMenu gameMenu5 = GameScreen.gameMenu;
                            final GameMenu gameMenu6 = gameMenu5;
                            // Page 0 draws two sprites. The second cycles through three frames as
                            // cursorStep steps 0, 1, 2 on everyFrames(3).
                            GameMenu.drawSprite(
                                120,
                                    160, 12, 102 + gameMenu6.cursorBaseY
                            );
                            GameMenu.drawSprite(
                                120, 160, 12,
                                    108 + gameMenu6.cursorBaseY * 3 + gameMenu6.cursorStep
                            );
                            if (GameUtil.everyFrames(3)) {
                                gameMenu6.cursorStep++;
                                gameMenu6.cursorStep %= 3;
                                break;
                            }
                            break;
                        }
                        // Pages 1 and 10 both draw the status page.
                        case 1:
                        case 10:
                            GameScreen.gameMenu.drawStatus(0, 0);
                            break;
                        // The item pages from 2 to 2000000 share one frame: tab art 39 to 42,
                        // gold, the icon grid and a highlight. Deeper levels add overlays on top.
                        case 2:
                        case 20:
                        case 200:
                        case 2000:
                        case 20000:
                        case 200000:
                        case 2000000: {
                            final GameMenu gameMenu7 = GameScreen.gameMenu;
                            final GameMenu gameMenu8 = gameMenu7;
                            GameScreen.gameMenu.drawFrame(
                                0, 0, 12, 100
                            );
                            gameMenu8.drawFrame(
                                0, 0, 12, 39
                            );
                            gameMenu8.drawFrame(
                                0, 0, 12, 40
                            );
                            gameMenu8.drawFrame(
                                0, 0, 12, 41
                            );
                            gameMenu8.drawFrame(
                                0, 0, 12, 42
                            );
                            // The highlight is 43 plus selectedIndex (0 to 3), plus 5 when
                            // cursorStep is not 0. This gives frames 43 to 46 or 48 to 51.
                            gameMenu8.drawFrame(
                                    0, 0, 12,
                                    43 + ((gameMenu8.cursorStep == 0) ? 0 : 5) +
                                    gameMenu8.selectedIndex
                            );
                            Draw.drawFrame( GameGlobals.graphics, GameScreen.moneyNumbers, SaveData.gold, 100, 252, 7, 7, 0, -1);
                            // The last argument is true at level 20 and deeper.
                            gameMenu8.drawIcons( GameGlobals.graphics, gameMenu8.selectedIndex, 48, 111, 5, 3, GameGlobals.scrollX >= 20);
                            // From level 20 the selected item's formatted text is shown. Only tab
                            // 0 passes a value from SaveData.getValue.
                            if (GameGlobals.scrollX >= 20) {
                                gameMenu8.drawText(SaveData.formatText(SaveData.itemIndex(gameMenu8.selectedIndex, gameMenu8.getSelected()), (gameMenu8.selectedIndex == 0) ? SaveData.getValue(0, gameMenu8.getSelected()) : 0, true, true, false), 48, 194, 145, 49, 0);
                            }
                            // Level 200 shows a choice list that depends on the tab: tabs 0 and 1
                            // get three entries, tabs 2 and 3 get two.
                            if (GameGlobals.scrollX == 200) {
                                switch (gameMenu8.selectedIndex) {
                                    case 0: {
                                        gameMenu8.drawChoices( GameGlobals.graphics, new String[] { TextTable.texts[90], TextTable.texts[91], "取消" }, 176, false);
                                        break;
                                    }
                                    case 1: {
                                        gameMenu8.drawChoices( GameGlobals.graphics, new String[] { TextTable.texts[92], TextTable.texts[91], "取消" }, 176, false);
                                        break;
                                    }
                                    case 2:
                                    case 3: {
                                        gameMenu8.drawChoices( GameGlobals.graphics, new String[] { TextTable.texts[91], "取消" }, 176, false);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Level 2000 draws only for tab 1.
                            if (GameGlobals.scrollX == 2000) {
                                switch (gameMenu8.selectedIndex) {
                                    case 1: {
                                        gameMenu8.drawLevel( GameGlobals.graphics, 132, false);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Level 20000 asks a yes/no question naming the item for tab 0, and
                            // draws flags for the other tabs.
                            if (GameGlobals.scrollX == 20000) {
                                switch (gameMenu8.selectedIndex) {
                                    case 0: {
                                        final String itemName = SaveData.itemName(SaveData.itemIndex(gameMenu8.selectedIndex, gameMenu8.getSelected()));
                                        gameMenu8.showText("是否" + TextTable.texts[91] + itemName + TextTable.suffixes[6], 0);
                                        break;
                                    }
                                    case 1:
                                    case 2:
                                    case 3: {
                                        gameMenu8.drawFlags( false, false, false );
                                        break;
                                    }
                                }
                                break;
                            }
                            // Level 200000 names the item with its multiplier, for example an item
                            // followed by x3.
                            if (GameGlobals.scrollX == 200000) {
                                switch (gameMenu8.selectedIndex) {
                                    case 1:
                                    case 2:
                                    case 3: {
                                        final String itemName2 = SaveData.itemName( SaveData.itemIndex(gameMenu8.selectedIndex, gameMenu8.getSelected()));
                                        gameMenu8.showText("是否" + TextTable.texts[91] + itemName2 + "x" + gameMenu8.multiplier + TextTable.suffixes[6], 0);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Level 2000000 shows a confirm box for tab 0 only.
                            if (GameGlobals.scrollX == 2000000) {
                                switch (gameMenu8.selectedIndex) {
                                    case 0: {
                                        gameMenu8.drawConfirm(0, 0);
                                        break;
                                    }
                                }
                                break;
                            }
                            break;
                        }
                        case 3:
                            GameScreen.gameMenu.drawSkills(0, 0);
                            break;
                        case 4:
                            GameScreen.gameMenu.drawMeridians(0, 0);
                            break;
                        case 5:
                        case 50:
                            GameScreen.gameMenu.drawShopPage(0, 0);
                            break;
                        // Page 6 draws tab art from subMode. Mode 0 shows the equipped item, or
                        // texts[57] when equippedItem is negative, and mode 1 names the xTable
                        // entry under the cursor.
                        case 6: {
                            final GameMenu gameMenu9 = GameScreen.gameMenu;
                            final GameMenu gameMenu10 = gameMenu9;
                            GameScreen.gameMenu.drawFrame(
                                0, 0, 12, 100
                            );
                            gameMenu10.drawFrame(
                                0, 0, 12, 61
                            );
                            gameMenu10.drawFrame(
                                0, 0, 12, 62 + gameMenu10.subMode
                            );
                            gameMenu10.drawFrame(
                                0, 0, 12, 64 + gameMenu10.subMode
                            );
                            Draw.drawFrame( GameGlobals.graphics, GameScreen.moneyNumbers, SaveData.gold, 100, 252, 7, 7, 0, -1);
                            if (gameMenu10.subMode == 0) {
                                final String text = (SaveData.equippedItem >= 0) ? SaveData.itemNameOf(SaveData.equippedItem) : TextTable.texts[57];
                                gameMenu10.drawText(TextTable.texts[123] + TextTable.suffixes[0] + text, 40, 110, 160, 124, 0);
                                break;
                            } else if (gameMenu10.subMode == 1) {
                                gameMenu10.drawBox(40, 110, 160, 76);
                                gameMenu10.drawFrame(
                                    0, 0, 12, 42
                                );
                                // xTable can be null or empty here. closeCharacterMenu clears it,
                                // and setMode(7) leaves it unchanged when no item qualifies.
                                if (GameGlobals.xTable != null && GameGlobals.xTable.length > 0) {
                                    gameMenu10.drawText(TextTable.texts[123] + TextTable.suffixes[0] + Platform.getName(GameGlobals.xTable[gameMenu10.getSelected()]), 49, 194, 142, 50, 0);
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        case 7:
                            GameScreen.gameMenu.drawSkillSummary(0, 0);
                            break;
                        // Page 30 builds a skill card. At level 5 or above it shows only the name
                        // with a note. Below that it shows the name, the gold cost of the next
                        // level and, when nextSkill gives an id of 0 or more, the needed item with
                        // its count out of 1.
                        case 30: {
                            final GameMenu gameMenu11 = GameScreen.gameMenu;
                            final GameMenu gameMenu12 = gameMenu11;
                            GameScreen.gameMenu.drawFrame(
                                0, 0, 12, 100
                            );
                            gameMenu12.drawFrame(
                                0, 0, 12, 60
                            );
                            Draw.drawFrame( GameGlobals.graphics, GameScreen.moneyNumbers, SaveData.gold, 100, 252, 7, 7, 0, -1);
                            Draw.drawPanel( GameGlobals.graphics, 32, 56, 176, 190, new int[] { 2072249, 2312811, 2072249, 2312811 });
                            int n21 = 0;
                            final StringBuffer sb = new StringBuffer();
                            final short skillLevel = SaveData.skillLevel(gameMenu12.itemPage, gameMenu12.getSelected());
                            final short skillId = SaveData.skillId(gameMenu12.itemPage, gameMenu12.getSelected());
                            if (skillLevel >= 5) {
                                sb.append(SaveData.skillName(skillId) + TextTable.texts[99] + TextTable.suffixes[4]);
                            } else {
                                sb.append(
                                    "<" + SaveData.skillName(skillId) + ">\n" +
                                    TextTable.texts[100] + TextTable.suffixes[0] +
                                    "\n"
                                );
                                sb.append("金币 " + SaveData.skillCost(skillLevel + 1, skillId));
                                if ((n21 = SaveData.nextSkill(skillLevel + 1, skillId)) >= 0) {
                                    sb.append(
                                        "\n" + TextTable.texts[101] + " " +
                                        SaveData.itemName(n21) + "(" +
                                        SaveData.skillSlots(n21) + "/1)"
                                    );
                                }
                                sb.append("\n" + TextTable.texts[102] + TextTable.suffixes[6]);
                            }
                            gameMenu12.drawText(sb.toString(), 37, 61, 166, 180, 13428728);
                            break;
                        }
                        // Page 40 compares the current entry with the next one, and every numeric
                        // field is written as a literal 0.
                        case 40: {
                            final GameMenu gameMenu13 = GameScreen.gameMenu;
                            final GameMenu gameMenu14 = gameMenu13;
                            GameScreen.gameMenu.drawFrame(
                                0, 0, 12, 60
                            );
                            Draw.drawFrame( GameGlobals.graphics, GameScreen.moneyNumbers, SaveData.gold, 100, 252, 7, 7, 0, -1);
                            Draw.drawPanel( GameGlobals.graphics, 32, 56, 176, 190, new int[] { 2072249, 2312811, 2072249, 2312811 });
                            final StringBuffer sb2;
                            (sb2 = new StringBuffer()).append(TextTable.texts[111] + "<" + SaveData.formatNumber( SaveData.currentSkill) + ">" + TextTable.texts[112]);
                            sb2.append("\n" + TextTable.texts[26] + TextTable.texts[34] + TextTable.suffixes[5] + 0);
                            sb2.append("\n" + TextTable.texts[27] + TextTable.texts[34] + TextTable.suffixes[5] + 0);
                            sb2.append("\n" + TextTable.texts[28] + TextTable.suffixes[5] + 0);
                            sb2.append("\n" + TextTable.texts[30] + TextTable.suffixes[5] + 0);
                            sb2.append("\n" + TextTable.texts[113] + "<" + SaveData.formatNumber( SaveData.currentSkill + 1 + gameMenu14.getSelected()) + ">" + TextTable.texts[112]);
                            sb2.append("\n" + TextTable.texts[26] + TextTable.texts[34] + TextTable.suffixes[5] + 0);
                            sb2.append("\n" + TextTable.texts[27] + TextTable.texts[34] + TextTable.suffixes[5] + 0);
                            sb2.append("\n" + TextTable.texts[28] + TextTable.suffixes[5] + 0);
                            sb2.append("\n" + TextTable.texts[30] + TextTable.suffixes[5] + 0);
                            sb2.append("\n" + TextTable.texts[114] + "<" + SaveData.formatNumber( SaveData.currentSkill + gameMenu14.getSelected()) + ">" + TextTable.texts[108]);
                            sb2.append("\n" + TextTable.texts[115] + 0 + TextTable.texts[116] + "(" + SaveData.skillSlots( SaveData.selectedSkill) + "/" + 0 + ")");
                            // An extra line is added when currentSkill plus the cursor is 9.
                            if (SaveData.currentSkill + gameMenu14.getSelected() == 9) {
                                sb2.append("\n" + TextTable.texts[117]);
                            }
                            sb2.append("\n" + TextTable.texts[102]);
                            gameMenu14.drawText(sb2.toString(), 37, 61, 166, 180, 13428728);
                            break;
                        }
                        case 100: {
                            GameScreen.gameMenu.drawOverview( 0, 0 );
                            break;
                        }
                        // Level 10000 puts a confirm box over the status page.
                        case 10000: {
                            GameScreen.gameMenu.drawStatus( 0, 0 );
                            GameScreen.gameMenu.drawConfirm( 0, 0 );
                            break;
                        }
                    }
                    // Keys are handled after drawing, so a key press changes the page on the next
                    // frame.
                    if (GameScreen.gameMenu.menuDone) {
                        GameScreen.gameMenu.closeMenu();
                    } else {
                        GameScreen.gameMenu.setDelay( 20 );
                        GameScreen.dialogController.update();
                        // Logs scrollX on every frame.
                        SaveData.log( "SecondMenu-State = " + GameGlobals.scrollX );
                        switch (GameGlobals.scrollX) {
                            case 0: {
                                GameScreen.gameMenu.showMain();
                                break;
                            }
                            case 1: {
                                GameScreen.gameMenu.showSub();
                                break;
                            }
                            // Level 2 handles the tabs itself. Back returns to page 0, 51488
                            // (49184 plus the down mask) opens the grid at level 20, and left and
                            // right move between tabs 0 and 3 without wrapping.
                            case 2: {
                                final GameMenu gameMenu19 = GameScreen.gameMenu;
                                if (GameUtil.everyFrames( 3 )) {
                                    gameMenu19.cursorStep++;
                                    gameMenu19.cursorStep %= 2;
                                }
                                if ( GameScreen.pressKey(65536)) {
                                    GameUtil.everyFrames( 0 );
                                    gameMenu19.cursorStep = 0;
                                    GameGlobals.scrollX = 0;
                                    gameMenu19.resetInput();
                                    break;
                                }
                                if ( GameScreen.pressKey(51488)) {
                                    GameUtil.everyFrames( 0 );
                                    gameMenu19.cursorStep = 0;
                                    GameGlobals.scrollX *= 10;
                                    break;
                                }
                                if ( GameScreen.pressKey(4112)) {
                                    if (gameMenu19.selectedIndex > 0) {
                                        gameMenu19.selectedIndex--;
                                    }
                                    gameMenu19.clearCursor();
                                    gameMenu19.resetInput();
                                    break;
                                }
                                if ( GameScreen.pressKey(8256)) {
                                    if (gameMenu19.selectedIndex < 3) {
                                        gameMenu19.selectedIndex++;
                                    }
                                    gameMenu19.clearCursor();
                                    gameMenu19.resetInput();
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                GameScreen.gameMenu.showSkillList();
                                break;
                            }
                            // Page 4: fire drills down to 40 only while TextTable.getNames() has
                            // an entry after currentSkill. Otherwise message texts[141] is shown.
                            case 4: {
                                final GameMenu gameMenu20 = GameScreen.gameMenu;
                                if ( GameScreen.pressKey(65536)) {
                                    closeCharacterMenu();
                                    break;
                                }
                                if ( GameScreen.pressKey(49184)) {
                                    if (SaveData.currentSkill + 1 < TextTable.getNames().length) {
                                        GameGlobals.scrollX *= 10;
                                        break;
                                    }
                                    gameMenu20.showMessage(TextTable.texts[141]);
                                    break;
                                } else if ( GameScreen.pressKey(1028)) {
                                    gameMenu20.resetInput();
                                    gameMenu20.cursorUp();
                                    break;
                                } else if ( GameScreen.pressKey(2304)) {
                                    gameMenu20.resetInput();
                                    gameMenu20.cursorDown();
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                GameScreen.gameMenu.showShop();
                                break;
                            }
                            case 6: {
                                GameScreen.gameMenu.showEquipment();
                                break;
                            }
                            case 10: {
                                GameScreen.gameMenu.showPage();
                                break;
                            }
                            // Level 20: back returns to 2, and fire drills to 200 only if the
                            // current tab holds at least one item. The arrows move the grid
                            // cursor.
                            case 20: {
                                final GameMenu gameMenu21 = GameScreen.gameMenu;
                                if ( GameScreen.pressKey(65536)) {
                                    gameMenu21.clearCursor();
                                    GameGlobals.scrollX /= 10;
                                    break;
                                }
                                if ( GameScreen.pressKey(49184)) {
                                    if (SaveData.countItems(gameMenu21.selectedIndex) > 0) {
                                        GameGlobals.scrollX *= 10;
                                    }
                                    break;
                                }
                                if ( GameScreen.pressKey(1028)) {
                                    gameMenu21.resetInput();
                                    gameMenu21.cursorUp();
                                    break;
                                }
                                if ( GameScreen.pressKey(2304)) {
                                    gameMenu21.resetInput();
                                    gameMenu21.cursorDown();
                                    break;
                                }
                                if ( GameScreen.pressKey(4112)) {
                                    gameMenu21.resetInput();
                                    gameMenu21.cursorLeft();
                                    break;
                                }
                                if ( GameScreen.pressKey(8256)) {
                                    gameMenu21.resetInput();
                                    gameMenu21.cursorRight();
                                    break;
                                }
                                break;
                            }
                            case 30: {
                                GameScreen.gameMenu.showSkillLearn();
                                break;
                            }
                            case 40: {
                                GameScreen.gameMenu.showMeridianConfirm();
                                break;
                            }
                            case 50: {
                                GameScreen.gameMenu.showShopConfirm();
                                break;
                            }
                            case 100: {
                                GameScreen.gameMenu.showTop();
                                break;
                            }
                            case 200: {
                                GameScreen.gameMenu.showItemChoices();
                                break;
                            }
                            case 2000: {
                                GameScreen.gameMenu.showDropLevel();
                                break;
                            }
                            case 10000: {
                                GameScreen.gameMenu.showStatusConfirm();
                                break;
                            }
                            case 20000:
                            case 200000:
                            case 2000000:
                                GameScreen.gameMenu.showDrop();
                                break;
                            // Any other scrollX closes the menu on any new key press.
                            default: {
                                if ( GameScreen.pressKey(-1)) {
                                    closeCharacterMenu();
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                // State 18 shows the save slots.
                case 18: {
                    _this.drawSaveMenu();
                    break;
                }
                // State 20 shows the mall table.
                case 20: {
                    _this.drawMall();
                    break;
                }
                // State 21 is a list menu driven by runMenuState.
                case 21: {
                    runMenuState();
                    break;
                }
            }
            // Per-frame key cleanup. An exception in the switch skips it, because the catch sits
            // outside this block.
            if ( GameGlobals.tapKeys != 0 ) {
                GameGlobals.heldKeys = 0;
            }
            GameGlobals.tapKeys = 0;
            GameGlobals.graphics = null;
            }
        }
        catch (Exception ex3) {
            // The exception is printed and the rest of the frame is dropped, while the loop keeps
            // running.
            ex3.printStackTrace();
        }
        // The FPS text uses the graphics argument, because GameGlobals.graphics has already been
        // set to null by this point.
        if (SaveData.showFps) {
            Draw.drawText( graphics, "FPS:" + this.frameRate, 16711680, 240, 0, 24);
        }
    }

    /**
     * Creates one Effect per id from 0 to SaveData.effectCount - 1 by reading /anim/<id>.anim. Ids
     * whose effect is not valid stay null, so every user of effectList must check. It also
     * replaces actorImages with a fresh empty array.
     */
    private static void loadAnims() {
        final int effectCount;
        GameGlobals.effectList = new Effect[effectCount = SaveData.effectCount];
        GameScreen.actorImages = new Image[SaveData.imageCount];
        for (int i = 0; i < effectCount; i++) {
            final Effect effect = new Effect();
            loadAnim( i, effect );
            GameGlobals.effectList[i] = (effect.valid ? effect : null);
        }
    }

    static void loadAnim(final int n, final Effect effect) {
        try {
            effect.load( ResourceLoader.openStream( "/anim/" + n + ".anim"));
        }
        catch (Exception ex2) {
            // A failure is logged with the id and swallowed, and the valid flag of the Effect then
            // decides whether the entry is kept.
            SaveData.log("LoadAnim:err-ID=" + n);
        }
    }

    /**
     * Loads one of 19 chunks of stageActorIds. Chunks 0 to 17 each hold length / 18 ids and chunk
     * 18 runs to the end. With 40 ids the chunks hold 2 each, covering 0 to 35, and chunk 18 loads
     * 36 to 39. With fewer than 18 ids every normal chunk is empty and chunk 18 loads them all.
     */
    private static void loadActorRange(final int n) {
        final int length;
        final int n2 = (length = GameScreen.stageActorIds.length) / 18;
        if (n == 18) {
            for (int i = n * n2; i < length; i++) {
                // Only missing images are loaded, so the permanent actors preloaded at startup are
                // not read again.
                if (GameScreen.actorImages[GameScreen.stageActorIds[i]] == null) {
                    GameScreen.actorImages[GameScreen.stageActorIds[i]] = ResourceLoader.loadImage("/actor/" + GameScreen.stageActorIds[i] + ".png");
                }
            }
        } else {
            for (int j = n * n2; j < (n + 1) * n2; j++) {
                if (GameScreen.actorImages[GameScreen.stageActorIds[j]] == null) {
                    GameScreen.actorImages[GameScreen.stageActorIds[j]] = ResourceLoader.loadImage("/actor/" + GameScreen.stageActorIds[j] + ".png");
                }
            }
        }
    }

    /**
     * Builds the list of actor ids the stage needs. Each sprite record's effect adds its actorIds,
     * which are marked in a scratch array sized to actorImages and then collected in ascending
     * order.
     */
    private static void buildStageActorList() {
        // A new int array starts all zero, so -1 means "seen".
        final int[] array = new int[GameScreen.actorImages.length];
        int length = 0;
        // spriteRecords holds one record every recordLength entries, and the first field of each record is
        // an effect id.
        final int n = GameGlobals.spriteRecords.length / GameGlobals.recordLength;
        for (int i = 0; i < n; i++) {
            final Effect effect;
            if ((effect = GameGlobals.effectList[GameGlobals.spriteRecords[i * GameGlobals.recordLength]]) != null && effect.valid) {
                for (int j = 0; j < effect.actorIds.length; j++) {
                    final short n2 = effect.actorIds[j];
                    // Every actor id used by a stage effect is marked -1 once, so length counts
                    // distinct ids.
                    if (array[n2] != -1) {
                        array[n2] = -1;
                        length++;
                    }
                }
            }
        }
        GameScreen.stageActorIds = new int[length];
        int k = 0;
        int n3 = 0;
        // The outer while(true) runs the scan once and then breaks.
        while (true) {
            while (k < array.length) {
                if (array[k] == -1) {
                    GameScreen.stageActorIds[n3] = k;
                    ++n3;
                }
                ++k;
            }
            break;
        }
    }

    /**
     * Loads actor images for the effect of every sprite record in the stage at once. startFilm(1)
     * uses it in place of the chunked loads.
     */
    private static void loadStageActors() {
        for (int n = GameGlobals.spriteRecords.length / GameGlobals.recordLength, i = 0; i < n; i++) {
            loadActorsOf(GameGlobals.effectList[GameGlobals.spriteRecords[i * GameGlobals.recordLength]]);
        }
    }

    /**
     * Loads each missing image of a valid effect from /actor/<id>.png. Null and invalid effects
     * are ignored.
     */
    static void loadActorsOf(final Effect effect) {
        if (effect != null && effect.valid) {
            for (int i = 0; i < effect.actorIds.length; i++) {
                final short n;
                if (GameScreen.actorImages[n = effect.actorIds[i]] == null) {
                    GameScreen.actorImages[n] = ResourceLoader.loadImage("/actor/" + n + ".png");
                }
            }
        }
    }

    /**
     * Releases the images of a valid effect, except ids whose actorLoaded entry is 0. Those stay
     * loaded for the whole run.
     */
    static void unloadActors(final Effect effect) {
        if (effect != null && effect.valid) {
            for (int i = 0; i < effect.actorIds.length; i++) {
                final short n;
                if (!(GameScreen.actorLoaded[n = effect.actorIds[i]] == 0)) {
                    GameScreen.actorImages[n] = null;
                }
            }
        }
    }

    /**
     * Drops the title strip and the non-permanent actor images of every effect. It then releases
     * the renderer's sprites, the background and the remaining stage data, and asks for garbage
     * collection.
     */
    private void unloadStage(final boolean b) {
        GameScreen.splashImage = null;
        // Entries of effectList may be null, and unloadActors skips those.
        for (int i = 0; i < GameGlobals.effectList.length; i++) {
            unloadActors( GameGlobals.effectList[i] );
        }
        StageRenderer.releaseSprites();
        Background.clear();
        StageRenderer.releaseAll();
        System.gc();
    }

    //Loading界面绘制
    private void runStageLoading() {
        // Loads a stage over many frames, one phase per loadStep. It fades out, shows a tip and
        // progress bar while one task runs per 4 percent, waits for the menu, then fades in and
        // enters play.
        switch (this.loadStep) {
            case 0: {
                Draw.init();
                this.loadStep = 1;
                break;
            }
            case 1: {
                // fadeStep returns false once the fade has finished. Only then does the tip
                // advance and loading begin at 0 percent.
                if (!Draw.fadeStep( GameGlobals.graphics)) {
                    final GameScreen gameScreen = this;
                    gameScreen.tipIndex++;
                    gameScreen.tipIndex %= TextTable.pages.length;
                    this.loadProgress = 0;
                    this.loadStep = 2;
                    break;
                }
                break;
            }
            case 2: {
                Draw.clearScreen( GameGlobals.graphics, 0);
                final GameScreen gameScreen = this;
                StringUtil.drawText( GameGlobals.graphics, TextTable.texts[49], -1, 100 - 3, 15597476, 6362880, 20 );
                // The tip is wrapped to 240 pixels. Every line uses the x that centres the first
                // line, so all lines share one left edge.
                final String[] splitText = StringUtil.splitText( TextTable.pages[gameScreen.tipIndex], 240);
                for (int i = 0; i < splitText.length; i++) {
                    StringUtil.drawText( GameGlobals.graphics, splitText[i], 240 - Font.textWidth(splitText[0]) >> 1, 97 + 20 + i * (Font.lineHeight + 4), 15259487, 0, 20 );
                }
                StringUtil.drawText( GameGlobals.graphics, TextTable.texts[50] + this.loadProgress + TextTable.suffixes[2], -1, 320 - 40, 15597476, 6362880, 20 );
                // The bar is 182 pixels wide at 100 percent. At 48 percent it is 182 * 48 / 100 =
                // 87 pixels.
                final int n3 = 182 * this.loadProgress / 100;
                Draw.fillRect( GameGlobals.graphics, 29, 271, n3, 4, 11927584);
                Draw.drawImage( GameGlobals.graphics, this.loadingBar, 240 >> 1, 271+14, 33);
                // Each frame runs only the task keyed to the current progress, then adds 4. Tasks
                // sit at 0, 4, 8, 12, 16, 96 and 100, and the values 20 to 92 load actor chunks.
                switch (this.loadProgress) {
                    case 0: {
                        // Progress 0 resets per-stage state: stage ticks, prompts, the active
                        // event, the drop table, focus, panels and cursors. fromLoad becomes true.
                        StageRenderer.resetState();
                        GameGlobals.stageTicks = 0;
                        this.fromLoad = true;
                        GameScreen.quitPrompt = false;
                        GameGlobals.keyBufferEnabled = true;
                        GameGlobals.networkReady = true;
                        SaveData.activeEvent = -1;
                        GameScreen.gameMenu.loadStep = 0;
                        GameScreen.gameMenu.overlayShown = false;
                        GameScreen.gameMenu.clearDrops();
                        GameScreen.gameMenu.setFocus(-1, -1);
                        GameScreen.gameMenu.resetPanels();
                        GameScreen.gameMenu.clearCursor();
                        GameScreen.gameMenu.resetInput();
                        break;
                    }
                    case 4: {
                        // Progress 4 picks the gate. On the first load only, a non-negative value
                        // in /gate.bin replaces it, and stageNumber takes that value's last three
                        // digits, so 2005 gives stage 5.
                        SaveData.gateNumber = SaveData.pickGate();
                        if (!this.gateLoaded) {
                            final int int1;
                            if ((int1 = ResourceLoader.readInt( "/gate.bin")) >= 0) {
                                SaveData.gateNumber = int1;
                                GameGlobals.stageNumber = int1 % 1000;
                            }
                            this.gateLoaded = true;
                        }
                        SaveData.log("关卡号： " + SaveData.gateNumber);
                        String s;
                        // Gate numbers below 100 are padded to three digits, so 7 becomes 007 and
                        // 42 becomes 042, before being used as the text name.
                        for (s = String.valueOf(SaveData.gateNumber); SaveData.gateNumber < 100 && s.length() < 3; s = "0" + s) {}
                        DialogController.loadText( s );
                        break;
                    }
                    case 8: {
                        // Progress 8 frees the previous stage before the new one is set up.
                        this.unloadStage(true);
                        break;
                    }
                    case 12: {
                        // Progress 12 hands the stage number to the dialog controller.
                        GameScreen.dialogController.setStage( GameGlobals.stageNumber );
                        break;
                    }
                    case 16: {
                        DialogController.loadStage( GameGlobals.stageNumber );
                        // This must run after loadStage, because it reads spriteRecords and effectList.
                        // The chunked loads at progress 20..92 then index the list it builds.
                        buildStageActorList();
                        break;
                    }
                    case 96: {
                        // Progress 96 prepares the stage once all its actor chunks are loaded.
                        GameScreen.stageRenderer.prepareStage();
                        break;
                    }
                    case 100: {
                        GameScreen.gameMenu.playSound(2);
                        // Progress 100 plays sound 2. In debug mode the dialog controller updates
                        // now, otherwise the menu's loadStep is set to 30.
                        if (GameGlobals.debugMode) {
                            GameScreen.dialogController.update();
                        } else {
                            GameScreen.gameMenu.loadStep = 30;
                        }
                        // Phase 3 takes over, and the progress value left behind is reset in phase
                        // 4.
                        this.loadStep = 3;
                        break;
                    }
                    default: {
                        // Progress values 20 to 92 map to chunks (p - 20) / 4 = 0 to 18, matching
                        // the 19 chunks of loadActorRange.
                        loadActorRange((this.loadProgress - 20) / 4);
                        break;
                    }
                }
                this.loadProgress += 4;
                break;
            }
            case 3: {
                // Phase 3 calls finishLoad every frame while the menu is locked. After that the
                // renderer starts and the view and drawing are reset.
                if (GameScreen.gameMenu.locked) {
                    GameScreen.gameMenu.finishLoad();
                    return;
                }
                GameScreen.stageRenderer.begin();
                StageRenderer.resetView();
                Draw.resetDraw();
                this.loadStep = 4;
                return;
            }
            case 4: {
                Background.drawBackground(GameGlobals.cameraX, GameGlobals.cameraY, GameGlobals.graphics);
                GameScreen.stageRenderer.drawActive();
                // Phase 4 fades in over the drawn stage and switches to play once the fade ends.
                if (!Draw.fadeStep( GameGlobals.graphics)) {
                    this.loadStep = 0;
                    this.loadProgress = 0;
                    GameGlobals.screenState = 7;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Copies the selected unit's level, exp and rank, plus the current stage number, into
     * SaveData. GameGlobals.selectedUnit must be a valid index into unitList.
     */
    static void copyStageInfo() {
        SaveData.unitLevel = GameGlobals.unitList[GameGlobals.selectedUnit].level;
        SaveData.unitExp = GameGlobals.unitList[GameGlobals.selectedUnit].exp;
        SaveData.unitRank = GameGlobals.unitList[GameGlobals.selectedUnit].rank;
        SaveData.unitStage = GameGlobals.stageNumber;
    }

    private static void runMenuState() {
        // Ticks the menu, then either closes it when done, returns to returnState on back or fire
        // (114720 = 65536 + 49184), or moves the cursor.
        GameScreen.gameMenu.tick();
        if (GameScreen.gameMenu.menuDone) {
            GameScreen.gameMenu.closeMenu();
        }
        else {
            GameScreen.dialogController.update();
            final GameMenu gameMenu = GameScreen.gameMenu;
            if ( GameScreen.pressKey(114720)) {
                gameMenu.clearCursor();
                // returnState holds the state to return to. It was saved by callers such as
                // openSaveMenu before switching state.
                GameGlobals.screenState = GameGlobals.returnState;
            }
            else {
                // Left and right presses are consumed without effect. Because of short-circuiting,
                // they also stop up and down from being read in the same frame.
                if (!GameScreen.pressKey(4112) && !GameScreen.pressKey(8256)) {
                    if ( GameScreen.pressKey(1028)) {
                        gameMenu.cursorUp();
                    }
                    else if ( GameScreen.pressKey(2304)) {
                        gameMenu.cursorDown();
                    }
                }
            }
        }
    }

    /**
     * Draws a six-row table over the stage. Up and down act only on new presses, fire buys the
     * selected row and back returns to the system menu.
     */
    private void drawMall() {

        Background.drawBackground(GameGlobals.cameraX, GameGlobals.cameraY, GameGlobals.graphics);
        GameScreen.stageRenderer.drawActive();
        GameScreen.gameMenu.drawFrame(
            0, 0, 12, 100
        );
        GameScreen.gameMenu.drawFrame(
            0, 0, 12, 9
        );
        final GameMenu gameMenu = GameScreen.gameMenu;
        final String[] tableText = TextTable.tableText;
        final int[][] array = new int[2][];
        array[0] = new int[] {16777215, 16777215, 16777215, 16777215, 16777215, 16777215};
        array[1] = new int[6];
        final int[][] array2 = array;

        gameMenu.drawTable(GameGlobals.graphics, tableText, array2, 32, 90, 166, 164, 7, 122, 8);
        if ( GameScreen.pressUp(true)) {
            gameMenu.cursorUp();
        }
        if ( GameScreen.pressDown(true)) {
            gameMenu.cursorDown();
        }
        if ( GameScreen.pressKey(49184)) {
            // Rows 0 to 5 map to purchase codes 3, 1, 4, 5, 6 and 7.
            switch (gameMenu.getSelected()) {
                case 0: {
                    GameScreen.shop.purchase(3);
                    break;
                }
                case 1: {
                    GameScreen.shop.purchase(1);
                    break;
                }
                case 2: {
                    GameScreen.shop.purchase(4);
                    break;
                }
                case 3: {
                    GameScreen.shop.purchase(5);
                    break;
                }
                case 4: {
                    GameScreen.shop.purchase(6);
                    break;
                }
                case 5: {
                    GameScreen.shop.purchase(7);
                    break;
                }
            }
        }
        else if ( GameScreen.pressKey(65536)) {
            // The cursor is cleared before leaving, so the system menu starts at its top.
            gameMenu.clearCursor();
            openSystemMenu();
        }
    }

    /**
     * Enters the service page (state 14) in the given mode and resets its cursor. Modes 2, 4 and 5
     * are stored as mode 1 with a different film and selection, so this method only ever stores 1,
     * 3 or 4, and any other value leaves menuMode as it was.
     */
    public final void setMode(final int menuMode) {
        switch (menuMode) {
            case 1: {
                GameMenu.setFilm( 1 );
                GameScreen.gameMenu.selectedIndex = 1;
                this.menuMode = menuMode;
                break;
            }
            case 2: {
                GameMenu.setFilm( 0 );
                GameScreen.gameMenu.selectedIndex = 0;
                this.menuMode = 1;
                break;
            }
            // Mode 3 clears the selection to -1 and opens menu 0.
            case 3: {
                this.menuMode = menuMode;
                GameScreen.gameMenu.selectedIndex = -1;
                GameScreen.gameMenu.openMenu( 0 );
                break;
            }
            case 4: {
                GameMenu.setFilm( 2 );
                GameScreen.gameMenu.selectedIndex = 0;
                this.menuMode = 1;
                break;
            }
            case 5: {
                GameMenu.setFilm( 3 );
                GameScreen.gameMenu.selectedIndex = 0;
                this.menuMode = 1;
                break;
            }
            // Mode 7 counts usable items that have any of the flag bits 0x80, 0x100, 0x200 or
            // 0x400, then fills xTable with their positions in a second pass.
            case 7: {
                int n = 0;
                for (int i = 0; i < SaveData.itemCount(); i++) {
                    int itemFlags;
                    if (((itemFlags = SaveData.itemFlags(SaveData.itemIndex(0, i))) & 0x80) != 0x0 || (itemFlags & 0x100) != 0x0 || (itemFlags & 0x200) != 0x0 || (itemFlags & 0x400) != 0x0) {
                        if (SaveData.itemUsable(SaveData.itemIndex(0, i))) {
                            n++;
                        }
                    }
                }
                // When nothing qualifies, xTable is left as it was rather than replaced with an
                // empty array.
                if (n != 0) {
                    GameGlobals.xTable = new short[n];
                    int j = 0;
                    int n2 = 0;
                    while (j < SaveData.itemCount()) {
                        int itemFlags2;
                        if (((itemFlags2 = SaveData.itemFlags(SaveData.itemIndex(0, j))) & 0x80) != 0x0 || (itemFlags2 & 0x100) != 0x0 || (itemFlags2 & 0x200) != 0x0 || (itemFlags2 & 0x400) != 0x0) {
                            if (SaveData.itemUsable(SaveData.itemIndex(0, j))) {
                                GameGlobals.xTable[n2] = (short)j;
                                ++n2;
                            }
                        }
                        ++j;
                    }
                }
                // Mode 7 is stored as 4, the grid page of drawServicePage.
                this.menuMode = 4;
                break;
            }
        }
        this.menuSub = 0;
        GameScreen.gameMenu.clearCursor();
        GameGlobals.screenState = 14;
    }

    /**
     * Leaves the service page for play, clearing xTable, the mode, the selection and savePending.
     */
    public final void resetMenu() {
        GameGlobals.xTable = null;
        this.menuMode = 0;
        GameScreen.gameMenu.selectedIndex = 0;
        GameScreen.savePending = false;
        GameScreen.gameMenu.clearCursor();
        GameScreen.gameMenu.resetInput();
        GameGlobals.screenState = 7;
    }

    /**
     * Draws the service page for menuMode over the paused stage. Besides the values setMode
     * stores, the page handles a tenfold series of deeper modes: 10 to 40, 100 to 400 and 1000 to
     * 3000.
     */
    private void drawServicePage() {
        Background.drawBackground(GameGlobals.cameraX, GameGlobals.cameraY, GameGlobals.graphics);
        GameScreen.stageRenderer.drawPaused();

        switch (this.menuMode) {
            case 1: {
                final GameMenu gameMenu = GameScreen.gameMenu;
                final int n = 0;
                final int n2 = 0;
                final boolean b = true;
                final GameMenu gameMenu2 = gameMenu;
                gameMenu.drawCursor(n, n2, b);
                gameMenu2.drawMarker(0, 0, true, false);
                break;
            }
            case 2: {
                final GameMenu gameMenu3 = GameScreen.gameMenu;
                final int n3 = 0;
                final int n4 = 0;
                final boolean b2 = false;
                final GameMenu gameMenu4 = gameMenu3;
                gameMenu3.drawCursor(n3, n4, b2);
                gameMenu4.drawMarker(0, 0, false, false);
                break;
            }
            case 3: {
                final GameMenu gameMenu5 = GameScreen.gameMenu;
                final GameMenu gameMenu6 = gameMenu5;
                GameScreen.gameMenu.drawFrame(
                    0, 0, 12, 100
                );
                gameMenu6.drawFrame(
                    0, 0, 12, 74
                );
                Draw.drawFrame( GameGlobals.graphics, GameScreen.moneyNumbers, SaveData.gold, 100, 252, 7, 7, 0, -1);
                gameMenu6.drawChoices(GameGlobals.graphics, TextTable.getOptions(), 128, false);
                break;
            }
            case 4: {
                final GameMenu gameMenu7 = GameScreen.gameMenu;
                final int n7 = 0;
                final int n8 = 0;
                gameMenu7.drawGrid(n7, n8);
                break;
            }
            case 10: {
                final GameMenu gameMenu9 = GameScreen.gameMenu;
                final int n9 = 0;
                final int n10 = 0;
                final boolean b3 = true;
                final GameMenu gameMenu10 = gameMenu9;
                gameMenu9.drawCursor(n9, n10, b3);
                gameMenu10.drawMarker(0, 0, true, true);
                break;
            }
            case 20: {
                final GameMenu gameMenu11 = GameScreen.gameMenu;
                final int n11 = 0;
                final int n12 = 0;
                final boolean b4 = false;
                final GameMenu gameMenu12 = gameMenu11;
                gameMenu11.drawCursor(n11, n12, b4);
                gameMenu12.drawMarker(0, 0, false, true);
                break;
            }
            case 30: {
                final GameMenu gameMenu13 = GameScreen.gameMenu;
                final int n13 = 0;
                final int n14 = 0;
                gameMenu13.drawSell(n13, n14);
                break;
            }
            case 40: {
                final GameMenu gameMenu15 = GameScreen.gameMenu;
                final int n15 = 0;
                final int n16 = 0;
                gameMenu15.drawDetail(n15, n16);
                break;
            }
            case 100: {
                final GameMenu gameMenu17 = GameScreen.gameMenu;
                final int n17 = 0;
                final int n18 = 0;
                final boolean b5 = true;
                final GameMenu gameMenu18 = gameMenu17;
                gameMenu17.drawCursor(n17, n18, b5);
                gameMenu18.drawMarker(0, 0, true, false);
                gameMenu18.drawFlags(false, true, true);
                break;
            }
            case 200: {
                final GameMenu gameMenu19 = GameScreen.gameMenu;
                final int n19 = 0;
                final int n20 = 0;
                final boolean b6 = false;
                final GameMenu gameMenu20 = gameMenu19;
                gameMenu19.drawCursor(n19, n20, b6);
                gameMenu20.drawMarker(0, 0, false, false);
                gameMenu20.drawFlags(false, true, false);
                break;
            }
            case 300: {
                final GameMenu gameMenu21 = GameScreen.gameMenu;
                final int n21 = 0;
                final int n22 = 0;
                gameMenu21.drawLeft(n21, n22);
                break;
            }
            case 400: {
                final GameMenu gameMenu23 = GameScreen.gameMenu;
                final int n23 = 0;
                final int n24 = 0;
                final GameMenu gameMenu24 = gameMenu23;
                gameMenu23.drawDetail(n23, n24);
                // Mode 400 prices the xTable item under the cursor, so xTable must be set, as
                // setMode(7) does when items qualify.
                final int price = SaveData.priceOf(SaveData.getValue(0, GameGlobals.xTable[gameMenu24.getSelected()]));
                gameMenu24.showText(TextTable.texts[47] + price + "是" + "否" + TextTable.texts[84] + TextTable.suffixes[6], 0);
                break;
            }
            case 1000: {
                final GameMenu gameMenu25 = GameScreen.gameMenu;
                final int n25 = 0;
                final int n26 = 0;
                final boolean b7 = true;
                gameMenu25.drawToggle(n25, n26, b7);
                break;
            }
            case 2000: {
                final GameMenu gameMenu27 = GameScreen.gameMenu;
                final int n27 = 0;
                final int n28 = 0;
                final boolean b8 = false;
                gameMenu27.drawToggle(n27, n28, b8);
                break;
            }
            case 3000: {
                final GameMenu gameMenu29 = GameScreen.gameMenu;
                final int n29 = 0;
                final int n30 = 0;
                final GameMenu gameMenu30 = gameMenu29;
                gameMenu29.drawLeft(n29, n30);
                gameMenu30.showText(TextTable.texts[125], 0);
                break;
            }
        }
    }

    /**
     * Runs the key handler that matches drawServicePage's mode. The paired modes share a handler
     * that takes a true or false flag.
     */
    private void runServiceKeys() {
        switch (this.menuMode) {
            case 1: {
                GameScreen.gameMenu.showTradeList(true);
                break;
            }
            case 2: {
                GameScreen.gameMenu.showTradeList(false);
                break;
            }
            case 3: {
                GameScreen.gameMenu.showOptions();
                break;
            }
            case 4: {
                GameScreen.gameMenu.showForgeList();
                break;
            }
            case 10: {
                GameScreen.gameMenu.showTradeCount(true);
                break;
            }
            case 20: {
                GameScreen.gameMenu.showTradeCount(false);
                break;
            }
            case 30: {
                GameScreen.gameMenu.showWearList();
                break;
            }
            case 40: {
                GameScreen.gameMenu.showForgeDetail();
                break;
            }
            case 100: {
                GameScreen.gameMenu.showTradeConfirm(true);
                break;
            }
            case 200: {
                GameScreen.gameMenu.showTradeConfirm(false);
                break;
            }
            case 300: {
                GameScreen.gameMenu.showWearChoice();
                break;
            }
            case 400: {
                GameScreen.gameMenu.showForgeConfirm();
                break;
            }
            case 1000: {
                GameScreen.gameMenu.showTradeDone(true);
                break;
            }
            case 2000: {
                GameScreen.gameMenu.showTradeDone(false);
                break;
            }
            case 3000: {
                GameScreen.gameMenu.showTakeOff();
                break;
            }
        }
    }

    /**
     * Prepares a film and switches to state 4. Film 1 loads stage 2's script and all its actors
     * directly, film 2 loads effect 55 and caption 49 and plays sound 0, and film 3 loads effect
     * 59 and caption 63.
     */
    public final void startFilm(final int n) {
        switch (n) {
            case 1: {
                loadActorsOf( GameGlobals.effectList[54] );
                GameGlobals.stageNumber = 2;
                String s;
                // Uses the same gate pick and three-digit padding as stage loading, so gate 7
                // loads text 007.
                for (s = String.valueOf(SaveData.gateNumber = SaveData.pickGate()); SaveData.gateNumber < 100 && s.length() < 3; s = "0" + s) {}
                DialogController.loadText( s );
                GameScreen.dialogController.setStage( GameGlobals.stageNumber);
                DialogController.loadStage( GameGlobals.stageNumber);
                // All of the stage's actors load in one call here instead of in chunks.
                loadStageActors();
                GameScreen.stageRenderer.prepareStage();
                break;
            }
            case 2: {
                loadActorsOf( GameGlobals.effectList[55] );
                this.pendingText = TextTable.getLines( 49 )[0];
                GameScreen.gameMenu.playSound(0);
                break;
            }
            case 3: {
                loadActorsOf( GameGlobals.effectList[59] );
                this.pendingText = TextTable.getLines( 63 )[0];
                break;
            }
        }
        // filmId is set even for any other n, and state 4 then draws nothing and stays where it
        // is.
        GameScreen.filmId = n;
        GameGlobals.screenState = 4;
    }

    /**
     * Clears all film progress so the next startFilm begins at step 0.
     */
    private void resetFilmAll() {
        this.pendingText = null;
        GameScreen.filmTimer = 0;
        GameScreen.filmOffset = 0;
        GameScreen.filmStep = 0;
        GameScreen.filmId = 0;
    }

    /**
     * Opens state 17 on the given page. When online and platform variant 0 is 2, page 0 also shows
     * texts[160].
     */
    public static void openCharacterMenu(final int scrollX) {
        GameScreen.gameMenu.playSound(6);
        GameScreen.gameMenu.selectedIndex = 0;
        GameGlobals.scrollX = scrollX;
        GameGlobals.screenState = 17;
        if (SaveData.online) {
            if (scrollX == 0) {
                if (Platform.getVariant( 0) == 2) {
                    GameScreen.gameMenu.flushMenu();
                    GameScreen.gameMenu.showDialog( TextTable.texts[160], -1);
                }
            }
        }
    }

    /**
     * Opens state 17 on page 5 and shows the same online notice, using texts[161].
     */
    static void openShopPage() {
        GameScreen.gameMenu.selectedIndex = 0;
        GameGlobals.scrollX = 5;
        GameGlobals.screenState = 17;
        if (SaveData.online && Platform.getVariant( 0) == 2) {
            GameScreen.gameMenu.flushMenu();
            GameScreen.gameMenu.showDialog( TextTable.texts[161], -1);
        }
    }

    /**
     * Clears every state-17 cursor and dialog and returns to play. When online, variant 2 shows
     * texts[159] and plays event 24.
     */
    public static void closeCharacterMenu() {
        GameGlobals.xTable = null;
        GameScreen.gameMenu.cursorBaseY = 0;
        GameScreen.gameMenu.cursorStep = 0;
        GameScreen.gameMenu.selectedIndex = 0;
        GameScreen.gameMenu.clearCursor();
        GameScreen.gameMenu.resetInput();
        StringUtil.setDialog(false);
        GameGlobals.scrollX = 0;
        GameUtil.everyFrames(0);
        if (SaveData.online && Platform.getVariant(0) == 2) {
            GameScreen.gameMenu.flushMenu();
            GameScreen.gameMenu.showDialog( TextTable.texts[159], -1);
            GameScreen.dialogController.playEvent(24);
        }
        // Variant 3 is moved to 4 as event 23 plays, so this branch runs only once per change to
        // 3.
        if (SaveData.online && Platform.getVariant(0) == 3) {
            Platform.setVariant( 0, 4);
            GameScreen.dialogController.playEvent(23);
        }
        GameGlobals.screenState = 7;
    }


    /**
     * The current state is saved in returnState so cancelling the save menu returns to where it was
     * opened from.
     */
    final void openSaveMenu(final boolean fromGame) {
        // Refreshes each slot's used flag and summary before the slots are drawn.
        for (int i = 0; i < SaveData.slotUsed.length; i++) {
            SaveData.checkSlot( i );
        }
        this.fromGame = fromGame;
        GameGlobals.returnState = GameGlobals.screenState;
        GameScreen.subStep = 0;
        GameGlobals.screenState = 18;
    }

    /**
     * Draws three save slots, then runs the prompt chain held in subStep. In the prompts, showText
     * returning 1 confirms and 2 cancels.
     */
    private void drawSaveMenu() {
        // returnState 5 means the menu was opened from the title, so the title animation is drawn.
        // Otherwise the stage is drawn behind the slots.
        if (GameGlobals.returnState == 5) {
            GameScreen.gameMenu.drawFrame(0, 0, 53, 0 + this.animFrame / 2);
            this.animFrame++;
            this.animFrame %= 16;
        }
        else {
            Background.drawBackground(GameGlobals.cameraX, GameGlobals.cameraY, GameGlobals.graphics);
            GameScreen.stageRenderer.drawActive();
        }
        GameScreen.gameMenu.drawFrame(
            0, 0, 12, 100
        );
        GameScreen.gameMenu.drawFrame(
            0, 0, 12, 127
        );
        final StringBuffer sb = new StringBuffer();
        // Slots sit 54 pixels apart. The selected slot uses frame 129 and the others frame 128.
        for (int i = 0; i < 3; i++) {
            if (i != GameScreen.saveSlot) {
                GameScreen.gameMenu.drawFrame(
                        0, i * 54, 12, 128
                );
            }
            else {
                GameScreen.gameMenu.drawFrame(
                        0, i * 54, 12, 129
                );
            }
            // A used slot shows two lines. The first holds level, exp, gold and minutes padded to
            // two digits, and the second holds kills, deaths and items.
            if (SaveData.slotUsed[i]) {
                sb.append(TextTable.texts[53]);
                sb.append(TextTable.suffixes[13]);
                sb.append(SaveData.slotLevel[i]);
                sb.append(TextTable.texts[54]);
                sb.append(SaveData.slotExp[i]);
                sb.append(TextTable.texts[55]);
                sb.append(SaveData.slotGold[i]);
                sb.append(TextTable.suffixes[13]);
                sb.append((SaveData.slotMinute[i] < 10) ? "0" : "");
                sb.append(SaveData.slotMinute[i]);
                StringUtil.drawText( GameGlobals.graphics, sb.toString(), 49, 88 + (48 - (Font.lineHeight << 1) >> 1) + i * 54, 0, 12369084, 20 );
                sb.delete(0, sb.length());
                sb.append(TextTable.texts[154]);
                sb.append(TextTable.suffixes[13]);
                sb.append(SaveData.slotKills[i]);
                sb.append(TextTable.texts[155]);
                sb.append(SaveData.slotDeaths[i]);
                sb.append(TextTable.texts[156]);
                sb.append(SaveData.slotItems[i]);
                sb.append(TextTable.texts[157]);
                StringUtil.drawText( GameGlobals.graphics, sb.toString(), 49, 88 + (48 - (Font.lineHeight << 1) >> 1) + Font.lineHeight + i * 54, 0, 12369084, 20 );
                sb.delete(0, sb.length());
            }
            else {
                sb.append(TextTable.texts[57]);
                sb.append(TextTable.texts[56]);
                StringUtil.drawText( GameGlobals.graphics, sb.toString(), -1, 88 + (48 - Font.lineHeight >> 1) + i * 54, 0, 12369084, 20 );
                sb.delete(0, sb.length());
            }
        }
        StringUtil.drawSoftKeys( GameGlobals.graphics, "确定", "返回" );
        switch (GameScreen.subStep) {
            case 0: {
                // Fire on a used slot opens load and delete (step 5) when fromGame is true, or
                // load and save (step 1) otherwise. On an empty slot it asks about a new game
                // (step 6) or about saving (step 7).
                if ( GameScreen.pressKey(49184)) {
                    if (SaveData.slotUsed[GameScreen.saveSlot]) {
                        StringUtil.setDialog( false );
                        if (this.fromGame) {
                            GameScreen.gameMenu.setState(3);
                            GameScreen.subStep = 5;
                        }
                        else {
                            GameScreen.gameMenu.setState(2);
                            GameScreen.subStep = 1;
                        }
                    }
                    else if (this.fromGame) {
                        GameScreen.subStep = 6;
                    }
                    else {
                        GameScreen.subStep = 7;
                    }
                    // Input is cleared so the same press does not also answer the next prompt.
                    clearInput(0);
                }
                else if ( GameScreen.pressKey(65536)) {
                    // Back returns to the state the menu was opened from.
                    GameGlobals.screenState = GameGlobals.returnState;
                }
                // Up or left moves to the previous slot, wrapping from 0 to 2. Down or right wraps
                // from 2 to 0.
                if ( GameScreen.pressKey(5140)) {
                    if ( --GameScreen.saveSlot < 0) {
                        GameScreen.saveSlot = 2;
                        return;
                    }
                }
                else if ( GameScreen.pressKey(10560)) {
                    if ( ++GameScreen.saveSlot > 2) {
                        GameScreen.saveSlot = 0;
                        return;
                    }
                }
                break;
            }
            case 1: {
                GameScreen.gameMenu.openDialog();
                final int pendingKey;
                // pendingKey stays -1 until a choice is made, so adding 1 gives 0 while nothing is
                // chosen. Here choice 1 loads (step 2) and choice 0 saves (step 4).
                if ((pendingKey = GameScreen.gameMenu.pendingKey + 1) == 2) {
                    GameScreen.gameMenu.pendingKey = -1;
                    GameScreen.subStep = 2;
                }
                else if (pendingKey == 1) {
                    GameScreen.gameMenu.pendingKey = -1;
                    GameScreen.subStep = 4;
                }
                if ( GameScreen.pressKey(65536)) {
                    GameScreen.subStep = 0;
                    return;
                }
                break;
            }
            case 2: {
                final int showText;
                // Load: if the menu was opened from state 17, that page is reset. The game is then
                // reset, the slot loaded and stage loading (state 2) begins.
                if ((showText = GameScreen.gameMenu.showText(TextTable.texts[59] + TextTable.texts[56] + TextTable.suffixes[6], -1)) == 1) {
                    if (GameGlobals.returnState == 17) {
                        GameGlobals.scrollX = 0;
                        GameScreen.gameMenu.clearCursor();
                    }
                    this.resetGame();
                    // This runs after resetGame, so the loaded slot overrides the defaults it set.
                    SaveData.loadSlot( GameScreen.saveSlot );
                    StringUtil.setDialog( false );
                    GameGlobals.screenState = 2;
                    GameScreen.subStep = 0;
                }
                else if (showText == 2) {
                    GameScreen.subStep = 0;
                    StringUtil.setDialog( false );
                }
                if ( GameScreen.pressKey(65536)) {
                    StringUtil.setDialog( false );
                    GameScreen.subStep = 0;
                    return;
                }
                break;
            }
            case 3: {
                final int showText2;
                if ((showText2 = GameScreen.gameMenu.showText(TextTable.texts[61] + TextTable.texts[56] + TextTable.suffixes[6], -1)) == 1) {
                    try {
                        // Delete removes both of the slot's record stores. A RecordStoreException,
                        // such as a missing store, is ignored and the slot is still marked free.
                        RecordStore.deleteRecordStore(SaveData.savePrefix + "-ID=" + GameScreen.saveSlot);
                        RecordStore.deleteRecordStore(SaveData.savePrefix + "-Bag-ID=" + GameScreen.saveSlot);
                    }
                    catch (RecordStoreException ex) {}
                    SaveData.slotUsed[GameScreen.saveSlot] = false;
                    StringUtil.setDialog( false );
                    GameScreen.subStep = 0;
                }
                else if (showText2 == 2) {
                    GameScreen.subStep = 0;
                    StringUtil.setDialog( false );
                }
                if ( GameScreen.pressKey(65536)) {
                    StringUtil.setDialog( false );
                    GameScreen.subStep = 0;
                    return;
                }
                break;
            }
            case 4: {
                final int showText3;
                // Save overwrites the slot, returns to the state the menu was opened from and
                // shows texts[42] as a notice.
                if ((showText3 = GameScreen.gameMenu.showText(TextTable.texts[60] + TextTable.texts[56] + TextTable.suffixes[6], -1)) == 1) {
                    StringUtil.setDialog( false );
                    SaveData.saveSlot( GameScreen.saveSlot );
                    GameScreen.subStep = 0;
                    GameGlobals.screenState = GameGlobals.returnState;
                    GameScreen.gameMenu.showDialog(TextTable.texts[42], 1);
                }
                else if (showText3 == 2) {
                    GameScreen.subStep = 0;
                    StringUtil.setDialog( false );
                }
                if ( GameScreen.pressKey(65536)) {
                    StringUtil.setDialog( false );
                    GameScreen.subStep = 0;
                    return;
                }
                break;
            }
            case 5: {
                GameScreen.gameMenu.openDialog();
                final int pendingKey2;
                // Step 5: choice 0 loads (step 2) and choice 1 deletes (step 3).
                if ((pendingKey2 = GameScreen.gameMenu.pendingKey + 1) == 1) {
                    GameScreen.gameMenu.pendingKey = -1;
                    GameScreen.subStep = 2;
                }
                else if (pendingKey2 == 2) {
                    GameScreen.gameMenu.pendingKey = -1;
                    GameScreen.subStep = 3;
                }
                if ( GameScreen.pressKey(65536)) {
                    GameScreen.subStep = 0;
                    return;
                }
                break;
            }
            case 6: {
                final int showText4;
                // New game: resets the state-17 page if needed and starts film 2, which leads on
                // to stage loading.
                if ((showText4 = GameScreen.gameMenu.showText(TextTable.texts[62] + TextTable.suffixes[6], -1)) == 1) {
                    if (GameGlobals.returnState == 17) {
                        GameGlobals.scrollX = 0;
                        GameScreen.gameMenu.clearCursor();
                    }
                    GameScreen.subStep = 0;
                    StringUtil.setDialog( false );
                    this.startFilm(2);
                }
                else if (showText4 == 2) {
                    GameScreen.subStep = 0;
                    StringUtil.setDialog( false );
                }
                if ( GameScreen.pressKey(65536)) {
                    StringUtil.setDialog( false );
                    GameScreen.subStep = 0;
                    return;
                }
                break;
            }
            case 7: {
                final int showText5;
                // Saving to an empty slot works the same way as step 4.
                if ((showText5 = GameScreen.gameMenu.showText(TextTable.texts[63] + TextTable.suffixes[6], -1)) == 1) {
                    StringUtil.setDialog( false );
                    SaveData.saveSlot( GameScreen.saveSlot );
                    GameScreen.subStep = 0;
                    GameGlobals.screenState = GameGlobals.returnState;
                    GameScreen.gameMenu.showDialog(TextTable.texts[42], 1);
                }
                else if (showText5 == 2) {
                    GameScreen.subStep = 0;
                    StringUtil.setDialog( false );
                }
                if ( GameScreen.pressKey(65536)) {
                    StringUtil.setDialog( false );
                    GameScreen.subStep = 0;
                }
                break;
            }
        }
    }

    /**
     * Shows the system menu in state 9 with the title cursor and frame counter reset and the
     * cursor hidden.
     */
    public static void openSystemMenu() {
        GameGlobals.screenState = 9;
        GameGlobals.titleCursor = 0;
        GameGlobals.screenFrames = 0;
        GameMenu.setCursor(-1);
    }

    /**
     * Shows the quit prompt in state 9 and plays sound 4.
     */
    public static void openGameOverPrompt() {
        GameGlobals.screenFrames = 0;
        GameScreen.quitPrompt = true;
        GameGlobals.screenState = 9;
        GameScreen.gameMenu.playSound(4);
    }

    /**
     * Loads game data over 21 frames, one task per 5 percent from 0 to 100. Order matters:
     * loadAnims at 15 creates effectList and actorImages, which the film and actor preloads from
     * 40 on depend on.
     */
    private void runStartupLoading() {
        Draw.clearScreen( GameGlobals.graphics, 0);
        StringUtil.drawText( GameGlobals.graphics, TextTable.texts[50] + this.loadProgress + TextTable.suffixes[2], -1, 320 - 40, 15597476, 6362880, 20 );
        final int n2 = 182 * this.loadProgress / 100;
        Draw.fillRect( GameGlobals.graphics, 29, 271, n2, 4, 11927584);
        Draw.drawImage( GameGlobals.graphics, this.loadingBar, 120, 285, 33);
        // Only the task keyed to the current progress runs on each frame.
        switch (this.loadProgress) {
            case 0: {
                // Progress 0 initialises the platform before the text tables (5) and SaveData
                // (10), which come before loadAnims reads SaveData.effectCount at 15.
                Platform.init();
                break;
            }
            case 5: {
                TextTable.loadTexts();
                break;
            }
            case 10: {
                SaveData.init();
                break;
            }
            case 15: {
                loadAnims();
                break;
            }
            case 20: {
                if (SaveData.showFps) {
                    ResourceLoader.loadImage( "/check.png");
                }
                this.filmIcon = ResourceLoader.loadImage( "/UI/film.png");
                this.ppIcon = ResourceLoader.loadImage( "/UI/ppIcon.png");
                this.skillsIcon = ResourceLoader.loadImage( "/UI/skillsicon.png");
                this.magicIcon = ResourceLoader.loadImage( "/UI/magicicon.png");
                this.nameBackground = ResourceLoader.loadImage( "/UI/namebk.png");
                GameScreen.listIcon = ResourceLoader.loadImage( "/UI/listIcon.png");
                GameScreen.moneyNumbers = ResourceLoader.loadImage( "/UI/moneynum.png");
                GameScreen.npcIcon = ResourceLoader.loadImage( "/UI/NpcIcon.png");
                break;
            }
            case 25: {
                GameScreen.pointIcon = ResourceLoader.loadImage( "/UI/point.png");
                GameScreen.speedKeyIcon = ResourceLoader.loadImage( "/UI/speedkey.png");
                GameScreen.lineImages[0] = ResourceLoader.loadImage("/UI/line1.png");
                GameScreen.lineImages[1] = ResourceLoader.loadImage("/UI/line2.png");
                break;
            }
            case 30: {
                for (int i = 0; i < GameScreen.hitNumbers.length; i++) {
                    GameScreen.hitNumbers[i] = ResourceLoader.loadImage("/UI/hitnum" + (i + 1) + ".png");
                }
                for (int j = 0; j < GameScreen.numberImages.length; j++) {
                    GameScreen.numberImages[j] = ResourceLoader.loadImage("/UI/num" + (j + 1) + ".png");
                }
                break;
            }
            case 35: {
                GameScreen.dialogImage = ResourceLoader.loadImage( "/UI/dalog.png");
                GameScreen.labelImage = ResourceLoader.loadImage( "/UI/label.png");
                GameScreen.bossBloodImage = ResourceLoader.loadImage( "/UI/bossBlood.png");
                break;
            }
            case 40: {
                // startFilm(1) loads effect 54's actors, stage 2's script and all stage actors,
                // and sets filmId to 1. The film plays only after the sound prompt.
                this.startFilm(1);
                // startFilm(1) sets screenState to 4. It is put back to 6 here so startup loading
                // carries on instead of playing the film.
                GameGlobals.screenState = 6;
                break;
            }
            case 45: {
                // Progress 45 loads the actors of effect 12.
                loadActorsOf( GameGlobals.effectList[12] );
                break;
            }
            case 50:
            case 55:
            case 60:
            case 65:
            case 70:
            case 75:
            case 80:
            case 85:
            case 90:
            case 95: {
                // preload the permanent actor images in ten chunks
                final int length;
                // actorLoaded has 110 entries, so each of the ten chunks covers 11 ids and chunk 9
                // runs to the end (99 to 109). Only entries equal to 0 are preloaded.
                final int n3 = (length = GameScreen.actorLoaded.length) / 10;
                int n4;
                if ((n4 = (this.loadProgress - 50) / 5) == 9) {
                    for (int n5 = n4 * n3; n5 < length; ++n5) {
                        if (GameScreen.actorLoaded[n5] == 0) {
                            GameScreen.actorImages[n5] = ResourceLoader.loadImage("/actor/" + n5 + ".png");
                        }
                    }
                }
                else {
                    for (int k = n4 * n3; k < (n4 + 1) * n3; k++) {
                        if (GameScreen.actorLoaded[k] == 0) {
                            GameScreen.actorImages[k] = ResourceLoader.loadImage("/actor/" + k + ".png");
                        }
                    }
                }
                break;
            }
            case 100: {
                // At 100 the counter is reset and the sound prompt (state 8) follows. The return
                // skips the increment below.
                this.loadProgress = 0;
                GameGlobals.screenState = 8;
                return;
            }
        }
        this.loadProgress += 5;
    }

    /**
     * Returns to the title. It frees the stage, reloads the label strip, sets a single title
     * sprite and puts the cursor on item 2 when any save slot is in use, or on item 1 otherwise.
     */
    public final void startNewGame() {
        this.unloadStage( true );
        GameScreen.splashImage = ResourceLoader.loadImage( "/UI/splash.png");
        final short[][] sprites;
        (sprites = new short[1][])[0] = new short[] {53, 1, 12, 0, 0, 0, 0, 120, 160, 0, 0};
        StageRenderer.loadSprites(sprites);
        GameGlobals.screenFrames = 0;
        GameGlobals.titleCursor = 1;
        // Every slot is checked even after one is found, which also refreshes each slot's summary.
        for (int i = 0; i < SaveData.slotUsed.length; i++) {
            if (SaveData.checkSlot( i )) {
                GameGlobals.titleCursor = 2;
            }
        }
        // Back from state 11 now leads to the title, not the system menu.
        this.fromLoad = false;
        GameScreen.gameMenu.playSound(1);
        GameGlobals.screenState = 5;
    }

    /**
     * Clears the loaded and menu flags, resets dialogs, platform and save data, and starts again
     * from SaveData.startStage. Callers run it before a new or loaded game enters stage loading.
     */
    private void resetGame() {
        GameGlobals.loaded = false;
        GameScreen.gameMenu.locked = false;
        GameScreen.gameMenu.menuDone = false;
        DialogController.resetAll();
        Platform.reset();
        SaveData.reset();
        GameGlobals.eventIndex = 0;
        GameGlobals.stageNumber = SaveData.startStage;
    }

    /**
     * Draws the six-entry system menu and acts on fire or back. Nothing is drawn until
     * TextTable.menuLabels exists.
     */
    private void drawSystemMenu() {
        if (TextTable.menuLabels == null) {
            return;
        }
        GameMenu.drawSprite(120,
                160,
                12,
                100
        );
        GameMenu.drawSprite(120,
                160,
                12,
                1
        );

        // Label 3 is rewritten each frame so it always reflects soundOn.
        TextTable.menuLabels[3] = GameGlobals.soundOn ? TextTable.texts[130] : TextTable.texts[131];
        final GameMenu gameMenu = GameScreen.gameMenu;
        final Graphics graphics = GameGlobals.graphics;
        final String[] menuLabels = TextTable.menuLabels;
        final int[][] array = new int[2][];
        // Rows 0 to 2 use one colour pair and rows 3 to 5 another.
        array[0] = new int[] {16711680, 16711680, 16711680, 16777215, 16777215, 16777215};
        array[1] = new int[] {255, 255, 255, 0, 0, 0};
        final int[][] array2 = array;
        final GameMenu gameMenu2 = gameMenu;
        gameMenu.drawTable(graphics, menuLabels, array2, 50, 92, 140, 154, 7, 138, 8);
        // A finished menu is closed before any key is read this frame.
        if (gameMenu2.menuDone) {
            gameMenu2.closeMenu();
            GameGlobals.screenFrames = 0;
            return;
        }
        if ( GameScreen.pressUp(true)) {
            gameMenu2.cursorUp();
        }
        if ( GameScreen.pressDown(true)) {
            gameMenu2.cursorDown();
        }
        // The fire masks act on the row under the cursor, and any choice resets the frame counter.
        if ( GameScreen.pressKey(49184)) {
            switch (gameMenu2.getSelected()) {
                case 0:
                    GameScreen.shop.purchase(2);
                    break;
                case 1:
                    // Entry 1 counts levels above 1 in set 0. With 13 or more, it shows a message
                    // saying all meridians are open (经脉已全部开启) instead of buying.
                    int n = 0;
                    for (int i = 0; i < SaveData.levelCount(0); i++) {
                        if (SaveData.levelOf(0, i) > 1) {
                            n++;
                        }
                    }
                    if (n < 13) {
                        GameScreen.shop.purchase(3);
                        break;
                    }
                    gameMenu2.showMessage("经脉已全部开启。");
                    break;
                case 2:
                    GameScreen.shop.purchase(4);
                    break;
                case 3:
                    // Entry 3 toggles sound, and its label is rewritten to match on the next
                    // frame.
                    GameGlobals.soundOn = !GameGlobals.soundOn;
                    break;
                case 4:
                    // Entry 4 opens list page 3. Back from that page returns here, because
                    // fromLoad is true during play.
                    GameGlobals.screenState = 11;
                    this.subPage = 3;
                    break;
                case 5:
                    // Entry 5 switches state 9 to its yes/no prompt for a new game.
                    this.confirmPrompt = true;
                    break;
            }
            GameGlobals.screenFrames = 0;
            return;
        }
        else if ( GameScreen.pressKey(65536)) {
            // Back clears the cursor and returns to play with sound 2.
            gameMenu2.clearCursor();
            GameGlobals.screenState = 7;
            GameGlobals.screenFrames = 0;
            GameScreen.gameMenu.playSound(2);
            return;
        }
    }

    static {
        // Sets these statics to their field defaults again when the class loads. The constructor
        // does not reset them, so they carry over between GameScreen instances.
        GameScreen.savePending = false;
        GameScreen.filmId = 0;
        GameScreen.filmStep = 0;
        GameScreen.filmTimer = 0;
        GameScreen.filmOffset = 0;
        GameScreen.saveSlot = 0;
    }
}
