package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.annotation.defaults.DoubleDefault;
import com.cyrarix.model.search.expr.config.dom.Expr;

/**
 * Configuration of the layout mode. Expressions get the component's model and the selected objects.
 */
public interface LayoutModeConfig extends ConfigurationItem {

	/** Whether layout mode is left after each transformation. */
	boolean exitLayoutModeOnTransformation();

	/** Whether the current layouting is accepted before new layouting parameters are sent. */
	boolean applyLayoutOnExit();

	/** Axis length of the origin frame; null: the shared {@code SceneFrame.ORIGIN}. */
	Integer getOriginAxisLength();

	/** The coordinate systems offered for the selected objects. */
	Expr getLocalCoordinateSystems();

	/** The transformation of the working frame for the selected objects. */
	Expr getWorkingFrame();

	/** The objects to transform; by default the selected objects. */
	default Expr getObjectsToTransform() {
		return args -> args[1];
	}

	/** Whether the selected objects can be transformed; by default true. */
	default Expr canTransform() {
		return args -> true;
	}

	/** Optional: the connectors to snap to (transformations or maps with "obj", "base", "tx"). */
	Expr getConnectors();

	/** The snap radius; negative: keep the viewer's. */
	@DoubleDefault(-1)
	double getSnapRadius();

	/** The snap highlight radius; negative: keep the viewer's. */
	@DoubleDefault(-1)
	double getSnapHighlightRadius();

}
