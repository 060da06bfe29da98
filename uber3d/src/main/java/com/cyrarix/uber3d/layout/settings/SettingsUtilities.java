package com.cyrarix.uber3d.layout.settings;

/**
 * Conversions of the personal viewer settings.
 */
public class SettingsUtilities {

	/** The gizmo size in pixels, -1 for a dynamic size. */
	public static int getGizmoPixelSize(GizmoSize size) {
		return size.getDefaultSize();
	}

}
