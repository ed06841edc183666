/*
 * Reasons an episode can end, held in EpisodeFinishData.reason.
 */
package com.miremex.sdk3.connector;

public enum EpisodeFinishReason {
	LessonChanged, Terminal, Interrupted, Unspecified
}
