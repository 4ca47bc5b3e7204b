/*
 * Five outcomes of the update check, then four of the welcome message, each reported with no data
 * attached.
 */
package com.garvirio.corelib.controller;

/**
 * Outcomes of the update check (CFU) and of the welcome message (WM), reported to
 * ForegroundManager, which chains the services.
 */
public interface CLCoreDelegate {
    void CFUVersionUpdateAvailable();

    void CFUVersionPopupCanceled();

    void CFUVersionPopupAccepted();

    void CFUVersionNoUpdateAvailable();

    void CFUVersionErrorReceived();

    void WMPopupShown();

    void WMPopupDismissed();

    void WMErrorReceived();

    void WMNoWMAvailable();
}
