// Stand-in for the host framework: selection change.
package com.cyrarix.layout.component.model;

import java.util.Set;

public class SelectionEvent {

	private final Set<?> _oldSelection;

	private final Set<?> _newSelection;

	public SelectionEvent(Set<?> oldSelection, Set<?> newSelection) {
		_oldSelection = oldSelection;
		_newSelection = newSelection;
	}

	public Set<?> getOldSelection() {
		return _oldSelection;
	}

	public Set<?> getNewSelection() {
		return _newSelection;
	}
}
