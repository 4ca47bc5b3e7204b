/*
 * Null-tolerant conversions for fields of web-service replies, reached through one lazily created
 * shared instance.
 */
package com.garvirio.corelib.util;

public class StringUtility {

    public static StringUtility mInstance;

    public static StringUtility getInstance() {
        if (mInstance == null) {
            mInstance = new StringUtility();
        }
        return mInstance;
    }

    /**
     * null gives "".
     */
    public String testAndGetString(String value) {
        return value != null ? value : "";
    }

    /**
     * null or text that is not an int gives 0.
     */
    public int testStringAndConvertToInt(String value) {
        try {
            // trim lets " 42 " give 42. null, "4.5" or a number outside the int range all throw
            // inside the try and give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
