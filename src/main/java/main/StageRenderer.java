/*
 * Turns the stage's flat array of sprite records into GameState actors, places the hero on the
 * start record, then runs and draws each frame of play. prepareStage has to run before step or the
 * draw methods, because they read stageList and stageTotal, which loadSprites fills and
 * releaseSprites empties. step reads the held keys, moves the hero and the camera, then handles
 * each active actor by its kind; an actor may change screenState, and that ends the loop for the
 * frame. Enemy hits and kills change the hero's hp, exp, gold and kill count in SaveData, and a
 * hero at zero hp starts the revive through the shop's purchase.
 */
package main;

import unnamed.Background;
import unnamed.Draw;
import unnamed.StringUtil;

/**
 * The stage's sprites and the hero on screen. A sprite record holds GameGlobals.recordLength shorts:
 * 0 effect id, 1 kind (1 scenery, 2 hero start, 3 enemy, 4 NPC, 5 exit), 2 its number (enemy hp,
 * NPC talk, exit stage), 3 first frame, 4 frames it cycles, 5 enemy attack, 6 enemy exp and gold,
 * 7 x, 8 y, 9 and 10 unused.
 */
final class StageRenderer {
    /**
     * Pixels the hero moves per frame on each axis, so a diagonal move covers both.
     */
    private static final int SPEED = 4;
    /**
     * The start record's effect id, used to draw the hero.
     */
    private static int heroEffect;
    /**
     * Facing picked in step: 0 moving down the screen, 1 left, 2 right, 3 up.
     */
    private static int heroFrame;
    /**
     * Set to 3 by fire and lowered each step; while above zero the hero is drawn with frames 4 to
     * 7.
     */
    private static int attackFrames;

    // Makes one GameState a record into stageList.
    static void loadSprites(short[][] records) {
        GameGlobals.stageTotal = records.length;
        GameGlobals.stageList = new GameState[records.length];
        for (int i = 0; i < records.length; i++) {
            GameState s = new GameState();
            s.reset();
            short[] r = records[i];
            // The record is kept as menuNav, so kind, frames and reward are read from it later;
            // values[0] is the enemy hp that hits lower, values[1] its attack.
            s.menuNav = r;
            s.x = r[7];
            s.y = r[8];
            s.values[0] = r[2];
            s.values[1] = r[5];
            // NPCs talk through action 53, aimed at the hero
            s.currentAction = r[1] == 4 ? 53 : 0;
            s.readyFlags[3] = true;
            s.targetIndex = r[1] == 4 ? GameGlobals.selectedUnit : -1;
            GameGlobals.stageList[i] = s;
            // r[0] must be a valid index into effectList.
            GameScreen.loadActorsOf(GameGlobals.effectList[r[0]]);
        }
    }

    // The sprites of spriteRecords; the hero stands on the start record.
    final void prepareStage() {
        // Integer division drops any trailing part shorter than a whole record.
        int n = GameGlobals.spriteRecords.length / GameGlobals.recordLength;
        short[][] records = new short[n][];
        for (int i = 0; i < n; i++) {
            records[i] = new short[GameGlobals.recordLength];
            System.arraycopy(GameGlobals.spriteRecords, i * GameGlobals.recordLength, records[i], 0, GameGlobals.recordLength);
        }
        loadSprites(records);
        for (int i = 0; i < n; i++) {
            // The start record (kind 2) is hidden and only places the hero; with several, the last
            // one wins, and with none the hero keeps its earlier position.
            if (records[i][1] == 2) {
                GameBase hero = GameGlobals.unitList[GameGlobals.selectedUnit];
                hero.x = records[i][7];
                hero.y = records[i][8];
                heroEffect = records[i][0];
                GameGlobals.stageList[i].visible = false;
            }
        }
        resetView();
    }

    // Play begins: the stage banner shows while the loader armed it.
    final void begin() {
        GameScreen.gameMenu.locked = GameScreen.gameMenu.loadStep > 0;
        GameScreen.gameMenu.busy = false;
    }

    // The camera on the hero, within the map.
    static void resetView() {
        GameBase hero = GameGlobals.unitList[GameGlobals.selectedUnit];
        // Centres a 240 by 320 view on the hero, clamped to the map: hero.x 100 gives -20, clamped
        // to 0; hero.x 500 on a 600-wide map gives 380, clamped to 360.
        GameGlobals.cameraX = Math.max(0, Math.min(hero.x - 120, GameGlobals.mapWidth - 240));
        GameGlobals.cameraY = Math.max(0, Math.min(hero.y - 160, GameGlobals.mapHeight - 320));
    }

