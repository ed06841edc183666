/*
 * Holds one event for a simulator session: its type, session and sequence ids, and one payload
 * field per event kind. The type parameters fix the Action and Config subtypes carried by the step
 * and start payloads.
 */
package com.miremex.sdk3.connector;

public class SimulatorEvent<T extends Action, Y extends Config> {
	public SimulatorEventType type;				
	public String sessionId;				
	public int sequenceId;
	
	public EpisodeStartData<Y> episodeStart;
	public EpisodeStepData<T> episodeStep;				 
	public EpisodeFinishData episodeFinish;
	public PlaybackStartData playbackStart;
	public PlaybackStepData playbackStep;
	public PlaybackFinishData playbackFinish;
	public IdleData idle;
	public UnregisterData unregister;
	public Object registered;

	
	/**
	 * Includes every payload field, so unset ones print as null.
	 */
	@Override
	public String toString() {
		return "SimulatorEvent [type=" + type + ", sessionId=" + sessionId + ", sequenceId=" + sequenceId
				+ ", episodeStart=" + episodeStart + ", episodeStep=" + episodeStep + ", episodeFinish=" + episodeFinish
				+ ", playbackStart=" + playbackStart + ", playbackStep=" + playbackStep + ", playbackFinish="
				+ playbackFinish + ", idle=" + idle + ", unregister=" + unregister + ", registered=" + registered
				+ "]";
	}
}
