package main;

import unnamed.StringUtil;

/**
 * The stage and its script. A stage is /stage/N.txt: its first line the map's width and height, then
 * one sprite record a line (GameGlobals.recordLength numbers, see StageRenderer).
 * A script is /script/NAME.txt: sections "@start", "@talk N", "@event N", each a list of commands run
 * one after another: "say TEXT" (a dialog line, read with a key), "give ID" (the item box), "film N",
 * "filter MASK" (the key filter), "var ID VALUE" (a Platform value), "mode N" (an NPC service),
 * "lock N" (the stage banner for N frames), "next NAME" (another script), "title" (the intro is over).
 */
final class DialogController {
    private static String[] script = new String[0];
    private static int line = -1;
    // the dialog line on screen, null when none
    static String sayText;
    int stepCount;
    boolean logPending;

    // A new stage (GameGlobals.stageNumber) starts with no dialog line.
    final void setStage(int n) {
        sayText = null;
    }

    static void loadStage(int n) {
        String[] lines = TextTable.linesOf("/stage/" + n + ".txt");
        short[] size = Effect.numbers(lines[0]);
        GameGlobals.mapWidth = size[0];
        GameGlobals.mapHeight = size[1];
        // Sized for every line after the first, blank ones too; the copy below trims it to the
        // records actually read.
        short[] table = new short[(lines.length - 1) * GameGlobals.recordLength];
        int used = 0;
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].trim().length() > 0) {
                // Takes exactly recordLength numbers from each non-blank line: extra numbers are
                // dropped, and a shorter line makes arraycopy throw.
                System.arraycopy(Effect.numbers(lines[i]), 0, table, used, GameGlobals.recordLength);
                used += GameGlobals.recordLength;
            }
        }
        GameGlobals.spriteRecords = new short[used];
        System.arraycopy(table, 0, GameGlobals.spriteRecords, 0, used);
    }

    // Loads script s and starts its @start section.
    static void loadText(String s) {
        String text = unnamed.ResourceLoader.readText(unnamed.ResourceLoader.openStream("/script/" + s + ".txt"));
        // An unreadable script becomes empty, so every section lookup finds nothing.
        script = text == null ? new String[0] : StringUtil.split(text, "\n");
        sayText = null;
        run("start");
    }

    // Starts the section "@name"; a script without it runs nothing.
    static void run(String name) {
        line = -1;
        for (int i = 0; i < script.length; i++) {
            // The loop does not stop at a match, so a section named twice runs from its later
            // heading.
            if (script[i].trim().equals("@" + name)) {
                line = i + 1;
            }
        }
    }

    static boolean running() {
        return line >= 0;
    }

    // Runs commands until one waits: a dialog line until it is read, the item box until it is closed.
    final void update() {
        GameMenu menu = GameScreen.gameMenu;
        // Commands wait while a dialog line is up, the item box is open, or the screen is not in
        // play state 7.
        while (line >= 0 && sayText == null && !menu.active && GameGlobals.screenState == 7) {
            // A section ends at the next "@" line or at the end of the script, and either one
            // stops the script.
            if (line >= script.length || script[line].startsWith("@")) {
                line = -1;
                return;
            }
            // The line moves on before the command runs, so a command that waits resumes at the
            // command after it.
            String cmd = script[line++].trim();
            int sp = cmd.indexOf(' ');
            String op = sp < 0 ? cmd : cmd.substring(0, sp);
            // A command with no argument gets "", which the numeric commands cannot parse.
            String arg = sp < 0 ? "" : cmd.substring(sp + 1);
            if (op.equals("say")) {
                sayText = arg;
            } else if (op.equals("give")) {
                menu.playerId = Integer.parseInt(arg);
                menu.active = true;
            } else if (op.equals("film")) {
                cMIDlet.game.startFilm(Integer.parseInt(arg));
            } else if (op.equals("filter")) {
                GameScreen.setPendingFlags(Integer.parseInt(arg));
            } else if (op.equals("var")) {
                short[] v = Effect.numbers(arg);
                Platform.setVariant(v[0], v[1]);
            } else if (op.equals("mode")) {
                cMIDlet.game.setMode(Integer.parseInt(arg));
            } else if (op.equals("lock")) {
                menu.loadStep = Integer.parseInt(arg);
                menu.locked = true;
            } else if (op.equals("next")) {
                // Stops the loop so no further command runs this frame; commands not named here
                // are skipped silently.
                this.stepCount = Integer.parseInt(arg);
                this.logPending = true;
                return;
            } else if (op.equals("title")) {
                GameGlobals.loaded = true;
                return;
            }
        }
    }

    // Plays stage event n: the stage pauses for a moment, then the script's "@event n" runs.
    final void playEvent(int n) {
        // isAnimating counts these 10 frames down, one per call.
        GameScreen.gameMenu.eventFrames = 10;
        run("event " + n);
    }

    // Phase 0: the intro is over and the title opens.
    static void setPhase(int n) {
        line = -1;
        sayText = null;
        if (n == 0) {
            cMIDlet.game.startNewGame();
        }
    }

    static void resetAll() {
        script = new String[0];
        line = -1;
        sayText = null;
        GameScreen.setPendingFlags(0);
    }
}
