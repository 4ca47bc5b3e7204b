/*
 * Provides one entry point that puts the app data folder between the builder's text and s, by
 * calling common.text.StringUtils.append, which also leaves sb holding the result.
 */
package common.util;

/**
 * The data-folder path helper of common.text.StringUtils under the name ResetUpdateListener uses.
 */
public class StoragePaths {

    /** Appends AppUtils.pathData() and then s to sb, and returns the whole text. */
    public static String build(StringBuilder sb, String s) {
        return common.text.StringUtils.append(sb, s);
    }
}
