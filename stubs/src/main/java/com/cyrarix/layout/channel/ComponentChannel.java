// Stand-in for the host framework: component value with listeners.
package com.cyrarix.layout.channel;

import com.cyrarix.layout.LayoutComponent;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ComponentChannel {

	public interface ChannelListener {

		void handleNewValue(ComponentChannel sender, Object oldValue, Object newValue);
	}

	private final LayoutComponent _component;

	private Object _value;

	private final Set<ChannelListener> _listeners = new CopyOnWriteArraySet<>();

	public ComponentChannel(LayoutComponent component, Object initialValue) {
		_component = component;
		_value = initialValue;
	}

	public LayoutComponent getComponent() {
		return _component;
	}

	public Object get() {
		return _value;
	}

	/** False for an equal value, else sets it and tells the listeners. */
	public boolean set(Object newValue) {
		Object oldValue = _value;
		if (Objects.equals(oldValue, newValue)) {
			return false;
		}
		_value = newValue;
		for (ChannelListener listener : _listeners) {
			listener.handleNewValue(this, oldValue, newValue);
		}
		return true;
	}

	public boolean addListener(ChannelListener listener) {
		return _listeners.add(listener);
	}
}
