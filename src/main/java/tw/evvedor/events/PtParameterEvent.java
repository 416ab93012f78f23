/*
 * Carries one enabled flag, which the constructor copies from its enable argument.
 */
package tw.evvedor.events;

public class PtParameterEvent {
    public boolean enabled;

    public PtParameterEvent(boolean enable) {
        enabled = enable;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
