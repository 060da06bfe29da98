// Stand-in for the host framework: selection with listeners.
package com.cyrarix.mig.html;

import com.cyrarix.layout.component.model.SelectionListener;

import java.util.Collection;
import java.util.Set;

public interface SelectionModel {

	/** The selected objects, typed as the caller expects. */
	<T> Set<T> getSelection();

	void setSelection(Set<?> selection);

	void removeFromSelection(Collection<?> objects);

	void addSelectionListener(SelectionListener listener);

	boolean removeSelectionListener(SelectionListener listener);
}
