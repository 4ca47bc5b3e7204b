package common.util.text.strings;

/**
 * The string helpers of common.text.StringUtils under this package name.
 */
public class StringUtils extends common.text.StringUtils {
}
