package main;

import javax.microedition.lcdui.Graphics;

import unnamed.Draw;
import unnamed.Font;
import unnamed.GameUtil;
import unnamed.SoundPlayer;
import unnamed.StringUtil;

// The menus and dialogs, the play overlays, the film drops, and the sounds.
final class GameMenu {
    /**
     * Key bitmasks for pressKey; they are combined with | to accept either set of keys.
     */
    private static final int CONFIRM = 49184;
    private static final int BACK = 65536;
    private final GameScreen screen;

    // sound n of playSound: 0 story, 1 title, 2 stage, 3 sound on, 4 game over, 5 key, 6 menu, 10 voice
    final String[] sounds = {"/sound/0.wav", "/sound/1.wav", "/sound/2.wav", "/sound/3.wav", "/sound/4.wav",
            "/sound/5.wav", "/sound/6.wav", null, null, null, "/sound/10.wav"};

    // the film's drops: kind, x from the centre, y, x drift, fall speed, frames, frame
    final int[][] dropTable = new int[8][7];
    int frameCounter;

    // cursors: the list or grid cursor, the small choice lists, the character menu's
    private static int cursor;
    private int listSize = 1;
    private int cols = 1;
    private int choice;
    private int choiceCount = 1;
    int scroll;
    int selectedIndex;
    int cursorBaseY;
    int cursorStep;
    int itemPage;
    int subMode;
    int multiplier = 1;

    // the play overlays of state 7
    boolean locked;
    int loadStep;
    boolean overlayShown;
    boolean menuDone;
    private String message;
    private int messageFrames;
    private int delay;
    boolean confirmOpen;
    int pendingKey = -1;
    private int dialogState;
    boolean busy;
    boolean active;
    int playerId;
    int boxWidth;
    int boxHeight;
    int eventFrames;
    private String boxText;
    private int boxRows;
    private int focusIndex = -1;
    private int focusMax;
    private static short[][] shopLists;
    private static short[] shopList;
    // the dialog line being revealed
    private static String shown;

    GameMenu(GameScreen screen) {
        this.screen = screen;
        // Every line of the "shops" section is one list of item ids; setFilm picks among them by
        // index.
        String[] lists = TextTable.section(TextTable.linesOf("/data/shops.txt"), "shops");
        shopLists = new short[lists.length][];
        for (int i = 0; i < lists.length; i++) {
            shopLists[i] = Effect.numbers(lists[i]);
        }
        // The first list is the default, so the section needs at least one line.
        shopList = shopLists[0];
    }

    // ---- sounds ----

    // Plays sound n while sound is on; music loops on the music player, the rest play once on theirs.
    final void playSound(int n) {
        // Sounds 5, 6 and 10 each have their own player; every other n goes to the music player.
        SoundPlayer p = n == 5 ? GameScreen.effectPlayer : n == 6 ? GameScreen.ambientPlayer
                : n == 10 ? GameScreen.voicePlayer : GameScreen.musicPlayer;
        // Only the music player loops. Indices 7 to 9 have no file.
        p.play(this.sounds[n], p == GameScreen.musicPlayer, 1);
        // With sound off the player crossfades to null, so nothing is heard.
        p.crossfade(p.currentTrack, GameGlobals.soundOn ? p.nextTrack : null, 1);
    }

    // ---- drawing ----

    // Frame `frame` of effect `id` with its origin at the screen centre moved by dx, dy.
    final void drawFrame(int dx, int dy, int id, int frame) {
        // 120, 160 is the centre of the 240 x 320 screen.
        drawSprite(120 + dx, 160 + dy, id, frame);
    }

