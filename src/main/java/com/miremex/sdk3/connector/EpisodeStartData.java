/*
 * Episode-start payload: the typed config and an array of observable names.
 */
package com.miremex.sdk3.connector;

public class EpisodeStartData<Y extends Config> {
  public Y config;
  public String[] observables;
}
