package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.annotation.Name;

/**
 * How the viewer draws the scene.
 */
public interface ViewRenderModeConfig extends ConfigurationItem {

	/** The ways to draw a scene. */
	enum RenderMode {
		/** Filled, shaded surfaces. */
		SHADED,
		/** Edges only. */
		WIREFRAME
	}

	/** The render mode. */
	@Name("renderMode")
	default RenderMode getRenderMode() {
		return RenderMode.SHADED;
	}

}
