/*
 * Supplies fixed values: debug mode is off and the tick unit is 1000 milliseconds.
 */
package com.lanrolia.drumbeatmetronome.core;

public class Config {

	public static final boolean isDebugMode() {
		return false;
	}

	public static final int getTickUnitMillis() {
		return 1000;
	}
}