    static void resetState() {
        releaseSprites();
        GameGlobals.cameraX = 0;
        GameGlobals.cameraY = 0;
        attackFrames = 0;
    }

    // One frame of play: the keys, the hero, the actors.
    final void step() {
        refresh();
        GameBase hero = GameGlobals.unitList[GameGlobals.selectedUnit];
        if (attackFrames > 0) {
            attackFrames--;
        }
        // A shown dialog line or a busy menu blocks movement, menu keys and fire, but the actors
        // still act.
        boolean free = DialogController.sayText == null && !GameScreen.gameMenu.busy;
        if (free) {
            int held = GameGlobals.heldKeys;
            // Holding both opposite directions cancels to 0.
            int dx = ((held & 8256) != 0 ? SPEED : 0) - ((held & 4112) != 0 ? SPEED : 0);
            int dy = ((held & 2304) != 0 ? SPEED : 0) - ((held & 1028) != 0 ? SPEED : 0);
            // Clamped to 0..mapWidth, not mapWidth less the view, so the hero can reach the far
            // edge.
            hero.x = Math.max(0, Math.min(hero.x + dx, GameGlobals.mapWidth));
            hero.y = Math.max(0, Math.min(hero.y + dy, GameGlobals.mapHeight));
            // Down wins over sideways and sideways over up; dx 4 with dy -4 gives 2, and no
            // movement keeps the last facing.
            heroFrame = dy > 0 ? 0 : dx < 0 ? 1 : dx > 0 ? 2 : dy < 0 ? 3 : heroFrame;
            resetView();
            // Only the first key that matches, in this order, acts this frame.
            if (GameScreen.pressKey(32768)) {
                GameScreen.openCharacterMenu(0);
            } else if (GameScreen.pressKey(65536)) {
                GameScreen.openSystemMenu();
            } else if (GameScreen.pressOne(true)) {
                GameScreen.gameMenu.clearCursor();
                GameGlobals.screenState = 20;
            } else if (GameScreen.pressThree(true)) {
                GameGlobals.screenState = 16;
            } else if (GameScreen.pressSeven(true)) {
                GameScreen.openShopPage();
            }
        }
        boolean fire = free && GameScreen.pressFire(true);
        if (fire) {
            attackFrames = 3;
        }
        // The loop stops as soon as an actor moves screenState away from 7, for instance an exit
        // setting it to 2.
        for (int i = 0; i < GameGlobals.stageTotal && GameGlobals.screenState == 7; i++) {
            GameState s = GameGlobals.stageList[i];
            if (!s.active) {
                continue;
            }
            // Manhattan distance; every range below is measured in it.
            int dist = Math.abs(s.x - hero.x) + Math.abs(s.y - hero.y);
            switch (s.menuNav[1]) {
                case 3:
                    stepEnemy(s, i, hero, dist, fire);
                    break;
                case 4:
                    // Inside 48 the NPC is ready, fire is passed in as its key, and when its
                    // update raises pending[0] the talk script numbered by the record runs.
                    s.actionState = dist < 48 ? 1 : 0;
                    s.keyPending = fire;
                    s.update();
                    if (s.pending[0]) {
                        s.pending[0] = false;
                        DialogController.run("talk " + s.menuNav[2]);
                    }
                    break;
                case 5:
                    // Inside 24 the exit sends loading to the stage number in its record.
                    if (dist < 24) {
                        GameGlobals.stageNumber = s.menuNav[2];
                        GameGlobals.screenState = 2;
                    }
                    break;
            }
        }
        // busy makes this run once, not again each frame while the revive is pending.
        if (SaveData.hp <= 0 && !GameScreen.gameMenu.busy && GameGlobals.screenState == 7) {
            // the revive is offered; GameMenu.openSettings settles it
            SaveData.deaths++;
            GameScreen.gameMenu.busy = true;
            GameScreen.shop.purchase(0);
        }
    }

