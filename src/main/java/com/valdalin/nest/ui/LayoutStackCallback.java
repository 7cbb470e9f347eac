package com.valdalin.nest.ui;

/**
 * Hooks around a push: pushBefore runs before the new screen goes on the stack, pushAfter once it
 * is shown.
 */
public interface LayoutStackCallback {
	public void pushBefore();

	public void pushAfter();
}
