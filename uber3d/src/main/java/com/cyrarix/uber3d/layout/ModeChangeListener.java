package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;

/**
 * Listener for changes of the viewer's {@link Mode}.
 */
public interface ModeChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleModeChange(Object sender, Mode oldValue, Mode newValue);

}
