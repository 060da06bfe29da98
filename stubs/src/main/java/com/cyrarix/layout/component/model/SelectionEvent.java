// Stand-in for the host framework: selection change.
package com.cyrarix.layout.component.model;

import java.util.Set;

public class SelectionEvent {

	private final Set<?> _oldSelection;

	public SelectionEvent(Set<?> oldSelection) {
		_oldSelection = oldSelection;
	}

	public Set<?> getOldSelection() {
		return _oldSelection;
	}
}
