package com.cyrarix.uber3d.layout;

/**
 * Gives a {@link CoordinateSystem} offered for layouting.
 */
@FunctionalInterface
public interface CoordinateSystemProvider {

	/** The coordinate system. */
	CoordinateSystem getCoordinateSystem();

}
