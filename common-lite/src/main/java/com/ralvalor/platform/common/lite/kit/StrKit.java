/*
 * Checks strings for blankness. For example, null, "" and " \t" are blank, while " a " is not.
 */
package com.ralvalor.platform.common.lite.kit;

/**
 * 字符串工具类
 */
public class StrKit {

    /**
     * 字符串为 null 或者内部字符全部为空白字符时返回 true
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        // Returns at the first character that is not whitespace.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 字符串不为空白时返回 true
     */
    public static boolean notBlank(String str) {
        return !isBlank(str);
    }
}
