package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;

import java.util.List;

/**
 * Listener for changes of the viewer's active layers.
 */
public interface LayersFilterChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleLayersFilterChange(Object sender, List<String> oldValue, List<String> newValue);

}
