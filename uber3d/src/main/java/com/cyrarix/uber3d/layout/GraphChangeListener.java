package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;
import com.cyrarix.uber3d.scene.SceneGraph;

/**
 * Listener for changes of the viewer's scene graph.
 */
public interface GraphChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleGraphChange(Object sender, SceneGraph oldValue, SceneGraph newValue);

}
