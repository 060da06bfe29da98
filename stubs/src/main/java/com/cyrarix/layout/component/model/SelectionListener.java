// Stand-in for the host framework: selection listener.
package com.cyrarix.layout.component.model;

import com.cyrarix.mig.html.SelectionModel;

public interface SelectionListener {

	void notifySelectionChanged(SelectionModel model, SelectionEvent event);
}
