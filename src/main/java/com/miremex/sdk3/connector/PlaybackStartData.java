/*
 * Empty payload type for a playback-start event in SimulatorEvent.
 */
package com.miremex.sdk3.connector;

public class PlaybackStartData {
}
