/*
 * Episode-step payload holding an action of the simulator's Action subtype.
 */
package com.miremex.sdk3.connector;

public class EpisodeStepData<T extends Action> {
  public T action;
}
