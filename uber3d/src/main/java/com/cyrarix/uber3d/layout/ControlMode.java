package com.cyrarix.uber3d.layout;

/**
 * The gizmo of the layout mode (the ordinal goes to the browser and into personal settings).
 */
public enum ControlMode {

	/** The viewer's default gizmo. */
	DEFAULT,

	/** Moving only. */
	TRANSLATE,

	/** Rotating only. */
	ROTATE;

}
