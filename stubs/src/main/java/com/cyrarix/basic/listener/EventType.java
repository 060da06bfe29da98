// Stand-in for the host framework: event kind and dispatch.
package com.cyrarix.basic.listener;

public abstract class EventType<L extends PropertyListener, S, V> {

	public enum Bubble {
		BUBBLE
	}

	public EventType(Class<L> listenerType, String name) {
	}

	public abstract void dispatch(L listener, S sender, V oldValue, V newValue);
}
