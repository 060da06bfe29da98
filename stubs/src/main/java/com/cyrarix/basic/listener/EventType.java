// Stand-in for the host framework: event kind and dispatch.
package com.cyrarix.basic.listener;

public abstract class EventType<L extends PropertyListener, S, V> {

	public enum Bubble {
		BUBBLE, CANCEL_BUBBLE
	}

	private final String _name;

	public EventType(Class<L> listenerType, String name) {
		_name = name;
	}

	public abstract void dispatch(L listener, S sender, V oldValue, V newValue);

	@Override
	public String toString() {
		return _name;
	}
}
