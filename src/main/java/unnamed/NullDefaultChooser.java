/*
 * Returns object1 when non-null, otherwise object2; if both are null, requireNonNull throws
 * NullPointerException with message "defaultObj", e.g. orDefault(null, "x") gives "x".
 */
package unnamed;

import java.util.Objects;

public abstract class NullDefaultChooser {
	public static Object orDefault(Object object1, Object object2) {
		Object result = object1 != null ? object1 : Objects.requireNonNull(object2, "defaultObj");
		return result;
	}
}
