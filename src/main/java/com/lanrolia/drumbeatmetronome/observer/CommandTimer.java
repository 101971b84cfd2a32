/*
 * CountDownTimer that fires its command once when the countdown ends.
 */
package com.lanrolia.drumbeatmetronome.observer;

import android.os.CountDownTimer;

class CommandTimer extends CountDownTimer {
	
	final CommandObserver owner;
	final int command;

	CommandTimer(CommandObserver owner, long millisInFuture, long tickInterval, int command) {
		super(millisInFuture, tickInterval);
		this.owner = owner;
		this.command = command;
	}

	@Override
	public void onFinish() {
		// The sender is null, so receivers cannot tell which object scheduled the command.
		owner.sendCommand(null, this.command);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
};
