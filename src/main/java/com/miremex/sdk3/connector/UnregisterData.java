package com.miremex.sdk3.connector;

/**
 * Holds data for unregister event
 */
public class UnregisterData {
    /**
     * Reason of unregistration
     */
    public String reason;
    /**
     * Additional details on unregistration
     */
    public String details;
}
