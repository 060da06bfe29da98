// Stand-in for the host framework: listeners per event type.
package com.cyrarix.basic.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PropertyObservableBase implements PropertyObservable {

	private final Map<EventType<?, ?, ?>, Set<PropertyListener>> _listeners = new HashMap<>();

	@Override
	public <L extends PropertyListener, S, V> boolean addListener(EventType<L, S, V> type, L listener) {
		return _listeners.computeIfAbsent(type, t -> new LinkedHashSet<>()).add(listener);
	}

	@Override
	public <L extends PropertyListener, S, V> boolean removeListener(EventType<L, S, V> type, L listener) {
		Set<PropertyListener> listeners = _listeners.get(type);
		return listeners != null && listeners.remove(listener);
	}

	protected <L extends PropertyListener, S, V> EventType.Bubble notifyListeners(EventType<L, S, V> type, S sender, V oldValue, V newValue) {
		Set<PropertyListener> listeners = _listeners.get(type);
		if (listeners != null) {
			for (PropertyListener listener : new ArrayList<>(listeners)) {
				type.dispatch((L) listener, sender, oldValue, newValue);
			}
		}
		return EventType.Bubble.BUBBLE;
	}
}
