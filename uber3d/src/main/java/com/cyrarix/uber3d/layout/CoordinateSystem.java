package com.cyrarix.uber3d.layout;

import com.cyrarix.uber3d.math.Transformation;

/**
 * A coordinate system offered to the user while laying out objects.
 */
public class CoordinateSystem {

	private final Transformation _transformation;

	/** Creates a {@link CoordinateSystem} placed by the given transformation. */
	public CoordinateSystem(Transformation transformation) {
		_transformation = transformation;
	}

	/** The placement of this coordinate system. */
	public Transformation getTransformation() {
		return _transformation;
	}

	/** The given value as {@link CoordinateSystem}: itself, or a transformation (or its 12 numbers) wrapped. */
	public static CoordinateSystem asCoordinateSystem(Object value) {
		if (value instanceof CoordinateSystem system) {
			return system;
		}
		return new CoordinateSystem(Transformation.asTransformation(value));
	}

}
