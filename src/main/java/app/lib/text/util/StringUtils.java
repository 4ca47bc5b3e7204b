package app.lib.text.util;

/**
 * The string helpers of common.text.StringUtils under this package name.
 */
public class StringUtils extends common.text.StringUtils {
}
