/*
 * Describes a playback event by its type and its time in milliseconds.
 */
package tw.selvitro.model.connection;

public interface IPlaybackEvent {
    int getEventType();
    long getDateTimeInMillis();
}
