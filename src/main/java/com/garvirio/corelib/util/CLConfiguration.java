/*
 * One static string with no default; it stays null until it is assigned.
 */
package com.garvirio.corelib.util;

/**
 * Base URL of the push/device web service. CLUtilities.setWebServicesUrl sets it before
 * NetworkManager is first loaded; it must end with "/".
 */
public class CLConfiguration {
    public static String URLWS;
}
