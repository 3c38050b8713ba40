/*
 * GameState is a GameBase whose step is gated: update does nothing unless currentAction is not -1,
 * readyFlags[3] is set and targetIndex is not -1, and then dispatchAction reacts to the action id.
 * reset puts the inherited fields back to their start values so an instance can be reused.
 */
package main;

public final class GameState extends GameBase {

    // Clear all fields back to their defaults
    final void reset() {
        this.menuNav = null;
        this.target = null;
        this.pendingAction = 0;
        this.pendingArg = 0;
        this.stepTimer = 0;
        this.stepCount = 0;
        this.fadeLevel = 0;
        this.fadeStep = 0;
        this.actionFrame = 0;
        this.actionTime = 0;
        this.actionCount = 0;
        this.elapsedMillis = 0;
        // This assumes readyFlags, timers and values each hold at least four entries.
        for (int i = 0; i < 4; i++) {
            this.readyFlags[i] = false;
            this.timers[i] = 0;
            this.values[i] = 0;
        }
        this.targetIndex = 0;
        this.offsetX = 0;
        this.actionState = -1;
        this.subState = 0;
        this.currentAction = 0;
        this.lastAction = 0;
        this.busy = false;
        this.keyPending = false;
        this.frameCount = 0;
        this.lastKey = -1;
        this.active = true;
        this.visible = true;
        this.locked = false;
        this.queuedKey = 0;
        this.actionCount = 0;
        this.selected = 0;
        this.phase = 0;
        this.level = 0;
    }

    // Runs the current action once it is set, flag 3 is ready and a target is chosen
    final void update() {
        if (this.currentAction == -1) {
            return;
        }
        // After reset, readyFlags[3] is false, so update stays idle until something sets that flag
        // again, even though currentAction and targetIndex are already 0.
        if (!this.readyFlags[3]) {
            return;
        }
        if (this.targetIndex == -1) {
            return;
        }
        // Process the current action
        dispatchAction();
    }

    final void dispatchAction() {
        switch (this.currentAction) {
            case 53:
                if (this.actionState == 1) {
                    if (this.keyPending) {
                        setPending(0, true);
                    }
                }
                break;
            default:
                break;
        }
    }
}
