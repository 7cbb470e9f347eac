/*
 * Callback that EventSubject calls with each event, its parameters and request id.
 */
package com.valdalin.nest.ui;

import com.valdalin.nest.core.JTypes;

public interface EventObserver {
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID);
}
