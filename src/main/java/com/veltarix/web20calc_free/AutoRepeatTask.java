/*
 * Runs one auto-repeat step: it notifies every click listener, then reposts the owner's repeater
 * after a shorter delay.
 */
package com.veltarix.web20calc_free;

class AutoRepeatTask implements Runnable {
	final CursorBtn owner;
	AutoRepeatTask(CursorBtn owner) {
		this.owner = owner;
	}
	public void run() {
		for (final ToggleListener tl : owner.clickListeners) {
			tl.onToggle(owner.getId(), owner.syntaxHint, !owner.leftward);
		}
		
		// Speed up the repetition, but not below 25 ms
		owner.repeatDelay = (int)(owner.repeatDelay*0.75f);
		// Starting from 100 ms the delays go 75, 56, 42, 31, then 23 is raised to 25.
		if (owner.repeatDelay < 25) {
			owner.repeatDelay = 25;
		}
		owner.postDelayed(owner.repeater, owner.repeatDelay);
	}
}
