/*
 * Null-safe emptiness checks: null counts as empty, but a string of spaces does not.
 */
package kd.taxc.tdm.common.util;

import java.util.Collection;

/**
 * 判空工具
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
