/*
 * Lists the states a simulator session passes through; toString returns each state's display text.
 */
package com.miremex.sdk3.connector;

/**
 * Status of the simulator
 */
public enum SimulatorStatus {
    Unregistered("Unregistered"),
    Idle("Idle"),
    Halted("Halted"),
    Working("Working");

    String text ;
    SimulatorStatus(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
