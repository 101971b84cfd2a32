/*
 * Static helpers for ViewRegistry implementations. They group views under integer keys in the
 * interface's shared map and invalidate every view under a key together.
 */
package com.lanrolia.drumbeatmetronome.observer;

import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

public final class ViewRefresher {

	public static void registerView(ViewRegistry me, View view, int registrationKey) {
		if (view == null) return;
		// Creates the set for a key on first use; the set ignores duplicate views.
		if (ViewRegistry.viewsByCommand.indexOfKey(registrationKey) < 0) {
			ViewRegistry.viewsByCommand.put(registrationKey, new HashSet<View>());
		}
		ViewRegistry.viewsByCommand.get(registrationKey).add(view);
	}
	
	/**
	 * Returns how many views were invalidated, or 0 when the key was never registered.
	 */
	public static int invalidateViews(ViewRegistry me, int registrationKey) {
		if (ViewRegistry.viewsByCommand.indexOfKey(registrationKey) < 0) return 0;
		
		int count = 0;
		HashSet<View> targetViews = ViewRegistry.viewsByCommand.get(registrationKey);
		if (targetViews == null) return count;
		
		Iterator<View> iterator = targetViews.iterator();
		while (iterator.hasNext()) {
			View target = iterator.next();
			count++;
			target.invalidate();
		}
		return count;		
	}
}
