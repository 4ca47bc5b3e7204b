package com.garvirio.corelib.controller;

/**
 * A callback the app may hand to ForegroundManager; it is only stored there.
 */
public interface CustomPushCallBack {
}
