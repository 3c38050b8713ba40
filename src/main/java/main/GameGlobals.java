package main;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract and holding only statics, so it is never instantiated and all state is shared.
 */
abstract class GameGlobals {
    // Physical screen dimensions
    static int screenWidth;
    static int screenHeight;
    // Offset that centers the 240x320 game viewport
    public static int viewOffsetX;
    public static int viewOffsetY;
    // Whether a held key is buffered while another key is pressed
    static boolean keyBufferEnabled = false;
    // Bitmask of keys currently held down
    static int heldKeys = 0;
    static int pressCount = 0;
    // Bitmask of keys tracked as held; other keys are reported as taps
    static int releaseMask = 0;
    // Bitmask of released (tapped) keys
    static int tapKeys = 0;
    // Key and pointer presses are ignored while this is positive
    static int inputLockDepth = 0;
    // Buffered held-key mask, restored when the newer key is released
    static int bufferedKey;
    static Graphics graphics;
    static long lastTimeMillis;
    static boolean paused = false;
    static boolean hidden = false;
    static int screenState;
    static int stageTicks;
    static int eventIndex;
    static int scrollX = 0;
    static int returnState;
    static int cursorIndex = 0;
    static boolean soundEnabled = false;
    static boolean vibrateEnabled = false;
    // Index of the selected unit in unitList
    static int selectedUnit = 0;
    static int titleCursor = 1;
    static int screenFrames = 0;
    static int stageNumber;
    static int spawnY;
    static byte musicTrack = 0;
    static boolean soundOn;
    static boolean victory = false;
    static boolean loaded;
    static short[] xTable;
    static short[] spriteRecords;
    static byte recordLength = 11;
    static int cameraX = 0;
    static int cameraY = 0;
    static int gold;
    static int expPoints;
    static int hitCount;
    static int damageSum;
    static int healthTotal;
    static int moveCount;
    static GameBase[] actorList;
    static short[] angleTable;
    static boolean[] activeFlags;
    // The player's party roster
    static GameBase[] unitList;
    /**
     * Created at class load, so hero is non-null before any stage loads.
     */
    static GameBase hero = new GameBase();
    static GameState[] stageList;
    static int stageTotal;
    static Effect[] effectList;
    static Effect currentEffect;
    static int[] levelCounts;
    static int[][] levelTable;
    static int mapWidth;
    static int mapHeight;
    static int tileSize;
    static boolean debugMode = false;
    static boolean networkReady;
    static int[][] scoreTable;
    static int scoreTotal;
}
