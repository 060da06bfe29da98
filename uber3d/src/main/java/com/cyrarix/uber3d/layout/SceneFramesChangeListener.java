package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;
import com.cyrarix.uber3d.scene.SceneFrame;

import java.util.List;

/**
 * Listener for changes of the viewer's additional frames.
 */
public interface SceneFramesChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleSceneFramesChange(Object sender, List<SceneFrame> oldValue, List<SceneFrame> newValue);

}
