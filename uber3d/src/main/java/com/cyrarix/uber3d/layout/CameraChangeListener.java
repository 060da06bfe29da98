package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;

import java.util.List;

/**
 * Listener for changes of the viewer's camera matrix.
 */
public interface CameraChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleCameraChange(Object sender, List<Double> oldValue, List<Double> newValue);

}
