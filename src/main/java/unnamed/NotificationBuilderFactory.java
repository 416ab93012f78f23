/*
 * Creates a Notification.Builder bound to the given context and channel id, a constructor that
 * requires Android API level 26.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilderFactory {
  public static Notification.Builder createBuilder(Context context, String channelId) { return new Notification.Builder(context, channelId); }
}
