/*
 * Constructs a NotificationChannelGroup from the given id and name, and returns it unchanged.
 */
package unnamed;

import android.app.NotificationChannelGroup;

public abstract class NotificationChannelGroupFactory {
  public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) { return new NotificationChannelGroup(id, name); }
}
