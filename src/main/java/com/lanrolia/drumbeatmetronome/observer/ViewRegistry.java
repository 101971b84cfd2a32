package com.lanrolia.drumbeatmetronome.observer;

import android.util.SparseArray;
import android.view.View;

import java.util.HashSet;

/**
 * The field is static and shared by every implementer, and it is filled by
 * ViewRefresher.registerView.
 */
public interface ViewRegistry {
	// Views registered per key, invalidated together.
	static final SparseArray<HashSet<View>> viewsByCommand = new SparseArray<HashSet<View>>();
	int invalidateCommand(int registrationKey);
	void registerView(View view, int registrationKey);		// This will subscribe views to respond general 'invalidate' command. 
}
