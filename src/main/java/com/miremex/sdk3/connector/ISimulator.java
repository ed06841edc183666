/*
 * Callbacks a simulator implements: observe, start, step and finish episodes, report halting.
 */
package com.miremex.sdk3.connector;

public interface ISimulator<T extends Action, Y extends Config> {
	
	Observation getObservable();
	
	void episodeStart(Y config);
	
	void episodeStep(T action);
	
	void episodeFinish();
	
	boolean halted();
}
