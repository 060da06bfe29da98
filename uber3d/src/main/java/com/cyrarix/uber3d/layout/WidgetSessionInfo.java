package com.cyrarix.uber3d.layout;

import java.util.concurrent.ScheduledFuture;

/**
 * An inactive widget's session key and the timer that closes it.
 */
public class WidgetSessionInfo {

	private final String _sessionKey;

	private final ScheduledFuture<?> _timer;

	/** Creates a {@link WidgetSessionInfo}. */
	public WidgetSessionInfo(String sessionKey, ScheduledFuture<?> timer) {
		_sessionKey = sessionKey;
		_timer = timer;
	}

	/** The widget's session key. */
	public String getSessionKey() {
		return _sessionKey;
	}

	/** The timer that closes the widget. */
	public ScheduledFuture<?> getTimer() {
		return _timer;
	}

}
