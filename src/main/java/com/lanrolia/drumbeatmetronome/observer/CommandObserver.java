/*
 * Contract for objects that send and receive integer commands. It also holds the process-wide
 * observer registries shared by every implementation.
 */
package com.lanrolia.drumbeatmetronome.observer;

import android.util.SparseArray;

import java.util.HashSet;

public interface CommandObserver {
	/**
	 * Observers per command id, filled by ObserverHelper.registerCommandObserver.
	 */
	static final SparseArray<HashSet<Object>> commandObservers = new SparseArray<HashSet<Object>>();
	/**
	 * Observers that receive every command.
	 */
	static final HashSet<Object> globalObservers = new HashSet<Object>();
	
	/**********
	 * Sending and registration, forwarded to ObserverHelper; onCommandData receives
	 **********/
	public void sendCommand(Object sender, int command, Object arg);
	public void onCommandData(Object sender, int command, Object data);
	public void sendCommand(Object sender, int command);
	public void registerCommandObserver(Object observer, int command);
	public void sendCommandDelayed(int command, float timeInSeconds);
	public void registerObserver(Object observer);
}
