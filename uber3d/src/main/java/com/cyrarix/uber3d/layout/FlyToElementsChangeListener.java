package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;
import com.cyrarix.uber3d.scene.SceneNode;

import java.util.Set;

/**
 * Listener for changes of the nodes the viewer's camera flies to.
 */
public interface FlyToElementsChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleFlyToElementsChange(Object sender, Set<SceneNode> oldValue, Set<SceneNode> newValue);

}
