package com.lanrolia.drumbeatmetronome.observer;

import android.util.SparseArray;

import java.util.HashSet;

public interface CommandObserver {
	/**
	 * Interface fields are implicitly public static final, so these registries are shared
	 * process-wide and filled through ObserverHelper.
	 */
	static final SparseArray<HashSet<Object>> commandObservers = new SparseArray<HashSet<Object>>();
	static final HashSet<Object> globalObservers = new HashSet<Object>();
	
	/**********
	 * Event Receivers
	 **********/
	public void onCommandWithArg(Object owner, int command, Object arg);
	public void onCommandData(Object owner, int command, Object data);
	public void onCommandFinished(Object owner, int command);
	public void onCommandCancelled(Object owner, int command);
	public void onCommandScheduled(int command, float timeInSeconds);
	public void onBeat(Object sender);
}
