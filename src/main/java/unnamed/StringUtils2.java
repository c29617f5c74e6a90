/*
 * Provides a static string hash that matches String.hashCode, and a null-or-empty check.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class StringUtils2 {

    /**
     * Computes the same value as {@link java.lang.String#hashCode} for the given string.
     */
    public static int computeHash(String str) {
        if (str.length() > 0) {
            int result = 0;
            for (char ch : str.toCharArray()) {
                // Int overflow wraps silently, as in String.hashCode; for "ab" the result is 31 ×
                // 97 + 98 = 3105.
                result = 31 * result + ch;
            }
            return result;
        }
        return NULL_HASH;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    public static final int NULL_HASH = 0;

    static {
        Pattern.compile("");
    }
}
