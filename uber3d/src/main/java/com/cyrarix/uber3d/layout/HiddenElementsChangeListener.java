package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.listener.PropertyListener;
import com.cyrarix.uber3d.scene.SceneNode;

import java.util.Set;

/**
 * Listener for changes of the viewer's hidden nodes.
 */
public interface HiddenElementsChangeListener extends PropertyListener {

	/** Handles the change. */
	void handleHiddenElementsChange(Object sender, Set<SceneNode> oldValue, Set<SceneNode> newValue);

}
