/*
 * Returns a fresh, empty WindowInsets.Builder on every call, never reusing an earlier builder.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilderFactory2 {
	public static WindowInsets.Builder newBuilder() {
		WindowInsets.Builder builder = new WindowInsets.Builder();
		return builder;
	}
}
