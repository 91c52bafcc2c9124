// Stand-in for the tax cloud's base module: emptiness of collections and arrays.
package kd.taxc.bdtaxr.common.utils;

import java.util.Collection;

public class ObjectUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
