/*
 * Thin wrappers over commons-lang StringUtils; isBlank and isAllBlank also treat whitespace-only
 * text as empty.
 */
package kd.taxc.tdm.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isAllBlank(CharSequence... texts) {
        return StringUtils.isAllBlank(texts);
    }
}
