/*
 * Carries one boolean flag that is fixed at construction and read back through the public field or
 * getter.
 */
package tw.evvedor.events;

public class EventTuyaBellSpeakEnable {
    public boolean speakEnabled;

    public EventTuyaBellSpeakEnable(boolean speakEnabled) {
        this.speakEnabled = speakEnabled;
    }

    public boolean getSpeakEnabled() {
        return speakEnabled;
    }
}
