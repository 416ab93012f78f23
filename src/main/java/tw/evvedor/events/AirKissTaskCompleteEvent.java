/*
 * Empty marker class: its type alone tells receivers which event occurred.
 */
package tw.evvedor.events;

public class AirKissTaskCompleteEvent {
    public AirKissTaskCompleteEvent() {
    }
}
