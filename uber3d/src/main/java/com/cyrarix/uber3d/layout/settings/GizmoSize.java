package com.cyrarix.uber3d.layout.settings;

/**
 * The size of the layout gizmo (the ordinal goes into personal settings).
 */
public enum GizmoSize {

	/** Sized by the viewer. */
	DYNAMIC(-1),

	/** Small. */
	SMALL(50),

	/** Medium. */
	MEDIUM(100),

	/** Large. */
	LARGE(150);

	private final int _defaultSize;

	GizmoSize(int defaultSize) {
		_defaultSize = defaultSize;
	}

	/** The size in pixels, -1 for {@link #DYNAMIC}. */
	public int getDefaultSize() {
		return _defaultSize;
	}

}