    // An enemy walks at the hero, strikes every 15 frames next to him, and is struck by fire.
    private static void stepEnemy(GameState s, int i, GameBase hero, int dist, boolean fire) {
        // The enemy closes 2 pixels per axis within 160 but stops short of 21, so it does not
        // stand on the hero.
        if (dist < 160 && dist > 20) {
            s.x += s.x < hero.x ? 2 : s.x > hero.x ? -2 : 0;
            s.y += s.y < hero.y ? 2 : s.y > hero.y ? -2 : 0;
        }
        // stepTimer only advances within 32, so a strike lands every 15th such frame; damage is
        // attack less defence, at least 1: attack 12 against defence 15 deals 1.
        if (dist <= 32 && ++s.stepTimer % 15 == 0) {
            SaveData.setHp(0, SaveData.hp - Math.max(1, s.values[1] - SaveData.defence()));
        }
        // Fire reaches 40, further than the enemy's 32; a kill gives menuNav[6] as both exp and
        // gold and clears the focus.
        if (fire && dist <= 40) {
            s.values[0] -= SaveData.attack();
            GameScreen.gameMenu.setFocus(i, s.menuNav[2]);
            if (s.values[0] <= 0) {
                s.active = false;
                s.visible = false;
                SaveData.kills++;
                SaveData.addExp(s.menuNav[6]);
                SaveData.addGold(s.menuNav[6]);
                GameScreen.gameMenu.setFocus(-1, -1);
            }
        }
    }

    // Advances the sprites' animations.
    static void refresh() {
        for (int i = 0; i < GameGlobals.stageTotal; i++) {
            GameState s = GameGlobals.stageList[i];
            // Only records with more than one frame animate; with 3 frames actionFrame runs 0, 1,
            // 2, 0.
            if (s.menuNav[4] > 1) {
                s.actionFrame = (s.actionFrame + 1) % s.menuNav[4];
            }
        }
    }

    private static void drawSprites(int cameraX, int cameraY) {
        for (int i = 0; i < GameGlobals.stageTotal; i++) {
            GameState s = GameGlobals.stageList[i];
            if (s.visible) {
                GameMenu.drawSprite(s.x - cameraX, s.y - cameraY, s.menuNav[0], s.menuNav[3] + s.actionFrame);
            }
        }
    }

    // The stage under a menu: floor, sprites and hero.
    final void drawPaused() {
        Background.drawBackground(GameGlobals.cameraX, GameGlobals.cameraY, GameGlobals.graphics);
        drawSprites(GameGlobals.cameraX, GameGlobals.cameraY);
        GameBase hero = GameGlobals.unitList[GameGlobals.selectedUnit];
        // The hero frame is the facing, plus 4 while attacking.
        GameMenu.drawSprite(hero.x - GameGlobals.cameraX, hero.y - GameGlobals.cameraY, heroEffect,
                heroFrame + (attackFrames > 0 ? 4 : 0));
    }

    // The stage in play: as paused, with the hero's bars, the struck enemy's and the dialog line.
    final void drawActive() {
        drawPaused();
        int max = SaveData.getMaxHp(0);
        Draw.fillRect(GameGlobals.graphics, 4, 4, 80, 6, 0x400000);
        // The bar scales 80 pixels by hp over max hp: 60 of 120 gives 40; it turns orange during
        // frenzy.
        Draw.fillRect(GameGlobals.graphics, 4, 4, 80 * SaveData.hp / max, 6, SaveData.frenzyFrames > 0 ? 0xffa000 : 0xe00000);
        Draw.fillRect(GameGlobals.graphics, 4, 12, 80 * SaveData.mp / SaveData.getMaxMp(0), 4, 0x2060ff);
        StringUtil.drawText(GameGlobals.graphics, "Lv" + SaveData.getLevel(0), 90, 2, 0xffffff, 0, 20);
        GameScreen.gameMenu.drawFocus();
        // When drawDialog reports the line finished, clearing sayText frees movement from the next
        // frame.
        if (DialogController.sayText != null
                && GameMenu.drawDialog(DialogController.sayText, -1, 240, 220, 76, 0xffffff, true)) {
            DialogController.sayText = null;
        }
    }

    // The title's sprites, where their records place them.
    final void drawTitle() {
        // Uses a zero camera, so sprites stand at their record positions.
        drawSprites(0, 0);
    }

    static void releaseSprites() {
        // Leaves spriteRecords alone, so prepareStage can rebuild the actors from them.
        GameGlobals.stageList = null;
        GameGlobals.stageTotal = 0;
    }

    static void releaseAll() {
        // Does not clear stageList; releaseSprites does that.
        GameGlobals.spriteRecords = null;
        DialogController.sayText = null;
    }
}
