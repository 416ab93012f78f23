/*
 * Single-slot queue: the constructor sets maxParallel to 1, and getCurrentAction returns the one
 * running action, or null when none is running.
 */
package tw.lanmeto.action;

import tw.lanmeto.log.Debug;

public class SimpleActionQueue extends IndependentActionQueue {
    private boolean liveRunning;

    public SimpleActionQueue(String name) {
        super(name, 1);
    }

    public void setLiveRunning(boolean liveRunning) {
        this.liveRunning = liveRunning;
    }

    public ActionWithTimer getCurrentAction() {
        if (getRunning().size() < 1) {
            return null;
        } else if (getRunning().size() == 1) {
            return getRunning().get(0);
        }
        // More than one running action is reported through Debug, yet the first is still returned.
        Debug.invalidPrecondition();
        return getRunning().get(0);
    }
}
