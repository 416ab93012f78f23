/*
 * Copies a collection into a new, presized list and returns a read-only view of that copy, so
 * later changes to the source do not show through.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class UnmodifiableListCopier {
    public static List copyToUnmodifiableList(Collection collection) {
	    ArrayList<Object> copyValue = new ArrayList<>(collection.size());
	    for (Object value : collection) {
	        // A null element throws NullPointerException. For example, [a, null] fails on the
	        // second element and no list is returned.
	        copyValue.add(Objects.requireNonNull(value));
	    }
	    return Collections.unmodifiableList(copyValue);
    }
}
