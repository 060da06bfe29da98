package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;

/**
 * Listener for changes of the viewer's render mode.
 */
public interface ViewRenderModeChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleViewRenderModeChange(Object sender, ViewRenderModeConfig oldValue, ViewRenderModeConfig newValue);

}
