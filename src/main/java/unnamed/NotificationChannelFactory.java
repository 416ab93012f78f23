/*
 * Constructs a NotificationChannel from an id, a display name and an importance level, passed
 * through unchanged.
 */
package unnamed;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
  public static NotificationChannel createChannel(String id, CharSequence name, int importance) { return new NotificationChannel(id, name, importance); }
}
