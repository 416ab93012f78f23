/*
 * Builds a new Notification.DecoratedMediaCustomViewStyle on each call and returns it
 * unconfigured, so each caller gets its own instance.
 */
package unnamed;

import android.app.Notification;

public abstract class DecoratedMediaCustomViewStyleFactory {
	public static Notification.DecoratedMediaCustomViewStyle newStyle() {
		Notification.DecoratedMediaCustomViewStyle style =
				new Notification.DecoratedMediaCustomViewStyle();
		return style;
	}
}
