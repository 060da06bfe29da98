// Stand-in for the host framework: select field.
package com.cyrarix.layout.form.model;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SelectField {

	public interface ValueListener {

		void valueChanged(SelectField field, Object oldValue, Object newValue);
	}

	private final List<?> _options;

	private Collection<?> _value = Collections.emptyList();

	private final Set<ValueListener> _listeners = new CopyOnWriteArraySet<>();

	public SelectField(List<?> options) {
		_options = options;
	}

	public List<?> getOptions() {
		return _options;
	}

	public Collection<?> getValue() {
		return _value;
	}

	public void setValue(Collection<?> value) {
		Collection<?> oldValue = _value;
		if (Objects.equals(oldValue, value)) {
			return;
		}
		_value = value;
		for (ValueListener listener : _listeners) {
			listener.valueChanged(this, oldValue, value);
		}
	}

	/** The only selected option, null if none. */
	public Object getSingleSelection() {
		return _value.isEmpty() ? null : _value.iterator().next();
	}

	public void addValueListener(ValueListener listener) {
		_listeners.add(listener);
	}
}
