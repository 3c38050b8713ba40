package main;

// An actor of the stage: the hero, or one sprite record of the stage (GameState).
class GameBase {
    // the sprite record, and where the actor stands on the map
    short[] menuNav;
    GameBase target;
    int x;
    int y;
    int pendingAction;
    int pendingArg;
    int stepTimer;
    int stepCount;
    int fadeLevel;
    int fadeStep;
    int actionFrame;
    int actionTime;
    int actionCount;
    long elapsedMillis;
    /**
     * These arrays each hold four slots, indices 0 to 3.
     */
    boolean[] readyFlags = new boolean[4];
    int[] timers = new int[4];
    // values[0] hp, values[1] attack of an enemy
    int[] values = new int[4];
    int targetIndex;
    int offsetX;
    int actionState;
    int subState;
    int currentAction;
    int lastAction;
    boolean busy;
    boolean keyPending;
    // frames of frenzy left
    int frameCount;
    int lastKey;
    boolean active;
    boolean visible;
    boolean locked;
    int queuedKey;
    int selected;
    int phase;
    int level;
    int exp;
    int rank;
    // pending events, read and cleared by the stage
    boolean[] pending = new boolean[4];

    final void setPending(int event, boolean on) {
        // event must be 0 to 3; setting an event that is already pending still leaves a single
        // flag.
        this.pending[event] = on;
    }
}
