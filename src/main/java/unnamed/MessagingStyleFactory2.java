/*
 * Builds a new Notification.MessagingStyle with the given Person as its user, once per call.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;

public abstract class MessagingStyleFactory2 {

    public static Notification.MessagingStyle createMessagingStyle(Person user) {
        return new Notification.MessagingStyle(user);
    }

}
