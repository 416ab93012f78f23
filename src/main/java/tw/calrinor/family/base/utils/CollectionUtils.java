/*
 * Null-safe emptiness test: null and empty collections both count as empty.
 */
package tw.calrinor.family.base.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
