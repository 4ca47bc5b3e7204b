/*
 * Reports whether device registration worked, with no detail attached.
 */
package com.garvirio.corelib.controller;

public interface CLRegisterDeviceDelegate {
    void onDeviceRegisterSuccess();

    void onDeviceRegisterFail();
}
