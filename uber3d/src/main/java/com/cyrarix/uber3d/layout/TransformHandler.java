package com.cyrarix.uber3d.layout;

import com.cyrarix.uber3d.math.Transformation;

import java.util.Collection;

/**
 * Applies a transformation made in the viewer to business objects; implemented by the application.
 */
public interface TransformHandler {

	/** Applies the given transformation to the given objects. */
	void handleTransformation(Collection<?> objects, Transformation transformation);

}
