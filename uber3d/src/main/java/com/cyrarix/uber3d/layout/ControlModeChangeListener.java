package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;

/**
 * Listener for changes of the viewer's {@link ControlMode}.
 */
public interface ControlModeChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleControlModeChange(Object sender, ControlMode oldValue, ControlMode newValue);

}