    static void drawSprite(int x, int y, int id, int frame) {
        // An id out of range, a missing or invalid effect, or a frame out of range draws nothing.
        Effect e = id >= 0 && id < GameGlobals.effectList.length ? GameGlobals.effectList[id] : null;
        if (e == null || !e.valid || frame < 0 || frame >= e.frames.length) {
            return;
        }
        short[] f = e.frames[frame];
        // Only whole triples are drawn; one or two numbers left over at the end of a frame are
        // ignored.
        for (int i = 0; i + 2 < f.length; i += 3) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so dx, dy place the piece's top-left
            // corner.
            Draw.drawImage(GameGlobals.graphics, GameScreen.actorImages[e.actorIds[f[i]]], x + f[i + 1], y + f[i + 2], 20);
        }
    }

    final void drawBox(int x, int y, int w, int h) {
        Draw.drawPanel(GameGlobals.graphics, x, y, w, h, new int[] {0x102030, 0xc0a060, 0x605030, 0x304860});
    }

    // Text wrapped in a w x h box; colour 0 is the panels' white.
    final void drawText(String s, int x, int y, int w, int h, int color) {
        Graphics g = GameGlobals.graphics;
        g.setClip(x, y, w, h);
        StringUtil.drawWrapped(g, s, color == 0 ? 0xffffff : color, x + 2, y + 2, w - 4, false);
        // Restores the full-screen clip for the drawing that follows.
        g.setClip(0, 0, 240, 320);
    }

    // A yes / no box: 1 yes (left soft or fire), 2 no (right soft); mode 0 only draws it.
    final int showText(String s, int mode) {
        String[] lines = StringUtil.splitText(s, 180);
        // For example, 3 lines with a lineHeight of 12 give 3 * 13 + 12 = 51, so the box spans y
        // 125 to 176.
        int h = lines.length * (Font.lineHeight + 1) + 12;
        drawBox(24, 150 - h / 2, 192, h);
        StringUtil.drawWrapped(GameGlobals.graphics, s, 0xffffff, 30, 156 - h / 2, 180, true);
        // yes and no stand where the page's own soft-key labels were
        Draw.fillRect(GameGlobals.graphics, 0, 316 - Font.lineHeight, 240, Font.lineHeight + 4, 0);
        StringUtil.drawSoftKeys(GameGlobals.graphics, "是", "否");
        // A negative dialogChars means no reveal is running; one is started so the box takes part
        // in the dialog state.
        if (StringUtil.dialogChars < 0) {
            StringUtil.setDialog(true);
        }
        if (mode == 0) {
            return 0;
        }
        // Confirm is tested first, so a frame with both keys pressed counts as yes.
        return GameScreen.pressKey(CONFIRM) ? 1 : GameScreen.pressKey(BACK) ? 2 : 0;
    }

    // A line revealed two characters a frame; with wait, true once it is all shown and a key is pressed.
    static boolean drawDialog(String s, int x, int y, int w, int h, int color, boolean wait) {
        if (s == null) {
            // With no line, only the key press is awaited.
            return wait && GameScreen.pressKey(CONFIRM | BACK);
        }
        // A different string restarts the reveal from its first character.
        if (StringUtil.dialogChars < 0 || !s.equals(shown)) {
            shown = s;
            StringUtil.setDialog(true);
        }
        // For a 5-character line, n is 2, then 4, then 5; dialogChars keeps growing but n stays
        // capped at the length.
        int n = Math.min(s.length(), StringUtil.dialogChars += 2);
        // x of -1 centres the box: a width of 200 gives a left edge of 20.
        int left = x == -1 ? (240 - w) >> 1 : x;
        Graphics g = GameGlobals.graphics;
        // The shaded area never runs past the bottom of the 320-pixel screen.
        Draw.fillRectAlpha(g, left, y, w, Math.min(h, 320 - y), 0xa0000000);
        g.setClip(left, y, w, h);
        StringUtil.drawWrapped(g, s.substring(0, n), color, left + 4, y + 4, w - 8, false);
        g.setClip(0, 0, 240, 320);
        if (!wait) {
            return false;
        }
        if (n < s.length()) {
            // a key shows the rest of the line at once
            if ((GameGlobals.pressCount & (CONFIRM | BACK)) != 0) {
                // Shows the whole line at once; another key press is still needed to return true.
                StringUtil.dialogChars = s.length();
            }
            return false;
        }
        if (!GameScreen.pressKey(CONFIRM | BACK)) {
            return false;
        }
        // Ends the reveal so that the next line starts again from its first character.
        StringUtil.setDialog(false);
        return true;
    }

    // A menu of rows: colours[0] the text colour of each row, colours[1] its outline.
    final void drawTable(Graphics g, String[] rows, int[][] colours, int x, int y, int w, int h, int visible, int textWidth, int gap) {
        this.cols = 1;
        this.listSize = rows.length;
        // Only the first `visible` rows are drawn, each h / visible pixels tall.
        int rowH = h / visible;
        drawBox(x, y, w, h);
        for (int i = 0; i < rows.length && i < visible; i++) {
            int ry = y + i * rowH;
            // cursor is static, so every GameMenu and every list shares one list cursor.
            if (i == cursor) {
                Draw.fillRect(g, x + (w - textWidth) / 2, ry + 2, textWidth, rowH - 4, 0x806020);
            }
            StringUtil.drawText(g, rows[i], x + (w - Font.textWidth(rows[i])) / 2, ry + (rowH - Font.lineHeight) / 2,
                    colours[0][i], colours[1][i], 20);
        }
        StringUtil.drawSoftKeys(g, "确定", "返回");
    }

    // A small list of choices at y, the choice cursor on one; framed draws a box round it.
    final void drawChoices(Graphics g, String[] items, int y, boolean plain) {
        this.choiceCount = items.length;
        int rowH = Font.lineHeight + 4;
        if (!plain) {
            drawBox(70, y, 100, rowH * items.length + 8);
        }
        for (int i = 0; i < items.length; i++) {
            StringUtil.drawText(g, items[i], -1, y + 4 + i * rowH, i == this.choice ? 0xffe040 : 0xffffff, 0, 20);
        }
    }

    // Scrolls lines between the title bar and the soft-key row.
    final void drawList(Graphics g, String[] lines) {
        Draw.clearScreen(g, 0x0d255b);
        int lineH = Font.lineHeight + 4;
        // For example, 20 lines of 16 pixels give a maximum scroll of 320 - 260 = 60.
        int max = Math.max(0, lines.length * lineH - 260);
        this.scroll = Math.max(0, Math.min(this.scroll, max));
        g.setClip(0, 20, 240, 270);
        for (int i = 0; i < lines.length; i++) {
            StringUtil.drawText(g, lines[i], 12, 24 + i * lineH - this.scroll, 0xffffff, 0x0d255b, 20);
        }
        g.setClip(0, 0, 240, 320);
    }

    final void scrollDown() {
        // No upper bound is applied here; the next drawList clamps the value.
        this.scroll += 4;
    }

    final void scrollUp() {
        this.scroll = Math.max(0, this.scroll - 4);
    }

    // ---- cursors ----

    final int getSelected() {
        return cursor;
    }

    static void setCursor(int n) {
        // Negative values become 0; there is no upper bound.
        cursor = Math.max(0, n);
    }

    final void clearCursor() {
        cursor = 0;
        this.choice = 0;
        this.scroll = 0;
        this.multiplier = 1;
    }

    // The key that moved a cursor moves it once.
    final void resetInput() {
        GameScreen.clearInput(0);
    }

    final void cursorUp() {
        // In a grid the cursor stays on the top row; a single column wraps to its last row, or to
        // 0 when the list is empty.
        if (cursor - this.cols >= 0) {
            cursor -= this.cols;
        } else if (this.cols == 1) {
            cursor = Math.max(0, this.listSize - 1);
        }
    }

    final void cursorDown() {
        // Only a single column wraps back to the first row.
        if (cursor + this.cols < this.listSize) {
            cursor += this.cols;
        } else if (this.cols == 1) {
            cursor = 0;
        }
    }

    // Bound to the left key: one cell back.
    final void cursorLeft() {
        if (cursor > 0) {
            cursor--;
        }
    }

    // Bound to the right key: one cell on.
    final void cursorRight() {
        if (cursor + 1 < this.listSize) {
            cursor++;
        }
    }

    // Rows of a list, the cursor's in yellow.
    private void drawRows(String[] rows, int x, int y, int step) {
        this.cols = 1;
        this.listSize = rows.length;
        for (int i = 0; i < rows.length; i++) {
            StringUtil.drawText(GameGlobals.graphics, rows[i], x, y + i * step, i == cursor ? 0xffe040 : 0xffffff, 0, 20);
        }
    }

    // Up and down move the list cursor; -1 on back, 1 on confirm, else 0.
    private int listKeys() {
        if (GameScreen.pressKey(BACK)) {
            return -1;
        }
        if (GameScreen.pressKey(1028)) {
            cursorUp();
        } else if (GameScreen.pressKey(2304)) {
            cursorDown();
        } else if (GameScreen.pressKey(CONFIRM)) {
            return 1;
        }
        return 0;
    }

    // Up and down move the choice cursor; true on confirm.
    private boolean choose() {
        if (GameScreen.pressKey(1028)) {
            // Adding choiceCount - 1 keeps the remainder non-negative: with 3 choices, 0 goes to
            // 2. choiceCount must be at least 1, which drawChoices with no items breaks.
            this.choice = (this.choice + this.choiceCount - 1) % this.choiceCount;
        } else if (GameScreen.pressKey(2304)) {
            this.choice = (this.choice + 1) % this.choiceCount;
        }
        return GameScreen.pressKey(CONFIRM);
    }

    // Left and right change the count, 1 up to max.
    private void count(int max) {
        if (GameScreen.pressKey(4112) && this.multiplier > 1) {
            this.multiplier--;
        } else if (GameScreen.pressKey(8256) && this.multiplier < max) {
            this.multiplier++;
        }
    }

    // ---- messages and dialogs ----

    // A message over the screen, closed by a key once the delay armed by setDelay is over.
    final void showMessage(String s) {
        showMessage(s, -1);
    }

    final void showMessage(String s, int rows) {
        this.message = s;
        // The message takes over the delay that was armed and disarms it, so only this message
        // waits.
        this.messageFrames = this.delay;
        this.delay = 0;
        this.menuDone = true;
    }

    final void closeMenu() {
        showText(this.message, 0);
        StringUtil.drawSoftKeys(GameGlobals.graphics, "确定", null);
        // Keys are ignored until the delay has counted down to 0.
        if (this.messageFrames > 0) {
            this.messageFrames--;
        } else if (GameScreen.pressKey(CONFIRM | BACK)) {
            this.menuDone = false;
            StringUtil.setDialog(false);
            // Clears input so the key that closed the message does not also act on the page
            // beneath.
            GameScreen.clearInput(0);
        }
    }

    // The frames the next message ignores keys; menus 9 and 17 arm it each frame.
    final void setDelay(int frames) {
        this.delay = frames;
    }

    final void flushMenu() {
        this.menuDone = false;
        this.message = null;
    }

    final void prepareForShop() {
        flushMenu();
        GameScreen.clearInput(0);
    }

    // A box of text in state 21 that returns to the state it opened from; rows -1 shows all its lines.
    final void showDialog(String s, int rows) {
        this.boxText = s;
        this.boxRows = rows;
        clearCursor();
        // returnState is set before the state changes, so it records the state the box opened
        // from.
        GameGlobals.returnState = GameGlobals.screenState;
        GameGlobals.screenState = 21;
    }

    final void tick() {
        String[] lines = StringUtil.splitText(this.boxText, 200);
        this.cols = 1;
        this.listSize = lines.length;
        // The shared cursor is used as the first line shown, and listSize lets cursorDown scroll
        // as far as the last line.
        int rows = this.boxRows < 0 ? lines.length : Math.min(this.boxRows, lines.length);
        // For example, 4 rows with a lineHeight of 12 give a box 4 * 14 + 12 = 68 pixels tall.
        int h = rows * (Font.lineHeight + 2) + 12;
        if (GameGlobals.stageList != null) {
            GameScreen.stageRenderer.drawPaused();
        }
        Draw.fillRectAlpha(GameGlobals.graphics, 0, 0, 240, 320, 0x80000000);
        drawBox(14, 150 - h / 2, 212, h);
        for (int i = 0; i < rows && i + cursor < lines.length; i++) {
            StringUtil.drawText(GameGlobals.graphics, lines[i + cursor], 20, 156 - h / 2 + i * (Font.lineHeight + 2), 0xffffff, 0, 20);
        }
        StringUtil.drawSoftKeys(GameGlobals.graphics, "确定", null);
    }

    // The two choices of the save menu: state 2 save or load, state 3 load or delete.
    final void setState(int state) {
        this.dialogState = state;
        this.choice = 0;
        this.pendingKey = -1;
    }

    // Draws the choices of setState; a confirm puts the choice in pendingKey.
    final void openDialog() {
        this.confirmOpen = true;
        String[] items = this.dialogState == 2 ? new String[] {TextTable.texts[60], TextTable.texts[59]}
                : new String[] {TextTable.texts[59], TextTable.texts[61]};
        drawChoices(GameGlobals.graphics, items, 140, false);
        if (choose()) {
            // pendingKey holds the index of the choice, 0 or 1; it stays -1 when the box is left
            // with back.
            this.pendingKey = this.choice;
            this.confirmOpen = false;
        } else if (GameScreen.pressKey(BACK)) {
            this.confirmOpen = false;
        }
    }

    // ---- play overlays ----

    // The stage banner, while the stage starts.
    final void finishLoad() {
        cMIDlet.game.stageRenderer.drawActive();
        StringUtil.drawText(GameGlobals.graphics, "第" + SaveData.formatNumber(GameGlobals.stageNumber % 14) + "关", -1, 140, 0xffe040, 0, 20);
        // Counts down one frame per call; at 0 it stays at 0 and the stage unlocks.
        if (--this.loadStep <= 0) {
            this.loadStep = 0;
            this.locked = false;
        }
    }

    // The hero fell: revived (free, or bought) play goes on, a declined revive opens the game-over prompt.
    final void openSettings() {
        if (SaveData.hp > 0) {
            this.busy = false;
        } else if (GameScreen.shop.isShopClosed()) {
            this.busy = false;
            GameScreen.openGameOverPrompt();
        }
    }

    // A stage event plays for a few frames.
    final boolean isAnimating() {
        // The test comes before the decrement, so eventFrames never goes below 0; 10 frames give
        // 10 true results.
        return this.eventFrames > 0 && this.eventFrames-- > 0;
    }

    final void setFocus(int index, int max) {
        this.focusIndex = index;
        this.focusMax = max;
    }

    // The hp bar of the enemy last struck.
    final void drawFocus() {
        if (this.focusIndex >= 0 && this.focusIndex < GameGlobals.stageTotal) {
            GameState s = GameGlobals.stageList[this.focusIndex];
            Draw.fillRect(GameGlobals.graphics, 150, 4, 80, 6, 0x400000);
            // For example, hp 30 of 120 gives 80 * 30 / 120 = 20 pixels; negative hp draws no bar,
            // and a max of 0 is treated as 1.
            Draw.fillRect(GameGlobals.graphics, 150, 4, 80 * Math.max(0, s.values[0]) / Math.max(1, this.focusMax), 6, 0xff4000);
        }
    }

    final void resetPanels() {
        this.active = false;
        this.busy = false;
        this.confirmOpen = false;
        this.menuDone = false;
        this.boxWidth = 0;
        this.boxHeight = 0;
        this.eventFrames = 0;
    }

    // ---- film drops ----

    final void stepDrops() {
        for (int i = 0; i < this.dropTable.length; i++) {
            int[] d = this.dropTable[i];
            // Kind 0 marks a free slot.
            if (d[0] != 0) {
                d[1] += d[3];
                d[2] += d[4];
                // Frames (d[5]) must not be 0, or the remainder throws ArithmeticException.
                d[6] = (d[6] + 1) % d[5];
                // A drop is freed once it falls past the bottom of the screen.
                if (d[2] > 320) {
                    d[0] = 0;
                }
            }
        }
    }

    final void stepSprites() {
        for (int i = 0; i < this.dropTable.length; i++) {
            int[] d = this.dropTable[i];
            if (d[0] != 0) {
                drawSprite(120 + d[1], d[2], 54, d[6]);
            }
        }
    }

    final void clearDrops() {
        for (int i = 0; i < this.dropTable.length; i++) {
            this.dropTable[i][0] = 0;
        }
        this.frameCounter = 0;
    }

    final void resetDrops() {
        clearDrops();
        GameUtil.afterFrames(0);
    }

    // ---- the character menu (state 17), page scrollX ----

    private static final int[] MAIN_PAGES = {1, 2, 3, 4, 6};

    // The main page: six entries, the last saves the game.
    final void showMain() {
        if (GameScreen.pressKey(BACK)) {
            GameScreen.closeCharacterMenu();
        } else if (GameScreen.pressKey(1028)) {
            // Adding 5 modulo 6 moves up one entry, wrapping from 0 to 5.
            this.cursorBaseY = (this.cursorBaseY + 5) % 6;
        } else if (GameScreen.pressKey(2304)) {
            this.cursorBaseY = (this.cursorBaseY + 1) % 6;
        } else if (GameScreen.pressKey(CONFIRM)) {
            clearCursor();
            this.selectedIndex = 0;
            this.subMode = 0;
            if (this.cursorBaseY == 5) {
                this.screen.openSaveMenu(false);
            } else if (this.cursorBaseY == 4) {
                // the equipment page lists what the forge lists: xTable of setMode(7)
                this.screen.setMode(7);
                GameGlobals.scrollX = 6;
                GameGlobals.screenState = 17;
            } else {
                // Entries 0 to 3 open pages 1 to 4.
                GameGlobals.scrollX = MAIN_PAGES[this.cursorBaseY];
            }
        }
    }

    // Confirm nests a page (x10) up to max, back leaves it (/10).
    private void nest(int max) {
        if (GameScreen.pressKey(BACK)) {
            // Integer division steps back one level: 100, then 10, then 1, then 0 for the main
            // page.
            GameGlobals.scrollX /= 10;
        } else if (GameScreen.pressKey(CONFIRM) && GameGlobals.scrollX * 10 <= max) {
            GameGlobals.scrollX *= 10;
        }
    }

    // Status pages 1 and 10, overview 100.
    final void showSub() {
        nest(100);
    }

    final void showPage() {
        nest(100);
    }

    final void showTop() {
        nest(100);
    }

    final void showStatusConfirm() {
        nest(10000);
    }

    final void drawStatus(int x, int y) {
        drawFrame(0, 0, 12, 100);
        GameBase hero = GameGlobals.unitList[0];
        drawText(TextTable.texts[53] + TextTable.suffixes[0] + hero.level
                + "\n" + TextTable.texts[54].trim() + TextTable.suffixes[0] + hero.exp + "/" + SaveData.expToLevel(hero.level)
                + "\n" + TextTable.texts[28] + TextTable.suffixes[0] + SaveData.hp + "/" + SaveData.getMaxHp(0)
                + "\n" + TextTable.texts[30] + TextTable.suffixes[0] + SaveData.mp + "/" + SaveData.getMaxMp(0)
                + "\n" + TextTable.texts[26] + TextTable.suffixes[0] + SaveData.attack()
                + "\n" + TextTable.texts[27] + TextTable.suffixes[0] + SaveData.defence()
                + "\n" + TextTable.texts[55].trim() + TextTable.suffixes[0] + SaveData.gold, 40, 60 + y, 160, 200, 0);
    }

    final void drawOverview(int x, int y) {
        drawFrame(0, 0, 12, 100);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            sb.append(SaveData.skillName(i) + " " + SaveData.skillLevels[i] + "\n");
        }
        sb.append(TextTable.texts[112] + TextTable.suffixes[0] + SaveData.currentSkill + "/13\n");
        sb.append(TextTable.texts[123] + TextTable.suffixes[0] + SaveData.itemNameOf(SaveData.equippedItem) + "\n");
        sb.append(TextTable.texts[154] + " " + SaveData.kills + TextTable.texts[155] + " " + SaveData.deaths);
        drawText(sb.toString(), 40, 60, 160, 200, 0);
    }

    final void drawConfirm(int x, int y) {
        showText(this.message == null ? TextTable.texts[42] : this.message, 0);
    }

    // Items: the grid of a tab, 5 x 3, the cursor on the selected cell when shown.
    final void drawIcons(Graphics g, int tab, int x, int y, int columns, int rows, boolean showCursor) {
        this.cols = columns;
        this.listSize = SaveData.countItems(tab);
        // Cells are 27 x 25 on a 29 x 27 pitch, which leaves 2 pixels between them; only the first
        // listSize cells are labelled, with the first character of the item's name.
        for (int i = 0; i < columns * rows; i++) {
            int cx = x + (i % columns) * 29;
            int cy = y + (i / columns) * 27;
            Draw.fillRect(g, cx, cy, 27, 25, showCursor && i == cursor ? 0x806020 : 0x203040);
            if (i < this.listSize) {
                String name = SaveData.itemName(SaveData.itemIndex(tab, i));
                StringUtil.drawText(g, name.substring(0, 1), cx + 6, cy + 4, 0xffffff, 0, 20);
            }
        }
    }

    // The equipment's level needed, on the drop page of tab 1.
    final void drawLevel(Graphics g, int y, boolean plain) {
        int id = SaveData.itemIndex(this.selectedIndex, cursor);
        // The level is shown in yellow when canAfford holds, and in red otherwise.
        StringUtil.drawText(g, TextTable.texts[53] + TextTable.suffixes[0] + SaveData.itemLevel(id), -1, y, SaveData.canAfford(0, id) ? 0xffe040 : 0xff4040, 0, 20);
    }

    // The drop count chooser.
    final void drawFlags(boolean top, boolean confirm, boolean buying) {
        int y = top ? 40 : 200;
        int id = confirm ? shopItem(buying) : SaveData.itemIndex(this.selectedIndex, cursor);
        String s = SaveData.itemName(id) + " x" + this.multiplier;
        if (confirm) {
            s = "是否" + (buying ? "购买" : "出售") + s + "，共" + this.multiplier * price(id, buying) + TextTable.texts[116].trim() + TextTable.suffixes[6];
            showText(s, 0);
            return;
        }
        drawBox(40, y, 160, Font.lineHeight + 8);
        StringUtil.drawText(GameGlobals.graphics, "< " + s + " >", -1, y + 4, 0xffffff, 0, 20);
    }

    // The choices of an item: use or wear, drop, cancel.
    final void showItemChoices() {
        int tab = this.selectedIndex;
        int id = SaveData.itemIndex(tab, cursor);
        if (GameScreen.pressKey(BACK)) {
            GameGlobals.scrollX = 20;
        } else if (choose()) {
            // Tabs 0 and 1 offer use or wear, drop, cancel; the other tabs offer only drop and
            // cancel, so there choice 0 is drop.
            int drop = tab <= 1 ? 1 : 0;
            if (this.choice == drop) {
                this.multiplier = 1;
                // 2000 is the level page of showDropLevel.
                GameGlobals.scrollX = 2000;
            } else if (this.choice < drop) {
                SaveData.applyValue(0, id, false);
                GameGlobals.scrollX = 20;
            } else {
                GameGlobals.scrollX = 20;
            }
            this.choice = 0;
        }
    }

    // Dropping: tab 1 shows the level first, the others go on to the count.
    final void showDropLevel() {
        // Only tab 1 stops on the level page; the other tabs go straight on to the count.
        if (this.selectedIndex != 1 || GameScreen.pressKey(CONFIRM)) {
            GameGlobals.scrollX = 20000;
        } else if (GameScreen.pressKey(BACK)) {
            GameGlobals.scrollX = 200;
        }
    }

    // 20000: drop one (tab 0) or choose the count; 200000: drop the count; 2000000: dropped.
    final void showDrop() {
        int tab = this.selectedIndex;
        int id = SaveData.itemIndex(tab, cursor);
        if (GameGlobals.scrollX == 2000000) {
            if (GameScreen.pressKey(CONFIRM | BACK)) {
                StringUtil.setDialog(false);
                cursor = 0;
                GameGlobals.scrollX = 20;
            }
            return;
        }
        // Tab 0 never chooses a count and drops a single item.
        if (tab != 0 && GameGlobals.scrollX == 20000) {
            count(SaveData.countOf(id));
            if (GameScreen.pressKey(CONFIRM)) {
                GameGlobals.scrollX = 200000;
            } else if (GameScreen.pressKey(BACK)) {
                GameGlobals.scrollX = 200;
            }
            return;
        }
        if (GameScreen.pressKey(CONFIRM)) {
            SaveData.removeItem(id, tab == 0 ? 1 : this.multiplier);
            StringUtil.setDialog(false);
            // The message is shown on the 2000000 page through drawConfirm.
            this.message = SaveData.itemName(id) + TextTable.suffixes[0] + TextTable.texts[91];
            if (tab == 0) {
                GameGlobals.scrollX = 2000000;
            } else {
                // Other tabs return to the list with the cursor reset, since the dropped item may
                // have left it.
                cursor = 0;
                GameGlobals.scrollX = 20;
            }
        } else if (GameScreen.pressKey(BACK)) {
            StringUtil.setDialog(false);
            GameGlobals.scrollX = 200;
        }
    }

    // Skills, two a page: left and right turn the page.
    final void drawSkills(int x, int y) {
        drawFrame(0, 0, 12, 100);
        String[] rows = new String[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = SaveData.skillName(SaveData.skillId(this.itemPage, i)) + "  " + SaveData.skillLevel(this.itemPage, i) + "/5";
        }
        drawRows(rows, 50, 80, 30);
        StringUtil.drawText(GameGlobals.graphics, "< " + (this.itemPage + 1) + "/2 >", -1, 150, 0xffffff, 0, 20);
    }

    final void showSkillList() {
        int key = listKeys();
        if (key != 0) {
            // Back returns to the main page; confirm opens the learn page, 30.
            GameGlobals.scrollX = key < 0 ? 0 : 30;
        } else if (GameScreen.pressKey(4112 | 8256)) {
            // Left and right toggle between the two pages, 0 and 1.
            this.itemPage = 1 - this.itemPage;
        }
    }

    // Learns the next level of the skill shown.
    final void showSkillLearn() {
        if (GameScreen.pressKey(BACK)) {
            GameGlobals.scrollX = 3;
        } else if (GameScreen.pressKey(CONFIRM)) {
            short id = SaveData.skillId(this.itemPage, cursor);
            // 5 is the highest skill level.
            if (SaveData.skillLevels[id] >= 5) {
                showMessage(SaveData.skillName(id) + TextTable.texts[99] + TextTable.suffixes[4]);
            } else if (!SaveData.learnSkill(id)) {
                showMessage("金币或物品不足。");
            }
        }
    }

    // The summary of the skills learned.
    final void drawSkillSummary(int x, int y) {
        drawOverview(x, y);
    }

    // Meridians: the stage names, the open ones marked.
    final void drawMeridians(int x, int y) {
        drawFrame(0, 0, 12, 100);
        String[] names = TextTable.getNames();
        this.cols = 1;
        // Rows count only the stages after currentSkill, so cursor 0 is the first stage that is
        // still closed; names[0] is never listed.
        this.listSize = names.length - 1 - SaveData.currentSkill;
        for (int i = 1; i < names.length; i++) {
            int row = i - 1 - SaveData.currentSkill;
            int color = i <= SaveData.currentSkill ? 0x80ff80 : row == cursor ? 0xffe040 : 0xffffff;
            // Seven names to a column, with columns 90 pixels apart: name 8 starts the second
            // column.
            StringUtil.drawText(GameGlobals.graphics, names[i], 40 + (i - 1) / 7 * 90, 60 + (i - 1) % 7 * 26, color, 0, 20);
        }
    }

    // Opens the next meridian.
    final void showMeridianConfirm() {
        if (GameScreen.pressKey(BACK)) {
            GameGlobals.scrollX = 4;
        } else if (GameScreen.pressKey(CONFIRM)) {
            SaveData.openMeridian(0, SaveData.currentSkill);
            // Opening a meridian also refills hp to the new maximum.
            SaveData.setHp(0, SaveData.getMaxHp(0));
            clearCursor();
            GameGlobals.scrollX = 4;
        }
    }

    // The shop page: the purchases of the mall.
    final void drawShopPage(int x, int y) {
        drawFrame(0, 0, 12, 9);
        drawRows(TextTable.tableText, 70, 90, 28);
        if (GameGlobals.scrollX == 50) {
            showText("是否购买" + TextTable.tableText[cursor] + TextTable.suffixes[6], 0);
        }
    }

    final void showShop() {
        int key = listKeys();
        if (key < 0) {
            GameScreen.closeCharacterMenu();
        } else if (key > 0) {
            GameGlobals.scrollX = 50;
        }
    }

    private static final int[] MALL = {3, 1, 4};

    final void showShopConfirm() {
        if (GameScreen.pressKey(BACK)) {
            StringUtil.setDialog(false);
            GameGlobals.scrollX = 5;
        } else if (GameScreen.pressKey(CONFIRM)) {
            StringUtil.setDialog(false);
            GameGlobals.scrollX = 5;
            // MALL has three entries, so the cursor must be below 3.
            GameScreen.shop.purchase(MALL[cursor]);
        }
    }

    // Equipment: subMode 0 what is worn, 1 the list to wear from.
    final void showEquipment() {
        int size = GameGlobals.xTable == null ? 0 : GameGlobals.xTable.length;
        this.cols = 1;
        this.listSize = size;
        if (GameScreen.pressKey(BACK)) {
            GameGlobals.scrollX = 0;
        } else if (GameScreen.pressKey(4112 | 8256)) {
            this.subMode = 1 - this.subMode;
            // Switching between what is worn and the list resets the cursor, so it never points
            // past the other list.
            clearCursor();
        } else if (this.subMode == 1 && size > 0 && listKeys() > 0) {
            // xTable entries are bag positions in tab 0.
            SaveData.applyValue(0, SaveData.itemIndex(0, GameGlobals.xTable[cursor]), false);
            this.subMode = 0;
        }
    }

    // ---- NPC services (state 14), page menuMode of GameScreen ----

    static void setFilm(int list) {
        shopList = shopLists[list];
    }

    final void openMenu(int first) {
        this.choice = first;
    }

    // What is traded: the shop's item (buying) or the bag's (selling).
    private int shopItem(boolean buying) {
        // A cursor past the end of the shop's list gives -1.
        return buying ? (cursor < shopList.length ? shopList[cursor] : -1) : SaveData.itemIndex(0, cursor);
    }

    // Items sell for half their price.
    private static int price(int id, boolean buying) {
        // Integer division rounds down: a price of 15 sells for 7.
        return buying ? SaveData.itemPrice(id) : SaveData.itemPrice(id) / 2;
    }

    // The shop's list or the bag, with prices.
    final void drawCursor(int x, int y, boolean buying) {
        drawFrame(0, 0, 12, 100);
        String[] rows = new String[buying ? shopList.length : SaveData.itemCount()];
        for (int i = 0; i < rows.length; i++) {
            int id = buying ? shopList[i] : SaveData.itemIndex(0, i);
            rows[i] = SaveData.itemName(id) + (buying ? "" : " x" + SaveData.getValue(0, i)) + "  " + price(id, buying);
        }
        drawRows(rows, 44, 60, 20);
        Draw.drawFrame(GameGlobals.graphics, GameScreen.moneyNumbers, SaveData.gold, 100, 252, 7, 7, 0, -1);
    }

    // The chosen item's text, and the count chooser while it is chosen.
    final void drawMarker(int x, int y, boolean buying, boolean withCount) {
        int id = shopItem(buying);
        if (id >= 0) {
            drawText(SaveData.formatText(id, 0, true, true, true), 40, 200, 160, 48, 0);
        }
        if (withCount) {
            drawBox(40, 170, 160, Font.lineHeight + 8);
            StringUtil.drawText(GameGlobals.graphics, "< " + SaveData.itemName(id) + " x" + this.multiplier + " >", -1, 174, 0xffffff, 0, 20);
        }
    }

    final void showTradeList(boolean buying) {
        int key = listKeys();
        if (key < 0) {
            this.screen.resetMenu();
        } else if (key > 0 && this.listSize > 0) {
            this.multiplier = 1;
            // Times 10 nests one page deeper; the trade pages divide by 10 to step back.
            this.screen.menuMode *= 10;
        }
    }

    // The count: any number to buy, up to what the bag holds to sell.
    final void showTradeCount(boolean buying) {
        // The count to sell is capped at the number of that item in the bag.
        count(buying ? 99 : SaveData.getValue(0, cursor));
        nestMode();
    }

    // Buys or sells the count when the player says yes.
    final void showTradeConfirm(boolean buying) {
        int id = shopItem(buying);
        int total = this.multiplier * price(id, buying);
        if (GameScreen.pressKey(CONFIRM)) {
            StringUtil.setDialog(false);
            // When gold is short, it returns to the count page without changing gold or items.
            if (buying && SaveData.gold < total) {
                this.screen.menuMode /= 10;
                showMessage("金币不足。");
                return;
            }
            SaveData.addGold(buying ? -total : total);
            if (buying) {
                SaveData.addItem(id, this.multiplier);
            } else {
                SaveData.removeItem(id, this.multiplier);
            }
            this.screen.menuMode *= 10;
        } else if (GameScreen.pressKey(BACK)) {
            StringUtil.setDialog(false);
            this.screen.menuMode /= 10;
        }
    }

    final void drawToggle(int x, int y, boolean buying) {
        drawCursor(x, y, buying);
        showText((buying ? "购买" : "出售") + "成功！" + TextTable.texts[55].trim() + TextTable.suffixes[0] + SaveData.gold, 0);
    }

    final void showTradeDone(boolean buying) {
        if (GameScreen.pressKey(CONFIRM | BACK)) {
            StringUtil.setDialog(false);
            cursor = 0;
            this.multiplier = 1;
            // Returns to list page 1 for buying or 2 for selling.
            this.screen.menuMode = buying ? 1 : 2;
        }
    }

    // Confirm nests the NPC page (x10), back leaves it (/10).
    private void nestMode() {
        if (GameScreen.pressKey(CONFIRM)) {
            this.screen.menuMode *= 10;
        } else if (GameScreen.pressKey(BACK)) {
            this.screen.menuMode /= 10;
        }
    }

    // The options: buy, sell, forge, wear, leave.
    final void showOptions() {
        if (GameScreen.pressKey(BACK)) {
            this.screen.resetMenu();
        } else if (choose()) {
            int c = this.choice;
            clearCursor();
            if (c == 0) {
                this.screen.menuMode = 1;
            } else if (c == 1) {
                this.screen.menuMode = 2;
            } else if (c == 2) {
                this.screen.setMode(7);
            } else if (c == 3) {
                this.screen.menuMode = 30;
            } else {
                this.screen.resetMenu();
            }
        }
    }

    // The forge: the bag's equipment of setMode(7), refined one at a time.
    final void drawGrid(int x, int y) {
        drawFrame(0, 0, 12, 100);
        String[] rows = new String[GameGlobals.xTable == null ? 0 : GameGlobals.xTable.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Platform.getName(GameGlobals.xTable[i]) + " x" + SaveData.getValue(0, GameGlobals.xTable[i]);
        }
        drawRows(rows, 44, 60, 20);
        if (rows.length == 0) {
            StringUtil.drawText(GameGlobals.graphics, TextTable.texts[57], -1, 60, 0xffffff, 0, 20);
        }
    }

    final void showForgeList() {
        int key = listKeys();
        if (key < 0) {
            this.screen.resetMenu();
        } else if (key > 0 && this.listSize > 0) {
            this.screen.menuMode = 40;
        }
    }

    final void drawDetail(int x, int y) {
        drawGrid(x, y);
        drawText(SaveData.formatText(SaveData.itemIndex(0, GameGlobals.xTable[cursor]), 0, true, true, true), 40, 200, 160, 48, 0);
    }

    final void showForgeDetail() {
        nestMode();
    }

    // Pays the price and adds one of the item.
    final void showForgeConfirm() {
        short entry = GameGlobals.xTable[cursor];
        // The price follows how many of the item the bag already holds.
        int total = SaveData.priceOf(SaveData.getValue(0, entry));
        if (GameScreen.pressKey(CONFIRM)) {
            StringUtil.setDialog(false);
            // Returns to the forge list whether or not the purchase went through.
            this.screen.menuMode = 4;
            if (SaveData.gold < total) {
                showMessage("金币不足。");
            } else {
                SaveData.addGold(-total);
                SaveData.addItem(SaveData.itemIndex(0, entry), 1);
            }
        } else if (GameScreen.pressKey(BACK)) {
            StringUtil.setDialog(false);
            this.screen.menuMode = 40;
        }
    }

    // Wearing: the bag's equipment, the worn one marked.
    final void drawSell(int x, int y) {
        drawFrame(0, 0, 12, 100);
        String[] rows = new String[SaveData.countItems(1)];
        for (int i = 0; i < rows.length; i++) {
            int id = SaveData.itemIndex(1, i);
            rows[i] = SaveData.itemName(id) + (id == SaveData.equippedItem ? " *" : "");
        }
        drawRows(rows, 44, 60, 20);
    }

    final void showWearList() {
        int key = listKeys();
        if (key < 0) {
            this.screen.menuMode = 3;
        } else if (key > 0 && this.listSize > 0) {
            this.screen.menuMode = 300;
        }
    }

    final void drawLeft(int x, int y) {
        drawSell(x, y);
        drawText(SaveData.formatText(SaveData.itemIndex(1, cursor), 0, true, true, true), 40, 200, 160, 48, 0);
    }

    // Wears the chosen equipment, or asks to take off the worn one.
    final void showWearChoice() {
        int id = SaveData.itemIndex(1, cursor);
        if (GameScreen.pressKey(BACK)) {
            this.screen.menuMode = 30;
        } else if (GameScreen.pressKey(CONFIRM)) {
            if (id == SaveData.equippedItem) {
                // Confirm on the worn item asks whether to take it off instead of wearing it
                // again.
                this.screen.menuMode = 3000;
            } else {
                SaveData.applyValue(0, id, false);
                this.screen.menuMode = 30;
            }
        }
    }

    final void showTakeOff() {
        if (GameScreen.pressKey(CONFIRM)) {
            // -1 means nothing is worn.
            SaveData.equippedItem = -1;
            StringUtil.setDialog(false);
            this.screen.menuMode = 30;
        } else if (GameScreen.pressKey(BACK)) {
            StringUtil.setDialog(false);
            this.screen.menuMode = 300;
        }
    }

    // ---- state 16: the record of the journey ----

    final void renderMenu(Graphics g) {
        GameScreen.stageRenderer.drawPaused();
        drawBox(30, 60, 180, 170);
        drawText("江湖录\n" + TextTable.texts[53] + TextTable.suffixes[0] + SaveData.getLevel(0)
                + "\n第" + GameGlobals.stageNumber + "关"
                + "\n" + TextTable.texts[154] + TextTable.suffixes[0] + SaveData.kills
                + "\n" + TextTable.texts[155].trim() + TextTable.suffixes[0] + SaveData.deaths
                + "\n" + SaveData.playFrames / 857 + "分钟", 40, 70, 160, 150, 0);
        StringUtil.drawSoftKeys(g, null, "返回");
        if (GameScreen.pressKey(BACK)) {
            // Back returns to play, state 7.
            GameGlobals.screenState = 7;
        }
    }
}
