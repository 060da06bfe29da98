package com.cyrarix.uber3d.layout;

/**
 * Whether the viewer shows the scene or lays out the selected objects (the ordinal goes to the
 * browser).
 */
public enum Mode {

	/** Showing only. */
	VIEW,

	/** Transforming the objects to lay out. */
	LAYOUT;

}
