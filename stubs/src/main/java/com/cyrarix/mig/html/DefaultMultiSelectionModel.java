// Stand-in for the host framework: set selection.
package com.cyrarix.mig.html;

import com.cyrarix.layout.component.model.SelectionEvent;
import com.cyrarix.layout.component.model.SelectionListener;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultMultiSelectionModel implements SelectionModel {

	private Set<?> _selection = Collections.emptySet();

	private final Set<SelectionListener> _listeners = new CopyOnWriteArraySet<>();

	/** The owner is not kept by the stand-in. */
	public DefaultMultiSelectionModel(Object owner) {
	}

	@Override
	public <T> Set<T> getSelection() {
		return (Set<T>) _selection;
	}

	@Override
	public void setSelection(Set<?> selection) {
		Set<?> newSelection = Collections.unmodifiableSet(new LinkedHashSet<>(selection));
		if (newSelection.equals(_selection)) {
			return;
		}
		Set<?> oldSelection = _selection;
		_selection = newSelection;
		SelectionEvent event = new SelectionEvent(oldSelection);
		for (SelectionListener listener : _listeners) {
			listener.notifySelectionChanged(this, event);
		}
	}

	@Override
	public void removeFromSelection(Collection<?> objects) {
		Set<Object> selection = new LinkedHashSet<>(_selection);
		selection.removeAll(objects);
		setSelection(selection);
	}

	@Override
	public void addSelectionListener(SelectionListener listener) {
		_listeners.add(listener);
	}

	@Override
	public boolean removeSelectionListener(SelectionListener listener) {
		return _listeners.remove(listener);
	}
}
