/*
 * Each instance gets its own empty HashMap, so setting an option on one dialog leaves other
 * instances untouched.
 */
package app.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Option values of a dialog by key ("title", "content", ...).
 */
public class DialogOptions {
    public Map<String, Object> values = new HashMap<String, Object>();
}
