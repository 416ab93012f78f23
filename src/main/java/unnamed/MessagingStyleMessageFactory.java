/*
 * Creates a Notification.MessagingStyle.Message from text, a timestamp and a CharSequence sender,
 * handing each argument to the constructor as is.
 */
package unnamed;

import android.app.Notification;

public abstract class MessagingStyleMessageFactory {

    public static Notification.MessagingStyle.Message createMessage(CharSequence text, long timestamp, CharSequence sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }

}
