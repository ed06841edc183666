/*
 * Idle-event payload holding a single integer callback time.
 */
package com.miremex.sdk3.connector;

public class IdleData {
  public int callbackTime;
}
