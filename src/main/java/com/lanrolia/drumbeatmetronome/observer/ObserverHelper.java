/*
 * Static helpers that implement CommandObserver behaviour over the interface's shared registries.
 * Registration adds objects to the global set or to a per-command set. broadcastCommand delivers
 * to the global set first and then to that command's set. startCountdown schedules a delayed send
 * through CommandTimer.
 */
package com.lanrolia.drumbeatmetronome.observer;

import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;

public final class ObserverHelper {

	public static void registerObserver(CommandObserver me, Object object) {
		// Objects that do not implement CommandObserver are dropped silently.
		if (!(object instanceof CommandObserver)) return;
		CommandObserver.globalObservers.add(object);
	}
	
	public static void registerCommandObserver(CommandObserver me, Object object, int command) {
		if (!(object instanceof CommandObserver)) return;
		if (CommandObserver.commandObservers.indexOfKey(command) < 0) {
			CommandObserver.commandObservers.put(command, new HashSet<Object>());
		}
		// A HashSet would ignore the duplicate anyway; this check only adds a log line.
		if (CommandObserver.commandObservers.get(command).contains(object)) {
			Log.d("-_-", "Observer duplicated :" + object.toString() + ", command : " + command);
			return;
		}
		CommandObserver.commandObservers.get(command).add(object);
	}

	public static void startCountdown(final CommandObserver me, int command, float timeInSeconds) {
		// 1.5 seconds gives 1500 ms, used as both duration and tick interval.
		int ticksInMillis = (int)(timeInSeconds * 1000.0f);
		CommandTimer timer = new CommandTimer(me, ticksInMillis, ticksInMillis, command);
		timer.start();
	}
	
	public static void sendCommand(CommandObserver me, Object sender, int command) {
		// Supplies an empty string as the data argument.
		me.sendCommand(sender, command, "");
	}
	
	public static void ignoreCommand(CommandObserver me, Object sender, int command, Object data) {
	}
	
	/**
	 * An object registered both globally and for this command receives it twice. Iteration is over
	 * the live sets, so registering from inside onCommandData can throw
	 * ConcurrentModificationException.
	 */
	public static void broadcastCommand(CommandObserver me, Object sender, int command, Object data) {
		
		// Broadcast to global Observers;
		Iterator<Object> iterator = CommandObserver.globalObservers.iterator();
		while (iterator.hasNext()) {
			CommandObserver target = (CommandObserver)iterator.next();
			target.onCommandData(sender, command, data);
		}
		
		HashSet<Object> targetObservers = CommandObserver.commandObservers.get(command);
		if (targetObservers == null) {
			return;
		}
		
		iterator = targetObservers.iterator();
		while (iterator.hasNext()) {
			CommandObserver target = (CommandObserver)iterator.next();
			target.onCommandData(sender, command, data);
		}
	}
}
