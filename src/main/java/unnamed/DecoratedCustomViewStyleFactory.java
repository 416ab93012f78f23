/*
 * Builds a fresh Notification.DecoratedCustomViewStyle on every call and returns it unconfigured,
 * so callers never share one instance.
 */
package unnamed;

import android.app.Notification;

public abstract class DecoratedCustomViewStyleFactory {
	public static Notification.DecoratedCustomViewStyle newStyle() {
		Notification.DecoratedCustomViewStyle style = new Notification.DecoratedCustomViewStyle();
		return style;
	}
}
