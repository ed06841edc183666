/*
 * Payload of an episode-finish event, carrying why the episode ended.
 */
package com.miremex.sdk3.connector;

public class EpisodeFinishData {
  public EpisodeFinishReason reason;
}
