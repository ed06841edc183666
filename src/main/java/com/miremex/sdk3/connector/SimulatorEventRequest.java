/*
 * Reply for a session event: session and sequence ids, the halted flag and the current observation
 * state.
 */
package com.miremex.sdk3.connector;

public class SimulatorEventRequest<T extends Observation> {
	public String sessionId; 
	
	public int sequenceId;
	
	public boolean halted;
	
	public T state;
	
	public SimulatorEventRequest() {
	}
	
	/**
	 * State stays null until assigned; halted starts false.
	 */
	public SimulatorEventRequest(String sessionId, int sequenceId) {
		this.sessionId = sessionId;
		this.sequenceId = sequenceId;
		this.halted = false;
	}

	@Override
	public String toString() {
		return "SimulatorEventRequest [sessionId=" + sessionId + ", sequenceId=" + sequenceId + ", state=" + state
				+ ", halted=" + halted + "]";
	}
	
}
