/*
 * Creates a Notification.MessagingStyle.Message from text, a timestamp and a Person sender; this
 * constructor overload is picked by the sender's Person type.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;

public abstract class MessagingStyleMessageFactoryPerson {

    public static Notification.MessagingStyle.Message createMessage(CharSequence text, long timestamp, Person sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }

}
