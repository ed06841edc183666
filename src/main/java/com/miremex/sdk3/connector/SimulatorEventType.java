/*
 * Kinds of event a SimulatorEvent's type can name; each constant stores a text equal to its own
 * name.
 */
package com.miremex.sdk3.connector;

public enum SimulatorEventType{
	Registered("Registered"),
	Idle("Idle"),
	EpisodeStart("EpisodeStart"),
	EpisodeStep("EpisodeStep"),
	EpisodeFinish("EpisodeFinish"),
	PlaybackStart("PlaybackStart"),
	PlaybackStep("PlaybackStep"),
	PlaybackFinish("PlaybackFinish"),
	Unregister("Unregister");
	
	private String text;
	
	SimulatorEventType(String text){
		this.text = text;
	}
}
