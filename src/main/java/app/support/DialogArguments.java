/*
 * One static slot, so whatever map was set last is what every later reader gets.
 */
package app.support;

import java.util.Map;

/**
 * The options handed to the next dialog that is built.
 */
public class DialogArguments {
    public static Map<String, Object> arguments;
}
