package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;

/**
 * Listener for changes of the viewer's layouting values; no values are given.
 */
public interface LayoutingParameterChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleLayoutingParameterChange(Object sender, Void oldValue, Void newValue);

}
