package com.cyrarix.uber3d.layout;

import com.cyrarix.uber3d.math.Transformation;

import java.util.Collection;

/**
 * Takes objects dropped into the scene at their place; implemented by the application.
 */
public interface SceneDropHandler {

	/** Takes the dropped objects at the place given by the transformation. */
	void handleDrop(Collection<?> droppedObjects, Transformation transformation);

}
