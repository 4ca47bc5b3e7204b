/*
 * Pairs a service type with a priority; both are set once in the constructor and read through the
 * getters.
 */
package com.garvirio.corelib.controller;

public class MPLusServices {
    public ServicePriority priority;
    public ServiceType type;

    public MPLusServices(ServiceType tp, ServicePriority pr) {

        this.type = tp;
        this.priority = pr;
    }

    public ServicePriority getPriority() {
        return priority;
    }

    public ServiceType getType() {
        return type;
    }

    public enum ServiceType {
        CFU_Service,
        WM_Service,
        Push_Service,
        Custom_Service
    }

    /**
     * Declared order is ordinal order, from Absolute_Priority at 0 to After_Push at 4.
     */
    public enum ServicePriority {
        Absolute_Priority,
        After_CFU,
        AP_Not_With_Blocking_CFU,
        After_WM,
        After_Push
    }

}
